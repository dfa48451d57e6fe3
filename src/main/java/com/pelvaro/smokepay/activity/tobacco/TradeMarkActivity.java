/*
 * Shows a brand directory. A list header holds a grid of featured brands and a grid of main goods,
 * followed by every brand sorted by the pinyin initial of its name and indexed by a letter side
 * bar. initData sets up listeners and calls loadBrands, whose callback fills all three views and
 * reveals the side bar. Tapping a brand in either place shows the loading dialog, sets the drawer
 * title, calls loadBrandGoods and opens the right drawer, where two tabs switch between selling
 * and not-selling goods. EventBus registration in initView is paired with unregistering in
 * onDestroy, and unread-message events toggle the message icon.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.BrandAdapter2;
import com.pelvaro.smokepay.adapter.BrandSectionAdapter;
import com.pelvaro.smokepay.adapter.DrawerGoodsAdapter;
import com.pelvaro.smokepay.adapter.MainGoodsAdapter;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.api.BrandApi;
import com.pelvaro.smokepay.api.GoodsApi;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.MainGoods;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.BrandSmokeWrapper;
import com.pelvaro.smokepay.bean.wrapper.BrandWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.sortpinyin.BrandComparator;
import com.pelvaro.smokepay.sortpinyin.CharacterParser;
import com.pelvaro.smokepay.sortpinyin.SideBar;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradeMarkActivity extends BaseActivity implements View.OnClickListener {

    private Dialog loadingDialog;

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialogText;
    private DrawerLayout drawerLayout;
    private BrandSectionAdapter sortAdapter;
    private CharacterParser pinyinHelper;
    private BrandComparator pinyinComparator;
    private View headerView;
    private TextView collectText;
    private TextView sellText;
    private TextView historyText;
    private UnScrollGridView brandGrid;
    private ImageView msgIcon;

    private BrandAdapter2 brandGridAdapter;

    private TextView sellingTab;
    private TextView unsellingTab;

    private TextView headName;
    /**
     * Whichever of saleGoodsList or unsaleGoodsList the drawer shows now; saleGoodsClickListener
     * indexes into it, so it must match the adapter's data.
     */
    private ArrayList<SaleGoods> currentGoods;

    private ListView drawerListView;

    /**
     * Featured brands for the header grid; brands holds the full list, sorted in place before it
     * reaches the section adapter.
     */
    private ArrayList<Brand> hostBrands;
    private ArrayList<Brand> brands;
    private UnScrollGridView mainGoodsGrid;
    private ArrayList<MainGoods> mainGoodsList;
    private MainGoodsAdapter mainGoodsAdapter;

    private ArrayList<SaleGoods> saleGoodsList;
    private ArrayList<SaleGoods> unsaleGoodsList;
    private DrawerGoodsAdapter saleGoodsAdapter;

    @Override
    public void initContentView(Bundle savedInstanceState, String title) {
        setContentView(R.layout.main_trademark_fragment);

    }

    @Override
    public void initView() {

        msgIcon = (ImageView) findViewById(R.id.ivMsg);

        // Registered here and unregistered in onDestroy; onEventMainThread receives the events.
        EventBus.getDefault().register(this);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        // Kept hidden until loadBrands has built sortAdapter, because the letter listener calls
        // into it.
        sideBar.setVisibility(View.GONE);
        dialogText = (TextView) findViewById(R.id.dialog);

        headerView = getLayoutInflater().inflate(R.layout.py_head, null);
        sortListView = (ListView) findViewById(R.id.sortlist);
        // The header takes list position 0, which is why section and brand positions are shifted
        // by one in the listeners below.
        sortListView.addHeaderView(headerView);

        collectText = (TextView) headerView.findViewById(R.id.tvCollect);
        historyText = (TextView) headerView.findViewById(R.id.tvHistory);
        brandGrid = (UnScrollGridView) headerView.findViewById(R.id.gv);

        mainGoodsGrid = (UnScrollGridView) headerView.findViewById(R.id.gvMainGoods);

        sellText = (TextView) headerView.findViewById(R.id.tvSell);

        sellingTab = (TextView) findViewById(R.id.tvSelling);
        unsellingTab = (TextView) findViewById(R.id.tvUnSelling);

        headName = (TextView) findViewById(R.id.tvHeadName);
        drawerListView = (ListView) findViewById(R.id.lv_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // Locked closed so a swipe cannot open the drawer; it opens only through openDrawer after
        // a brand is picked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        sellingTab.setSelected(true);
        sellingTab.setOnClickListener(this);
        unsellingTab.setOnClickListener(this);
        // The position maps straight into mainGoodsList because that is the list mainGoodsAdapter
        // was given. Until brands load, the grid has no adapter and so no items to click.
        mainGoodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent it = new Intent();
                it.setClass(context, TobaccoDetailActivity.class);
                it.putExtra("id", mainGoodsList.get(arg2).getId());
                startActivity(it);
            }

        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Unlocking while open lets the user swipe the drawer shut; closing locks it again.
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

    }

    @Override
    public void initData() {
        pinyinHelper = CharacterParser.getInstance();
        pinyinComparator = new BrandComparator();
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry scrolls back to the header at the top.
                if (s.equals("★")) {
                    sortListView.setSelection(0);
                } else {
                    // 该字母首次出现的位置
                    int position = sortAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // Adds one for the header row: if a letter's section starts at adapter
                        // position 3, the matching list row is 4.
                        sortListView.setSelection(position + 1);
                    }
                }

            }
        });
        sortListView.setOnItemClickListener(brandClickListener);
        drawerListView.setOnItemClickListener(saleGoodsClickListener);
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        loadBrands();

    }

    private void loadBrands() {

        String sid = "131100";
        BrandApi ba = new BrandApi();
        ba.loadBrandList(sid, new HttpCallback2() {
            @Override
            public void onSuccess(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                BrandWrapper wrapper = new Gson().fromJson(content, BrandWrapper.class);
                hostBrands = wrapper.getData().getHostBrandList();
                brands = wrapper.getData().getBrandList();
                mainGoodsList = wrapper.getData().getMainGoodsChartList();

                brandGridAdapter = new BrandAdapter2(context);
                brandGrid.setAdapter(brandGridAdapter);
                brandGridAdapter.setData(hostBrands);
                // Header grid positions index hostBrands directly, with no header offset.
                brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        loadingDialog.show();
                        headName.setText(hostBrands.get(arg2).getCnName() + "烟库");
                        loadBrandGoods(hostBrands.get(arg2).getId());
                        drawerLayout.openDrawer(Gravity.RIGHT);

                    }
                });

                mainGoodsAdapter = new MainGoodsAdapter(context);
                mainGoodsGrid.setAdapter(mainGoodsAdapter);
                mainGoodsAdapter.setData(mainGoodsList);

                // Letters are set before sorting and before the adapter is built. The sort happens
                // in place and the adapter is given this same list, so brandClickListener can
                // index brands in the order shown.
                assignSortLetters(brands);
                Collections.sort(brands, pinyinComparator);
                sortAdapter = new BrandSectionAdapter(TradeMarkActivity.this.context, brands);
                sortListView.setAdapter(sortAdapter);
                sideBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                ToastUtils.show(context, content);
            }
        });

    }

    /**
     * Fetches one brand's goods. Callers show the loading dialog first, and both callbacks dismiss
     * it. On success it replaces both goods lists and redraws the drawer for the active tab.
     */
    private void loadBrandGoods(String brandId) {
        GoodsApi api = new GoodsApi();
        api.getBrandGoods(brandId, new HttpCallback2() {

            @Override
            public void onSuccess(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                BrandSmokeWrapper wrapper = new Gson().fromJson(content, BrandSmokeWrapper.class);
                saleGoodsList = wrapper.getData().getSaleGoodsList();
                unsaleGoodsList = wrapper.getData().getUnsaleGoodsList();
                refreshGoodsList();
            }

            @Override
            public void onFailure(String content, int tag, int taskId) {
                loadingDialog.dismiss();
                ToastUtils.show(context, content);
            }
        });

    }


    /**
     * The drawer adapter is created on first use and reused after that; each call only swaps its
     * data for the list that matches the selected tab.
     */
    private void refreshGoodsList() {
        if (saleGoodsAdapter == null) {
            saleGoodsAdapter = new DrawerGoodsAdapter(context);
            drawerListView.setAdapter(saleGoodsAdapter);
        }

        if (sellingTab.isSelected()) {
            currentGoods = saleGoodsList;
        } else {
            currentGoods = unsaleGoodsList;
        }

        saleGoodsAdapter.setData(currentGoods);
    }

    AdapterView.OnItemClickListener saleGoodsClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Intent it = new Intent();
            it.setClass(context, TobaccoDetailActivity.class);
            it.putExtra("id", currentGoods.get(arg2).getId());
            startActivity(it);
        }
    };

    AdapterView.OnItemClickListener brandClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Position 0 is the header view, so it is ignored, and every other row maps to brands
            // at position minus one: row 5 is brands.get(4).
            if (arg2 != 0) {

                loadingDialog.show();
                headName.setText(brands.get(arg2 - 1).getCnName() + "烟库");
                loadBrandGoods(brands.get(arg2 - 1).getId());
                drawerLayout.openDrawer(Gravity.RIGHT);

            }
        }
    };

    /**
     * 根据品牌名称的拼音首字母设置排序字母
     *
     * @param brands
     * @return
     */
    private List<Brand> assignSortLetters(List<Brand> brands) {
        for (int i = 0; i < brands.size(); i++) {

            String pinyin = pinyinHelper.toPinyin(brands.get(i).getCnName());
            // Uses the first pinyin character, uppercased: a name whose pinyin starts with 'b'
            // gets 'B', while one starting with a digit or symbol falls to '#'. The list is
            // changed in place and also returned.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                brands.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                brands.get(i).setSortLetters("#");
            }
        }
        return brands;

    }

    @Override
    public void onClick(View v) {
        // Selecting either tab deselects the other, so refreshGoodsList, which reads only
        // sellingTab, picks the matching list.
        switch (v.getId()) {
            case R.id.tvSelling:
                sellingTab.setSelected(true);
                unsellingTab.setSelected(false);
                refreshGoodsList();
                break;
            case R.id.tvUnSelling:
                sellingTab.setSelected(false);
                unsellingTab.setSelected(true);
                refreshGoodsList();
                break;

        }
    }

    /**
     * Following EventBus's naming convention, this runs on the main thread. Only events named
     * unReadMessage are handled, and their body must be a Boolean.
     */
    public void onEventMainThread(EventBusEntity event) {
        String name = event.getName();
        if (name.equals("unReadMessage")) {
            if ((Boolean) event.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The icon is shown only to logged-in users, and each time the screen resumes its selected
        // state is taken from the stored unread flag.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Opens the notices screen for logged-in users and does nothing otherwise.
     */
    public void msg(View view) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            Intent it = new Intent(this, NoticesActivity.class);
            startActivity(it);
        }
    }
}
