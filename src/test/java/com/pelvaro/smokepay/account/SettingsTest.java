/*
 * Covers the account screens reached from the profile and the settings. Real-name auth checks that
 * an invalid ID is refused without a request, that a valid one is posted and stored on the user,
 * and that the profile and info rows then show the user as verified. Further tests open each
 * settings row and refuse empty feedback. They also check the about screen's version label, update
 * check, agreement link and phone call, and the bound-phone screen's number check and code
 * countdown. All tests start signed in as member 7.
 */
package com.pelvaro.smokepay.account;

import static com.pelvaro.smokepay.account.LoginTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.mine.AboutUsActivity;
import com.pelvaro.smokepay.activity.mine.FeedbackActivity;
import com.pelvaro.smokepay.activity.mine.ModifyBindingPhoneActivty;
import com.pelvaro.smokepay.activity.mine.ModifyNikeNameActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.PersonalActivity;
import com.pelvaro.smokepay.activity.mine.PersonalRealInfoActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.mine.SettingActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Real-name auth, settings, feedback, about and the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Servers {
    /**
     * An 18-character ID ending in a check letter. Without its first character it is 17 characters
     * long, which the auth screen refuses.
     */
    private static final String ID_CARD = "35020319900101123X";

    @Before
    public void setUp() {
        signIn("tok-7", "7", MineTest.MEMBER);
    }

    @Test
    public void realNameAuthMarksTheUserVerified() {
        // Turning ifVerify to 0 in both the stored user and the personal-info answer makes the
        // profile start out unverified.
        String unverified = String.format(MineTest.USER, "100").replace("\"ifVerify\":\"1\"", "\"ifVerify\":\"0\"");
        AppPrefs.getInstance().saveUserInfo(unverified);
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + unverified + "}");
        // Built through a controller so the profile can later be paused and resumed, and its auth
        // row read again after verification.
        ActivityController<PersonalActivity> profileScreen = build(PersonalActivity.class, null).create().start().resume();
        PersonalActivity profile = profileScreen.get();
        Servers.settle(() -> "老王".equals(text(profile, R.id.tvNickName)));
        assertEquals("未认证", text(profile, R.id.tvPersonalInfoAuth));
        profile.findViewById(R.id.rlPersonalInfoAuth).performClick();
        PersonalRealInfoActivity info = open(PersonalRealInfoActivity.class, shadowOf(profile).getNextStartedActivity());
        shadowOf(profile).clearNextStartedActivities();
        // The info screen shows the bound phone with its middle four digits masked.
        assertEquals("138****5678", text(info, R.id.tvPhone));
        ShadowActivity shadow = shadowOf(info);
        info.findViewById(R.id.rlRealName).performClick();
        ShadowActivity.IntentForResult auth = shadow.getNextStartedActivityForResult();
        RealNameAuthActivity screen = open(RealNameAuthActivity.class, auth.intent);

        backend.answer("m/tk/mem/member/updateIdCard.do", "{\"resultCode\":1,\"data\":{\"realName\":\"王五\",\"idCard\":\""
                + ID_CARD + "\",\"ifVerify\":\"1\"}}");
        // Post count taken before the refused attempt; it must not grow.
        int sent = backend.posted("m/tk/mem/member/updateIdCard.do").size();
        ((TextView) screen.findViewById(R.id.etRealname)).setText("王五");
        ((TextView) screen.findViewById(R.id.etIdentityCard)).setText(ID_CARD.substring(1));
        screen.findViewById(R.id.confirm_btn).performClick();
        // The 17-character ID is refused on the screen with a toast, and the unchanged count shows
        // that no request was sent.
        assertEquals("请填写您的正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.posted("m/tk/mem/member/updateIdCard.do").size());

        ((TextView) screen.findViewById(R.id.etIdentityCard)).setText(ID_CARD);
        screen.findViewById(R.id.confirm_btn).performClick();
        // The screen finishes once the update answer arrives. The stored user then carries the
        // verified flag and ID from that answer, and the verify prompt is marked as shown.
        Servers.settle(screen::isFinishing);
        Map<String, String> form = last("m/tk/mem/member/updateIdCard.do");
        assertEquals("王五", form.get("realName"));
        assertEquals(ID_CARD, form.get("idCard"));
        assertEquals("1", AppPrefs.getInstance().getUser().getIfVerify());
        assertEquals(ID_CARD, AppPrefs.getInstance().getUser().getIdCard());
        assertTrue(AppPrefs.getInstance().isShowedVerify());

        // The auth screen's result is handed back to the info screen, which fills its name and ID
        // rows from it.
        shadow.receiveResult(auth.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("王五", text(info, R.id.tvRealName));
        assertEquals(ID_CARD, text(info, R.id.tvIdentityCard));
        // verified: the rows no longer open the auth screen, and the profile says so on return
        info.findViewById(R.id.rlIdentityCard).performClick();
        // No new start-for-result shows that the ID row no longer opens the auth screen once the
        // user is verified.
        assertNull(shadow.getNextStartedActivityForResult());
        // A pause and resume makes the profile show the verified state it reads from the
        // now-updated user.
        profileScreen.pause().resume();
        assertEquals("已认证", text(profile, R.id.tvPersonalInfoAuth));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingActivity activity = open(SettingActivity.class);
        activity.findViewById(R.id.rlNickName).performClick();
        started(activity, ModifyNikeNameActivity.class);
        activity.findViewById(R.id.rlFeedback).performClick();
        started(activity, FeedbackActivity.class);
        activity.findViewById(R.id.ivMsg).performClick();
        started(activity, NoticesActivity.class);
        // The settings head icon opens the same source dialog as the profile's avatar row; picking
        // the gallery starts a pick intent.
        activity.findViewById(R.id.rlHeadIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_phone).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        backend.answer("m/tk/sys/system/saveSuggestion.do", "{\"resultCode\":1}");
        int sent = backend.posted("m/tk/sys/system/saveSuggestion.do").size();
        FeedbackActivity activity = open(FeedbackActivity.class);
        // Confirming with an empty text is refused with a toast.
        activity.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        // Settling before counting lets any queued request be posted first, so the unchanged count
        // means none was sent.
        Servers.settle();
        assertEquals(sent, backend.posted("m/tk/sys/system/saveSuggestion.do").size());

        ((TextView) activity.findViewById(R.id.etFeedback)).setText("希望多些门店");
        activity.findViewById(R.id.tvConfirm).performClick();
        Servers.settle(activity::isFinishing);
        // The text goes out as contents, and success shows a toast and closes the screen.
        assertEquals("希望多些门店", last("m/tk/sys/system/saveSuggestion.do").get("contents"));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionChecksUpdatesOpensAgreementAndCalls() {
        AboutUsActivity activity = open(AboutUsActivity.class);
        // The label joins a fixed prefix with the app's version name.
        assertEquals("版本号：1.0", text(activity, R.id.tvVer));

        // A last version equal to the installed one gets the up-to-date toast and no dialog.
        backend.answer("c/sys/system/getNewVersion.do", "{\"resultCode\":1,\"data\":{\"lastVersion\":\"1\",\"minVersion\":\"1\"}}");
        activity.findViewById(R.id.rlVersion).performClick();
        Servers.settle(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
        Map<String, String> check = last("c/sys/system/getNewVersion.do");
        // The check identifies the client with plat 1 and service 1.
        assertEquals("1", check.get("plat"));
        assertEquals("1", check.get("service"));

        // A higher last version opens the update dialog, titled with the version name and showing
        // the update notes.
        backend.answer("c/sys/system/getNewVersion.do", "{\"resultCode\":1,\"data\":{\"lastVersion\":\"3\",\"minVersion\":\"1\","
                + "\"lastVersionName\":\"1.2\",\"updateUrl\":\"" + ApiUrls.baseUrl + "app.apk\",\"updateContext\":\"修复问题\"}}");
        activity.findViewById(R.id.rlVersion).performClick();
        Servers.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：1.2", text(update, R.id.title_tv));
        assertEquals("修复问题", text(update, R.id.content_tv));
        // Dismissed so that the call confirmation becomes the latest dialog.
        update.dismiss();

        activity.findViewById(R.id.rlAgreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiUrls.showContentUrl, agreement.getStringExtra("extra:url"));

        // The call permission is granted first, so confirming places the call without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.rlPhone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmOk).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Confirming the dialog dials the service number directly with ACTION_CALL.
        assertEquals("tel:400-123-4567", call.getDataString());
    }

    @Test
    public void boundPhoneScreenRequestsACodeForAValidNumber() {
        backend.answer("c/msg/getSMSCode.do", "{\"resultCode\":1}");
        int codes = backend.posted("c/msg/getSMSCode.do").size();
        ModifyBindingPhoneActivty activity = open(ModifyBindingPhoneActivty.class);
        ((TextView) activity.findViewById(R.id.cetPhone)).setText("138123");
        activity.findViewById(R.id.get_msg_code).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.cetPhone)).setText(PHONE);
        activity.findViewById(R.id.get_msg_code).performClick();
        // Waits until a new code request has been posted for the valid number.
        Servers.settle(() -> backend.posted("c/msg/getSMSCode.do").size() > codes);
        assertEquals(codes + 1, backend.posted("c/msg/getSMSCode.do").size());
        assertEquals(PHONE, last("c/msg/getSMSCode.do").get("mobile"));
        // The code request is sent with oper login.
        assertEquals("login", last("c/msg/getSMSCode.do").get("oper"));
        // After a request the button is disabled and counts down from 60 seconds.
        assertFalse(activity.findViewById(R.id.get_msg_code).isEnabled());
        assertEquals("还剩60秒", text(activity, R.id.get_msg_code));
    }
}
