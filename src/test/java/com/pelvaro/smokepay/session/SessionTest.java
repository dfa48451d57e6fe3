/*
 * Checks that logging out clears the token, the user, the user id and the push alias a login
 * leaves behind, while the saved city and city code stay.
 */
package com.pelvaro.smokepay.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.app.App;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session store: logout clears what a login saved but keeps the city. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void logoutClearsTheSessionButKeepsTheCity() {
        AppPrefs prefs = AppPrefs.getInstance();
        // The third argument is the user JSON the login stores, which must read back as null after
        // logout.
        Servers.signIn("t-1", "u1", "{\"phoneNo\":\"13800000000\",\"nickname\":\"张三\"}");
        prefs.saveCity("厦门市");
        prefs.saveCityCode("350200");
        MiPushClient.setAlias(App.getInstance(), "13800000000", null); // the push alias a login sets

        prefs.logout();
        assertFalse(prefs.isLoggedIn());
        assertEquals("", prefs.getToken());
        assertNull(prefs.getUser());
        assertEquals("", prefs.getUserId());
        // The alias is read from the push client's own preferences, where it must be gone after
        // logout.
        assertNull(App.getInstance().getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals("厦门市", prefs.getCity());
        assertEquals("350200", prefs.getCityCode());
    }
}
