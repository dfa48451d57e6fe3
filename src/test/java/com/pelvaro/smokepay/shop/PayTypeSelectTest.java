/*
 * Tests the payment screen reached by scanning an order's code. setUp answers the temp order, the
 * best coupon, a wallet without a password and the cancel endpoint. scan() feeds a QR result to
 * the capture screen and returns the payment screen it opens. The tests cover the price after
 * points and coupon, an unsupported channel, an unpaid Alipay attempt, a wallet payment's posted
 * fields, choosing the same coupon again, a coupon above the price, and web Alipay's page with its
 * success redirect and back key.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.activity.pay.CouponByOrderActivity;
import com.pelvaro.smokepay.activity.pay.OrderListActivity;
import com.pelvaro.smokepay.activity.pay.PayTypeSelectActvity;
import com.pelvaro.smokepay.activity.pay.PayWebViewActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying an order whose code the member scanned: the channels, and web Alipay's page. */
public class PayTypeSelectTest extends Shop {
    /**
     * The order-creating endpoint, shared with VisitStoreToPayTest so that paid() reads the same
     * result.
     */
    static final String ORDER = VisitStoreToPayTest.ORDER;

    @Before
    public void setUp() {
        // Two tobacco items at 45 each and one other item that has only a goodsPrice of 20 make
        // 110 before discounts.
        String transfer = "{\"storeId\":\"s1\",\"merchantId\":\"m1\",\"dealPrice\":\"90\",\"marketPrice\":\"100\",\"otherPrice\":\"10\","
                + "\"deliverPrice\":\"0\",\"deliverTag\":\"0\",\"itemListJSON\":[{\"id\":\"g1\",\"goodsName\":\"中华\",\"isTobacco\":\"1\",\"amount\":\"2\","
                + "\"marketPrice\":\"50\",\"dealPrice\":\"45\",\"goodsPrice\":\"45\"},"
                + "{\"id\":\"g2\",\"goodsName\":\"茶\",\"isTobacco\":\"0\",\"amount\":\"1\",\"goodsPrice\":\"20\"}]}";
        // The temp order arrives as a string inside jsonString, so its quotes are escaped. myPoint
        // 100 at pointRate 0.01 makes the points worth 1.00.
        ok("m/tk/mem/member/getOrderTempJSON.do", "{\"jsonString\":\"" + transfer.replace("\"", "\\\"")
                + "\",\"myPoint\":\"100\",\"pointRate\":\"0.01\"}");
        ok("m/tk/mem/member/getMaxMemberCoupon.do", "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"}");
        // With isPass 0 and hasPassword 0, the wallet pays without asking for a password, which is
        // why the wallet tests enter none.
        ok("m/tk/mem/member/wallet/queryWallet.do", "{\"isPass\":\"0\",\"hasPassword\":\"0\",\"availableAmount\":\"500\"}");
        ok("m/tk/mem/member/cancelOrder.do", "{}");
    }

