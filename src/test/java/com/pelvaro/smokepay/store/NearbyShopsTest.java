/*
 * Checks the nearby-shops map screen: the around-search it posts, the markers it adds for open and
 * hidden shops, and the info panel a marker opens with its favourite, navigation and store
 * actions. It also checks how a session ended by the server sends a tap to sign-in. The SHOPS
 * answer holds one open shop in storeList and one hidden shop in storeHideList. Markers and the
 * pop-up are reached by their child index on the MapView, so the order in which the screen adds
 * them is part of what is tested.
 */
package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.CustomWidget.BaiduPopupLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Nearby shops: the shops around the fix on the map, a shop's panel and its actions. */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopsTest extends Servers {
    static final String AROUND = "m/sto/store/searchAround.do";
    /**
     * Only the open shop has an address, an abstract and a chat user name; the hidden one has just
     * id, name, position and phone.
     */
    static final String SHOPS = "{'storeList':[{'id':'s1','name':'一号店','latitude':'24.48','longitude':'118.09','buinourPhone':'05921234',"
            + "'addr':'湖滨南路1号','storeAbstract':'老店','imUserName':'hx1'}],'storeHideList':[{'id':'s2','name':'二号店','latitude':'24.47','longitude':'118.08','buinourPhone':'05925678'}]}";

    @Test
    public void shopsAroundTheFixOpenTheirPanelFavouriteNavigationAndStore() {
        answer(AROUND, SHOPS, "m/tk/sto/store/isCollectionStores.do", "{'flag':'0'}",
                "m/tk/mem/member/addStoreCollection.do", "{}", "m/tk/mem/member/deleteStoreCollection.do", "{}");
        // The favourite check that a marker tap makes is run for this signed-in member.
        signIn("token1", null, member("1"));
        // the search radius is the one the common settings give
        AppPrefs.getInstance().saveCommonInfo("{\"distance\":\"1500\"}");
        NearbyShopsActivity activity = load(NearbyShopsActivity.class, new Intent());
        await(AROUND, 1);
        Map<String, String> form = posted(AROUND).get(0);
        assertEquals("1500", form.get("distance"));
        // With no coordinates in the intent, the form carries the current fix, not a shop's
        // position; the locate button is later expected to bring the map back to this same
        // latitude.
        assertEquals("24.4798", form.get("latitude"));
        assertEquals("118.0894", form.get("longitude"));

        // the map surface, then a marker for the open shop and a grey one for the hidden shop
        MapView map = activity.findViewById(R.id.bmapView);
        assertEquals(3, map.getChildCount());
        // Child 1 is the open shop's marker; tapping it asks whether the shop is a favourite,
        // posting the shop's id as storeId.
        map.getChildAt(1).performClick();
        await("m/tk/sto/store/isCollectionStores.do", 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals("一号店", text(activity, R.id.shop_name_tv));
        assertEquals("老店", text(activity, R.id.shop_msg));
        assertEquals("s1", posted("m/tk/sto/store/isCollectionStores.do").get(0).get("storeId"));
        // Child 3 is the pop-up the tap added after the markers; it is kept so that its navigation
        // view can be clicked below.
        BaiduPopupLayout popup = (BaiduPopupLayout) map.getChildAt(3);

        // Flag 0 means the shop is not yet a favourite, so the first tap adds it and the second
        // deletes it, and the label toggles between 取消收藏 and 收藏.
        click(activity, R.id.llCollect);
        await("m/tk/mem/member/addStoreCollection.do", 1);
        assertTrue(activity.findViewById(R.id.ivCollect).isSelected());
        assertEquals("取消收藏", text(activity, R.id.tvCollect));
        click(activity, R.id.llCollect);
        await("m/tk/mem/member/deleteStoreCollection.do", 1);
        assertEquals("收藏", text(activity, R.id.tvCollect));

        // navigation hands the route to the map app
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("baidumap");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that takes ACTION_VIEW intents with a baidumap: URI, so the
        // package manager can resolve the route intent that the navigation view sends.
        ComponentName mapApp = new ComponentName("com.baidu.BaiduMap", "Navi");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mapApp);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mapApp, filter);
        popup.navigationView.performClick();
        Intent route = next(activity);
        // The destination carries the shop's name and the coordinates from the answer, 24.48 and
        // 118.09, not the fix.
        assertTrue(route.getDataString(), route.getDataString().contains("destination=name:一号店|latlng:24.48,118.09"));

        click(activity, R.id.shopping_tv);
        Intent store = started(activity, StoreInfoActivity.class);
        // The store page gets the shop's id and, under nickname, its name.
        assertEquals("s1", store.getStringExtra("storeId"));
        assertEquals("一号店", store.getStringExtra("nickname"));

        // a tap on the map closes the panel; the locate button brings the map back to the fix
        map.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationB).getVisibility());
        // The map is first moved away to 24.0, 118.0 so the locate button has something to undo;
        // the main looper then runs one second so the map is settled before its target is read.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(24.0, 118.0)));
        click(activity, R.id.locationB);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(24.4798, map.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void aStoreAddressOpensTheMapOnItsShopAndSignedOutTapsAskForSignIn() {
        answer(AROUND, SHOPS, "m/tk/sto/store/isCollectionStores.do", "{'flag':'1'}");
        signIn("token1", null, member("1"));
        // as the store page's address row opens it
        NearbyShopsActivity activity = load(NearbyShopsActivity.class, new Intent().putExtra("latitude", "24.48").putExtra("longitude", "118.09"));
        await(AROUND, 1);
        // Coordinates passed in the intent replace the fix, both in the posted form and as the
        // map's target.
        assertEquals("24.48", posted(AROUND).get(0).get("latitude"));
        MapView map = activity.findViewById(R.id.bmapView);
        assertEquals(24.48, map.getMap().getMapStatus().target.latitude, 1e-9);
        await("m/tk/sto/store/isCollectionStores.do", 1);
        // With a target given, the panel opens for the shop there without any tap, and flag 1
        // shows it as already a favourite.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals("一号店|取消收藏", texts(activity, R.id.shop_name_tv, R.id.tvCollect));

        // a hidden shop (the last marker, after the open shop's pop-up) shows its pop-up but no panel
        map.getChildAt(3).performClick();
        settle();
        // The hidden shop's name still reaches shop_name_tv, but the panel stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_marker_info).getVisibility());
        assertEquals("二号店", text(activity, R.id.shop_name_tv));

        // the server ends the session (resultCode 2) as a tap asks for the shop's favourite: sign-in
        // opens, and the next tap, signed out, asks for it first
        backend.answer("m/tk/sto/store/isCollectionStores.do", "{\"resultCode\":2}");
        // This answer is set raw, without the resultCode 1 and data wrapper that answer() adds.
        map.getChildAt(1).performClick();
        settle();
        started(activity, LoginSmsModeActivity.class);
        map.getChildAt(1).performClick();
        started(activity, LoginSmsModeActivity.class);
    }
}
