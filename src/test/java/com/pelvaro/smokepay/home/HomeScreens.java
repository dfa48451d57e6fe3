package com.pelvaro.smokepay.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

/**
 * Set-up shared by this folder's tests: the server stand-ins, a session store on this test's
 * application, no newer version, and the screens started here let go of the event bus after each
 * test.
 */
abstract class HomeScreens {
    static final String VERSION = "c/sys/system/getNewVersion.do";
    static final String CONSTANT = "c/sys/system/getServerConstant.do";
    static final String ADS = "c/sys/system/getCmsContentList.do";
    static final String LETTERS = "c/sys/system/getLetters.do";
    static final String CMS = "c/sys/system/getCmsContent.do";
    static final String STORE = "m/sto/store/findSelfSupportStore.do";
    static final String GOODS = "m/mem/member/storeGoods/queryStoreHotGoodsNew.do";

    Backend backend;
    private final List<Activity> screens = new ArrayList<Activity>();

    @Before
    public void startServers() {
        backend = Servers.start();
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        backend.answer(VERSION, "{resultCode:1,data:{minVersion:'1',lastVersion:'1'}}");
        backend.answer(CONSTANT, "{resultCode:1,data:{distance:'2000',low_peak_heartbeat_time:'60'}}");
        backend.answer(STORE, "{resultCode:1,data:{id:'s1',name:'自营店',imUserName:'im1',deliveryFlag:'1'}}");
        backend.answer(GOODS, "{resultCode:1,data:{result:[{id:'g1',goodsName:'中华'},{id:'g2',goodsName:'黄鹤楼'}]}}");
    }

    @After
    public void releaseScreens() {
        // requests still running would answer into the next test
        Servers.settle(() -> shadowOf(Looper.getMainLooper()).isIdle()
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        for (Activity screen : screens) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return control(type, intent).get();
    }

    <T extends Activity> ActivityController<T> control(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen.get());
        return screen;
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** A logged-in user; ifVerify "1" is a real-name checked one. */
    static void login(String ifVerify) {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveToken("token1");
        prefs.saveUserId("u1");
        prefs.saveUserInfo("{phoneNo:'13800000000',ifVerify:'" + ifVerify + "'}");
    }

    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    static String nextName(Activity screen) {
        Intent intent = next(screen);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    int posts(String path) {
        return backend.posted(path).size();
    }
}
