/*
 * Checks the brand and company browsers against answers keyed by request path, written as
 * single-quoted JSON. BrandActivity holds two fragment pages, brands and companies, each an A–Z
 * list with a side bar and a search box. The tests jump by letter, filter, and check which
 * activity each tap starts and with which extras. The intent started for a brand's goods is reused
 * to open BrandSmokeActivity, so the brand id posted there comes from the brand tapped earlier.
 * The company detail, the company guide with its dotted pager and A–Z search, and the trademark
 * drawer follow the same pattern: load, await the request, then read views or started intents.
 */
package com.pelvaro.smokepay.store;

import static com.pelvaro.smokepay.store.StoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.tobacco.BrandActivity;
import com.pelvaro.smokepay.activity.tobacco.BrandSmokeActivity;
import com.pelvaro.smokepay.activity.tobacco.CigaretteCompaniesActivity;
import com.pelvaro.smokepay.activity.tobacco.EnterpriseDetailActivity;
import com.pelvaro.smokepay.activity.tobacco.EnterpriseGuideActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.activity.tobacco.TradeMarkActivity;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.CompanySmoke;
import com.pelvaro.smokepay.sortpinyin.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brands and companies: A–Z lists with side bar and filter, brand goods, company detail and guide, trademarks. */
@RunWith(RobolectricTestRunner.class)
public class BrandsTest extends Servers {
    static final String BRANDS = "m/mem/brand/brandList.do";
    /**
     * The brands arrive in a different order from the one the sorted list shows. 中华 is also the
     * only hot brand, and one main good fills the header grid.
     */
    static final String BRAND_LIST = "{'hostBrandList':[{'id':'b1','cnName':'中华'}],'brandList':[{'id':'b1','cnName':'中华'},"
            + "{'id':'b2','cnName':'黄鹤楼'},{'id':'b3','cnName':'芙蓉王'},{'id':'b4','cnName':'白沙'}],'mainGoodsChartList':[{'id':'g9','goodsName':'中华(硬)'}]}";
    static final String COMPANIES = "m/mem/company/getCompanyAllList.do";
    /**
     * The second company has no pic, so the lists must show a company without an image.
     */
    static final String COMPANY_LIST = "[{'id':'c1','name':'湖北中烟','sign':'楚天','pic':'https://localhost/c1.png'},{'id':'c2','name':'上海烟草','sign':'海派'}]";
    static final String BRAND_GOODS = "m/mem/goods/brandGoodsList.do";

    /** Touches the side bar on a letter, as a finger does. */
    static void touch(View sideBar, String letter) {
        // Index of the letter in the side bar's alphabet; a letter missing from LETTERS gives −1
        // and a y above the bar.
        int index = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Centre of that letter's band: with a height of 260, 26 letters and index 2, y = 260 ×
        // 2.5 / 26 = 25.
        float y = sideBar.getHeight() * (index + 0.5f) / SideBar.LETTERS.length;
        // Only an ACTION_DOWN at x 1 is sent, and that alone makes the bar jump to the letter.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
    }

