/*
 * Drives the SMS-code login, password login, registration, intro and password-reset screens under
 * Robolectric against the backend answers inherited from Servers. Each test stubs the endpoints it
 * needs with backend.answer, types into views and clicks. It then waits with Servers.settle on a
 * condition before reading what was posted, what AppPrefs now holds and which screen started.
 * setUp clears the saved token so every test starts signed out. loginAnswer and smsPdu build the
 * server reply and the SMS broadcast that the tests feed in, and MineTest reuses loginAnswer and
 * PHONE.
 */
package com.pelvaro.smokepay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.login.LoginActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.login.RegisterActivity;
import com.pelvaro.smokepay.activity.login.RegisterMoreInfoActivity;
import com.pelvaro.smokepay.activity.mine.ForgetPasswordActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.Map;

/** SMS-code login, as every "login first" starts it (for a result). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Servers {
    /**
     * Eleven digits; the refusal test drops the last digit to get a ten-digit number that the
     * screen must reject.
     */
    static final String PHONE = "13812345678";

    /**
     * Runs before every test because AppPrefs is a shared singleton, so a token saved by an
     * earlier test would otherwise make the screens and the isLoggedIn checks see a signed-in
     * user.
     */
    @Before
    public void setUp() {
        AppPrefs.getInstance().saveToken(null);
    }

    /**
     * Builds a successful login or register reply with token tok-7 and member id 7. isRegister "1"
     * with an amount (for example "1", "10") leads the tests into the red-bag dialogs showing
     * "10元". "0" with an empty amount is the plain return.
     */
    static String loginAnswer(String isRegister, String couponMoney) {
        return "{\"resultCode\":1,\"token\":\"tok-7\",\"data\":{\"mainId\":\"7\",\"phoneNo\":\"" + PHONE
                + "\",\"nickname\":\"老王\",\"imUserName\":\"im7\",\"imPassWord\":\"impw\",\"agentLevel\":\"1\","
                + "\"agentLevelTimeOutDate\":\"2099-01-01 00:00:00\",\"isRegister\":\"" + isRegister
                + "\",\"couponMoney\":\"" + couponMoney + "\"}}";
    }

    /**
     * Opens the SMS login screen through an explicit intent that carries the extra below.
     */
    static LoginSmsModeActivity openSmsLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSmsModeActivity.class);
        // Marks the screen as started for a result, the way a "login first" opens it. Tests then
        // expect RESULT_OK and a finishing screen rather than a jump home.
        intent.putExtra("startActivityForResult", true);
        return open(LoginSmsModeActivity.class, intent);
    }

    /** A GSM SMS-DELIVER PDU from 10690 with a UCS-2 body. */
    static byte[] smsPdu(String body) {
        // UTF-16BE takes two bytes per character: "您的验证码是4721" has 10 characters, so the body is
        // 20 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // Only the last header byte is computed here: it holds the body length in bytes, 20 for
        // the message above.
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x96, (byte) 0xF0, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23, (byte) text.length};
        // Header first, then body, packed back to back into one array that goes into the "pdus"
        // extra.
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    /** Opens the red bag that shows and reads the amount in the next dialog. */
    static void openRedBag(String amount) {
        // Confirming on the unopened red bag replaces it with the amount dialog. The main looper
        // is idled so that dialog is showing before tvPrice is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(amount, text(ShadowDialog.getLatestDialog(), R.id.tvPrice));
    }

    /**
     * Covers the whole SMS path: code request, countdown, auto-filled code, login, stored session,
     * result, then chat and push sign-in.
     */
    @Test
    public void smsLoginSavesSessionSignsInChatAndPushAndReturnsOk() {
        backend.answer("c/msg/getSMSCode.do", "{\"resultCode\":1}");
        backend.answer("m/mem/member/doLogin.do", loginAnswer("0", ""));
        // The backend is static and shared across tests, so the earlier count is kept; the settle
        // condition then only trips on this test's new request.
        int codes = backend.posted("c/msg/getSMSCode.do").size();
        LoginSmsModeActivity activity = openSmsLogin();
        Application app = RuntimeEnvironment.getApplication();

        ((TextView) activity.findViewById(R.id.edit_login_name)).setText(PHONE);
        activity.findViewById(R.id.get_msg_code).performClick();
        Servers.settle(() -> backend.posted("c/msg/getSMSCode.do").size() > codes);
        Map<String, String> sms = last("c/msg/getSMSCode.do");
        assertEquals(PHONE, sms.get("mobile"));
        assertEquals("login", sms.get("oper"));
        // The countdown starts at 60 seconds and the button is disabled while it runs.
        assertEquals("还剩60秒", text(activity, R.id.get_msg_code));
        assertFalse(activity.findViewById(R.id.get_msg_code).isEnabled());
        // Idling 61 seconds of main-looper time lets the countdown run out, so the label returns
        // and the button re-enables.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(activity, R.id.get_msg_code));
        assertTrue(activity.findViewById(R.id.get_msg_code).isEnabled());

        // the code arrives by SMS and fills the code box
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("您的验证码是4721")}));
        // Lets the registered SMS receiver run on the main looper, which pulls the digits out of
        // the message into the code box.
        ShadowLooper.idleMainLooper();
        assertEquals("4721", text(activity, R.id.edit_msg_code));

        activity.findViewById(R.id.login_btn).performClick();
        // Login completes asynchronously, so the wait ends only once the screen finishes.
        Servers.settle(activity::isFinishing);
        Map<String, String> login = last("m/mem/member/doLogin.do");
        assertEquals(PHONE, login.get("account"));
        assertEquals("4721", login.get("smsCode"));
        AppPrefs prefs = AppPrefs.getInstance();
        assertTrue(prefs.isLoggedIn());
        assertEquals("tok-7", prefs.getToken());
        assertEquals("7", prefs.getUserId());
        assertEquals("老王", prefs.getUser().getNickname());
        assertEquals(PHONE, prefs.getLoginName());
        // The reply's agent level and its timeout are what this check expects to make the
        // membership valid.
        assertTrue(prefs.isVipValid());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // chat sign-in with the server's IM account, then the push alias (the phone)
        Servers.settle(() -> EMChat.getInstance().isLoggedIn()
                && app.getSharedPreferences("mipush", Context.MODE_PRIVATE).contains("alias"));
        // The chat and push sign-ins happen after the screen has finished, hence the separate
        // settle above.
        assertTrue(EMChat.getInstance().isLoggedIn());
        assertEquals(PHONE, app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
    }

    /**
     * A new user (isRegister "1", amount "10") sees red bags after login and then lands on coupons
     * instead of simply returning.
     */
    @Test
    public void newUserGetsRedBagsThenCoupons() {
        backend.answer("m/mem/member/doLogin.do", loginAnswer("1", "10"));
        LoginSmsModeActivity activity = openSmsLogin();
        ((TextView) activity.findViewById(R.id.edit_login_name)).setText(PHONE);
        ((TextView) activity.findViewById(R.id.edit_msg_code)).setText("1234");
        activity.findViewById(R.id.login_btn).performClick();
        // Waits for a showing dialog without a tvPrice view, which is the unopened red bag rather
        // than the amount dialog that follows it.
        Servers.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvPrice) == null);

        openRedBag("10元");
        // Confirming on the amount dialog opens the coupon screen and also finishes login with
        // RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        started(activity, CouponActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Local checks come first. A ten-digit phone is refused by the code button with one toast and
     * by the login button with another. A valid phone with an empty code is refused too, and none
     * of these posts anything.
     */
    @Test
    public void wrongPhoneOrEmptyCodeIsRefusedBeforeAnyRequestAndAWrongCodeByTheServer() {
        int codes = backend.posted("c/msg/getSMSCode.do").size();
        int logins = backend.posted("m/mem/member/doLogin.do").size();
        LoginSmsModeActivity activity = openSmsLogin();

        ((TextView) activity.findViewById(R.id.edit_login_name)).setText("1381234567");
        activity.findViewById(R.id.get_msg_code).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.edit_login_name)).setText(PHONE);
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Settles with no condition so that any stray request would already be recorded before the
        // counts are compared.
        Servers.settle();
        assertEquals(codes, backend.posted("c/msg/getSMSCode.do").size());
        assertEquals(logins, backend.posted("m/mem/member/doLogin.do").size());
        assertFalse(activity.isFinishing());

        // a code that the server refuses: its message shows and nobody is signed in
        backend.answer("m/mem/member/doLogin.do", "{\"resultCode\":0,\"message\":\"验证码错误\"}");
        ((TextView) activity.findViewById(R.id.edit_msg_code)).setText("0000");
        activity.findViewById(R.id.login_btn).performClick();
        // A resultCode of 0 surfaces the server's message as a toast, and no session is saved.
        Servers.settle(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    /**
     * The three links are clicked first; each must start its own screen without leaving this one.
     * Then the password login posts the password, sends no smsCode and opens home.
     */
    @Test
    public void passwordLoginSavesSessionAndOpensHome() {
        backend.answer("m/mem/member/doLogin.do", loginAnswer("0", ""));
        LoginActivity activity = open(LoginActivity.class);
        activity.findViewById(R.id.register_tv).performClick();
        started(activity, RegisterActivity.class);
        activity.findViewById(R.id.forget_tv).performClick();
        started(activity, ForgetPasswordActivity.class);
        activity.findViewById(R.id.smslogin_tv).performClick();
        started(activity, LoginSmsModeActivity.class);

        ((TextView) activity.findViewById(R.id.edit_login_name)).setText(PHONE);
        ((TextView) activity.findViewById(R.id.edit_password)).setText("secret1");
        activity.findViewById(R.id.login_btn).performClick();
        Servers.settle(activity::isFinishing);
        Map<String, String> login = last("m/mem/member/doLogin.do");
        assertEquals("secret1", login.get("password"));
        assertFalse(login.containsKey("smsCode"));
        assertEquals("tok-7", AppPrefs.getInstance().getToken());
        assertEquals("7", AppPrefs.getInstance().getUserId());
        started(activity, MainActivity.class);
    }

    /**
     * Registration posts "register" as the SMS operation and saves the session from the registerd
     * reply. After the red bags, closing leads home instead of to coupons.
     */
    @Test
    public void registerStoresSessionThenRedBagsThenHome() {
        backend.answer("c/msg/getSMSCode.do", "{\"resultCode\":1}");
        backend.answer("m/mem/member/registerd.do", loginAnswer("1", "20"));
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.register_tv).performClick();
        RegisterActivity activity = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());

        ((TextView) activity.findViewById(R.id.etPhone)).setText(PHONE);
        activity.findViewById(R.id.get_msg_code).performClick();
        // Only checks that some code request exists; the oper check below tells this screen's
        // request apart.
        Servers.settle(() -> !backend.posted("c/msg/getSMSCode.do").isEmpty());
        assertEquals("register", last("c/msg/getSMSCode.do").get("oper"));
        assertEquals("还剩60秒", text(activity, R.id.get_msg_code));

        ((TextView) activity.findViewById(R.id.edit_msg_code)).setText("5566");
        activity.findViewById(R.id.register_tv).performClick();
        // The registration reply carries an amount, so the settle waits for the red-bag dialog,
        // found by its close image.
        Servers.settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.close_img) != null);
        Map<String, String> form = last("m/mem/member/registerd.do");
        assertEquals(PHONE, form.get("mobile"));
        assertEquals("5566", form.get("smsCode"));
        assertEquals("tok-7", AppPrefs.getInstance().getToken());
        assertEquals(PHONE, AppPrefs.getInstance().getUser().getPhoneNo());

        // "20元" comes from the couponMoney "20" in the stubbed registerd reply.
        openRedBag("20元");
        ShadowDialog.getLatestDialog().findViewById(R.id.close_img).performClick();
        started(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        // chat sign-in with the phone, push alias through JPush
        Application app = RuntimeEnvironment.getApplication();
        // After registration the push alias goes to the "jpush" preferences; SMS login wrote the
        // "mipush" ones.
        Servers.settle(() -> app.getSharedPreferences("jpush", Context.MODE_PRIVATE).contains("alias"));
        assertEquals(PHONE, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }

    /**
     * The first confirm swaps the background to the second picture and relabels the button "确定".
     * The second confirm hides the button and shows the third picture.
     */
    @Test
    public void registerIntroStepsThroughItsPictures() {
        RegisterMoreInfoActivity activity = open(RegisterMoreInfoActivity.class);
        View background = activity.findViewById(R.id.man_bg);
        activity.findViewById(R.id.confirm_tv).performClick();
        assertEquals("确定", text(activity, R.id.confirm_tv));
        assertEquals(R.mipmap.register_more_pic2, shadowOf(background.getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.confirm_tv).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.confirm_tv).getVisibility());
        assertEquals(R.mipmap.register_more_pic3, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    /**
     * The code request answers with smsCode 8080, which the screen puts straight into the code
     * box. Mismatched new passwords are refused locally before the matching pair is posted.
     */
    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        backend.answer("c/msg/getSMSCode.do", "{\"resultCode\":1,\"data\":{\"smsCode\":\"8080\"}}");
        backend.answer("m/tk/mem/member/editPassword.do", "{\"resultCode\":1}");
        ForgetPasswordActivity activity = open(ForgetPasswordActivity.class);
        ((TextView) activity.findViewById(R.id.edit_login_name)).setText(PHONE);
        activity.findViewById(R.id.get_msg_code).performClick();
        Servers.settle(() -> text(activity, R.id.edit_msg_code).length() > 0);
        assertEquals("changePw", last("c/msg/getSMSCode.do").get("oper"));
        assertEquals("8080", text(activity, R.id.edit_msg_code));

        ((TextView) activity.findViewById(R.id.new_psw)).setText("newpw1");
        ((TextView) activity.findViewById(R.id.new_psw2)).setText("newpw2");
        activity.findViewById(R.id.forget_psw_btn).performClick();
        // The toast appears synchronously, with no settle, because the refusal happens before any
        // request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.new_psw2)).setText("newpw1");
        activity.findViewById(R.id.forget_psw_btn).performClick();
        Servers.settle(activity::isFinishing);
        Map<String, String> form = last("m/tk/mem/member/editPassword.do");
        assertEquals(PHONE, form.get("account"));
        assertEquals("8080", form.get("smsCode"));
        assertEquals("newpw1", form.get("password"));
        assertTrue(activity.isFinishing());
    }
}
