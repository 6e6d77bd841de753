package com.renritor.asia.global;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renritor.asia.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageGetter extends AsyncTask<File, Void, Bitmap> {

    static final int MAX_CACHED_BITMAPS = 20;

    /**
     * The cache is keyed by absolute path and shared by every instance. It keeps the
     * MAX_CACHED_BITMAPS most recently used pictures and drops the least recently used one.
     */
    public static LinkedHashMap<String, Bitmap> BitMapCaches = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_CACHED_BITMAPS;
        }
    };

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
            // A file that failed to decode is not cached, so a later request decodes it again.
            if(BitMapCaches.containsKey(f.getAbsolutePath()))
            {
                bm = BitMapCaches.get(f.getAbsolutePath());
            }
            else {
                bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                if(bm != null)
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
