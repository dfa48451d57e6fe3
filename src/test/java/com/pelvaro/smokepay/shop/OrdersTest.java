/*
 * Covers both order detail screens. The first test opens the older detail from the order list,
 * tries to pay with no channel, then pays by WeChat, which comes back cancelled, and by Alipay. It
 * then sees the pending-payment record cleared once the detail reloads as paid, and cancels
 * another order, which reloads the list. The second test pays from the wallet with a password on
 * the newer detail, then reloads it as completed to open evaluation and the merchant's chat.
 * Status "10" reads as awaiting payment and "50" as a finished trade.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.pay.EvaluateStoreActivity;
import com.pelvaro.smokepay.activity.pay.OrderDetailActivity;
import com.pelvaro.smokepay.activity.pay.OrderDetailNewActivity;
import com.pelvaro.smokepay.activity.pay.OrderListActivity;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Orders: the list and its detail (pay, cancel), and the newer detail (pay, evaluate, contact the merchant). */
public class OrdersTest extends Shop {
    /**
     * The detail endpoint is answered before each detail screen loads, because the screen requests
     * it on creation.
     */
    static final String DETAIL = "m/tk/mem/member/getMemConsumptionOrderDetail.do";
    /**
     * Every channel goes through this one endpoint, and the posted channelType tells them apart.
     */
    static final String PAY = "m/tk/mem/member/newPayForOrder.do";

    /**
     * Builds a detail answer in which only orderStatus varies. The merchant phone feeds the chat
     * id, deliverTag 1 marks home delivery and isEvaluate 0 leaves the order unrated.
     */
    static String detail(String status) {
        return "{\"orderNo\":\"No.1\",\"storeId\":\"s1\",\"storeName\":\"湖滨烟酒\",\"buinourPhone\":\"13600000000\",\"orderStatus\":\""
                + status + "\",\"isEvaluate\":\"0\",\"deliverTag\":\"1\",\"deliverPrice\":\"5\",\"dealPrice\":\"95\",\"amount\":\"2\","
                + "\"receiver\":\"张三\",\"receiveAddr\":\"湖滨南路1号\",\"contact\":\"13800000000\",\"myGoodsList\":["
                + VisitStoreToPayTest.GOODS2 + "]}";
    }

