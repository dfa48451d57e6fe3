package com.pelvaro.smokepay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.address.AddrSelectActivity;
import com.pelvaro.smokepay.activity.mine.ModifyNikeNameActivity;
import com.pelvaro.smokepay.activity.mine.PersonalActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The profile screen, as the personal centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Servers {

    @Before
    public void setUp() {
        signIn("tok-7", "7", MineTest.MEMBER);
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + String.format(MineTest.USER, "100") + "}");
    }

    private static PersonalActivity openProfile() {
        PersonalActivity activity = open(PersonalActivity.class);
        Servers.settle(() -> "老王".equals(text(activity, R.id.tvNickName)));
        return activity;
    }

    /** Taps the row, then the given items of the picker that it shows (and its confirm for a grid). */
    private static void pick(Activity activity, int row, int... positions) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(row == R.id.rlOftenSmoke ? R.id.gvDialogItems : R.id.lvDialogItems);
        shadowOf(list).populateItems();
        for (int position : positions) {
            list.performItemClick(null, position, position);
        }
        if (row == R.id.rlOftenSmoke) {
            dialog.findViewById(R.id.tvDialogConfirm).performClick();
        }
    }

    @Test
    public void profileIsLoadedEditedAndCommitted() {
        PersonalActivity activity = openProfile();
        assertEquals("男", text(activity, R.id.tvSex));
        assertEquals("黄山", text(activity, R.id.tvOftenSmoke));
        assertEquals("福建省厦门市", text(activity, R.id.tvLocation));
        assertEquals("已认证", text(activity, R.id.tvPersonalInfoAuth));

        pick(activity, R.id.rlSex, 0);
        pick(activity, R.id.rlAge, 1);
        pick(activity, R.id.rlSmokeAge, 4);
        pick(activity, R.id.rlOftenSmoke, 3, 11);
        assertEquals("女", text(activity, R.id.tvSex));
        assertEquals("18-25岁", text(activity, R.id.tvAge));
        assertEquals("10年以上", text(activity, R.id.tvSmokeAge));
        assertEquals("苏烟,中华", text(activity, R.id.tvOftenSmoke));

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.rlLocation).performClick();
        ShadowActivity.IntentForResult region = shadow.getNextStartedActivityForResult();
        assertEquals(AddrSelectActivity.class.getName(), region.intent.getComponent().getClassName());
        assertEquals("福建省", region.intent.getStringExtra("extra:province"));
        assertTrue(region.intent.getBooleanExtra("extra:nodistrict", false));
        shadow.receiveResult(region.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra:province", "福建省").putExtra("extra:city", "泉州市"));
        assertEquals("福建省泉州市", text(activity, R.id.tvLocation));

        activity.findViewById(R.id.rlNickName).performClick();
        ShadowActivity.IntentForResult nick = shadow.getNextStartedActivityForResult();
        ModifyNikeNameActivity nickScreen = open(ModifyNikeNameActivity.class, nick.intent);
        assertEquals("老王", text(nickScreen, R.id.etNickname));
        ((TextView) nickScreen.findViewById(R.id.etNickname)).setText("小王");
        nickScreen.findViewById(R.id.tvConfirm).performClick();
        shadow.receiveResult(nick.intent, shadowOf(nickScreen).getResultCode(), shadowOf(nickScreen).getResultIntent());
        assertEquals("小王", text(activity, R.id.tvNickName));

        backend.answer("m/tk/mem/member/updateMemberInfo.do", "{\"resultCode\":1}");
        activity.findViewById(R.id.btnCommit).performClick();
        Servers.settle(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = last("m/tk/mem/member/updateMemberInfo.do");
        assertEquals("女", form.get("sex"));
        assertEquals("18-25岁", form.get("age"));
        assertEquals("10年以上", form.get("startSmokeAge"));
        assertEquals("苏烟,中华", form.get("loveBrands"));
        assertEquals("福建省", form.get("provinceName"));
        assertEquals("泉州市", form.get("cityName"));
        assertEquals("小王", form.get("nickName"));
    }

    @Test
    public void avatarIsPickedCroppedAndHandedToTheUploadService() {
        // a token that the storage SDK refuses by itself, so that no test reaches its outside host
        backend.answer("c/up/upLoad/getAuth.do", "{\"resultCode\":1,\"data\":\"upload-token\"}");
        PersonalActivity activity = openProfile();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.rlHeadPortrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_phone).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult cropShot = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropShot.intent.getAction());
        assertEquals(4112, cropShot.requestCode);

        activity.findViewById(R.id.rlHeadPortrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_phone).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        int auths = backend.posted("c/up/upLoad/getAuth.do").size();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Servers.settle(() -> backend.posted("c/up/upLoad/getAuth.do").size() > auths);
        assertEquals(auths + 1, backend.posted("c/up/upLoad/getAuth.do").size());
        // the bytes go to the storage SDK with the token (where the job leaves the app); its upload
        // fails, the progress closes and no portrait is saved
        Servers.settle(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertTrue(backend.posted("m/tk/mem/member/qiNiuHeadPortrait.do").isEmpty());
    }

    @Test
    public void logOutEndsTheSession() {
        PersonalActivity activity = openProfile();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", LoginTest.PHONE).apply();
        activity.findViewById(R.id.tvLoginOut).performClick();
        Servers.settle();
        assertFalse(AppPrefs.getInstance().isLoggedIn());
        assertNull(AppPrefs.getInstance().getUser());
        assertNull(app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
        assertTrue(activity.isFinishing());
    }
}
