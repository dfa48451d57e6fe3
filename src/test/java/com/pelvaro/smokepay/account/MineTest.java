/*
 * Exercises the personal centre for a signed-in member and for a guest under Robolectric, with
 * backend answers stubbed through Servers. USER is a template whose only slot is the points value.
 * Tests fill it with 100, 120 or 150, so the points label shows whether the cached user or a
 * refreshed one is on screen. One test steps the lifecycle by hand to tell cached values from
 * resume refreshes. Another makes a guest log in through the SMS screen and checks that the centre
 * picks the login up. A third follows the recommend dialog through to a share intent.
 */
package com.pelvaro.smokepay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.RecordActivity;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.AboutUsActivity;
import com.pelvaro.smokepay.activity.mine.CollectionListActivity;
import com.pelvaro.smokepay.activity.mine.FeedbackActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.PersonalActivity;
import com.pelvaro.smokepay.activity.mine.PointsActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;
import com.pelvaro.smokepay.activity.purse.PurseActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The personal centre, as home's "mine" icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends Servers {
    /**
     * ifVerify "1" is expected to show the verify mark. The phone is expected masked with its
     * middle four digits as stars (138****5678). walletAmount and couponNum feed the coins and
     * coupon labels.
     */
    static final String USER = "{\"mainId\":\"7\",\"phoneNo\":\"13812345678\",\"nickname\":\"老王\",\"points\":\"%s\","
            + "\"walletAmount\":\"12.50\",\"couponNum\":\"3\",\"ifVerify\":\"1\",\"ifReceiveDegree\":\"0\","
            + "\"ifAboutExpiresCoupon\":\"0\",\"sex\":\"男\",\"age\":\"26-35岁\",\"startSmokeAge\":\"1-3年\","
            + "\"loveBrands\":\"黄山\",\"provinceName\":\"福建省\",\"cityName\":\"厦门市\",\"portrait\":\"\"}";

    /** A member (no membership bought), as the login stores one. */
    static final String MEMBER = String.format(USER, "100");

    /**
     * Checks cached data after create, fresh data after resume, one more refresh on each later
     * resume, and the screen each row opens.
     */
    @Test
    public void showsCachedUserRefreshesOnResumeAndOpensEachRow() {
        signIn("tok-7", "7", MEMBER);
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + String.format(USER, "120") + "}");
        backend.answer("m/tk/mem/member/getDefaultMemberAddress.do", "{\"resultCode\":1,\"data\":{\"id\":\"3\",\"houseNum\":\"湖滨南路1号\"}}");
        backend.answer("m/tk/mem/member/memMine.do", "{\"resultCode\":1,\"data\":{\"deliverMsg\":\"您的订单正在配送\"}}");
        // Built with no intent and only created, so the labels come from the user signIn cached,
        // points 100, before resume triggers any request.
        ActivityController<MineActivity> controller = build(MineActivity.class, null).create();
        MineActivity activity = controller.get();
        assertEquals("老王", text(activity, R.id.tvNickName));
        assertEquals("138****5678", text(activity, R.id.tvPhone));
        assertEquals("100", text(activity, R.id.tvJF));
        assertEquals("12.50", text(activity, R.id.tvCoinsNum));
        assertEquals("3张", text(activity, R.id.tvCouponsNum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivVerify).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.highAgent).getVisibility());

        // Resuming sends the personal-info, default-address and delivery requests. The wait needs
        // both the address and the points 120 because they arrive separately.
        controller.start().postCreate(null).resume().visible();
        Servers.settle(() -> "湖滨南路1号".equals(text(activity, R.id.default_address)) && "120".equals(text(activity, R.id.tvJF)));
        assertEquals("湖滨南路1号", text(activity, R.id.default_address));
        assertEquals("您的订单正在配送", text(activity, R.id.tv_delivery_msg));
        assertEquals("120", text(activity, R.id.tvJF));
        // The refreshed user is written back into AppPrefs, not only shown.
        assertEquals("120", AppPrefs.getInstance().getUser().getPoints());

        // Counts the refreshes so far, so the pause-resume below can be proven to add exactly one
        // request.
        int refreshes = backend.posted("m/tk/mem/member/getPersonalInfo.do").size();
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + String.format(USER, "150") + "}");
        controller.pause().resume();
        Servers.settle(() -> "150".equals(text(activity, R.id.tvJF)));
        assertEquals(refreshes + 1, backend.posted("m/tk/mem/member/getPersonalInfo.do").size());
        assertEquals("150", text(activity, R.id.tvJF));

        // Pairs each clickable row id with the screen it must start. Several rows (head, personal
        // info, improve data) share PersonalActivity.
        Object[][] rows = {{R.id.rlCoupons, CouponActivity.class}, {R.id.ivHead, PersonalActivity.class},
                {R.id.rlPersonalInfo, PersonalActivity.class}, {R.id.ivImprovePersonalData, PersonalActivity.class},
                {R.id.rlFeedback, FeedbackActivity.class}, {R.id.rlAboutUs, AboutUsActivity.class},
                {R.id.rlCZZX, PurseActivity.class}, {R.id.rlJF, PointsActivity.class},
                {R.id.upToAgent, PurseAgentMsgActivity.class}, {R.id.rlRecord, RecordActivity.class},
                {R.id.rlCollection, CollectionListActivity.class}, {R.id.rlDispatch, DispatchOrderListActivity.class},
                {R.id.rlAddrManager, AddressListActivity.class}, {R.id.rlJFSC, IntegralMallActivity.class},
                {R.id.ivMsg, NoticesActivity.class}};
        // Clicks every row in turn, and each click must start its paired screen.
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            started(activity, (Class<?>) row[1]);
        }
    }

    /**
     * A guest sees placeholder texts, and every row that needs an account opens SMS login for a
     * result. The personal-info row opens nothing.
     */
    @Test
    public void guestIsSentToLoginFirst() {
        AppPrefs.getInstance().saveToken(null);
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":0,\"message\":\"请先登录\"}");
        MineActivity activity = open(MineActivity.class);
        assertEquals("点击头像登录", text(activity, R.id.tvNickName));
        assertEquals("登录后可查看更多信息", text(activity, R.id.tvPhone));
        assertEquals(View.GONE, activity.findViewById(R.id.highAgent).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        // All of these rows need an account; for each one the test expects an SMS login intent
        // carrying the for-result extra.
        int[] rows = {R.id.rlCoupons, R.id.ivHead, R.id.rlCZZX, R.id.rlJF, R.id.upToAgent, R.id.rlCollection,
                R.id.rlAddrManager, R.id.rlRecommendedPrize};
        for (int row : rows) {
            activity.findViewById(row).performClick();
            Intent login = shadow.getNextStartedActivity();
            assertEquals(LoginSmsModeActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("startActivityForResult", false));
        }
        activity.findViewById(R.id.rlPersonalInfo).performClick();
        // The personal-info row starts no screen at all for a guest.
        assertEquals(null, shadow.getNextStartedActivity());

        // the guest signs in by SMS; the personal centre follows the login that it hears of
        backend.answer("m/mem/member/doLogin.do", LoginTest.loginAnswer("0", ""));
        // Once signed in, the centre's refresh receives points 100 instead of the guest refusal
        // stubbed above.
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + String.format(USER, "100") + "}");
        activity.findViewById(R.id.ivHead).performClick();
        // Opens the exact intent that the head click started, so the login runs as a for-result
        // start from this centre.
        LoginSmsModeActivity login = open(LoginSmsModeActivity.class, shadow.getNextStartedActivity());
        ((TextView) login.findViewById(R.id.edit_login_name)).setText(LoginTest.PHONE);
        ((TextView) login.findViewById(R.id.edit_msg_code)).setText("1234");
        login.findViewById(R.id.login_btn).performClick();
        Servers.settle(login::isFinishing);
        // One second of main-looper time lets the centre react to the finished login before its
        // labels are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("老王", text(activity, R.id.tvNickName));
        assertEquals("138****5678", text(activity, R.id.tvPhone));
        // the login answer's membership shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.highAgent).getVisibility());
    }

    /**
     * Registers a resolver for a plain-text send to the share package, so the share sheet finds a
     * target. The test then expects the sent intent to end with a referral link built from the
     * member and city.
     */
    @Test
    public void recommendWithPrizeSharesTheReferralUrl() {
        signIn("tok-7", "7", MEMBER);
        AppPrefs.getInstance().saveCityCode("350200");
        Intent wechat = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.tencent.mm";
        target.activityInfo.name = "com.tencent.mm.ShareUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(wechat, target);
        MineActivity activity = open(MineActivity.class);

        activity.findViewById(R.id.rlRecommendedPrize).performClick();
        Dialog prize = ShadowDialog.getLatestDialog();
        // The prize dialog is expected to show 800 points.
        assertEquals("800", text(prize, R.id.tvJifeng));
        prize.findViewById(R.id.rlShare).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.tv_share_to_weixin).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The link's rm parameter is the signed-in member id 7, and areaCode is the 350200 saved
        // just before opening the screen.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/app?rm=7&areaCode=350200"));
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }
}
