package com.renritor.asia.global;

import android.os.Environment;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens, models and services.
 */
public class Utility {
    static final String TAG = "Utility";

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");

    /**
     * Logs the problem only; every caller is already inside a catch.
     */
    public static void Assert(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void Assert(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static String getStorageDirectoryAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * stopasia/share_files under the external storage directory, where guide points' pictures and
     * voices lie.
     */
    public static String getShareFilesDir() {
        return getStorageDirectoryAbsolutePath() + "/" + Const.ROOT_DIR_NAME + "/" + Const.SHARE_FILES_DIR_NAME;
    }

    /**
     * Returns the image extension of the link, e.g. "png" for ".../a.PNG", or "" when the link is
     * not an image.
     */
    public static String IsImageURL(String url) {
        String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return IMAGE_EXTENSIONS.contains(ext) ? ext : "";
    }

    public static boolean IsMapURL(String url) {
        return url.startsWith(Const.PRE_TAG_MAP_URL) || url.startsWith(Const.PRE_TAG_MAP_URL_CN)
                || url.startsWith(Const.PRE_TAG_MAP_GEO);
    }

    public static boolean Is_ZH_CN() {
        return Const.LANG_TAG_ZH_CN.equals(Locale.getDefault().toString());
    }

    /**
     * Great-circle distance in km between two points given in degrees.
     */
    public static double haversine_km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Puts hours, minutes and seconds into format (R.string.time_format), in that order.
     */
    public static String GetWatchTimeString(int seconds, String format) {
        return String.format(format, seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
