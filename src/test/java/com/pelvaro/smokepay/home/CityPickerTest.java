/*
 * Tests LocationActivity against a fixed area-history reply set before each test: one recent city,
 * two hot cities and four cities in the full list. Each test opens the picker through openPicker,
 * which waits for the full list to load, then picks a city from the located row, the hot grid or
 * the search results. It checks the name and code written to AppPrefs. It also checks what
 * follows: from the splash the picker starts home, and from home it finishes and home reloads with
 * the new city's store. Another test finds cities with the side bar and the search.
 */
package com.pelvaro.smokepay.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.sortpinyin.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The city picker: located, hot, recent and all cities; a choice is saved and told to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest extends HomeScreens {
    private static final String HISTORY = "m/mem/member/getMemberAreaHistory.do";
    private static final String SAVE_HISTORY = "m/mem/member/saveMemberAreaHistory.do";

    /**
     * The recent list holds 泉州市, the hot list 厦门市 and 福州市, and the full list four cities out of
     * alphabetical order, so the picker's sorting shows.
     */
    @Before
    public void cities() {
        backend.answer(HISTORY, "{resultCode:1,data:{memberAreaHistoryList:[" + city("泉州市", "350500", "a5")
                + "],sysHotAreaList:[" + city("厦门市", "350200", "a2") + "," + city("福州市", "350100", "a1")
                + "],cityRegionList:[" + city("厦门市", "350200", "a2") + "," + city("福州市", "350100", "a1")
                + "," + city("北京市", "110100", "a0") + "," + city("泉州市", "350500", "a5") + "]}}");
    }

    /**
     * Builds one city object with the same areaId in id and fkAreaId; the saved-history check
     * below reads a1 back for 福州市.
     */
    private static String city(String name, String code, String areaId) {
        return "{id:'" + areaId + "',name:'" + name + "',code:'" + code + "',fkAreaId:'" + areaId + "'}";
    }

    private LocationActivity openPicker(Intent intent) {
        LocationActivity picker = open(LocationActivity.class, intent);
        ListView all = picker.findViewById(R.id.sortlist);
        // More than one row is needed because position 0 is not a city: the cities are read from
        // position 1 on.
        Servers.settle(() -> all.getAdapter() != null && all.getAdapter().getCount() > 1);
        return picker;
    }

    @Test
    public void fromTheSplashTheLocatedCityIsChosenThenHomeOpens() {
        // Save-history posts are counted before the pick; choosing from the splash path must add
        // none.
        int saved = posts(SAVE_HISTORY);
        LocationActivity picker = openPicker(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
                .putExtra("city is null", true));
        assertEquals(View.GONE, picker.findViewById(R.id.ibBack).getVisibility());
        TextView located = picker.findViewById(R.id.tvLocation);
        assertEquals("厦门市", located.getText().toString());
        // Two hot cities come from the reply, while the recent row stays hidden on this path
        // although the reply holds one recent city.
        assertEquals(2, ((GridView) picker.findViewById(R.id.gvHostCity)).getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.llLastCity).getVisibility());

        located.performClick();
        assertEquals("厦门市", AppPrefs.getInstance().getCity());
        assertEquals("350200", AppPrefs.getInstance().getCityCode());
        started(picker, MainActivity.class);
        assertTrue(picker.isFinishing());
        assertEquals(saved, posts(SAVE_HISTORY));
    }

    @Test
    public void aChangedCityIsSavedWithHistoryAndReloadsHome() {
        // Signed in as u1, so the pick is also posted to history with memberId u1.
        signIn("token1", "u1", member("1"));
        AppPrefs.getInstance().saveCity("厦门市");
        MainActivity home = open(MainActivity.class);
        home.findViewById(R.id.tvLocation).performClick();
        LocationActivity picker = openPicker(next(home));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ibBack).getVisibility());
        GridView recent = picker.findViewById(R.id.gvLastCity);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(1, recent.getAdapter().getCount());

        // the chosen city's self-run store is another one
        Servers.settle(() -> HomeTest.goodsRow(home, R.id.id_horizontalScrollView_limit) != null);
        backend.answer(STORE, "{resultCode:1,data:{id:'s2',name:'福州店',deliveryFlag:'1'}}");
        GridView hot = picker.findViewById(R.id.gvHostCity);
        // Position 1 of the hot grid is 福州市, code 350100, area a1.
        hot.performItemClick(null, 1, 1);
        assertEquals("福州市", AppPrefs.getInstance().getCity());
        assertEquals("350100", AppPrefs.getInstance().getCityCode());
        assertTrue(picker.isFinishing());
        // From home the picker finishes without starting a screen; idling the looper lets home
        // apply the new city to its label.
        assertNull(next(picker));
        ShadowLooper.idleMainLooper();
        assertEquals("福州市", ((TextView) home.findViewById(R.id.tvLocation)).getText().toString());
        Servers.settle(() -> posts(SAVE_HISTORY) > 0);
        assertEquals("u1", last(SAVE_HISTORY).get("memberId"));
        assertEquals("a1", last(SAVE_HISTORY).get("areaId"));
        // Home reloads goods for the new store s2, and the store entry then opens s2.
        Servers.settle(() -> "s2".equals(last(GOODS).get("storeId")));
        assertEquals("s2", last(GOODS).get("storeId"));
        home.findViewById(R.id.self_support_store).performClick();
        assertEquals("s2", started(home, StoreInfoActivity.class).getStringExtra("storeId"));
    }

    @Test
    public void allCitiesRunAToZAndAreFoundBySearchOrSideBar() {
        LocationActivity picker = openPicker(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class));
        ListView all = picker.findViewById(R.id.sortlist);
        // Positions 1 to 4 hold the cities sorted A to Z by pinyin: 北京 (B), 福州 (F), 泉州 (Q), 厦门
        // (X).
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) {
            names[i] = ((Brand) all.getAdapter().getItem(i + 1)).getCnName();
        }
        assertEquals(Arrays.asList("北京市", "福州市", "泉州市", "厦门市"), Arrays.asList(names));

        SideBar bar = picker.findViewById(R.id.sidrbar);
        // The touch lands in the middle of the Q cell: with n letters over a bar of height h, Q's
        // index i gives y = (i + 0.5) × h / n.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("Q") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        ShadowLooper.idleMainLooper();
        // Q selects list position 3, which holds 泉州市, the first city under Q.
        assertEquals(3, all.getSelectedItemPosition());

        ((TextView) picker.findViewById(R.id.etSearch)).setText("州");
        ListView found = picker.findViewById(R.id.lvSearch);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.flSort).getVisibility());
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(null, 1, 1);
        assertEquals("泉州市", AppPrefs.getInstance().getCity());
        assertEquals("350500", AppPrefs.getInstance().getCityCode());

        // Opened without the "city is null" flag, the picker's back button works and finishes it.
        picker.findViewById(R.id.ibBack).performClick();
        assertTrue(picker.isFinishing());
    }
}
