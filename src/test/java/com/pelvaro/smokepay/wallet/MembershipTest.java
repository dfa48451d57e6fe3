/*
 * Drives the membership purchase from the offer screen to the payment screen and checks what a
 * paid or unpaid purchase leaves behind. The offer helper signs in the shared member and gives
 * canned answers for the level message, the recharge order and the Alipay confirmation. It then
 * checks the offer texts and returns the intent that the chosen plan button starts. Each test
 * loads the payment screen with that intent and pays with Alipay or WeChat. It then checks the
 * posted order, the stored agent level and the events caught by the AgentIcon listener, which is
 * registered on the default EventBus around every test.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.activity.pay.PayForUserLevelActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Membership (personal centre → purse.PurseAgentMsgActivity → pay.PayForUserLevelActivity). */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest extends Servers {

    /** Stands where the personal centre listens: the "showAgentIcon" events and their flag. */
    public static class AgentIcon {
        /**
         * Bodies of "showAgentIcon" events in arrival order; a successful purchase is expected to
         * add exactly one true, and an unpaid one nothing.
         */
        final List<Object> shown = new ArrayList<Object>();

        public void onEventMainThread(EventBusEntity event) {
            // Other event names on the same bus are ignored, so only the icon flag is counted.
            if (event.getName().equals("showAgentIcon")) {
                shown.add(event.getBody());
            }
        }
    }

    /**
     * One listener per test instance, so its list starts empty in every test.
     */
    private final AgentIcon icon = new AgentIcon();

    @Before
    public void listen() {
        // The default bus is a process-wide instance, so registration is tied to each test here.
        EventBus.getDefault().register(icon);
    }

    @After
    public void unlisten() {
        // Unregistering keeps a finished test's listener from collecting events posted during
        // later tests.
        EventBus.getDefault().unregister(icon);
    }

    /**
     * plan is the view id of the year or month button; the answers for the order and the Alipay
     * confirmation are set here so that both tests' payment steps find them.
     */
    private static Intent offer(int plan) {
        signIn("token-u1", "u1", Session.MEMBER);
        // The two declare entries become the two rows counted below, and yearCost and monthCost
        // fill the two button texts, e.g. 199 in the year label.
        backend.answer("m/tk/mem/member/wallet/getAgentLevelMsg.do",
                "{resultCode:1,data:{declare:['免配送费','专享优惠券'],yearCost:'199',monthCost:'20'}}");
        backend.answer(RechargeTest.ORDER, RechargeTest.ORDER_ANSWER);
        backend.answer(RechargeTest.ALIPAY_CONFIRM, "{resultCode:1}");
        PurseAgentMsgActivity agent = load(PurseAgentMsgActivity.class);
        assertEquals("升级为年会员199元/年", text(agent, R.id.up_user_level_year_tv));
        assertEquals("升级为月会员20元/月", text(agent, R.id.up_user_level_mounth_btn));
        assertEquals(2, ((ListView) agent.findViewById(R.id.menu_msg_list)).getAdapter().getCount());
        click(agent, plan);
        // The intent started by the plan button is what the payment screen is loaded with.
        return next(agent);
    }

    @Test
    public void yearPaidWithAlipayMarksTheUserVip() {
        Intent pay = offer(R.id.up_user_level_year_tv);
        assertEquals("PRO_ACCOUNT_YEAR", pay.getStringExtra("extraParam"));
        assertEquals("199", pay.getStringExtra("payMoney"));

        // The Alipay answer has to be set before the payment screen is loaded and its button
        // clicked.
        PayTask.setAnswer("9000", "trade=1");
        PayForUserLevelActivity payer = load(PayForUserLevelActivity.class, pay);
        assertEquals("确认支付199元", text(payer, R.id.pay_money));
        click(payer, R.id.pay_money);
        Map<String, String> order = last(RechargeTest.ORDER);
        assertEquals("199", order.get("amount"));
        assertEquals("PRO_ACCOUNT_YEAR", order.get("extraParam"));
        Map<String, String> confirm = last(RechargeTest.ALIPAY_CONFIRM);
        // The '=' in "trade=1" arrives URL-encoded as %3D.
        assertEquals("trade%3D1", confirm.get("payResult"));
        assertEquals("9000", confirm.get("resultStatus"));

        assertEquals("1", AppPrefs.getInstance().getUser().getAgentLevel());
        assertEquals(Arrays.<Object>asList(true), icon.shown);
        started(payer, MainActivity.class);
    }

    @Test
    public void monthPaidWithWechatMarksTheUserVipAndUnpaidDoesNot() {
        // The month plan carries PRO_ACCOUNT_MONTH instead of the year's PRO_ACCOUNT_YEAR.
        Intent pay = offer(R.id.up_user_level_mounth_btn);
        assertEquals("PRO_ACCOUNT_MONTH", pay.getStringExtra("extraParam"));
        PayForUserLevelActivity payer = load(PayForUserLevelActivity.class, pay);
        click(payer, R.id.rlWeixin);
        // Snapshot of the Alipay confirmation count, compared at the end to show that the WeChat
        // path never posts that confirmation.
        int confirms = posts(RechargeTest.ALIPAY_CONFIRM);
        click(payer, R.id.pay_money);
        assertEquals("APP", last(RechargeTest.ORDER).get("payType"));
        RechargeTest.returnFromWechat(payer);
        assertEquals("支付取消", toast());
        // Without a WeChat pay answer the first attempt ends cancelled, so the level must stay
        // unchanged and no icon event may arrive.
        assertNotEquals("1", AppPrefs.getInstance().getUser().getAgentLevel());
        assertTrue(icon.shown.isEmpty());

        // Answer 0 makes the second attempt succeed; settle lets the result handling finish before
        // the level and event are checked.
        WXAPIFactory.setPayAnswer(0);
        click(payer, R.id.pay_money);
        RechargeTest.returnFromWechat(payer);
        settle();
        assertEquals("1", AppPrefs.getInstance().getUser().getAgentLevel());
        assertEquals(Arrays.<Object>asList(true), icon.shown);
        started(payer, MainActivity.class);
        assertEquals(confirms, posts(RechargeTest.ALIPAY_CONFIRM));
    }
}
