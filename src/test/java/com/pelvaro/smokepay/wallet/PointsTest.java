/*
 * Tests the points screen and the points mall with canned server answers. The points test loads
 * paged records, checks that a page whose hasNext is "false" stops further loading, and follows
 * the help, lottery and mall links. The mall test pages the goods list, opens an item's detail,
 * checks its texts, steps the exchange count within its bounds and posts the exchange. The last
 * test checks that too few points lock the count buttons and that a guest's tap on a mall item
 * leads to a login screen started for a result.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallDetailActivity;
import com.pelvaro.smokepay.activity.mine.PointsActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points (mine.PointsActivity) and the points mall (mine.IntegralMallActivity → IntegralMallDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends Servers {
    /**
     * Request paths for the record list, the goods list, the goods detail and the exchange.
     */
    private static final String RECORDS = "m/tk/mem/member/getMemberPointList.do";
    private static final String GOODS = "m/jfMall/pointGoods/getPointGoodsList.do";
    private static final String DETAIL = "m/tk/jfMall/pointGoods/getPointGoodsDetail.do";
    private static final String EXCHANGE = "m/tk/jfMall/pointGoods/exchangePointGoods.do";

    /**
     * Both screens wrap their list in a PullToRefreshListView; rows are counted on the inner
     * ListView that it returns.
     */
    private static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static int rows(Activity screen, int id) {
        return count(list(screen, id));
    }

    /** The count after tapping these buttons in turn. */
    private static String tapped(Activity detail, int... buttons) {
        for (int id : buttons) {
            detail.findViewById(id).performClick();
        }
        return text(detail, R.id.tvNum);
    }

    /**
     * Every page holds the same two records under a total of 150; only hasNext varies, so each
     * loaded page adds two rows.
     */
    private static String records(String hasNext) {
        return "{resultCode:1,data:{totalPoint:'150',memberPointList:{hasNext:'" + hasNext + "',result:["
                + "{pattren:'1',num:'5',content:'签到',operTime:'2024-05-01 08:00:00'},"
                + "{pattren:'2',num:'100',content:'兑换',operTime:'2024-05-02 08:00:00'}]}}}";
    }

    @Test
    public void showsTotalAndPagedRecordsAndLinksToHelpLotteryAndMall() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(RECORDS, records("true"));
        PointsActivity points = load(PointsActivity.class);
        assertEquals("1", last(RECORDS).get("pageNo"));
        // totalPoint '150' is shown with a suffix as "150分".
        assertEquals("150分", text(points, R.id.tvPoints));
        assertEquals(2, rows(points, R.id.mListView));

        backend.answer(RECORDS, records("false"));
        // The list's end-of-list callback is called directly to request page 2, and settle lets
        // the reply be applied before the check.
        points.onLastItemVisible();
        settle();
        assertEquals("2", last(RECORDS).get("pageNo"));
        // Two pages of two records give four rows, so the second page is appended rather than
        // replacing the first.
        assertEquals(4, rows(points, R.id.mListView));
        // The second page said hasNext 'false', so a further end-of-list call must not post again.
        int pages = posts(RECORDS);
        points.onLastItemVisible();
        settle();
        assertEquals(pages, posts(RECORDS));

        // The help link opens a page whose title extra is checked; the lottery link passes
        // ApiUrls.pointDrawUrl as its url extra.
        click(points, R.id.tvRechargeInstr);
        assertEquals("积分说明", next(points).getStringExtra("extra:title"));
        click(points, R.id.tvPointsLottery);
        assertEquals(ApiUrls.pointDrawUrl, next(points).getStringExtra("extra:url"));
        click(points, R.id.tvPointsMall);
        started(points, IntegralMallActivity.class);
    }

    @Test
    public void mallGoodsLeadToTheirDetailWhereTheyAreExchanged() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(GOODS, "{resultCode:1,data:{result:[{id:'g7',goodsName:'满50减5券',goodsType:'2',"
                + "couponCondition:'50',needIntegral:'100',exchangeNum:'3'}]}}");
        backend.answer(DETAIL, "{resultCode:1,data:{myPoint:'350',goodsDetail:{goodsName:'满50减5券',goodsType:'2',"
                + "imgUrl:'',needIntegral:'100',exchangeNum:'3',maxExchangeNumber:'3',beginDate:'2024-01-01',"
                + "endDate:'2024-12-31',info:'<b>全场通用</b>',status:'1'}}}");
        backend.answer(EXCHANGE, "{resultCode:1}");
        IntegralMallActivity mall = load(IntegralMallActivity.class);
        assertEquals("1", last(GOODS).get("pageNo"));
        assertEquals(1, rows(mall, R.id.listView));
        // The same one-item answer serves page 2, so the list grows from 1 row to 2.
        mall.onLastItemVisible();
        settle();
        assertEquals("2", last(GOODS).get("pageNo"));
        assertEquals(2, rows(mall, R.id.listView));

        // The tap is at position 1 of the inner list, and the intent it starts opens the item's
        // detail.
        list(mall, R.id.listView).performItemClick(null, 1, 0);
        Intent detailIntent = next(mall);
        IntegralMallDetailActivity detail = load(IntegralMallDetailActivity.class, detailIntent);
        // The detail is requested with the tapped item's id, g7.
        assertEquals("g7", last(DETAIL).get("pointGoodsId"));
        assertEquals("满50减5券", text(detail, R.id.tvIntegralGoodsName));
        assertEquals("我的积分：350", text(detail, R.id.tvUserPoints));
        assertEquals("每人限兑3份", text(detail, R.id.tvMaxNum));
        assertEquals("所需积分：100", text(detail, R.id.tvNeedPoints));
        // The info HTML '<b>全场通用</b>' is shown as plain text without its tags.
        assertEquals("全场通用", text(detail, R.id.tvInfo));
        // the count: + + − gives 2; it stays between 1 and 3
        assertEquals("2", tapped(detail, R.id.ivAdd, R.id.ivAdd, R.id.ivReduce));
        assertEquals("3", tapped(detail, R.id.ivAdd, R.id.ivAdd, R.id.ivAdd));
        assertEquals("1", tapped(detail, R.id.ivReduce, R.id.ivReduce, R.id.ivReduce));

        // The exchange posts the same goods id as the detail request.
        click(detail, R.id.tvConfirm);
        assertEquals("g7", last(EXCHANGE).get("pointGoodsId"));
    }

    @Test
    public void tooFewPointsLockTheCountAndAGuestIsSentToLogIn() {
        signIn("token-u1", "u1", Session.MEMBER);
        // myPoint 50 is below needIntegral 100, which is the case where the count is locked.
        backend.answer(DETAIL, "{resultCode:1,data:{myPoint:'50',goodsDetail:{goodsName:'电影票',goodsType:'1',"
                + "needIntegral:'100',exchangeNum:'0',maxExchangeNumber:'1',info:'',status:'1'}}}");
        IntegralMallDetailActivity detail = load(IntegralMallDetailActivity.class);
        // With no click listeners attached, the count cannot be changed.
        assertFalse(detail.findViewById(R.id.ivAdd).hasOnClickListeners());
        assertFalse(detail.findViewById(R.id.ivReduce).hasOnClickListeners());

        // Clearing the saved token turns the session into a guest for the mall part of the test.
        AppPrefs.getInstance().saveToken(null);
        backend.answer(GOODS, "{resultCode:1,data:{result:[{id:'g8',goodsName:'电影票',goodsType:'1',price:'40',"
                + "needIntegral:'100',exchangeNum:'0'}]}}");
        IntegralMallActivity mall = load(IntegralMallActivity.class);
        list(mall, R.id.listView).performItemClick(null, 1, 0);
        assertEquals(mall.getString(R.string.please_login), toast());
        Intent login = next(mall);
        // The regex strips everything up to the last dot, so only the simple class name is
        // compared.
        assertEquals("LoginSmsModeActivity", login.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        // The login screen is flagged to be started for a result, so the mall can pick up after
        // signing in.
        assertTrue(login.getBooleanExtra("startActivityForResult", false));
    }
}