    @Test
    public void listsOrdersAndPaysOrCancelsOneInItsDetail() {
        ok("m/tk/mem/member/getMyOrderList.do", "{\"totalCount\":\"1\",\"result\":[{\"orderId\":\"o10\",\"storeName\":\"湖滨烟酒\","
                + "\"dealPrice\":\"95\",\"orderStatus\":\"10\",\"goodsList\":[]}]}");
        OrderListActivity list = load(OrderListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // Clicking the row opens the older detail, which requests the order with orderId o10.
        row(rows, 0).findViewById(R.id.root).performClick();
        ok(DETAIL, detail("10"));
        OrderDetailActivity order = next(list, OrderDetailActivity.class);
        assertEquals("o10", last(DETAIL).get("orderId"));
        assertEquals("等待支付", text(order, R.id.tvOrderStatues));
        assertEquals("湖滨烟酒", text(order, R.id.tvShopName));
        click(order, R.id.tvPay);
        // Paying before picking a channel only shows a toast and posts nothing.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // WeChat answers unpaid; then Alipay pays
        ok(PAY, "{\"orderId\":\"o10\",\"wechatData\":{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"sign\":\"s\"}}");
        click(order, R.id.rlWeixin);
        click(order, R.id.tvPay);
        // WeChat is posted as channel APP, and the wechatData in the answer is passed on to
        // WeChat's pay screen.
        assertEquals("APP", last(PAY).get("channelType"));
        next(order, WXPayEntryActivity.class);
        // The pay-entry screen reports the payment as cancelled, so the order stays unpaid and can
        // be paid again.
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // Makes the Alipay SDK answer with result status 9000.
        PayTask.setAnswer("9000", "success=true");
        ok(PAY, "{\"orderId\":\"o10\",\"alipayData\":\"app_id=1&sign=x\"}");
        // After Alipay returns, the app confirms the payment through this synchronous callback.
        // Its answer feeds the result that paid() reads.
        ok("m/tk/alipay/pay/newAppPayCallbackSyn.do", "{\"orderId\":\"o10\",\"orderDealPrice\":\"95\",\"point\":9}");
        click(order, R.id.rlZhifubao);
        click(order, R.id.tvPay);
        // Alipay in the app is posted as ALI_APP.
        assertEquals("ALI_APP", last(PAY).get("channelType"));
        assertEquals("o10", VisitStoreToPayTest.paid(order).getOrderId());

        // the order paid but not yet confirmed is pending: its detail asks the server to check it
        assertTrue(PayAbnormalMessageDao.getInstance().existsByOrderId("o10"));
        // A pending order's detail is fetched from this querying endpoint, not the plain detail
        // one, so only this path is answered here, with status 50.
        ok("m/tk/mem/member/getMyOrderDetailAndQuery.do", detail("50"));
        order = load(OrderDetailActivity.class, intent(OrderDetailActivity.class).putExtra("orderId", "o10"));
        assertEquals("交易成功", text(order, R.id.tvOrderStatues));
        // The finished status removes the pending record for o10.
        assertFalse(PayAbnormalMessageDao.getInstance().existsByOrderId("o10"));

        ok(DETAIL, detail("10"));
        ok("m/tk/mem/member/cancelOrder.do", "{}");
        // o11 has no pending record, so the plain detail endpoint is used and shows status 10.
        order = load(OrderDetailActivity.class, intent(OrderDetailActivity.class).putExtra("orderId", "o11"));
        // Counts list requests first, so the refresh that follows a cancel can be detected.
        int loads = backend.posted("m/tk/mem/member/getMyOrderList.do").size();
        click(order, R.id.tvCancel);
        // Accepts the confirmation dialog; the cancel request goes out only after it.
        confirm();
        assertEquals("o11", last("m/tk/mem/member/cancelOrder.do").get("orderId"));
        assertTrue(order.isFinishing());
        // Cancelling closes the detail and triggers exactly one reload of the order list.
        assertEquals(loads + 1, backend.posted("m/tk/mem/member/getMyOrderList.do").size());
    }

    @Test
    public void theNewDetailPaysFromTheWalletThenOffersEvaluationAndTheMerchantsChat() {
        // isPass 1 and hasPassword 1 make the wallet ask for a payment password, and the 500
        // balance covers the 95 price.
        ok("m/tk/mem/member/wallet/queryWallet.do", "{\"isPass\":\"1\",\"hasPassword\":\"1\",\"availableAmount\":\"500\"}");
        ok(DETAIL, detail("10"));
        OrderDetailNewActivity order = load(OrderDetailNewActivity.class,
                intent(OrderDetailNewActivity.class).putExtra("orderId", "o12"));
        // deliverTag 1 is shown as home delivery, and the receiver comes from the detail answer.
        assertEquals("送货上门", text(order, R.id.tvDeliveryTag));
        assertEquals("张三", text(order, R.id.tvReceiver));
        // An unpaid order offers "pay" on the right-hand button.
        assertEquals("去付款", text(order, R.id.tvRight));
        ok(PAY, "{\"orderDealPrice\":\"95\",\"storeName\":\"湖滨烟酒\",\"point\":9}");
        click(order, R.id.rlPurse);
        click(order, R.id.tvRight);
        // Enters the wallet password. It is posted with the order as key, next to channelType
        // WALLET.
        password("123456");
        assertEquals("WALLET", last(PAY).get("channelType"));
        assertEquals("123456", last(PAY).get("key"));
        assertEquals("o12", VisitStoreToPayTest.paid(order).getOrderId());

        ok(DETAIL, detail("50"));
        // Reloading with status 50 turns the buttons into the completed order's actions.
        order = load(OrderDetailNewActivity.class, intent(OrderDetailNewActivity.class).putExtra("orderId", "o12"));
        assertEquals("交易成功", text(order, R.id.tvOrderStatues));
        // With isEvaluate 0, a completed order offers "evaluate" on the left-hand button.
        assertEquals("去评价", text(order, R.id.tvLeft));
        click(order, R.id.tvLeft);
        Intent evaluate = started(order, EvaluateStoreActivity.class);
        assertEquals("s1", evaluate.getStringExtra("storeId"));
        click(order, R.id.tvContactMerchant);
        Intent chat = started(order, HXChatFragmentActivity.class);
        // The chat id is buinourPhone with the suffix "merchant".
        assertEquals("13600000000merchant", chat.getStringExtra("hxId"));
        // Opening the chat stores the merchant's name as the nick of that chat id, so the
        // conversation can show it.
        assertEquals("湖滨烟酒", HxUserDao.getInstance().findByUsername("13600000000merchant").getNick());
    }
}
