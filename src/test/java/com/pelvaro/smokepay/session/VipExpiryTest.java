package com.pelvaro.smokepay.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Membership: a VIP stays valid until the stored "yyyy-MM-dd HH:mm:ss" expiry. */
@RunWith(RobolectricTestRunner.class)
public class VipExpiryTest {

    @Test
    public void vipIsValidOnlyBeforeItsExpiry() {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.setVip(false);
        assertFalse(prefs.isVipValid());

        prefs.setVip(true);
        prefs.saveVipExpiryDate("2099-12-31 23:59:59");
        assertTrue(prefs.isVipValid());
        prefs.saveVipExpiryDate("2001-01-01 00:00:00");
        assertFalse(prefs.isVipValid());
        // a date the expiry format cannot read counts as expired
        prefs.saveVipExpiryDate("2099-12-31");
        assertFalse(prefs.isVipValid());
    }
}
