/*
 * Persists the app's settings and flags as key/value pairs: chat identity, setup and registration
 * flags, three region-specific name strings, update state, serial, home image names, language,
 * logo, sync file names, build code, an unregister message and an allow-login flag. Each getter
 * reopens the same file and falls back to a default when its key is absent. Defaults come from
 * string resources, from Const, or from literals. Registration reads depend on allow-login:
 * getRigster returns true whenever getLogin does, and getLogin stays true until setLogin(false) is
 * committed.
 */
package com.renritor.asia.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.renritor.asia.R;

/**
 * Static accessors over one SharedPreferences file, "preference", opened with MODE_PRIVATE. Every
 * setter calls commit(), so the write finishes before the method returns.
 */
public class Preference {
    /**
     * Shared by every accessor; a different name would open an empty file, so every getter would
     * return its default.
     */
    public static final String PREF_ID = "preference";

    /**
     * Changing any key string leaves the value saved under the old key unread, and its getter
     * returns the default instead.
     */
    public static final String PREF_FIRST_SETUP = "first.setup175";
    /**
     * Written by setRigster together with PREF_REGISTER; the value getRigster returns comes from
     * PREF_REGISTER.
     */
    public static final String PREF_REGISTER_O = "register";
    public static final String PREF_REGISTER = "login175";
    public static final String PREF_VERSION_NAME = "version.name175";
    public static final String PREF_VERSION_NAME_TW = "version.name.tw175";
    public static final String PREF_VERSION_NAME_CN = "version.name.cn175";
    public static final String PREF_UPDATE_STATE = "update.state175";
    public static final String PREF_SN = "sn175";
    public static final String HOME_OK = "home.image.ok";
    public static final String HOME_ING = "home.image.ing";
    public static final String HOME_DISABLE = "home.image.disable";
    public static final String LANGUAGE = "language";
    public static final String LOGO_IMG = "logo.img";
    public static final String SYNC_FILE = "sync.fle";
    public static final String SYNC_FILE2 = "sync.fle2";
    public static final String CHAT_NAME = "chat.name";
    public static final String CHAT_EMAIL = "chat.email";
    public static final String PREF_APP_VERSION = "app.version175";


    public static final String UNREGISTER ="unregister";
    public static final String PREF_ALLOW_LOGIN ="allow.login175";


    public static String getChatName(Context context) {
        // An unset name falls back to a string resource, so the default follows the app's current
        // resource configuration, such as its locale.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(CHAT_NAME, context.getString(R.string.register_tip1));
    }

    public static void setChatName(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(CHAT_NAME, value).commit();
    }

    public static String getChatEmail(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(CHAT_EMAIL, Const.CHAT_EMAIL_DEFAULT_VAL);
    }

    public static void setChatEmail(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(CHAT_EMAIL, value).commit();
    }

    public static Boolean getFirstSetup(Context context) {
        // Defaults to true, so a fresh install reads as first setup until setFirstSetup(false) has
        // been committed.
        return Boolean.valueOf(context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getBoolean(PREF_FIRST_SETUP, true));
    }

    public static void setFirstSetup(Context context, Boolean value) {
        // Unboxing means a null value throws NullPointerException before anything is written;
        // setRigster, setUpdateState and setLogin behave the same way.
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putBoolean(PREF_FIRST_SETUP, value.booleanValue()).commit();
    }