    /** The scanner reads an order's code and opens the order for paying. */
    static PayTypeSelectActvity scan() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity scanner = load(CaptureActivity.class);
        // The payJsonCode value t1 in the scanned link becomes the orderId sent to
        // getOrderTempJSON.
        scanner.handleDecode(new Result("http://www.shop-portal.example/yyfWeChat/wechat/scan.do?payJsonCode=t1",
                null, null, BarcodeFormat.QR_CODE), null);
        // Lets the scan's follow-up work finish before the next started screen is read.
        settle();
        return next(scanner, PayTypeSelectActvity.class);
    }

    @Test
    public void paysTheScannedOrder() {
        PayTypeSelectActvity activity = scan();
        assertEquals("t1", last("m/tk/mem/member/getOrderTempJSON.do").get("orderId"));
        // 2 × 45 + 20 (an item priced by its goods price alone) − 1.00 (100 points) − the best coupon (10)
        assertEquals("99.00元", text(activity, R.id.tvPrice));
        // The Baidu channel is refused with a toast.
        click(activity, R.id.rlBaidu);
        assertEquals("暂不支持此支付方式", ShadowToast.getTextOfLatestToast());

        // Alipay answers unpaid: the order is cancelled and may be paid again
        ok(ORDER, "{\"orderId\":\"o6\",\"alipayData\":\"app_id=1&sign=x\"}");
        click(activity, R.id.tvCommit);
        // An unpaid Alipay answer makes the screen cancel the new order o6 and keep no pending
        // record for it.
        assertEquals("o6", last("m/tk/mem/member/cancelOrder.do").get("orderId"));
        assertFalse(PayAbnormalMessageDao.getInstance().existsByOrderId("o6"));

        ok(ORDER, "{\"orderId\":\"o7\",\"orderDealPrice\":\"79.00\",\"point\":7}");
        click(activity, R.id.rlPurse);
        click(activity, R.id.tvCommit);
        // oldOrderId is the scanned code, and couponId is the best coupon applied on load.
        // dealPrice is the shown 99.00, and sourceChannels marks the scan.
        posted(last(ORDER), "channelType", "WALLET", "oldOrderId", "t1", "merchantId", "m1",
                "couponId", "c1", "usePoints", "100", "dealPrice", "99.00",
                "sourceChannels", "scanCode");
        assertEquals("o7", VisitStoreToPayTest.paid(activity).getOrderId());
    }

    @Test
    public void confirmingTheAppliedCouponAgainKeepsThePrice() {
        PayTypeSelectActvity activity = scan();
        // The picker lists two coupons; c1 is the one already applied.
        ok("m/tk/mem/member/getCouponByOrder.do", "[{\"id\":\"c2\",\"name\":\"小额券\",\"amount\":\"5\"},"
                + "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"}]");
        // first with the list fetched, then with the list handed back
        for (int round = 0; round < 2; round++) {
            click(activity, R.id.rlCouponsSelect);
            // next(activity) returns the picker's intent, and answer hands the picker's result
            // back to the payment screen.
            Intent pick = next(activity);
            CouponByOrderActivity coupons = load(CouponByOrderActivity.class, pick);
            click(coupons, R.id.tvConfirm);
            answer(activity, pick, coupons);
            // Confirming keeps c1 both times, so 10 is still deducted and the price stays 99.00.
            assertEquals("99.00元", text(activity, R.id.tvPrice));
        }
    }

    @Test
    public void aCouponAboveThePricePaysTheShownMinimum() {
        // A coupon of 200 exceeds the 109 left after points, so the price is floored at 0.01
        // instead of going to zero or below.
        ok("m/tk/mem/member/getMaxMemberCoupon.do", "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"200\"}");
        PayTypeSelectActvity activity = scan();
        assertEquals("0.01元", text(activity, R.id.tvPrice));
        ok(ORDER, "{\"orderId\":\"o8\",\"orderDealPrice\":\"0.01\",\"point\":0}");
        click(activity, R.id.rlPurse);
        click(activity, R.id.tvCommit);
        // The floored price is also the dealPrice that is posted.
        assertEquals("0.01", last(ORDER).get("dealPrice"));
    }

    @Test
    public void paysOnAlipaysPageOrLeavesItForTheOrderList() {
        PayTypeSelectActvity activity = scan();
        ok(ORDER, "{\"orderId\":\"o8\",\"htmlString\":\"<html><body>alipay</body></html>\"}");
        click(activity, R.id.rlZhifubao_web);
        click(activity, R.id.tvCommit);
        // Web Alipay is posted as ALI_WAP, and its answer carries the page's HTML instead of app
        // data.
        assertEquals("ALI_WAP", last(ORDER).get("channelType"));
        PayWebViewActivity page = next(activity, PayWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The web view is loaded with the HTML Base64-encoded, so the data is decoded before it is
        // compared.
        assertEquals("<html><body>alipay</body></html>", new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT)));

        // the page reaches the success address: the order is confirmed and the result shown
        ok("m/tk/mem/member/afterOrderPay.do", "{\"orderDealPrice\":\"79.00\",\"point\":7}");
        // A navigation to the success callback under ApiUrls.baseUrl is caught by the page's
        // client instead of being loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.baseUrl + "s/sto/merchant/paySuccessCallback.do?out_trade_no=1");
        settle();
        // The caught success confirms the payment through afterOrderPay with the page's order id,
        // then shows the result.
        assertEquals("o8", last("m/tk/mem/member/afterOrderPay.do").get("orderId"));
        assertEquals("o8", VisitStoreToPayTest.paid(page).getOrderId());

        // leaving the page unpaid goes to the order list
        page = load(PayWebViewActivity.class, intent(PayWebViewActivity.class).putExtra("urlData", "<html/>").putExtra("orderId", "o9"));
        // Pressing back on a page that never reached the success address opens the order list
        // instead of the result.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        started(page, OrderListActivity.class);
    }
}
