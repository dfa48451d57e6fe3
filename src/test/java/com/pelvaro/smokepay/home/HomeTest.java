/*
 * Tests what MainActivity does on opening and while open. It fetches server constants, the
 * self-run store and two goods lists, shows an index alert, and starts a push link that sends
 * heartbeats to the push test server. The banner shows cached ads at once. Pull-to-refresh or a
 * connectivity broadcast replaces them with a fresh load, and the broadcast also loads the letters
 * ticker. Other tests cover the banner click, the location-permission dialog when there is no fix
 * on an older SDK, and the double back press. Results are awaited with Servers.settle and read
 * from views, AppPrefs and the server's logged posts.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.LettersActivity;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.netty.client.NettyClientManager;
import com.pelvaro.smokepay.netty.remoting.netty.NettyRemotingClient;
import com.pelvaro.smokepay.server.PushServer;
import com.pelvaro.smokepay.session.AppPrefs;

import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: what it loads from the start, its banner and ticker, refresh, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeScreens {
    /**
     * Two ads with empty picture URLs; the first one's title and link are what the banner click
     * must pass on.
     */
    private static final String TWO_ADS = "{resultCode:1,data:[{title:'新店开业',picUrl:'',adUrl:'http://ad.example/a'},"
            + "{title:'满减',picUrl:'',adUrl:'http://ad.example/b'}]}";

    @Test
    public void startLoadsCommonInfoAlertHeartbeatStoreAndGoods() throws Exception {
        // a fresh start: the push server's address is not looked up yet
        ApiUrls.serverIp = "";
        // A heartbeat time of 2 here becomes the 2000 ms idle time checked on the push channel
        // below.
        backend.answer(CONSTANT, "{resultCode:1,data:{distance:'2000',low_peak_heartbeat_time:'2',"
                + "indexAlertList:[{content:'新品上市',picUrl:'',buttonName:'去看看',adUrl:'http://ad.example/new'}]}}");
        // Goods posts already logged are counted first, so only the posts made by this start are
        // checked.
        int goods = posts(GOODS);
        MainActivity home = open(MainActivity.class);
        Servers.settle(() -> goodsRow(home, R.id.id_horizontalScrollView_limit) != null);

        assertEquals("2000", AppPrefs.getInstance().getCommonInfo().getDistance());
        List<String> kinds = new ArrayList<String>();
        for (Map<String, String> query : backend.posted(GOODS).subList(goods, posts(GOODS))) {
            assertEquals("s1", query.get("storeId"));
            kinds.add(query.get("salesType"));
        }
        // The start asks for both sale types 21 and 22 for store s1, and each of the two rows
        // shows the two goods from the reply.
        assertTrue(kinds.containsAll(Arrays.asList("21", "22")));
        assertEquals(2, goodsRow(home, R.id.id_horizontalScrollView_special).getChildCount());
        assertEquals(2, goodsRow(home, R.id.id_horizontalScrollView_limit).getChildCount());

        // the index alert; its button opens the alert's page
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("新品上市", ((TextView) alert.findViewById(R.id.tvHtml)).getText().toString());
        alert.findViewById(R.id.btnConfirm).performClick();
        assertEquals("http://ad.example/new", next(home).getStringExtra("extra:url"));

        // the push link to the server beats once it has been idle for the server's heartbeat time;
        // no link goes to the phone's own address (":9090")
        NettyRemotingClient client = ReflectionHelpers.getStaticField(NettyClientManager.class, "remotingClient");
        // channelTables keys open channels by address; an empty serverIp must not leave a key made
        // of the port alone.
        assertFalse(ReflectionHelpers.<Map<String, ?>>getField(client, "channelTables").containsKey(":9090"));
        IdleStateHandler heart = (IdleStateHandler) client.getOrCreateChannel(ApiUrls.serverHost + ":9090").pipeline().get("heart");
        assertEquals(2000, heart.getAllIdleTimeInMillis());
        // Heartbeats go out on the network's own threads, so the test polls for up to five seconds
        // in 100 ms steps instead of idling the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!heartbeatSent() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(heartbeatSent());
    }

    @Test
    public void cachedAdsShowAtOnceAndPullToRefreshReloadsThem() {
        // The cached ads give two pages before any reply arrives. The refresh reply has one ad and
        // the new constants raise distance to 3000, so both reloads show.
        AppPrefs.getInstance().saveAdvertisement(TWO_ADS);
        backend.answer(ADS, "{resultCode:1,data:[{title:'新品',picUrl:'',adUrl:'http://ad.example/c'}]}");
        MainActivity home = open(MainActivity.class);
        assertEquals(2, bannerPages(home));
        backend.answer(CONSTANT, "{resultCode:1,data:{distance:'3000',low_peak_heartbeat_time:'60'}}");

        SwipeRefreshLayout refresh = home.findViewById(R.id.swRefreshLayout);
        // The refresh listener is read from the layout's field and called directly, in place of a
        // pull gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Servers.settle(() -> bannerPages(home) == 1);
        assertEquals(1, bannerPages(home));
        assertEquals(1, AppPrefs.getInstance().getAdvertisement().getData().size());
        assertEquals("3000", AppPrefs.getInstance().getCommonInfo().getDistance());
    }

    @Test
    public void webBannerOpensWebPageWithItsTitleAndShareInfo() {
        AppPrefs.getInstance().saveAdvertisement(TWO_ADS);
        MainActivity home = open(MainActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_ad)).getChildAt(0);
        pager.getChildAt(0).performClick();

        Intent web = next(home);
        assertEquals(ProgressWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://ad.example/a", web.getStringExtra("extra:url"));
        assertEquals("新店开业", web.getStringExtra("extra:title"));
        ShareInfo share = (ShareInfo) web.getSerializableExtra("shareInfo");
        assertEquals("http://ad.example/a", share.getShareUrl());
        assertEquals("新店开业", share.getShareTitle());
    }

    @Test
    public void networkEventLoadsAdsAndLettersTicker() {
        backend.answer(ADS, TWO_ADS);
        backend.answer(LETTERS, "{resultCode:1,data:{expires:2,newLetters:[{title:'控烟新规'},{title:'新品到店'}]}}");
        MainActivity home = open(MainActivity.class);
        TextView ticker = home.findViewById(R.id.intro);
        // The ticker stays empty until a connectivity broadcast starts the ad and letter loads.
        assertEquals("", ticker.getText().toString());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Servers.settle(() -> ticker.getText().length() > 0 && bannerPages(home) == 2);
        // The first letter's title is shown, and clicking the ticker opens the letters screen.
        assertEquals("控烟新规", ticker.getText().toString());
        assertEquals(2, bannerPages(home));

        ticker.performClick();
        started(home, LettersActivity.class);
    }

    @Test
    public void aNetworkEventAfterAnAdAnswerWithoutAListStillLoadsTheLetters() {
        // The refresh first applies an ad reply with no data list; the later broadcast must still
        // get through to the letters load.
        backend.answer(ADS, "{resultCode:1}");
        backend.answer(LETTERS, "{resultCode:1,data:{expires:0,newLetters:[{title:'控烟新规'}]}}");
        MainActivity home = open(MainActivity.class);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Servers.settle();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView ticker = home.findViewById(R.id.intro);
        Servers.settle(() -> ticker.getText().length() > 0);
        assertEquals("控烟新规", ticker.getText().toString());
    }

    @Test
    public void noFixAsksToOpenLocationPermission() {
        System.setProperty(LocationClient.SETTING, "");
        // With no fix and SDK_INT forced to 22, the app shows its own dialog asking to enable
        // location. SDK_INT is restored in finally so that later tests see the real level even if
        // opening throws.
        int sdk = Build.VERSION.SDK_INT;
        // below Android 6 the app itself tells of the missing permission
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        MainActivity home;
        try {
            home = open(MainActivity.class);
            Servers.settle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请检查是否打开定位权限：权限管理->定位",
                ((TextView) dialog.findViewById(R.id.tvConfirmMessage)).getText().toString());
        // The dialog's OK opens the app-details settings for this package, and no nearby stores
        // were found.
        dialog.findViewById(R.id.tvConfirmOk).performClick();
        Intent settings = next(home);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelvaro.smokepay", settings.getDataString());
        assertTrue(home.nearbyStores.isEmpty());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity home = open(MainActivity.class);
        // The first back shows the exit toast and keeps the activity; a second back finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出千米烟寻", ShadowToast.getTextOfLatestToast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    private boolean heartbeatSent() {
        // Scans every command the push test server received for a heartbeat code.
        return Servers.push.received().stream().anyMatch(c -> c.getCode() == PushServer.HEART_BEAT);
    }

    /**
     * Each scroll view holds one container whose children are the goods items; getChildAt returns
     * null before anything is drawn, and the settle waits rely on that.
     */
    static ViewGroup goodsRow(MainActivity home, int id) {
        return (ViewGroup) ((ViewGroup) home.findViewById(id)).getChildAt(0);
    }

    private static int bannerPages(MainActivity home) {
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_ad)).getChildAt(0);
        // Zero until the pager has an adapter, so waits can compare page counts before the first
        // load.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }
}
