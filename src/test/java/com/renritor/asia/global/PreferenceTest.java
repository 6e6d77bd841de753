/*
 * Checks Preference's getters and setters against the app's SharedPreferences file named PREF_ID,
 * which stored reads directly to confirm the keys and stored values. The defaults test expects an
 * empty store, which Robolectric gives each test. The last test shows that getRigster only
 * reflects the stored register flag once login has been set to false.
 */
package com.renritor.asia.global;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.renritor.asia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, the same file Preference writes to.
     */
    private final SharedPreferences stored = context.getSharedPreferences(Preference.PREF_ID, 0);

    @Test
    public void defaultsAreAsWritten() {
        assertTrue(Preference.getFirstSetup(context));
        assertTrue(Preference.getRigster(context));
        assertEquals(context.getString(R.string.res_msg2), Preference.getUnrigsterTip(context));
        assertEquals(context.getString(R.string.register_tip1), Preference.getChatName(context));
        assertEquals(Const.CHAT_EMAIL_DEFAULT_VAL, Preference.getChatEmail(context));
        assertEquals(Const.UPDATE_STATE_UNDO, Preference.getUpdateState(context));
        assertEquals(Const.LANG_TAG_TW, Preference.getLanguage(context));
        assertEquals(Const.DEFUALT_HOME_OK, Preference.getHomeImgOK(context));
        // With no sync file recorded, the getter returns ":false".
        assertEquals(":false", Preference.getSynFileName(context));
        assertEquals(-1, Preference.getAppBuildCode(context));
    }

    @Test
    public void valuesAreStoredUnderTheirKeys() {
        Preference.setLanguage(context, Const.LANG_TAG_ZH_CN);
        Preference.setUpdateState(context, Const.UPDATE_STATE_DONE);
        Preference.setUsedXMLNameCN(context, "cn.xml");
        Preference.setSN(context, "SN1");
        Preference.setAppBuildCode(context, 180);
        assertEquals(Const.LANG_TAG_ZH_CN, stored.getString(Preference.LANGUAGE, null));
        // UPDATE_STATE_DONE is stored as the int 0 under PREF_UPDATE_STATE.
        assertEquals(0, stored.getInt(Preference.PREF_UPDATE_STATE, -1));
        assertEquals("cn.xml", stored.getString(Preference.PREF_VERSION_NAME_CN, null));
        assertEquals("SN1", Preference.getSN(context));
        assertEquals(180, Preference.getAppBuildCode(context));
    }

    @Test
    public void registrationCountsOnlyOnceLoginIsDisallowed() {
        // While login is still allowed, getRigster stays true even after the register flag is set
        // to false.
        Preference.setRigster(context, false);
        assertTrue(Preference.getRigster(context));

        // Once login is set to false, getRigster returns the stored flag, which the earlier call
        // set to false; the flag lives under PREF_REGISTER_O.
        Preference.setLogin(context, false);
        assertFalse(Preference.getRigster(context));
        Preference.setRigster(context, true);
        assertTrue(Preference.getRigster(context));
        assertTrue(stored.getBoolean(Preference.PREF_REGISTER_O, false));
    }
}
