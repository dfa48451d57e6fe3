/*
 * Drives the launch path on Robolectric: the splash is opened and its delayed hand-off is run by
 * idling the main looper, then each next screen is opened from the intent the previous one
 * started. The first test walks a first run through the guide, the city picker and home, checking
 * what each step writes to AppPrefs. The second test checks that the splash routes on the stored
 * city alone. Both tests set AppPrefs before the splash opens, because the splash reads them when
 * it routes.
 */
package com.pelvaro.smokepay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.StartApp;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: splash, first-run guide, city picker, home. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest extends Servers {

    /**
     * Reads the intent the activity started most recently and checks its target class and that the
     * source activity is finishing, so each hop also proves the previous screen closed. It returns
     * the intent so the next screen can be opened with its extras.
     */
    private static Intent goesTo(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return intent;
    }

    private static Activity splash() {
        Activity splash = open(WelcomeActivity.class);
        // Idling two seconds covers the fade, after which the splash starts its next screen;
        // without it the hand-off may not have happened when goesTo looks for it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the 1.5 s fade
        return splash;
    }

    @Test
    public void firstRunGoesThroughGuideAndCityPickerToHome() {
        StartApp.startServers();
        AppPrefs prefs = AppPrefs.getInstance();
        // First login set and an empty city make the splash choose the guide; the guide clears the
        // first-login flag once opened, which is checked below.
        prefs.setFirstLogin(true);
        prefs.saveCity("");

        Intent intent = goesTo(splash(), GuideActivity.class);
        Activity guide = open(GuideActivity.class, intent);
        assertFalse(prefs.isFirstLogin());
        ViewPager pages = guide.findViewById(R.id.viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        // The entry button is clicked on index 2, the last of the three guide pages.
        pages.setCurrentItem(2);
        guide.findViewById(R.id.iv_in).performClick();

        intent = goesTo(guide, LocationActivity.class);
        assertTrue(intent.getBooleanExtra("city is null", false));
        Activity picker = open(LocationActivity.class, intent);
        assertEquals(View.GONE, picker.findViewById(R.id.ibBack).getVisibility());
        // Waits until the located city row shows in the picker's texts, so the click below acts on
        // a filled-in row.
        Servers.settle(() -> StartApp.texts(picker).contains("| 厦门市 | 厦门市"));
        picker.findViewById(R.id.tvLocation).performClick();
        assertEquals("厦门市", prefs.getCity());
        assertEquals("350200", prefs.getCityCode());

        // Clicking the located city saves 厦门市 with code 350200, then the picker starts home and
        // finishes.
        intent = goesTo(picker, MainActivity.class);
        Activity home = open(MainActivity.class, intent);
        Servers.settle(() -> StartApp.texts(home).contains("中华(硬)"));
        assertTrue(StartApp.texts(home), StartApp.texts(home).contains("| 中华(硬) | ¥45.00/包"));
    }

    @Test
    public void splashGoesHomeWithAStoredCityElseToThePicker() {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.setFirstLogin(false);
        prefs.saveCity("厦门市");
        goesTo(splash(), MainActivity.class);

        // With first login off, the city alone decides: a stored name leads home, and an empty one
        // leads to the picker flagged with the "city is null" extra.
        prefs.saveCity("");
        assertTrue(goesTo(splash(), LocationActivity.class).getBooleanExtra("city is null", false));
    }
}
