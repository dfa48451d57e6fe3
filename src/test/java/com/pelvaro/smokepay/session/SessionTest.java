package com.pelvaro.smokepay.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvaro.smokepay.app.App;
import com.xiaomi.mipush.sdk.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session store: what a login saves is read back, and logout clears it but keeps the city. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void loginIsReadBackAndLogoutClearsIt() {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken("t-1");
        prefs.saveUserInfo("{\"phoneNo\":\"13800000000\",\"nickname\":\"张三\"}");
        prefs.saveUserId("u1");
        prefs.saveCity("厦门市");
        prefs.saveCityCode("350200");
        d.b(App.getInstance(), "13800000000", null); // the push alias a login sets

        assertTrue(prefs.isLoggedIn());
        assertEquals("t-1", prefs.getToken());
        assertEquals("张三", prefs.getUser().getNickname());
        assertEquals("u1", prefs.getUserId());

        prefs.logout();
        assertFalse(prefs.isLoggedIn());
        assertEquals("", prefs.getToken());
        assertNull(prefs.getUser());
        assertEquals("", prefs.getUserId());
        assertNull(App.getInstance().getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals("厦门市", prefs.getCity());
        assertEquals("350200", prefs.getCityCode());
    }
}
