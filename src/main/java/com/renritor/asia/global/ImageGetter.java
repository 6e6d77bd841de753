package com.renritor.asia.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renritor.asia.R;

import java.io.File;
import java.util.LinkedHashMap;

public class ImageGetter extends AsyncTask<File, Void, Bitmap> {

    /**
     * The cache is keyed by absolute path and shared by every instance. Nothing removes entries
     * here.
     */
    public static LinkedHashMap<String, Bitmap> BitMapCaches = new LinkedHashMap<String, Bitmap>();

    private ImageView iv;

    public ImageGetter(ImageView iv)
    {
        this.iv = iv;

    }

    @Override
    protected Bitmap doInBackground(File... files) {

        Bitmap bm = null;
        try {
            File f = files[0];
            // A file that failed to decode is cached as null. Later requests then take this branch
            // and return null without decoding again.
            if(BitMapCaches.containsKey(f.getAbsolutePath()))
            {
                bm = BitMapCaches.get(f.getAbsolutePath());
            }
            else {
                bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                BitMapCaches.put(f.getAbsolutePath(),bm);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());

        }

        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        super.onPostExecute(bm);

        try {
            if (bm != null) {
                iv.setImageBitmap(bm);
            } else {
                iv.setImageResource(R.mipmap.no_pic);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
    }

}
