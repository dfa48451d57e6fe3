/*
 * Drives the in-store "buy again" payment screen from the consumption records through to payment.
 * buyAgain taps the first record's button and returns the VisitStoreToPayActivity it starts; setUp
 * answers the records, repeat items, points, wallet, best coupon and cancel requests. The tests
 * change the adjustment, points and coupon and read the total after each step. They then pay by
 * wallet, Alipay or WeChat and check the createOrder form, the cancel or sync callback that
 * follows, the pending-payment store and the PaySuccess handed on. Each point is worth 0.01
 * through the common info Shop saves, which gives the two-yuan point deductions.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.ConsumptionRecordsActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.activity.pay.CouponByOrderActivity;
import com.pelvaro.smokepay.activity.pay.PaySuccessActivity;
import com.pelvaro.smokepay.activity.pay.VisitStoreToPayActivity;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;

/** Paying in a store for goods bought again: cart, adjustment, coupon, points and the three channels. */
public class VisitStoreToPayTest extends Shop {
    /**
     * Every channel posts its order here; the tests read the last form or count the posts.
     */
    static final String ORDER = "m/tk/mem/member/createOrder.do";
    /**
     * Splices an amount of 2 before the shared goods JSON's closing brace, so one row stands for
     * two items.
     */
    static final String GOODS2 = SelectSmokeTest.GOODS.replace("}", ",\"amount\":\"2\"}");

    @Before
    public void setUp() {
        ok("m/tk/mem/member/getMemConsumptionOrderList.do", "{\"totalCount\":\"1\",\"result\":[{\"id\":\"r1\",\"storeId\":\"s1\","
                + "\"storeName\":\"湖滨烟酒\",\"orderStatus\":\"50\",\"isEvaluate\":\"0\",\"totalPrice\":\"100\",\"deliverPrice\":\"0\","
                + "\"goodsList\":[" + GOODS2 + "]}]}");
        ok("m/tk/mem/member/getAgainBuyOrderItems.do", "{\"myGoodsList\":[" + GOODS2 + "]}");
        ok("m/tk/mem/member/getPointInfoByPrice.do", "{\"myPoint\":\"200\"}");
        // A passed wallet with a password set and 500 available, so wallet pay goes straight to
        // the password dialog.
        ok("m/tk/mem/member/wallet/queryWallet.do", "{\"isPass\":\"1\",\"hasPassword\":\"1\",\"availableAmount\":\"500\"}");
        // This best coupon, worth 10, is applied as soon as the screen opens.
        ok("m/tk/mem/member/getMaxMemberCoupon.do", "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"}");
        ok("m/tk/mem/member/cancelOrder.do", "{}");
    }

