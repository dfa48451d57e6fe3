/*
 * Tests shopping a store's goods. SelectSmokeActivity keeps its cart in static fields, so setUp
 * resets them before answering the goods page, brand list, liked-goods list and self-run store
 * endpoints. openStore loads the screen for a store id, goodsList reads a category page's list,
 * and step clicks a stepper on its first row. The tests cover tabs and cart arithmetic, sorting,
 * brand filter and search, one cart kept per store, paging a category, and adding goods with no
 * stock given when the area does not deliver.
 */
package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.ConfirmConsumptionActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.fragment.SelectCategoryFragment;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Shopping a store's goods: category tabs, sorting, brands, search, the cart and "buy". */
public class SelectSmokeTest extends Shop {
    /**
     * One goods row, also used by other tests: goods price 45, market price 50, stock 30 and a
     * carton of 10.
     */
    static final String GOODS = "{\"id\":\"g1\",\"goodsName\":\"中华\",\"goodsPrice\":\"45\",\"marketPrice\":\"50\",\"stock\":\"30\","
            + "\"dozenNum\":\"10\",\"isTobacco\":\"1\",\"salesType\":\"0\"}";
    /**
     * Every category page and every sort, filter or search asks this endpoint.
     */
    static final String PAGE = "m/mem/member/storeGoods/queryStoreHotGoodsNew.do";

    @Before
    public void setUp() {
        // The cart and the per-store map outlive each screen, so without this reset items from an
        // earlier test would appear.
        SelectSmokeActivity.cartGoods = null;
        SelectSmokeActivity.storeCartMap.clear();
        ok(PAGE, "{\"totalCount\":\"1\",\"totalPages\":\"1\",\"result\":[" + GOODS + "]}");
        ok("m/mem/brand/allBrandList.do", "[{\"id\":\"b1\",\"cnName\":\"中华\"},{\"id\":\"b2\",\"cnName\":\"玉溪\"}]");
        ok("m/tk/mem/member/getEnjoyGoodsList.do", "[]");
        ok("m/sto/store/findSelfSupportStore.do", "{\"id\":\"s0\",\"deliveryFlag\":\"1\"}");
    }

    static SelectSmokeActivity openStore() {
        return openStore("s1");
    }

    static SelectSmokeActivity openStore(String id) {
        // The screen reads the store's id, name and delivery flag from this extra.
        VisitStoreToPayData visit = new VisitStoreToPayData();
        visit.setStoreId(id);
        visit.setStoreName("湖滨烟酒");
        visit.setDeliveryFlag("1");
        Intent intent = intent(SelectSmokeActivity.class)
                .putExtra("visitStoreToPayData", visit);
        return load(SelectSmokeActivity.class, intent);
    }

    static ListView goodsList(SelectSmokeActivity activity, int page) {
        // Fragment index follows category tab order, so page 0 is the first tab.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.lvSelectSmokes)).getRefreshableView();
    }

    /** Clicks a stepper of the first goods row and lets the fly-to-cart animation end. */
    static void step(SelectSmokeActivity activity, int id) {
        row(goodsList(activity, 0), 0).findViewById(id).performClick();
        // Waits one second so the fly-to-cart animation finishes and the cart has updated before
        // the test asserts on it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void shopsTheGoodsIntoTheCartAndBuys() {
        int loads = posts(PAGE);
        SelectSmokeActivity activity = openStore();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_FindFragment_title);
        assertEquals(4, tabs.getTabCount());
        assertEquals("烟类", tabs.getTabAt(1).getText());
        assertEquals("湖滨烟酒", ((TextView) activity.findViewById(R.id.tvShoppingNullStoreName)).getText());
        // each category page asked for its goods in the store
        assertEquals(loads + 4, posts(PAGE));
        assertEquals("s1", last(PAGE).get("storeId"));

