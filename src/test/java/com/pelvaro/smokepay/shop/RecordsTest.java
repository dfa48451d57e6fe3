/*
 * Tests the records screen's three tabs: dispatch orders, consumption orders and a statistics web
 * page. setUp answers both list endpoints. page() finds each tab's fragment by class, and list()
 * reads a tab's pull-to-refresh list. A member sees every tab loaded and can page consumption
 * orders, rate one or open its store. A guest with an empty token sees the login overlay on all
 * tabs until a login event arrives.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.RecordActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.pay.EvaluateStoreActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.fragment.ConsumptionRecordsFragment;
import com.pelvaro.smokepay.session.AppPrefs;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Records: dispatch orders, consumption orders and the statistics page, for a member and for a guest. */
public class RecordsTest extends Shop {
    static final String RECORDS = "m/tk/mem/member/getMemConsumptionOrderList.do";
    static final String DISPATCH = DispatchOrderTest.LIST;

    @Before
    public void setUp() {
        // totalCount 2 with a single row leaves one more page, which the paging step requests.
        ok(RECORDS, "{\"totalCount\":\"2\",\"result\":[{\"id\":\"r1\",\"storeId\":\"s1\",\"storeName\":\"湖滨烟酒\",\"orderStatus\":\"50\","
                + "\"isEvaluate\":\"0\",\"totalPrice\":\"100\",\"deliverPrice\":\"0\",\"goodsList\":[" + VisitStoreToPayTest.GOODS2 + "]}]}");
        ok(DISPATCH, "{\"totalCount\":\"1\",\"result\":[" + DispatchOrderTest.order("d1") + "]}");
    }

    static RecordActivity records() {
        return load(RecordActivity.class);
    }

    /**
     * Index 0 matches a class name starting with "Dispath", 1 the consumption fragment and 2 a
     * class name containing "Statistical". An AssertionError carrying the index is thrown when
     * none matches.
     */
    static Fragment page(RecordActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (index == 0 ? fragment.getClass().getSimpleName().startsWith("Dispath")
                    : index == 1 ? fragment instanceof ConsumptionRecordsFragment : fragment.getClass().getSimpleName().contains("Statistical")) {
                return fragment;
            }
        }
        throw new AssertionError(index);
    }

    static ListView list(Fragment page, int id) {
        // The pull-to-refresh widget wraps the ListView whose rows are counted and clicked.
        return ((PullToRefreshListView) page.getView().findViewById(id)).getRefreshableView();
    }

    @Test
    public void pagesEachTabAndOpensEvaluationOrTheStoreFromARow() {
        int dispatched = backend.posted(DISPATCH).size();
        RecordActivity activity = records();
        // Opening the screen requests the dispatch list exactly once.
        assertEquals(dispatched + 1, backend.posted(DISPATCH).size());
        assertEquals(1, count(list(page(activity, 0), R.id.mPullToRefreshListView)));
        WebView statistics = (WebView) page(activity, 2).getView().findViewById(R.id.mWebView);
        // The statistics tab loads a web page whose address ends with the rm parameter.
        assertTrue(shadowOf(statistics).getLastLoadedUrl().endsWith("consume_count/html/index.html?rm=u1"));

        click(activity, R.id.tvTitleMiddle);
        // The middle title switches the pager to tab 1 and marks itself selected.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_view)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tvTitleMiddle).isSelected());
        ConsumptionRecordsFragment consumption = (ConsumptionRecordsFragment) page(activity, 1);
        assertEquals("1", last(RECORDS).get("pageNo"));
        consumption.onLastItemVisible();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);   // the footer shows before the next page is asked
        settle();
        // After the footer delay, the second page is requested.
        assertEquals("2", last(RECORDS).get("pageNo"));
        ListView rows = list(consumption, R.id.news_listView);
        // The second page appends its row to the first, giving two rows.
        assertEquals(2, count(rows));

        View row = row(rows, 0);
        // Row r1 is completed (status 50) and unrated, so its left button opens evaluation for r1.
        row.findViewById(R.id.tvLeft).performClick();
        Intent evaluate = started(activity, EvaluateStoreActivity.class);
        assertEquals("r1", evaluate.getStringExtra("orderId"));
        // The shop name opens the store screen for the row's storeId.
        row.findViewById(R.id.tvShopName).performClick();
        Intent store = started(activity, StoreInfoActivity.class);
        assertEquals("s1", store.getStringExtra("storeId"));
    }

    @Test
    public void aGuestSeesTheLoginOverlayUntilSignedIn() {
        // An empty token makes the screen treat the user as a guest.
        AppPrefs.getInstance().saveToken("");
        int asked = backend.posted(RECORDS).size();
        RecordActivity activity = records();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, page(activity, i).getView().findViewById(R.id.rlUnlogin).getVisibility());
        }
        // A guest's consumption tab sends no list request.
        assertEquals(asked, backend.posted(RECORDS).size());
        page(activity, 1).getView().findViewById(R.id.btnUnlogin).performClick();
        started(activity, LoginSmsModeActivity.class);

        // signed in: every tab loads
        AppPrefs.getInstance().saveToken("token-1");
        // The tabs reload on an EventBus event named "login" with body true, posted after the new
        // token is saved.
        EventBusEntity login = new EventBusEntity();
        login.setName("login");
        login.setBody(true);
        EventBus.getDefault().post(login);
        settle();
        assertEquals(View.GONE, page(activity, 1).getView().findViewById(R.id.rlUnlogin).getVisibility());
        // The login event makes the consumption tab request its list exactly once.
        assertEquals(asked + 1, backend.posted(RECORDS).size());
        assertTrue(shadowOf((WebView) page(activity, 2).getView().findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith("?rm=u1"));
    }
}
