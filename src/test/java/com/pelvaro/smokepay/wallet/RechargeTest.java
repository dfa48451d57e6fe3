/*
 * Tests recharging the wallet: choosing a preset or typed amount, posting the recharge order,
 * paying with Alipay or WeChat and the server confirmation that follows. The start helper signs in
 * and answers the order and both confirmation paths before loading the screen. The order constants
 * and returnFromWechat are package-visible because MembershipTest reuses them for its payments.
 * WeChat payments finish only after the WeChat result screen started by the payer is loaded and
 * settled. Alipay results are checked straight after the commit click.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.purse.RechargeActivity;
import com.pelvaro.smokepay.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Recharge (purse.RechargeActivity, from the wallet): amount → recharge order → Alipay or WeChat → the server's confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends Servers {
    /**
     * Order and confirmation paths, shared with MembershipTest.
     */
    static final String ORDER = "m/tk/mem/member/wallet/recharge.do";
    static final String ALIPAY_CONFIRM = "m/tk/alipay/pay/rechargeCallbackSyn.do";
    static final String WECHAT_CONFIRM = "m/tk/wechat/pay/rechargeCallbackSyn.do";
    /**
     * The order answer carries both the Alipay data and the WeChat fields, so one answer serves
     * either payment method.
     */
    static final String ORDER_ANSWER = "{resultCode:1,data:{recordId:'r1',alipayData:'biz=1&sign=s',wechatData:"
            + "{appid:'wx1',partnerid:'p1',prepayid:'pp1',packages:'Sign=WXPay',noncestr:'n',timestamp:'1',sign:'s'}}}";

    /** WeChat opens the app's result screen, which posts the "wxpay" event. */
    static void returnFromWechat(Activity payer) {
        // Takes the intent the payer started and checks that it targets WXPayEntryActivity before
        // loading that screen with it.
        Intent result = next(payer);
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        load(WXPayEntryActivity.class, result);
    }

    private static RechargeActivity start() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(ORDER, ORDER_ANSWER);
        backend.answer(ALIPAY_CONFIRM, "{resultCode:1}");
        backend.answer(WECHAT_CONFIRM, "{resultCode:1}");
        return load(RechargeActivity.class);
    }

    @Test
    public void presetAmountPaidWithAlipayIsConfirmedByTheServer() {
        // The Alipay answer is set before the screen loads. The status is 9000, and the result
        // text carries '&' and '='.
        PayTask.setAnswer("9000", "out_trade_no=r1&total=10");
        RechargeActivity recharge = start();
        click(recharge, R.id.tvThirty);
        assertEquals("支付金额：¥30.00", text(recharge, R.id.tvPrice));
        click(recharge, R.id.btnCommit);

        Map<String, String> order = last(ORDER);
        // The preset thirty button posts "30" with payType ALI_APP_NEW and extraParam NONE, and
        // the screen shows it as ¥30.00.
        assertEquals("30", order.get("amount"));
        assertEquals("ALI_APP_NEW", order.get("payType"));
        assertEquals("NONE", order.get("extraParam"));
        Map<String, String> confirm = last(ALIPAY_CONFIRM);
        assertEquals("r1", confirm.get("recordId"));
        assertEquals("9000", confirm.get("resultStatus"));
        // The '&' in the result becomes "@@@" and the whole text is URL-encoded: '=' turns into
        // %3D and '@' into %40.
        assertEquals("out_trade_no%3Dr1%40%40%40total%3D10", confirm.get("payResult"));
        assertEquals("充值成功", toast());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void ownAmountPaidWithWechatIsConfirmedAfterTheWxpayEvent() {
        // Answer 0 makes the WeChat payment succeed.
        WXAPIFactory.setPayAnswer(0);
        RechargeActivity recharge = start();
        click(recharge, R.id.tvOther);
        type(recharge, R.id.etAmount, "12.5");
        // Choosing WeChat before committing switches payType to "APP".
        click(recharge, R.id.rlWeixin);
        click(recharge, R.id.btnCommit);
        assertEquals("12.5", last(ORDER).get("amount"));
        assertEquals("APP", last(ORDER).get("payType"));

        returnFromWechat(recharge);
        // The confirmation is posted only after the result screen has been loaded and settled.
        settle();
        assertEquals("r1", last(WECHAT_CONFIRM).get("recordId"));
        assertEquals("充值成功", toast());
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void unpaidShowsAsUnpaidAndNothingIsConfirmed() {
        RechargeActivity recharge = start();
        // Confirmation counts taken before either attempt, to show that neither unpaid attempt
        // posts a confirmation.
        int alipayConfirms = posts(ALIPAY_CONFIRM);
        int wechatConfirms = posts(WECHAT_CONFIRM);
        // No pay answer is set in this test, and the Alipay attempt ends in a cancel toast.
        click(recharge, R.id.tvTen);
        click(recharge, R.id.btnCommit);
        assertEquals("支付已取消", toast());

        click(recharge, R.id.rlWeixin);
        click(recharge, R.id.btnCommit);
        returnFromWechat(recharge);
        settle();
        assertEquals("支付取消", toast());
        assertEquals(alipayConfirms, posts(ALIPAY_CONFIRM));
        assertEquals(wechatConfirms, posts(WECHAT_CONFIRM));
        // An unpaid recharge leaves the screen open.
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void ownAmountKeepsTwoDecimalsAtMostAndAnEmptyOneIsRefused() {
        RechargeActivity recharge = start();
        int orders = posts(ORDER);
        click(recharge, R.id.tvOther);
        // Choosing the typed amount without typing anything is refused before any order is posted.
        click(recharge, R.id.btnCommit);
        assertEquals("请选择充值金额", toast());
        assertEquals(orders, posts(ORDER));

        type(recharge, R.id.etAmount, "12.345");
        // A third decimal is dropped, not rounded: 12.345 is kept as 12.34.
        assertEquals("12.34", text(recharge, R.id.etAmount));
        assertEquals("支付金额：¥12.34", text(recharge, R.id.tvPrice));
        type(recharge, R.id.etAmount, ".");
        // A lone decimal point gets a leading zero.
        assertEquals("0.", text(recharge, R.id.etAmount));
        type(recharge, R.id.etAmount, "05");
        // A leading zero cannot be followed by another digit, so "05" ends up as "0".
        assertEquals("0", text(recharge, R.id.etAmount));
        click(recharge, R.id.btnCommit);
        // An amount of 0 is refused with the same message as an empty amount.
        assertEquals("请选择充值金额", toast());
        assertEquals(orders, posts(ORDER));
    }
}
