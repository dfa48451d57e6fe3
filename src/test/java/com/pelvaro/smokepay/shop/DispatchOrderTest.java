/*
 * Drives the member's dispatch-order screens against canned server answers: the paged list, one
 * order's detail, urging the courier and dialling them. Page one carries order d1 with a total
 * count of 2. Reaching the last row fetches page two with d2, and a third request must not go out.
 * The detail then opens for d2, checks its fields, sends a single urge and builds the courier's
 * dial intent.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.DispatchOrderDetailActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;

import org.junit.Test;

/** Dispatch orders: the paged list, a detail, urging the courier and calling them. */
public class DispatchOrderTest extends Shop {
    /**
     * The list endpoint, shared with RecordsTest, which answers it with the same row builder.
     */
    static final String LIST = "m/tk/mem/member/memDeliverOrderList.do";

    /**
     * Builds one dispatch-order row in JSON for the given id. Store s1, the in-delivery status,
     * prices 95 and 5 and one goods entry from SelectSmokeTest are fixed.
     */
    static String order(String id) {
        return "{\"id\":\"" + id + "\",\"storeId\":\"s1\",\"storeName\":\"湖滨烟酒\",\"deliveryStatusDesc\":\"配送中\","
                + "\"totalPrice\":\"95\",\"deliverPrice\":\"5\",\"goodsList\":[" + SelectSmokeTest.GOODS + "]}";
    }

    @Test
    public void pagesTheListOpensADetailUrgesAndCalls() {
        ok(LIST, "{\"totalCount\":\"2\",\"result\":[" + order("d1") + "]}");
        DispatchOrderListActivity list = load(DispatchOrderListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // The first load asks for page 1 as soon as the list screen is created.
        assertEquals("1", last(LIST).get("pageNo"));
        ok(LIST, "{\"totalCount\":\"2\",\"result\":[" + order("d2") + "]}");
        list.onLastItemVisible();
        settle();
        assertEquals("2", last(LIST).get("pageNo"));
        assertEquals(2, count(rows));
        // Two rows are now shown against a totalCount of 2, so scrolling to the end again must
        // send no request and the last pageNo stays 2.
        list.onLastItemVisible();
        settle();
        assertEquals("2", last(LIST).get("pageNo"));

        // Row index 1 holds d2, so the detail request must carry deliverOrderId d2.
        row(rows, 1).findViewById(R.id.llRoot).performClick();
        ok("m/tk/mem/member/memDeliverOrderDetail.do", "{\"orderStatus\":\"20\",\"deliveryStatusDesc\":\"配送中\",\"remark\":\"放门口\","
                + "\"deliverOrderAddress\":{\"receiver\":\"张三\",\"phoneNum\":\"13800000000\",\"address\":\"湖滨南路1号\"},"
                + "\"amount\":\"2\",\"totalPrice\":\"95\",\"deliverPrice\":\"5\",\"deliveryManName\":\"王五\",\"deliveryTel\":\"13700000000\","
                + "\"urgeFlag\":\"0\",\"goodsList\":[" + SelectSmokeTest.GOODS.replace("}", ",\"amount\":\"2\"}") + "]}");
        DispatchOrderDetailActivity detail = next(list, DispatchOrderDetailActivity.class);
        assertEquals("d2", last("m/tk/mem/member/memDeliverOrderDetail.do").get("deliverOrderId"));
        assertEquals("张三", text(detail, R.id.tvReceiver));
        // The other-price line is formatted to two decimals with the 元 suffix.
        assertEquals("10.00元", text(detail, R.id.tvOtherPrice));

        ok("m/tk/mem/member/reminder.do", "{}");
        click(detail, R.id.tvReminder);
        assertEquals("d2", last("m/tk/mem/member/reminder.do").get("deliverOrderId"));
        // After a successful urge the button turns selected, and a selected button sends no second
        // reminder, as the unchanged post count shows.
        assertTrue(detail.findViewById(R.id.tvReminder).isSelected());
        int urged = backend.posted("m/tk/mem/member/reminder.do").size();
        click(detail, R.id.tvReminder);
        assertEquals(urged, backend.posted("m/tk/mem/member/reminder.do").size());

        click(detail, R.id.rlDispatchInfo);
        // The dispatch-info row dials deliveryTel from the detail answer through a tel: URI.
        assertEquals("tel:13700000000", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
