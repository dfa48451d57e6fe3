/*
 * Tests the entry points of MainActivity with the store and goods replies set in HomeScreens.
 * openWithStore waits until the nearby store list is filled and the first goods row is drawn, so
 * clicks that need the store act on s1 (自营店). Search with Enter, the order button, the store entry
 * and a goods item each start a screen carrying the store's data, with the login and real-name
 * checks first. A missing store stops all of them. Signed out, three icons ask for login and the
 * message icon shows a toast; signed in, each icon opens its screen.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.CalendarActivity;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.activity.DiscoverActivity;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The home screen's entries: search and order, the self-run store, goods rows and the icons. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest extends HomeScreens {

    /**
     * Both conditions are awaited because order and search need the store list, while the item
     * click needs the drawn goods row.
     */
    private MainActivity openWithStore() {
        MainActivity home = open(MainActivity.class);
        Servers.settle(() -> !home.nearbyStores.isEmpty()
                && HomeTest.goodsRow(home, R.id.id_horizontalScrollView_limit) != null);
        return home;
    }

    @Test
    public void searchEnterNeedsLoginThenRealNameThenOpensSelectSmoke() {
        MainActivity home = openWithStore();
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("中华");
        // Each Enter below meets a different state: signed out it starts login with code 35 and
        // the startActivityForResult extra, ifVerify 0 opens real-name auth, and ifVerify 1 opens
        // SelectSmoke.
        shadowOf(home).setCurrentFocus(search);

        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginSmsModeActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(35, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("startActivityForResult", false));

        signIn("token1", "u1", member("0"));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        started(home, RealNameAuthActivity.class);

        signIn("token1", "u1", member("1"));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent order = next(home);
        assertEquals(SelectSmokeActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("中华", order.getStringExtra("search"));
        // The store travels as a serializable VisitStoreToPayData carrying id s1, name 自营店 and
        // delivery flag 1 from the store reply.
        VisitStoreToPayData store = (VisitStoreToPayData) order.getSerializableExtra("visitStoreToPayData");
        assertEquals("s1", store.getStoreId());
        assertEquals("自营店", store.getStoreName());
        assertEquals("1", store.getDeliveryFlag());
    }

    @Test
    public void orderButtonOpensSelectSmokeForTheStore() {
        signIn("token1", "u1", member("1"));
        MainActivity home = openWithStore();
        home.findViewById(R.id.delivery_ll).performClick();
        Intent order = next(home);
        assertEquals(SelectSmokeActivity.class.getName(), order.getComponent().getClassName());
        // The order button passes the store but no search text.
        assertNull(order.getStringExtra("search"));
        assertEquals("s1", ((VisitStoreToPayData) order.getSerializableExtra("visitStoreToPayData")).getStoreId());
    }

    @Test
    public void withoutAStoreNearbyNothingIsOrdered() {
        // Result code 0 for the store leaves home without one, and its message shows as a toast.
        backend.answer(STORE, "{resultCode:0,message:'附近没有自营店'}");
        signIn("token1", "u1", member("1"));
        MainActivity home = open(MainActivity.class);
        Servers.settle(() -> "附近没有自营店".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("附近没有自营店", ShadowToast.getTextOfLatestToast());

        // Order shows 附近暂无店铺, while the store entry and Enter start nothing, so next returns null.
        home.findViewById(R.id.delivery_ll).performClick();
        assertEquals("附近暂无店铺", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.self_support_store).performClick();
        EditText search = home.findViewById(R.id.etSearch);
        shadowOf(home).setCurrentFocus(search);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(next(home));
    }

    @Test
    public void selfRunStoreOpensItsPage() {
        MainActivity home = openWithStore();
        home.findViewById(R.id.self_support_store).performClick();
        Intent store = next(home);
        assertEquals(StoreInfoActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("s1", store.getStringExtra("storeId"));
    }

    @Test
    public void goodsRowOpensDetailWithStoreAndDeliveryFlag() {
        MainActivity home = openWithStore();
        // The second child of the limit row is goods g2; the detail gets its id, the store id and
        // name, and delivery flag '1' as boolean true.
        HomeTest.goodsRow(home, R.id.id_horizontalScrollView_limit).getChildAt(1).performClick();
        Intent detail = next(home);
        assertEquals(TobaccoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("g2", detail.getStringExtra("id"));
        assertEquals("s1", detail.getStringExtra("storeId"));
        assertEquals("自营店", detail.getStringExtra("storeName"));
        assertTrue(detail.getBooleanExtra("deliveryFlag", false));
    }

    @Test
    public void iconsOpenTheirScreensAndAskLoginFirstWhereNeeded() {
        MainActivity home = open(MainActivity.class);
        // Pairs of view id and expected login request code; each click made while signed out
        // starts login for result with that code.
        int[][] loginFirst = {{R.id.llCapture, 4098}, {R.id.llSign, 4105}, {R.id.llAuthenticateSmokey, 35}};
        for (int[] entry : loginFirst) {
            home.findViewById(entry[0]).performClick();
            ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginSmsModeActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(entry[1], login.requestCode);
        }
        // Clearing the queued intents lets the null check below show that the message icon started
        // nothing.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.ivMsg).performClick();
        assertNull(next(home));
        assertEquals("您还未登录无法查看消息列表", ShadowToast.getTextOfLatestToast());

        signIn("token1", "u1", member("1"));
        // Signed in and verified, each icon starts its own screen in turn, and home stays open
        // throughout.
        Object[][] entries = {{R.id.llCapture, CaptureActivity.class}, {R.id.llSign, CalendarActivity.class},
                {R.id.llAuthenticateSmokey, PurseAgentMsgActivity.class}, {R.id.llFind, DiscoverActivity.class},
                {R.id.iv_mine, MineActivity.class}, {R.id.tvLocation, LocationActivity.class},
                {R.id.ivMsg, NoticesActivity.class}};
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            started(home, (Class<?>) entry[1]);
        }
        assertFalse(home.isFinishing());
    }
}