    /**
     * Joins the names of all items from `from` to the end with single spaces. Every item there
     * must be a Brand, as the cast requires, and an empty range gives "".
     */
    static String rows(AdapterView<?> list, int from) {
        StringBuilder names = new StringBuilder();
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            names.append(((Brand) list.getAdapter().getItem(i)).getCnName()).append(' ');
        }
        return names.toString().trim();
    }

    static View page(FragmentActivity activity, int index) {
        // Finds a page by its order in the fragment manager, not by tag.
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void brandsAndCompaniesAreSortedJumpedFilteredAndOpened() {
        answer(BRANDS, BRAND_LIST, COMPANIES, COMPANY_LIST);
        BrandActivity activity = load(BrandActivity.class, new Intent());
        // Waiting on the companies request means both pages have asked for their data.
        await(COMPANIES, 1);
        View brands = page(activity, 0);
        ListView sorted = brands.findViewById(R.id.sortlist);
        // row 0 is the header with the hot brands and the main goods
        assertEquals("白沙 芙蓉王 黄鹤楼 中华", rows(sorted, 1));
        touch(brands.findViewById(R.id.sidrbar), "H");
        // Row 0 is the header, then 白沙 1, 芙蓉王 2 and 黄鹤楼 3, so H lands on 3.
        assertEquals(3, sorted.getSelectedItemPosition());
        assertEquals("H", text(brands.findViewById(R.id.dialog)));
        // Position 2 is 芙蓉王, whose id b3 goes out as extra:id.
        sorted.performItemClick(null, 2, 0);
        Intent goods = started(activity, BrandSmokeActivity.class);
        assertEquals("b3", goods.getStringExtra("extra:id"));
        ((EditText) brands.findViewById(R.id.etSearch)).setText("鹤");
        ListView found = brands.findViewById(R.id.lvSearch);
        // Typing hides the sorted list and shows matches in the separate search list.
        assertEquals(View.GONE, sorted.getVisibility());
        assertEquals("黄鹤楼", rows(found, 0));
        found.performItemClick(null, 0, 0);
        assertEquals("黄鹤楼", started(activity, BrandSmokeActivity.class).getStringExtra("extra:title"));

        // The title's right button switches to the companies page and stays selected.
        click(activity, R.id.tvTitleRight);
        assertTrue(activity.findViewById(R.id.tvTitleRight).isSelected());
        View companies = page(activity, 1);
        ListView companyList = companies.findViewById(R.id.lv);
        assertEquals("湖北中烟 上海烟草", rows(companyList, 0));
        ((EditText) companies.findViewById(R.id.etSearch)).setText("湖北");
        ((ListView) companies.findViewById(R.id.lvSearch)).performItemClick(null, 0, 0);
        assertEquals("c1", started(activity, EnterpriseDetailActivity.class).getStringExtra("companyId"));

        // a brand's goods, each opening its detail
        answer(BRAND_GOODS, "{'saleGoodsList':[{'id':'g1','goodsName':'芙蓉王(硬)','goodsPrice':'25'}]}");
        // Reuses the intent started for 芙蓉王, so brandId b3 and the title come from that tap.
        BrandSmokeActivity brandGoods = load(BrandSmokeActivity.class, goods);
        await(BRAND_GOODS, 1);
        assertEquals("b3", posted(BRAND_GOODS).get(0).get("brandId"));
        assertEquals("芙蓉王", text(brandGoods, R.id.tvTitle));
        // With one sale good, the empty-state view stays hidden.
        assertEquals(View.GONE, brandGoods.findViewById(R.id.llNull).getVisibility());
        ListView goodsList = brandGoods.findViewById(R.id.mListView);
        goodsList.performItemClick(null, 0, 0);
        assertEquals("g1", started(brandGoods, TobaccoDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void companyDetailShowsItsSignBrandsAndEachTabItsOwnList() {
        answer("m/mem/company/getCompanyDetail.do", "{'company':{'name':'湖北中烟','sign':'<b>楚天</b>云','pic':'https://localhost/c1.png'},"
                + "'companyBrandList':[{'cnName':'黄鹤楼'},{'cnName':'红金龙'}],'companyGoodsChartMainList':[{'goodsId':'m1','goodsName':'主销'}],"
                + "'companyGoodsChartNewList':[{'goodsId':'n1','goodsName':'新品'}],'companyGoodsChartHotList':[{'goodsId':'h1','goodsName':'促销'}]}");
        EnterpriseDetailActivity activity = load(EnterpriseDetailActivity.class, new Intent().putExtra("companyId", "c1"));
        await("m/mem/company/getCompanyDetail.do", 1);
        assertEquals("c1", posted("m/mem/company/getCompanyDetail.do").get(0).get("companyId"));
        assertEquals("湖北中烟", text(activity, R.id.tvEnterpriseName));
        // The markup in the sign is rendered, so only its text shows.
        assertEquals("楚天云", text(activity, R.id.enterprise_tip));
        assertEquals(2, ((AdapterView<?>) activity.findViewById(R.id.gv)).getAdapter().getCount());
        click(activity, R.id.expand_hide_ll);
        // The expander toggles the sign between 100 lines and 2.
        assertEquals(100, ((TextView) activity.findViewById(R.id.enterprise_tip)).getMaxLines());
        click(activity, R.id.expand_hide_ll);
        assertEquals(2, ((TextView) activity.findViewById(R.id.enterprise_tip)).getMaxLines());
        // the promotion, new-goods and brand tabs, in the order they stand
        int[] tabs = {R.id.promotion_rb, R.id.new_goods_rb, R.id.brand_rb};
        // What each tab shows first: the hot list under promotion, the new list under new goods,
        // and the main list under the brand tab.
        String[] lists = {"促销", "新品", "主销"};
        ViewPager pager = activity.findViewById(R.id.pager_view);
        for (int i = 0; i < 3; i++) {
            click(activity, tabs[i]);
            // Each tab click moves the pager, and the grid is read from the fragment at the
            // pager's current item.
            AdapterView<?> grid = page(activity, pager.getCurrentItem()).findViewById(R.id.grid_view);
            assertEquals(lists[i], ((CompanySmoke) grid.getAdapter().getItem(0)).getGoodsName());
        }
    }

    @Test
    public void companyGuidePagesThroughCompaniesAndSearchesThemAtoZ() {
        // The guide pages through getCompanyList, and its A–Z search reads the full company list;
        // both get the same two companies.
        answer("m/mem/company/getCompanyList.do", COMPANY_LIST, COMPANIES, COMPANY_LIST);
        EnterpriseGuideActivity guide = load(EnterpriseGuideActivity.class, new Intent());
        await("m/mem/company/getCompanyList.do", 1);
        ViewPager pager = guide.findViewById(R.id.pager_view);
        ViewGroup dots = guide.findViewById(R.id.ll);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals("湖北中烟", text(page(guide, 0).findViewById(R.id.enterprise_title2)));
        assertEquals("楚天", text(page(guide, 0).findViewById(R.id.enterprise_tip)));
        pager.setCurrentItem(1);
        // Only the dot for the current page is selected.
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        // Page 0's fragment still answers taps after the pager has moved to 1.
        page(guide, 0).findViewById(R.id.enterprise_bg).performClick();
        assertEquals("c1", started(guide, EnterpriseDetailActivity.class).getStringExtra("companyId"));

        click(guide, R.id.ivSearchList);
        CigaretteCompaniesActivity atoZ = load(CigaretteCompaniesActivity.class, started(guide, CigaretteCompaniesActivity.class));
        await(COMPANIES, 1);
        ListView list = atoZ.findViewById(R.id.lv);
        assertEquals("湖北中烟 上海烟草", rows(list, 0));
        touch(atoZ.findViewById(R.id.sidrbar), "S");
        // This list has no header, so 上海烟草 under S is position 1.
        assertEquals(1, list.getSelectedItemPosition());
        ((EditText) atoZ.findViewById(R.id.etSearch)).setText("湖北");
        // Here the filter narrows the same list instead of switching to a search list.
        assertEquals("湖北中烟", rows(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals("c1", started(atoZ, EnterpriseDetailActivity.class).getStringExtra("companyId"));
    }

    @Test
    public void trademarkBrowserOpensABrandsGoodsInTheDrawer() {
        answer(BRANDS, BRAND_LIST, BRAND_GOODS, "{'saleGoodsList':[{'id':'g1','goodsName':'中华(硬)'}],'unsaleGoodsList':[{'id':'g2','goodsName':'中华(软)'},{'id':'g3','goodsName':'中华(细)'}]}");
        TradeMarkActivity activity = load(TradeMarkActivity.class, new Intent());
        await(BRANDS, 1);
        assertEquals("131100", posted(BRANDS).get(0).get("areaCode"));
        ListView sorted = activity.findViewById(R.id.sortlist);
        assertEquals("白沙 芙蓉王 黄鹤楼 中华", rows(sorted, 1));
        // The main-goods grid sits in the header row of the sorted list.
        AdapterView<?> mainGoods = sorted.findViewById(R.id.gvMainGoods);
        mainGoods.performItemClick(null, 0, 0);
        assertEquals("g9", started(activity, TobaccoDetailActivity.class).getStringExtra("id"));

        // Position 4 is 中华 (b1), after the header and three other brands.
        sorted.performItemClick(null, 4, 0);
        await(BRAND_GOODS, 1);
        assertEquals("b1", posted(BRAND_GOODS).get(0).get("brandId"));
        // The drawer title is the brand name followed by a fixed suffix.
        assertEquals("中华烟库", text(activity, R.id.tvHeadName));
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        // The drawer starts on the sale goods, one here.
        assertEquals(1, drawer.getAdapter().getCount());
        click(activity, R.id.tvUnSelling);
        // The unselling tab swaps in the two unsale goods, so position 1 is g3.
        assertEquals(2, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 1, 0);
        assertEquals("g3", started(activity, TobaccoDetailActivity.class).getStringExtra("id"));
    }
}