        step(activity, R.id.ivAdd);
        step(activity, R.id.ivAdd_dozen);
        // One single plus one carton of 10 gives 11. At 50 each the total is ￥550.00, so the total
        // follows the market price, not the goods price of 45.
        assertEquals("11", SelectSmokeActivity.cartGoods.get(0).getAmount());
        assertEquals("1样", text(activity, R.id.tvSelectedGoodsNum));
        assertEquals("￥550.00", text(activity, R.id.tvTotalPrice));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlShoppingIcon).getVisibility());

        // the cart panel: one carton less
        click(activity, R.id.rlShoppingCartBottom);
        ListView cart = (ListView) activity.findViewById(R.id.lvShoppingCart);
        // Removing a carton in the cart panel takes off 10, leaving 1 at ￥50.00.
        row(cart, 0).findViewById(R.id.ivMinus_dozen).performClick();
        assertEquals("1", SelectSmokeActivity.cartGoods.get(0).getAmount());
        assertEquals("￥50.00", text(activity, R.id.tvTotalPrice));

        click(activity, R.id.tvBuy);
        Intent confirm = started(activity, ConfirmConsumptionActivity.class);
        // The confirm screen receives the total as "50", with no decimals.
        assertEquals("50", confirm.getStringExtra("totalPrice"));
        assertEquals("1", confirm.getStringExtra("totalAmount"));
        assertEquals("s1", confirm.getStringExtra("storeId"));
    }

    @Test
    public void sortsFiltersBrandsAndSearches() {
        SelectSmokeActivity activity = openStore();
        click(activity, R.id.rlPrice);
        // The first price click sorts by price with orderType 0, and a second click flips
        // orderType to 1.
        assertEquals("1", last(PAGE).get("searchType"));
        assertEquals("0", last(PAGE).get("orderType"));
        click(activity, R.id.rlPrice);
        assertEquals("1", last(PAGE).get("orderType"));
        click(activity, R.id.tvSales);
        // Sorting by sales sets searchType back to 0.
        assertEquals("0", last(PAGE).get("searchType"));

        // the brand panel lists the brands; picking reloads the page with them, clearing unticks them
        assertFalse(last(PAGE).containsKey("brandId"));
        click(activity, R.id.tvBrand);
        GridView brands = (GridView) activity.findViewById(R.id.gvBrand);
        assertEquals(2, brands.getAdapter().getCount());
        brands.performItemClick(null, 0, 0);
        brands.performItemClick(null, 1, 1);
        ok(PAGE, "{\"totalCount\":\"1\",\"totalPages\":\"1\",\"result\":[" + GOODS.replace("中华", "玉溪") + "]}");
        click(activity, R.id.tvSelectBrand);
        // Picked brand ids are joined with commas, in the order picked.
        assertEquals("b1,b2", last(PAGE).get("brandId"));
        assertEquals("玉溪", text(row(goodsList(activity, 0), 0).findViewById(R.id.tvSmokeName)));
        // Applying brands reloads the list and closes the panel.
        assertEquals(View.GONE, activity.findViewById(R.id.rlBrand).getVisibility());

        click(activity, R.id.tvBrand);
        click(activity, R.id.tvClearBrand);
        ((TextView) activity.findViewById(R.id.etSearch)).setText("玉溪");
        click(activity, R.id.ivSearch);
        assertEquals("玉溪", last(PAGE).get("searchKeyword"));
        assertFalse(last(PAGE).containsKey("brandId"));
        // Search sends the keyword and keeps the category. Brands cleared just before are no
        // longer sent.
        assertTrue(last(PAGE).containsKey("categoryId"));
    }

    @Test
    public void keepsOneCartPerStore() {
        step(openStore("s7"), R.id.ivAdd);
        SelectSmokeActivity other = openStore("s8");
        // Opening another store shows an empty cart and hides the cart icon.
        assertTrue(SelectSmokeActivity.cartGoods.isEmpty());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.rlShoppingIcon).getVisibility());
        SelectSmokeActivity again = openStore("s7");
        assertEquals(1, SelectSmokeActivity.cartGoods.size());
        // Returning to s7 restores its one item from the per-store map.
        assertEquals("￥50.00", text(again, R.id.tvTotalPrice));
    }

    @Test
    public void loadsTheLastPageOfACategory() {
        // totalPages 2 leaves a second page for the end of the list to request.
        ok(PAGE, "{\"totalCount\":\"2\",\"totalPages\":\"2\",\"result\":[" + GOODS + "]}");
        SelectSmokeActivity activity = openStore();
        ((SelectCategoryFragment) activity.getSupportFragmentManager().getFragments().get(0)).onLastItemVisible();
        // Lets the footer show before the next page is requested.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        settle();
        assertEquals("2", last(PAGE).get("pageNo"));
    }

    @Test
    public void aStoreThatDoesNotDeliverSellsGoodsWithNoStockGiven() {
        // areaDeliverTag 0 marks an area without delivery. The goods row then has an empty stock.
        AppPrefs.getInstance().saveCommonInfo("{\"areaDeliverTag\":\"0\"}");
        ok(PAGE, "{\"totalCount\":\"1\",\"totalPages\":\"1\",\"result\":[" + GOODS.replace("\"30\"", "\"\"") + "]}");
        SelectSmokeActivity activity = openStore();
        step(activity, R.id.ivAdd);
        click(activity, R.id.rlShoppingCartBottom);
        row((ListView) activity.findViewById(R.id.lvShoppingCart), 0).findViewById(R.id.ivAdd).performClick();
        // Even without a stock figure the cart's add button raises the amount to 2, so no stock
        // limit stops it.
        assertEquals("2", SelectSmokeActivity.cartGoods.get(0).getAmount());
    }
}
