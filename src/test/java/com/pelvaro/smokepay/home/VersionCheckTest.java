/*
 * Exercises the update prompt that MainActivity shows after its version check. Covered cases: an
 * optional prompt that can be skipped and returns after a restart, and a forced one whose exit
 * finishes the home screen and drops the push link. Also covered: a download that fills the
 * progress bar and ends in the install toast, a cancelled download that never does, and answers
 * that raise no prompt. Each test sets the version answer with newVersion, opens a screen and
 * waits for the prompt with updateDialog.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.WelcomeActivity;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.netty.remoting.NettyProto.MQProto;
import com.pelvaro.smokepay.server.PushServer;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The version check that the home screen runs at every start, and the update it offers. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends HomeScreens {

    /**
     * lastVersion is always 2; minVersion picks the case: "1" gives an optional prompt
     * (cancelable), "2" a forced one (not cancelable, cancel button reads as exit).
     */
    private void newVersion(String minVersion, String url) {
        backend.answer(VERSION, "{resultCode:1,data:{minVersion:'" + minVersion + "',lastVersion:'2',"
                + "lastVersionName:'2.0',updateUrl:'" + url + "',updateContext:'修复已知问题'}}");
    }

    /**
     * Waits until the latest dialog is one holding a confirm button, so an earlier dialog without
     * it is not taken for the update prompt.
     */
    private Dialog updateDialog() {
        Servers.settle(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyStartAsksAndANewerVersionMayBeSkipped() {
        newVersion("1", "http://update.example/app.apk");
        // Keeps the controller so the same activity can later be driven through pause, stop and
        // restart.
        ActivityController<MainActivity> home = build(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Dialog dialog = updateDialog();
        assertEquals("发现新版本：2.0", text(dialog, R.id.title_tv));
        assertEquals("修复已知问题", text(dialog, R.id.content_tv));
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Skipping an optional update must leave the home screen running.
        assertFalse(home.get().isFinishing());

        // A full background-and-return cycle must run the check again; the new prompt is told
        // apart from the dismissed one by identity.
        home.pause().stop().restart().start().resume();
        Servers.settle(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发现新版本：2.0", text(ShadowDialog.getLatestDialog(), R.id.title_tv));
    }

    @Test
    public void aForcedUpdateCannotBeSkippedItsExitEndsThePushLinkAndTheNextStartLinksAgain() {
        signIn("tok-1", "m1", member("1"));
        backend.answer(CONSTANT, "{resultCode:1,data:{distance:'2000',low_peak_heartbeat_time:'1'}}");
        newVersion("2", "http://update.example/app.apk");
        MainActivity home = open(MainActivity.class);
        Dialog dialog = updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("退出应用", text(dialog, R.id.cancel_btn));
        // Waiting for a live push link first means the drop to zero below proves the exit closed
        // it, not that it never opened.
        Servers.settle(() -> push.links() > 0);

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertTrue(home.isFinishing());
        Servers.settle(() -> push.links() == 0);
        assertEquals(0, push.links());

        // the launcher again, in the same process: the new home links and beats
        newVersion("1", "http://update.example/app.apk");
        // First-login off and a saved city are set before the splash opens; the test then expects
        // the splash to start MainActivity.
        AppPrefs.getInstance().setFirstLogin(false);
        AppPrefs.getInstance().saveCity("厦门市");
        Activity splash = open(WelcomeActivity.class);
        // Advances the main looper clock two seconds so work the splash has posted runs before
        // next() looks for MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Only messages the push server receives after this count are checked, so a heartbeat from
        // the first home cannot pass the test.
        int sent = push.received().size();
        next(splash, MainActivity.class);
        // Polls for up to five seconds of wall time, settling each round, because the heartbeat
        // arrives asynchronously.
        long end = System.currentTimeMillis() + 5000;
        while (!heartbeatSince(sent) && System.currentTimeMillis() < end) {
            Servers.settle();
        }
        assertTrue(heartbeatSince(sent));
        // and the local database still serves it
        MessageDao.getInstance().saveMessage(new Gson().fromJson("{userId:'m2',type:'2',unRead:true}", Message.class));
        assertEquals(1, MessageDao.getInstance().countUnread("m2", "2"));
    }

    /**
     * Copies the received list first so the slice is taken from a snapshot; true if any message
     * from index from onward carries the heartbeat code.
     */
    private static boolean heartbeatSince(int from) {
        List<MQProto> received = new ArrayList<MQProto>(push.received());
        return received.subList(from, received.size()).stream().anyMatch(c -> c.getCode() == PushServer.HEART_BEAT);
    }

    @Test
    public void downloadShowsItsProgressThenInstalls() throws Exception {
        // A 50,000-byte temp file served by file URI lets the download finish locally and the
        // progress bar reach 100.
        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[50000]);
        }
        newVersion("1", apk.toURI().toString());
        open(MainActivity.class);
        Dialog dialog = updateDialog();
        // Confirm starts the download: the progress bar appears and the confirm button switches to
        // the background-update label.
        dialog.findViewById(R.id.confirm_btn).performClick();
        ProgressBar progress = dialog.findViewById(R.id.update_pb);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("后台更新", text(dialog, R.id.confirm_btn));

        Servers.settle(() -> "正在安装程序".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正在安装程序", ShadowToast.getTextOfLatestToast());
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void aDownloadCancelledInTheDialogIsNotInstalled() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        newVersion("1", apk.toURI().toString());
        open(MainActivity.class);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        // Cancel right after confirm; settle waits for the install toast up to its limit, and the
        // assertion shows it never came.
        dialog.findViewById(R.id.cancel_btn).performClick();
        Servers.settle(() -> "正在安装程序".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("正在安装程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDialogForTheCurrentVersionOrAnAnswerWithoutOne() {
        // Latest version equal to the minimum: no prompt, checked by the latest dialog having no
        // title view.
        backend.answer(VERSION, "{resultCode:1,data:{minVersion:'1',lastVersion:'1',lastVersionName:'1.0'}}");
        open(MainActivity.class);
        Servers.settle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.title_tv));

        // An empty data object must also raise no prompt.
        backend.answer(VERSION, "{resultCode:1,data:{}}");
        open(MainActivity.class);
        Servers.settle();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.title_tv));
    }
}
