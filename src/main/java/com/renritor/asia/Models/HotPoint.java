/*
 * Model for a guide point: picture, title, voice file, location text, description, an in-memory
 * marker bitmap and a distance. Path helpers join file names onto Utility.getShareFilesDir.
 * isValidVoice checks that the derived voice file exists.
 */
package com.renritor.asia.Models;

import android.graphics.Bitmap;

import com.renritor.asia.global.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable so deepClone can copy it through an object stream; the mark icon, a Bitmap, is not
 * serializable, so it is left out of the stream and handed to the copy as it is.
 */
public class HotPoint implements Serializable {
    /**
     * Strings start empty rather than null, so the path helpers can always concatenate.
     */
    public HotPoint() {
        this.picture = "";
        this.title = "";
        this.voice = "";
        this.location = "";
        this.descript = "";
        this.markIcon = null;
        this.distance = 0;
    }

    public String picture;
    public String title;
    public String voice;
    public String location;
    public String descript;
    public transient Bitmap markIcon;
    public float distance;  //距離

    /**
     * Round-trips this object through an in-memory object stream to get an independent copy;
     * returns null if writing or reading fails.
     */
    public HotPoint deepClone() {
        // deep clone
        HotPoint ret = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);
            ret = (HotPoint) in.readObject();
            ret.markIcon = markIcon;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
        return ret;
    }

    public String getPicturePath(){
        String ret = "";
        try {
            // Example: picture "a.jpg" gives "<shared dir>/a.jpg"; if building the path throws, ""
            // is returned.
            ret = Utility.getShareFilesDir() + "/" + this.picture;
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

    public String getVoicePath(){
        String ret = "";
        try {
            // replace removes every ".mp3", not just a trailing one: "bell.mp3" becomes "<shared
            // dir>/bell", so isValidVoice looks for a file with no extension.
            String filename = this.voice.replace(".mp3","");//這裡拿掉.mp3的副檔名
            ret = Utility.getShareFilesDir() + "/" + filename;
        }catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }

    public boolean isValidVoice(){
        boolean ret = false;
        try {
            // With an empty voice the path ends in "/" and names the shared directory itself, so
            // the file check alone could pass; the empty check below rejects it.
            File file = new File(getVoicePath());
            if (!file.exists()) {
                return false;
            }

            if (this.voice == null || this.voice.isEmpty()){
                return false;
            }

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
        return ret;
    }
}
