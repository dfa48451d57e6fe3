/*
 * Drives the delivery-dispatch screen against a scripted HTTP backend and a local push server.
 * Each test opens SendingOrderActivity with the same order intent. It then checks the push login
 * the screen sends, the order it submits, and how the screen reacts to a pushed acceptance, an
 * expired session, a dropped link and a cancel. Push traffic is counted per command code through
 * sent, so assertions compare counts taken before and after an action rather than totals.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.pay.SendingOrderActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.netty.client.NettyClientManager;
import com.pelvaro.smokepay.netty.remoting.NettyProto.MQProto;
import com.pelvaro.smokepay.server.PushServer;
import com.pelvaro.smokepay.session.AppPrefs;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Dispatching a delivery order and waiting for a shop over the push connection. */
public class SendingOrderTest extends Shop {

    @Before
    public void setUp() {
        // the home screen has looked up the push server's address by now
        Servers.settle(() -> !ApiUrls.getServerIp().isEmpty());
        // cartGoods is a static shared by every test and activity, so each test starts with a
        // fresh empty cart.
        SelectSmokeActivity.cartGoods = new ArrayList<>();
        // Every submit gets order id d1 unless a test answers again; the cancel test checks that
        // this id comes back.
        ok("m/tk/mem/member/submitDeliverOrder.do", "{\"deliverOrderId\":\"d1\"}");
    }

    static SendingOrderActivity open() {
        // These extras are the same in every test; deliveryAddressId reaches the submit form under
        // the key addressId.
        Intent intent = intent(SendingOrderActivity.class)
                .putExtra("deliveryAddressId", "a1").putExtra("getSmokeList", "[{\"id\":\"g1\",\"amount\":\"2\"}]")
                .putExtra("remark", "放门口").putExtra("latitude", "24.4798").putExtra("longitude", "118.0894")
                .putExtra("storeId", "s1");
        return load(SendingOrderActivity.class, intent);
    }

    static List<MQProto> sent(int code) {
        // Keeps only the commands of one code, in arrival order, so index n is the n-th command of
        // that kind the push server received.
        return Servers.push.received().stream().filter(command -> command.getCode() == code).collect(Collectors.toList());
    }

    @Test
    public void logsInSubmitsAndShowsTheShopThatTakesTheOrder() {
        // Counted before opening, so the login sent by this open sits at index logins.
        int logins = sent(PushServer.LOGIN).size();
        SendingOrderActivity activity = open();
        assertEquals(logins + 1, sent(PushServer.LOGIN).size());
        assertTrue(sent(PushServer.LOGIN).get(logins).getExtFields().contains("token-1"));
        assertEquals("a1", last("m/tk/mem/member/submitDeliverOrder.do").get("addressId"));
        // Right after opening, the timer reads one second.
        assertEquals("00:01", text(activity, R.id.tvTimer));

        Servers.push.pushOrderAccepted("湖滨烟酒", "4.5", "0592-1234567");
        waitFor(() -> activity.findViewById(R.id.rlAccepted).getVisibility() == View.VISIBLE);
        assertEquals("湖滨烟酒", text(activity, R.id.tvShopName));
        assertEquals("已接单", text(activity, R.id.tvTitle));
        // Once the order is accepted, the cart is empty.
        assertTrue(SelectSmokeActivity.cartGoods.isEmpty());

        click(activity, R.id.tvChat);
        // The chat button asks first; the dial starts only after the dialog is confirmed.
        confirm();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0592-1234567", call.getDataString());
    }

    @Test
    public void anExpiredSessionLogsInAgainAndSendsTheOrderAgain() {
        String path = "m/tk/mem/member/submitDeliverOrder.do";
        signIn("token-1", "u1", "{\"phoneNo\":\"13800000000\"}");
        // A resultCode of 2 makes the screen start the SMS login instead of waiting for a shop.
        backend.answer(path, "{\"resultCode\":2,\"message\":\"token失效\"}");
        SendingOrderActivity activity = open();
        Intent login = started(activity, LoginSmsModeActivity.class);
        // Posts so far, so the retry is the post at index sent.
        int sent = backend.posted(path).size();

        signIn("token-2", "u1", null);
        ok(path, "{\"deliverOrderId\":\"d2\"}");
        // Returning RESULT_OK from the login makes the screen submit once more, this time with the
        // second token in its header.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        settle();
        assertEquals(sent + 1, backend.posted(path).size());
        assertEquals("token-2", backend.headers(path).get(sent).get("token"));
    }

    @Test
    public void reconnectsKeepsItsHeartbeatAndGetsThePushAfterTheServerDropsTheLink() {
        SendingOrderActivity activity = open();
        Servers.push.dropClients();
        // Counted after the drop, so any later login must come from reconnecting.
        int logins = sent(PushServer.LOGIN).size();
        // the check the app runs on a lost link (ConnectionListener, dis_connect) logs in on a new one
        waitFor(() -> NettyClientManager.getInstance().checkLogin());
        assertTrue(sent(PushServer.LOGIN).size() > logins);
        // the heartbeat the home screen sets from the server constants (low_peak_heartbeat_time)
        NettyClientManager.getInstance().addHeartbeat(ApiUrls.getServerIp() + ":9090", 1);
        int beats = sent(PushServer.HEART_BEAT).size();
        waitFor(() -> sent(PushServer.HEART_BEAT).size() > beats);
        assertTrue(sent(PushServer.HEART_BEAT).size() > beats);

        // An empty phone number does not stop the acceptance from showing.
        Servers.push.pushOrderAccepted("湖滨烟酒", "5", "");
        waitFor(() -> activity.findViewById(R.id.rlAccepted).getVisibility() == View.VISIBLE);
        assertEquals("湖滨烟酒", text(activity, R.id.tvShopName));
    }

    @Test
    public void cancelsTheDispatchOrSendsToTheListWhenTheLinkIsLost() {
        SendingOrderActivity activity = open();
        ok("m/tk/mem/member/cancelDeliverOrder.do", "{}");
        click(activity, R.id.tvCancel);
        confirm();
        // The cancel posts the order id the submit answered in setUp.
        assertEquals("d1", last("m/tk/mem/member/cancelDeliverOrder.do").get("deliverOrderId"));
        assertTrue(activity.isFinishing());

        // a link error while waiting: ten seconds later the login check fails (signed out), so the list is offered
        activity = open();
        AppPrefs.getInstance().saveToken("");
        EventBusEntity lost = new EventBusEntity();
        lost.setName("dis_connect");
        EventBus.getDefault().post(lost);
        // Runs the main-looper tasks due within the next ten seconds, which is when the delayed
        // login check fires.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        confirm();
        started(activity, DispatchOrderListActivity.class);
    }
}
