/*
 * Drives the smart search screen against canned backend answers and checks both the forms it posts
 * to the search path and what it shows. Each test first registers answers with answer(), so
 * posted() and lastSearch() see only forms sent after that call, and await() blocks until a path
 * has had the given number of posts. The first test follows a hot brand tap through three sort and
 * filter picks to a second page and a goods tap. The second covers a failed hot-brands answer, an
 * empty keyword and the Enter key.
 */
package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.IntelligentSearchActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.HotBrands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Smart search: hot brands, keyword search with sort and filters, a paged grid opening goods. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentSearchTest extends Servers {
    static final String HOT = "m/goo/goods/getHotBrands.do";
    static final String SEARCH = "m/goo/goods/smartSearchGoods.do";

    /**
     * Opens a sort header, taps the item at the given position in the child grid gvChildSort that
     * all headers share, then lets pending work run so the search the pick triggers is posted
     * before the caller reads lastSearch().
     */
    static void pick(IntelligentSearchActivity activity, int header, int item) {
        click(activity, header);
        ((AdapterView<?>) activity.findViewById(R.id.gvChildSort)).performItemClick(null, item, 0);
        settle();
    }

    static Map<String, String> lastSearch() {
        // Takes the newest form posted to the search path since the last answer(); with nothing
        // posted yet, size() - 1 is -1 and get() throws.
        return posted(SEARCH).get(posted(SEARCH).size() - 1);
    }

    @Test
    public void hotBrandSearchesWithSortAndFiltersAndPagesIntoGoods() {
        // The hot-brands data is a bare array, and the search answer says hasNext is true, which
        // is what lets onLastItemVisible fetch a second page below.
        answer(HOT, "[{'cnName':'中华'},{'cnName':'玉溪'}]", SEARCH, "{'hasNext':'true','result':[{'id':'g1','goodsName':'中华(硬)','goodsPrice':'45'}]}");
        IntelligentSearchActivity activity = load(IntelligentSearchActivity.class, new Intent());
        AdapterView<?> hot = activity.findViewById(R.id.gvHot);
        assertEquals("玉溪", ((HotBrands) hot.getAdapter().getItem(1)).getCnName());
        hot.performItemClick(null, 0, 0);
        await(SEARCH, 1);
        assertEquals("中华", lastSearch().get("keyword"));
        // A hot brand search starts on page 1 with orderBySmart 1, before any sort has been
        // picked.
        assertEquals("1", lastSearch().get("pageNo"));
        assertEquals("1", lastSearch().get("orderBySmart"));
        assertEquals(View.GONE, activity.findViewById(R.id.llHotSearch).getVisibility());

        // Position 2 of the price list is the 10-15元 band, which the form later splits into
        // lowPrice 10 and highPrice 15.
        pick(activity, R.id.rlPriceSort, 2);
        assertEquals("10-15元", text(activity, R.id.tvPriceSort));
        assertEquals(View.GONE, activity.findViewById(R.id.llChildSort).getVisibility());
        pick(activity, R.id.rlIntellgentSort, 2);
        pick(activity, R.id.rlSmokeTypeSort, 1);
        // After three picks the latest form carries all of them at once: the price band,
        // orderBySmart 3 from position 2 of the smart sort, and 烤烟型 from position 1 of the type
        // list.
        Map<String, String> form = lastSearch();
        assertEquals("10", form.get("lowPrice"));
        assertEquals("15", form.get("highPrice"));
        assertEquals("3", form.get("orderBySmart"));
        assertEquals("烤烟型", form.get("orderByType"));

        // the next page while the answer says there is one
        activity.onLastItemVisible();
        // Five posts since answer(): the hot brand tap, the three picks and this next page.
        await(SEARCH, 5);
        assertEquals("2", lastSearch().get("pageNo"));
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.mPullToRefreshGridView)).getRefreshableView();
        // Page one and page two each returned the same single goods, so the grid holds two items.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertEquals("g1", started(activity, TobaccoDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void withoutHotBrandsTheBuiltInOnesShowAndAnEmptyKeywordSearchesAll() {
        answer(SEARCH, "{'hasNext':'false','result':[]}");
        // The hot-brands path is answered straight through the backend, without answer()'s
        // resultCode 1 wrapper, so the app gets resultCode 0 and shows its built-in list of three
        // brands instead.
        Servers.backend.answer(HOT, "{\"resultCode\":0,\"message\":\"busy\"}");
        IntelligentSearchActivity activity = load(IntelligentSearchActivity.class, new Intent());
        AdapterView<?> hot = activity.findViewById(R.id.gvHot);
        assertEquals(3, hot.getAdapter().getCount());
        assertEquals("七匹狼", ((HotBrands) hot.getAdapter().getItem(0)).getCnName());
        click(activity, R.id.ivSearch);
        await(SEARCH, 1);
        // An empty box posts an empty keyword rather than leaving it out, and the empty result
        // list brings up the llNull view.
        assertEquals("", lastSearch().get("keyword"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNull).getVisibility());

        // Enter searches exactly what was typed
        type(activity, R.id.etSearch, "玉溪");
        View box = activity.findViewById(R.id.etSearch);
        shadowOf(activity).setCurrentFocus(box);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Two posts now: the icon search above and this Enter search, although both a down and an
        // up event were sent.
        await(SEARCH, 2);
        assertEquals("玉溪", lastSearch().get("keyword"));
    }
}
