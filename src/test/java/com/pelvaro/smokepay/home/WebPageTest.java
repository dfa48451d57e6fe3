/*
 * Checks ProgressWebViewActivity. The loaded address gets the signed-in user's id as rm and
 * p=android appended, and the title comes from the extra or else from the page's own title. A load
 * error shows the error view until refresh reloads, and the share sheet sends what the page last
 * set. The page's PageJump object must open the VIP, login and scan screens and feed their results
 * back into the page. page opens the screen from an intent, and pageCalls calls the bridge the way
 * the page's script would.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.bean.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The web page screen: its address, title, error view, share sheet and the page's "PageJump" object. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends HomeScreens {

    /**
     * Title and share may each be null; with no share info the share button stays hidden, as the
     * first test checks.
     */
    private ProgressWebViewActivity page(String url, String title, ShareInfo share) {
        return open(ProgressWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProgressWebViewActivity.class).putExtra("extra:url", url).putExtra("extra:title", title)
                .putExtra("shareInfo", share));
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webview);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Reflectively calls every public method of that name on the object registered as PageJump;
     * arguments must match the method's parameters or invoke throws, and with no match nothing is
     * called.
     */
    private static void pageCalls(Activity page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(page)).getJavascriptInterface("PageJump");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    @Test
    public void loadsTheAddressForTheUserAndShowsTheTitle() {
        signIn("token1", "u1", member("1"));
        ProgressWebViewActivity page = page("http://page.example/a?x=1", "活动", null);
        // The address already has a query, so the parameters join with &: ?x=1 becomes
        // ?x=1&rm=u1&p=android; without a query they start with ?, as for the second page.
        assertEquals("http://page.example/a?x=1&rm=u1&p=android", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("活动", title(page));
        assertEquals(View.GONE, page.findViewById(R.id.tvShare).getVisibility());

        ProgressWebViewActivity untitled = page("http://page.example/b", null, null);
        assertEquals("http://page.example/b?rm=u1&p=android", shadowOf(web(untitled)).getLastLoadedUrl());
        // With no title extra, the title comes from the chrome client's onReceivedTitle.
        web(untitled).getWebChromeClient().onReceivedTitle(web(untitled), "页面标题");
        assertEquals("页面标题", title(untitled));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewUntilRefreshLoadsAgain() {
        ProgressWebViewActivity page = page("http://page.example/a", "活动", null);
        WebView web = web(page);
        View error = page.findViewById(R.id.rlNetWorkError);
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error view is checked after both
        // callbacks, in the order a failed load reports them.
        web.getWebViewClient().onReceivedError(web, -2, "offline", "http://page.example/a");
        web.getWebViewClient().onPageFinished(web, "http://page.example/a");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("网络或服务器发生问题", ShadowToast.getTextOfLatestToast());

        // Loading about:blank changes the last loaded address, so the reload that refresh starts
        // can be seen.
        web.loadUrl("about:blank");
        page.findViewById(R.id.btnRefresh).performClick();
        // No one is signed in here, so rm is empty: ?rm=&p=android.
        assertEquals("http://page.example/a?rm=&p=android", shadowOf(web).getLastLoadedUrl());
        // A finish with no error in between must hide the error view again.
        web.getWebViewClient().onPageFinished(web, "http://page.example/a");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void shareSendsWhatThePageSet() throws Exception {
        // WeChat is installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"),
                ShadowResolveInfo.newResolveInfo("微信", "com.tencent.mm", "com.tencent.mm.ShareImgUI"));
        ShareInfo share = new ShareInfo();
        share.setShareUrl("http://page.example/a");
        ProgressWebViewActivity page = page("http://page.example/a", "活动", share);

        // The page replaces the starting share address with its own address, title and text.
        pageCalls(page, "setShareUrl", "http://page.example/b", "新标题", "新内容");
        page.findViewById(R.id.tvShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_to_weixin).performClick();
        Intent sent = next(page);
        // The sent text is the content, a space and the address; the subject is the title.
        assertEquals("新内容 http://page.example/b", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("新标题", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageJumpOpensVipLoginThenReloadsAndScanThenHandsTheCodeBack() throws Exception {
        ProgressWebViewActivity page = page("http://page.example/a", "活动", null);
        pageCalls(page, "becomeVip");
        started(page, PurseAgentMsgActivity.class);

        pageCalls(page, "login");
        // login starts LoginSmsModeActivity for result with request code 4121; an OK result after
        // signing in reloads the page with the new user id.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginSmsModeActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(4121, login.requestCode);
        signIn("token1", "u1", member("1"));
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals("http://page.example/a?rm=u1&p=android", shadowOf(web(page)).getLastLoadedUrl());

        pageCalls(page, "Capture");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(4256, scan.requestCode);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT); // no beep to play
        CaptureActivity scanner = open(CaptureActivity.class, scan.intent);
        // A decoded EAN-13 code finishes the scanner with OK; fed back to the page, it runs
        // appScanCodeRes with the code in quotes.
        scanner.handleDecode(new Result("6901028075831", null, null, BarcodeFormat.EAN_13), null);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:appScanCodeRes(\"6901028075831\")", shadowOf(web(page)).getLastLoadedUrl());
    }
}