    public static Boolean getRigster(Context context) {

        // getLogin defaults to true, so on a fresh install this returns true without reading the
        // register keys; they only decide the result after setLogin(false).
        if(getLogin(context)){
            return Boolean.valueOf(true);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        sharedPreferences.getBoolean(PREF_REGISTER_O, false);
        // With allow-login false, the result is the PREF_REGISTER flag, or false if it was never
        // written.
        boolean registered = sharedPreferences.getBoolean(PREF_REGISTER, false);
        return Boolean.valueOf(registered);
    }

    public static void setRigster(Context context, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        // Each commit is a separate write, so the two keys are updated one after the other rather
        // than in a single edit.
        sharedPreferences.edit().putBoolean(PREF_REGISTER_O, value.booleanValue()).commit();
        sharedPreferences.edit().putBoolean(PREF_REGISTER, value.booleanValue()).commit();
    }

    public static String getUsedXMLName(Context context) {
        // Returns an empty string while nothing is stored; the TW and CN variants below work the
        // same way under their own keys.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(PREF_VERSION_NAME, "");
    }

    public static void setUsedXMLName(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(PREF_VERSION_NAME, value).commit();
    }

    public static String getUsedXMLNameTW(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(PREF_VERSION_NAME_TW, "");
    }

    public static void setUsedXMLNameTW(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(PREF_VERSION_NAME_TW, value).commit();
    }

    public static String getUsedXMLNameCN(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(PREF_VERSION_NAME_CN, "");
    }

    public static void setUsedXMLNameCN(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(PREF_VERSION_NAME_CN, value).commit();
    }

    public static Integer getUpdateState(Context context) {
        // Reads a primitive int and boxes it, so the result is never null; Const.UPDATE_STATE_UNDO
        // is returned until a state is stored.
        return Integer.valueOf(context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getInt(PREF_UPDATE_STATE, Const.UPDATE_STATE_UNDO));
    }

    public static void setUpdateState(Context context, Integer value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putInt(PREF_UPDATE_STATE, value.intValue()).commit();
    }

    public static String getSN(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(PREF_SN, "");
    }

    public static void setSN(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(PREF_SN, value).commit();
    }

    public static String getHomeImgOK(Context context) {
        // The three home image getters fall back to their matching Const defaults when unset.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(HOME_OK, Const.DEFUALT_HOME_OK);
    }

    public static void setHomeImgOK(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(HOME_OK, value).commit();
    }

    public static String getHomeImgING(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(HOME_ING, Const.DEFUALT_HOME_ING);
    }

    public static void setHomeImgING(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(HOME_ING, value).commit();
    }

    public static String getHomeImgDisable(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(HOME_DISABLE, Const.DEFUALT_HOME_DISABLE);
    }

    public static void setHomeImgDisable(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(HOME_DISABLE, value).commit();
    }

    public static String getLanguage(Context context) {
        // Language falls back to Const.LANG_TAG_TW when no language has been stored.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(LANGUAGE, Const.LANG_TAG_TW);
    }

    public static void setLanguage(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(LANGUAGE, value).commit();
    }

    public static String getLogoImg(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(LOGO_IMG, "logo.png");
    }

    public static void setLogoImg(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(LOGO_IMG, value).commit();
    }

    public static String getSynFileName(Context context) {
        // Both sync name getters default to the literal ":false", so an unset key yields a
        // non-empty string.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(SYNC_FILE, ":false");
    }

    public static void setSynFileName(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(SYNC_FILE, value).commit();
    }

    public static String getSynFileName2(Context context) {
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(SYNC_FILE2, ":false");
    }

    public static void setSynFileName2(Context context, String value) {
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(SYNC_FILE2, value).commit();
    }


    public static  int getAppBuildCode(Context context){
        // Returns -1 until setAppBuildCode has committed a value.
        return  context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getInt(PREF_APP_VERSION, -1);
    }
    public static  void setAppBuildCode(Context context,int buildCode){
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putInt(PREF_APP_VERSION, buildCode).commit();
    }


    public static String getUnrigsterTip(Context context){
        // An unset message falls back to a string resource rather than an empty string.
        return context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getString(UNREGISTER, context.getString(R.string.res_msg2));
    }

    public static void setUnrigsterTip(Context context, String msg){
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putString(UNREGISTER,msg).commit();
    }


    // allow-login
    public static Boolean getLogin(Context context) {
        // Defaults to true: with nothing stored, allow-login is on and getRigster reports
        // registered.
        return Boolean.valueOf(context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).getBoolean(PREF_ALLOW_LOGIN,true));
    }

    public static void setLogin(Context context, Boolean value) {
        // Committing false makes getRigster fall through to the stored PREF_REGISTER flag.
        context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit().putBoolean(PREF_ALLOW_LOGIN, value.booleanValue()).commit();
    }



}
