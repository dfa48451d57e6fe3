package com.pelvaro.smokepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.smokepay.activity.GuideActivity;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric, the phone's
 * host here, with the server stand-ins running, and prints each screen it reaches: on a first run
 * the splash, the guide, the city picker (where the located city is chosen) and home.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Servers {
    public static final String XIAMEN = "{\"id\":\"1\",\"name\":\"厦门市\",\"code\":\"350200\",\"fkAreaId\":\"1\"}";

    /** The backend's answers that the city picker and the home screen need. */
    public static Backend startServers() {
        backend.answer("m/mem/member/getMemberAreaHistory.do", "{\"resultCode\":1,\"data\":{\"memberAreaHistoryList\":[],"
                + "\"sysHotAreaList\":[" + XIAMEN + "],\"cityRegionList\":[" + XIAMEN + "]}}");
        backend.answer("c/sys/system/getServerConstant.do", "{\"resultCode\":1,\"data\":{\"distance\":\"1000\",\"low_peak_heartbeat_time\":\"60\"}}");
        backend.answer("m/sto/store/findSelfSupportStore.do", "{\"resultCode\":1,\"data\":{\"id\":\"s1\",\"name\":\"湖滨烟酒店\"}}");
        backend.answer("m/mem/member/storeGoods/queryStoreHotGoodsNew.do", "{\"resultCode\":1,\"data\":{\"result\":"
                + "[{\"id\":\"g1\",\"goodsName\":\"中华(硬)\",\"goodsPrice\":\"45.00\"}]}}");
        return backend;
    }

    @Test
    public void start() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = load(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            System.out.println(screen.getClass().getName() + texts(screen));
            // what a user does to go on: wait out the splash, leave the guide, take the located city
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.iv_pass).performClick();
            } else if (screen instanceof LocationActivity) {
                screen.findViewById(R.id.tvLocation).performClick();
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The texts that show on a screen, each after " | ". */
    public static String texts(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
