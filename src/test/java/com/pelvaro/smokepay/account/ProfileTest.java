/*
 * Drives the profile screen under Robolectric against backend answers registered before each
 * action. One test loads the member's personal info, then edits each field through the pickers,
 * the region screen and the nickname screen, and checks the form that the commit posts. Another
 * takes a new avatar through gallery or camera, crop, upload token and portrait save, on the
 * profile reached from the personal centre and on the settings screen. It also checks that a
 * refused token leaves the old avatar in place. The last test logs out and checks that the session
 * and the stored push alias are cleared.
 */
package com.pelvaro.smokepay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.address.AddrSelectActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.mine.ModifyNikeNameActivity;
import com.pelvaro.smokepay.activity.mine.PersonalActivity;
import com.pelvaro.smokepay.activity.mine.SettingActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The profile screen, as the personal centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Servers {
    /**
     * Endpoint that saves an uploaded avatar's key, which the upload callback also answers with
     * the portrait's address. Its post count is compared before and after to show that a refused
     * upload saves nothing.
     */
    private static final String PORTRAIT = "m/tk/mem/member/qiNiuHeadPortrait.do";

    @Before
    public void setUp() {
        signIn("tok-7", "7", MineTest.MEMBER);
        // Answered before any screen opens, because the profile requests personal info as it
        // starts. The nickname wait in openProfile depends on this answer.
        backend.answer("m/tk/mem/member/getPersonalInfo.do", "{\"resultCode\":1,\"data\":" + String.format(MineTest.USER, "100") + "}");
    }

    private static PersonalActivity openProfile() {
        PersonalActivity activity = open(PersonalActivity.class);
        // The nickname comes from the personal-info answer, so seeing it shows the answer has been
        // applied before the test reads the other rows.
        Servers.settle(() -> "老王".equals(text(activity, R.id.tvNickName)));
        return activity;
    }

    /** Taps the row, then the given items of the picker that it shows (and its confirm for a grid). */
    private static void pick(Activity activity, int row, int... positions) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The brand row shows a grid with a confirm button and every other row shows a list, so
        // the same row id chooses which view to look up and whether to confirm.
        AdapterView<?> list = (AdapterView<?>) dialog.findViewById(row == R.id.rlOftenSmoke ? R.id.gvDialogItems : R.id.lvDialogItems);
        // Robolectric does not lay out the dialog, so the adapter's items must be populated before
        // a click on a position can reach them.
        shadowOf(list).populateItems();
        for (int position : positions) {
            // Position and id are passed as the same number. On the brand grid several clicks
            // build a joined value: positions 3 and 11 give 苏烟,中华 once confirmed.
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

        // These checks cover only the shown text; the values the screen actually sends are checked
        // in the committed form further down.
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
        // The region row starts the address picker for a result, seeded with the current province
        // and asking it to stop before the district level.
        ShadowActivity.IntentForResult region = shadow.getNextStartedActivityForResult();
        assertEquals(AddrSelectActivity.class.getName(), region.intent.getComponent().getClassName());
        assertEquals("福建省", region.intent.getStringExtra("extra:province"));
        assertTrue(region.intent.getBooleanExtra("extra:nodistrict", false));
        // Returning a province and city directly, instead of running the address screen, is enough
        // for the row, which joins the two with no separator.
        shadow.receiveResult(region.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra:province", "福建省").putExtra("extra:city", "泉州市"));
        assertEquals("福建省泉州市", text(activity, R.id.tvLocation));

        activity.findViewById(R.id.rlNickName).performClick();
        ShadowActivity.IntentForResult nick = shadow.getNextStartedActivityForResult();
        // The nickname screen is opened with the very intent the profile started, so it gets the
        // current name as its starting text.
        ModifyNikeNameActivity nickScreen = open(ModifyNikeNameActivity.class, nick.intent);
        assertEquals("老王", text(nickScreen, R.id.etNickname));
        ((TextView) nickScreen.findViewById(R.id.etNickname)).setText("小王");
        nickScreen.findViewById(R.id.tvConfirm).performClick();
        // The nickname screen's own result code and intent are handed back to the profile, as the
        // system does when a started-for-result screen finishes.
        shadow.receiveResult(nick.intent, shadowOf(nickScreen).getResultCode(), shadowOf(nickScreen).getResultIntent());
        assertEquals("小王", text(activity, R.id.tvNickName));

        // Answered just before the commit, so the update reports success and the 修改成功 toast can
        // appear.
        backend.answer("m/tk/mem/member/updateMemberInfo.do", "{\"resultCode\":1}");
        activity.findViewById(R.id.btnCommit).performClick();
        Servers.settle(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The commit sends all edits in one form: picker texts as shown, the region split back
        // into province and city, and the new nickname.
        Map<String, String> form = last("m/tk/mem/member/updateMemberInfo.do");
        assertEquals("女", form.get("sex"));
        assertEquals("18-25岁", form.get("age"));
        assertEquals("10年以上", form.get("startSmokeAge"));
        assertEquals("苏烟,中华", form.get("loveBrands"));
        assertEquals("福建省", form.get("provinceName"));
        assertEquals("泉州市", form.get("cityName"));
        assertEquals("小王", form.get("nickName"));
    }

    /** Picks (local_phone) or shoots (take_phone) a picture on the screen's avatar row and hands back the cropper's 200x200 result. */
    private static void newAvatar(Activity activity, int row, int source) {
        // Each start-for-result is read only after the step that causes it. The row opens a source
        // dialog, the chosen source starts the gallery or camera, and only that result starts the
        // crop.
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(source == R.id.local_phone ? Intent.ACTION_PICK : "android.media.action.IMAGE_CAPTURE", picker.intent.getAction());
        // the gallery answers the picked picture; the camera writes its shot to the file it was given
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                source == R.id.local_phone ? new Intent().setData(Uri.parse("content://media/external/images/media/5")) : null);
        // The crop request exists only after the source result has been handed back, which is why
        // it is read at this point.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropped bitmap is returned under the data extra; that bitmap is what the screen then
        // uploads.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    /** The backend hands out upload tokens in the storage's form: access key, signature (not checked here), URL-safe base64 policy with scope. */
    private static void handsOutTokens(String scope) {
        // The scope is where the bucket is named. With avatars a bucket is present; with
        // :avatar.png the part before the colon is empty, which is the refused case in the avatar
        // test.
        String policy = "{\"scope\":\"" + scope + "\",\"deadline\":4102444800}";
        // The token is three colon-joined parts, and only the third, the policy, matters here. It
        // is encoded with the URL-safe base64 alphabet.
        backend.answer("c/up/upLoad/getAuth.do", "{\"resultCode\":1,\"data\":\"AK:c2lnbg==:"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)) + "\"}");
    }

    /** A new avatar from row: the storage stand-in keeps it, the app saves the key that it answered and shows the picture. */
    private static void newAvatarShown(Activity activity, int row, int source, ImageView avatar) {
        // Kept to tell the new picture from the old one by object identity.
        Drawable before = avatar.getDrawable();
        // A copy-on-write list, so adds from the upload callback are visible to the assertions
        // whichever thread runs that callback.
        List<String> kept = new CopyOnWriteArrayList<String>();
        // The portrait answer is set only once the upload has kept a key, so the address it
        // returns points at that key.
        upload.onKept = (bucket, key) -> {
            kept.add(key);
            // the backend makes the portrait's address from the key, on the bucket's download domain
            backend.answer(PORTRAIT, "{\"resultCode\":1,\"data\":\"" + upload.url(bucket, key) + "\"}");
        };
        newAvatar(activity, row, source);
        // Waits for a drawable that is a new object and was not inflated from a resource id, so a
        // placeholder set in the meantime cannot end the wait.
        Servers.settle(() -> avatar.getDrawable() != before && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        // Exactly one upload per avatar change, and the key posted to the portrait endpoint is the
        // same key the upload kept.
        assertEquals(1, kept.size());
        assertEquals(kept.get(0), last(PORTRAIT).get("filePath"));
        assertNotSame(before, avatar.getDrawable());
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarIsPickedOrShotUploadedToTheStorageAndShown() {
        // Tokens are answered before the screens open, so the first upload can fetch one.
        handsOutTokens("avatars");
        MineActivity mine = open(MineActivity.class);
        mine.findViewById(R.id.ivHead).performClick();
        // Opening the profile by tapping the head image on the personal centre checks that route
        // as well as the avatar flow.
        PersonalActivity profile = next(mine, PersonalActivity.class);
        ImageView avatar = profile.findViewById(R.id.ivHeadPortrait);
        newAvatarShown(profile, R.id.rlHeadPortrait, R.id.local_phone, avatar);
        // The second run on the same screen starts from the first run's picture, so it must
        // replace that picture and not just the initial one.
        newAvatarShown(profile, R.id.rlHeadPortrait, R.id.take_phone, avatar);

        // a policy that names no bucket: the storage refuses the token and the old avatar stays
        Drawable old = avatar.getDrawable();
        // Number of portrait saves before the refused upload; it must be the same afterwards.
        int saved = posts(PORTRAIT);
        handsOutTokens(":avatar.png");
        newAvatar(profile, R.id.rlHeadPortrait, R.id.local_phone);
        // The latest dialog at this point is the upload progress, which must close even though the
        // upload fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Servers.settle(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(saved, posts(PORTRAIT));
        assertSame(old, avatar.getDrawable());

        // A valid token again, so the settings screen can repeat the flow with its own avatar row
        // and image.
        handsOutTokens("avatars");
        SettingActivity settings = open(SettingActivity.class);
        newAvatarShown(settings, R.id.rlHeadIcon, R.id.local_phone, settings.findViewById(R.id.ivUserIcon));
    }

    @Test
    public void logOutEndsTheSession() {
        PersonalActivity activity = openProfile();
        Context app = RuntimeEnvironment.getApplication();
        // An alias is stored in the mipush preferences first, so the test can see that logout
        // removes it.
        app.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", LoginTest.PHONE).apply();
        activity.findViewById(R.id.tvLoginOut).performClick();
        // With no condition, settle only lets the logout's pending work finish.
        Servers.settle();
        assertFalse(AppPrefs.getInstance().isLoggedIn());
        assertNull(AppPrefs.getInstance().getUser());
        assertNull(app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("alias", null));
        // Logout also closes the profile screen.
        assertTrue(activity.isFinishing());
    }
}