    /** The records list's first row: "buy again" (its button is hidden on a finished order). */
    static VisitStoreToPayActivity buyAgain() {
        ConsumptionRecordsActivity records = load(ConsumptionRecordsActivity.class);
        // The records page is the first fragment; its pull-to-refresh list holds the rows.
        Fragment page = records.getSupportFragmentManager().getFragments().get(0);
        ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.news_listView)).getRefreshableView();
        row(rows, 0).findViewById(R.id.tvRight).performClick();
        settle();
        return next(records, VisitStoreToPayActivity.class);
    }

    static String total(Activity activity) {
        return text(activity, R.id.tvTotalPrice);
    }

    static PaySuccess paid(Activity activity) {
        Intent intent = started(activity, PaySuccessActivity.class);
        // The result reaches PaySuccessActivity as a serializable extra named paySuccess.
        return (PaySuccess) intent.getSerializableExtra("paySuccess");
    }

    @Test
    public void buysAgainWithAdjustmentCouponAndPointsAndPaysFromTheWallet() {
        VisitStoreToPayActivity activity = buyAgain();
        assertEquals("r1", last("m/tk/mem/member/getAgainBuyOrderItems.do").get("orderId"));
        assertEquals("共2件商品", text(activity, R.id.tvTotalAmount));
        assertEquals("¥90.00", total(activity));   // 2 × 50 − the best coupon (10)
        ((TextView) activity.findViewById(R.id.other_cost)).setText("5");
        assertEquals("¥95.00", total(activity));
        // The toggle turns the adjustment into a deduction, 90 − 5 = 85, which is why the form
        // later carries otherPrice −5.
        click(activity, R.id.ivPlusOrMinus);
        assertEquals("¥85.00", total(activity));
        // 200 points × 0.01 = 2, so 85 − 2 = 83, and usePoints is sent as 200.
        click(activity, R.id.rlUsePoint);
        assertEquals("¥83.00", total(activity));

        ok("m/tk/mem/member/getCouponByGoods.do", "[{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"10\"},{\"id\":\"c2\",\"name\":\"大额券\",\"amount\":\"20\"}]");
        click(activity, R.id.rlCouponsSelect);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        CouponByOrderActivity coupons = load(CouponByOrderActivity.class, pick);
        // The coupon query gets the goods price before any discount, 2 × 50.
        assertEquals("100.00", last("m/tk/mem/member/getCouponByGoods.do").get("orderPrice"));
        ((ListView) coupons.findViewById(R.id.lvCoupon)).performItemClick(null, 1, 1);
        click(coupons, R.id.tvConfirm);
        // Hands the picker's result back to the pay screen: 100 − 20 − 5 − 2 = 73.
        answer(activity, pick, coupons);
        assertEquals("¥73.00", total(activity));

        ok(ORDER, "{\"orderId\":\"o1\",\"orderDealPrice\":\"73.00\",\"storeName\":\"湖滨烟酒\",\"point\":7}");
        click(activity, R.id.rlPurse);
        click(activity, R.id.btnPay);
        // Wallet pay posts the order only after the six digits are entered.
        password("123456");
        posted(last(ORDER), "channelType", "WALLET", "key", "123456", "storeId", "s1",
                "couponId", "c2", "usePoints", "200", "otherPrice", "-5",
                "dealPrice", "73.00", "sourceChannels", "buyAgain");
        assertEquals("o1", paid(activity).getOrderId());
    }

    @Test
    public void paysByAlipayOrWechatOnlyWhenTheStandInSaysPaid() {
        PayAbnormalMessageDao pending = PayAbnormalMessageDao.getInstance();
        VisitStoreToPayActivity activity = buyAgain();
        // unpaid: the order is cancelled and no longer pending
        ok(ORDER, "{\"orderId\":\"o2\",\"alipayData\":\"app_id=1&sign=x\"}");
        click(activity, R.id.btnPay);
        assertEquals("ALI_APP_NEW", last(ORDER).get("channelType"));
        assertEquals("o2", last("m/tk/mem/member/cancelOrder.do").get("orderId"));
        // The unpaid order is cancelled and dropped from the pending store.
        assertFalse(pending.existsByOrderId("o2"));

        // Once status 9000 is set, the screen forwards it to the sync callback, whose answer
        // becomes the PaySuccess.
        PayTask.setAnswer("9000", "success=true&sign=y");
        ok(ORDER, "{\"orderId\":\"o3\",\"alipayData\":\"app_id=1&sign=x\"}");
        ok("m/tk/alipay/pay/newAppPayCallbackSyn.do", "{\"orderId\":\"o3\",\"orderDealPrice\":\"90\",\"point\":9}");
        click(activity, R.id.btnPay);
        assertEquals("9000", last("m/tk/alipay/pay/newAppPayCallbackSyn.do").get("resultStatus"));
        assertEquals("o3", paid(activity).getOrderId());
        assertFalse(pending.existsByOrderId("o3"));

        activity = buyAgain();
        ok(ORDER, "{\"orderId\":\"o4\",\"wechatData\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"sign\":\"s\"}}");
        // Choosing WeChat changes channelType to APP.
        click(activity, R.id.rlWeixin);
        click(activity, R.id.btnPay);
        assertEquals("APP", last(ORDER).get("channelType"));
        // A WeChat order stays pending until the entry activity reports back.
        assertTrue(pending.existsByOrderId("o4"));
        // No pay answer is set, so returning from the WeChat entry cancels o4.
        next(activity, WXPayEntryActivity.class);
        assertEquals("o4", last("m/tk/mem/member/cancelOrder.do").get("orderId"));

        // An answer of 0 lets the entry activity report the payment to the WeChat sync callback.
        WXAPIFactory.setPayAnswer(0);
        ok("m/tk/wechat/pay/appPayCallbackSyn.do", "{\"orderId\":\"o5\",\"orderDealPrice\":\"90\",\"point\":9}");
        ok(ORDER, "{\"orderId\":\"o5\",\"wechatData\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"sign\":\"s\"}}");
        click(activity, R.id.btnPay);
        next(activity, WXPayEntryActivity.class);
        assertEquals("o5", last("m/tk/wechat/pay/appPayCallbackSyn.do").get("orderId"));
        assertEquals("o5", paid(activity).getOrderId());
        assertFalse(pending.existsByOrderId("o5"));
    }

    @Test
    public void aCouponAndPointsAboveTheTotalPayTheShownMinimum() {
        // This coupon equals the whole 100 goods price.
        ok("m/tk/mem/member/getMaxMemberCoupon.do", "{\"id\":\"c1\",\"name\":\"满减券\",\"amount\":\"100\"}");
        VisitStoreToPayActivity activity = buyAgain();
        click(activity, R.id.rlUsePoint);
        // Coupon and points bring the total to zero or below, and the screen shows and charges
        // 0.01 instead.
        assertEquals("¥0.01", total(activity));
        ok(ORDER, "{\"orderId\":\"o7\",\"alipayData\":\"app_id=1&sign=x\"}");
        click(activity, R.id.btnPay);
        assertEquals("0.01", last(ORDER).get("dealPrice"));
    }

    @Test
    public void asksForAPayPasswordOnlyWhenTheWalletIsChosen() {
        // hasPassword is 0, so the wallet has no pay password.
        ok("m/tk/mem/member/wallet/queryWallet.do", "{\"isPass\":\"1\",\"hasPassword\":\"0\",\"availableAmount\":\"500\"}");
        VisitStoreToPayActivity activity = buyAgain();
        ok(ORDER, "{\"orderId\":\"o6\",\"alipayData\":\"app_id=1&sign=x\"}");
        // Without a method chosen, the screen pays by Alipay.
        click(activity, R.id.btnPay);
        assertEquals("ALI_APP_NEW", last(ORDER).get("channelType"));
        // Counted after the Alipay order, so the two rejected attempts below must add no post.
        int orders = posts(ORDER);
        click(activity, R.id.rlPurse);
        click(activity, R.id.btnPay);
        assertEquals("密码未设置，请先设置密码", toast());
        started(activity, SetPayPswActivity.class);
        // the screen always ticks one method; with none ticked it asks for one
        activity.findViewById(R.id.ivPurseSelect).setVisibility(View.GONE);
        click(activity, R.id.btnPay);
        assertEquals("请选择支付方式", toast());
        // Neither the missing password nor the missing method created an order.
        assertEquals(orders, posts(ORDER));
    }
}
