package com.pelvaro.smokepay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SortSearchAdapter;
import com.pelvaro.smokepay.adapter.SaleGoodsAdapter;
import com.pelvaro.smokepay.adapter.HotBrandsAdapter;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HotBrands;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.SortSearch;
import com.pelvaro.smokepay.bean.wrapper.HotBrandsWrapper;
import com.pelvaro.smokepay.bean.wrapper.SearchListWrapper;
import com.pelvaro.smokepay.api.GoodsSearchApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Search screen: hot brands are shown until a search runs, then the filter bar and a paged goods
 * grid. The three filter lists are index-based, so their item order is relied upon elsewhere.
 */
public class IntelligentSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<GridView> {

    private ImageView msgIcon;
    private RelativeLayout allSortLayout;
    private LinearLayout sortLayout;
    private RelativeLayout intelligentSortLayout;
    private TextView intelligentSortText;
    private RelativeLayout priceSortLayout;
    private TextView priceSortText;
    private RelativeLayout smokeTypeSortLayout;
    private LinearLayout childSortLayout;
    private GridView childSortGrid;
    private EditText searchInput;
    private ImageView searchButton;
    private LinearLayout hotSearchLayout;
    private GridView hotGrid;
    private LinearLayout emptyLayout;
    private PullToRefreshGridView goodsListView;
    private Dialog loadingDialog;

    private SaleGoodsAdapter goodsAdapter;
    private ArrayList<SaleGoods> goodsList;
    private SearchListWrapper searchResult;
    private ArrayList<HotBrands> hotBrands;
    private ArrayList<SortSearch> intelligentSortItems;
    private ArrayList<SortSearch> priceSortItems;
    private ArrayList<SortSearch> smokeTypeSortItems;
    private SortSearchAdapter sortAdapter;
    private TextView smokeTypeSortText;
    private GoodsSearchApi searchApi;

    /**
     * Page number of the next request. It is reset to 1 for a new search and advanced after each
     * successful page.
     */
    int pageNo = 1;
    String keyword;
    /**
     * Filter values sent with the search. An empty string means no constraint; they are recomputed
     * from the selected filter items on every performSearch.
     */
    String minPrice;
    String maxPrice;
    String smokeType;
    String sortType;

    @Override
    public void initContentView(Bundle savedInstanceState, String activityTitle) {
        setContentView(R.layout.activity_intellgent_search);
    }

    @Override
    public void initView() {
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        EventBus.getDefault().register(this);
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchButton = (ImageView) findViewById(R.id.ivSearch);
        allSortLayout = (RelativeLayout) findViewById(R.id.rlIntellgentAllSort);
        sortLayout = (LinearLayout) findViewById(R.id.llSort);
        intelligentSortLayout = (RelativeLayout) findViewById(R.id.rlIntellgentSort);
        intelligentSortText = (TextView) findViewById(R.id.tvIntellgentSort);
        priceSortLayout = (RelativeLayout) findViewById(R.id.rlPriceSort);
        priceSortText = (TextView) findViewById(R.id.tvPriceSort);
        smokeTypeSortLayout = (RelativeLayout) findViewById(R.id.rlSmokeTypeSort);
        smokeTypeSortText = (TextView) findViewById(R.id.tvSmokeTypeSort);
        goodsListView = (PullToRefreshGridView) findViewById(R.id.mPullToRefreshGridView);
        childSortLayout = (LinearLayout) findViewById(R.id.llChildSort);
        emptyLayout = (LinearLayout) findViewById(R.id.llNull);
        childSortGrid = (GridView) findViewById(R.id.gvChildSort);
        hotSearchLayout = (LinearLayout) findViewById(R.id.llHotSearch);
        hotGrid = (GridView) findViewById(R.id.gvHot);
        searchInput.addTextChangedListener(this);
        searchButton.setOnClickListener(this);
        intelligentSortLayout.setOnClickListener(this);
        priceSortLayout.setOnClickListener(this);
        smokeTypeSortLayout.setOnClickListener(this);
        childSortLayout.setOnClickListener(this);
        goodsListView.setOnRefreshListener(this);
        goodsListView.setOnLastItemVisibleListener(this);
        goodsListView.setOnItemClickListener(this);

        goodsList = new ArrayList<SaleGoods>();
        initSortData();
        hotBrands = new ArrayList<HotBrands>();
        goodsAdapter = new SaleGoodsAdapter(context);
        goodsListView.setAdapter(goodsAdapter);
        hotGrid.setOnItemClickListener(hotBrandClickListener);
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter starts a search after hiding the keyboard. Returning false leaves the key
                // event to the EditText as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(IntelligentSearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    performSearch();
                }
                return false;
            }
        });
    }

    /**
     * Starts a new search from page 1. It closes any open filter panel and deselects all headers,
     * then reads the current filter selection.
     */
    private void performSearch() {
        allSortLayout.setVisibility(View.VISIBLE);
        hotSearchLayout.setVisibility(View.GONE);
        childSortLayout.setVisibility(View.GONE);
        intelligentSortText.setSelected(false);
        smokeTypeSortText.setSelected(false);
        priceSortText.setSelected(false);

        loadingDialog.show();
        // 初始化搜索条件
        readSelectedFilters();
        keyword = searchInput.getText().toString();
        pageNo = 1;
        requestSearch(true);
    }

    /**
     * Built-in hot brands, used when the server gives none. They are kept in hotBrands because the
     * hot grid click reads names from that list.
     */
    private void loadDefaultHotBrands() {
        HotBrands brand = new HotBrands();
        brand.setCnName("七匹狼");
        hotBrands.add(brand);
        HotBrands brand2 = new HotBrands();
        brand2.setCnName("中华");
        hotBrands.add(brand2);
        HotBrands brand3 = new HotBrands();
        brand3.setCnName("芙蓉王");
        hotBrands.add(brand3);
        HotBrandsAdapter hotBrandAdapter = new HotBrandsAdapter(context);
        hotGrid.setAdapter(hotBrandAdapter);
        hotBrandAdapter.setData(hotBrands);
    }

    /**
     * Builds the three filter lists with their first item selected by default, which means no
     * filter and default sort.
     */
    private void initSortData(){
        intelligentSortItems = new ArrayList<SortSearch>();
        priceSortItems = new ArrayList<SortSearch>();
        smokeTypeSortItems = new ArrayList<SortSearch>();

        SortSearch sort = new SortSearch();
        sort.setSelect(true);
        sort.setSortName("智能排序");
        intelligentSortItems.add(sort);
        SortSearch sort1 = new SortSearch();
        sort1.setSelect(false);
        sort1.setSortName("价格优先");
        intelligentSortItems.add(sort1);
        SortSearch sort2 = new SortSearch();
        sort2.setSelect(false);
        sort2.setSortName("销量优先");
        intelligentSortItems.add(sort2);

        SortSearch sort3 = new SortSearch();
        sort3.setSelect(true);
        sort3.setSortName("不限");
        priceSortItems.add(sort3);
        SortSearch sort4 = new SortSearch();
        sort4.setSelect(false);
        sort4.setSortName("10元以下");
        priceSortItems.add(sort4);
        SortSearch sort5 = new SortSearch();
        sort5.setSelect(false);
        sort5.setSortName("10-15元");
        priceSortItems.add(sort5);
        SortSearch sort6 = new SortSearch();
        sort6.setSelect(false);
        sort6.setSortName("15-20元");
        priceSortItems.add(sort6);
        SortSearch sort7 = new SortSearch();
        sort7.setSelect(false);
        sort7.setSortName("20-50元");
        priceSortItems.add(sort7);
        SortSearch sort8 = new SortSearch();
        sort8.setSelect(false);
        sort8.setSortName("50元以上");
        priceSortItems.add(sort8);

        SortSearch sort9 = new SortSearch();
        sort9.setSelect(true);
        sort9.setSortName("所有类型");
        smokeTypeSortItems.add(sort9);
        SortSearch sort10 = new SortSearch();
        sort10.setSelect(false);
        sort10.setSortName("烤烟型");
        smokeTypeSortItems.add(sort10);
        SortSearch sort11 = new SortSearch();
        sort11.setSelect(false);
        sort11.setSortName("混合型");
        smokeTypeSortItems.add(sort11);
        SortSearch sort12 = new SortSearch();
        sort12.setSelect(false);
        sort12.setSortName("外香型");
        smokeTypeSortItems.add(sort12);
        SortSearch sort13 = new SortSearch();
        sort13.setSelect(false);
        sort13.setSortName("雪茄型");
        smokeTypeSortItems.add(sort13);

        sortAdapter= new SortSearchAdapter(context);
        childSortGrid.setAdapter(sortAdapter);
        goodsListView.setAdapter(goodsAdapter);
        childSortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The header that is currently selected decides which list the tapped position
                // belongs to; onClick loaded that same list into the adapter. Only one item per
                // list is ever selected.
                if (smokeTypeSortText.isSelected()) {
                    for (SortSearch item : smokeTypeSortItems) {
                        item.setSelect(false);
                    }
                    smokeTypeSortItems.get(position).setSelect(true);
                    smokeTypeSortText.setText(smokeTypeSortItems.get(position)
                            .getSortName());
                } else if (priceSortText.isSelected()) {
                    for (SortSearch item : priceSortItems) {
                        item.setSelect(false);
                    }
                    priceSortItems.get(position).setSelect(true);
                    priceSortText.setText(priceSortItems.get(position).getSortName());
                } else {
                    for (SortSearch item : intelligentSortItems) {
                        item.setSelect(false);
                    }
                    intelligentSortItems.get(position).setSelect(true);
                    intelligentSortText.setText(intelligentSortItems.get(position)
                            .getSortName());
                }
                sortAdapter.notifyDataSetChanged();
                // Each filter change starts a fresh search, and that also closes the panel.
                performSearch();
            }
        });
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        searchApi = new GoodsSearchApi();
        searchApi.loadHotBrands(new HttpCallback2() {

            @Override
            public void onSuccess(String body, int requestCode,int controllerCode) {
                loadingDialog.dismiss();
                HotBrandsWrapper result = new Gson().fromJson(body,
                        HotBrandsWrapper.class);
                // A null or empty result falls back to the built-in brand names, the same as a
                // failed request.
                if (result == null || result.getData() == null || result.getData().size() == 0) {
                    loadDefaultHotBrands();
                } else {
                    hotBrands = result.getData();
                    HotBrandsAdapter hotBrandAdapter = new HotBrandsAdapter(
                            context);
                    hotGrid.setAdapter(hotBrandAdapter);
                    hotBrandAdapter.setData(hotBrands);
                }
            }

            @Override
            public void onFailure(String body, int requestCode, int controllerCode) {
                loadingDialog.dismiss();
                loadDefaultHotBrands();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-blank text switches to the results layout; clearing the text does not bring the
        // hot list back.
        if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            allSortLayout.setVisibility(View.VISIBLE);
            hotSearchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                performSearch();
                break;
            // Header taps toggle their panel. Only one header is selected at a time, and that
            // selection is what the child grid's item click reads.
            case R.id.rlIntellgentSort:
                intelligentSortText.setSelected(intelligentSortText.isSelected() ? false : true);
                smokeTypeSortText.setSelected(false);
                priceSortText.setSelected(false);
                if (intelligentSortText.isSelected()) {
                    childSortLayout.setVisibility(View.VISIBLE);
                    sortAdapter.setData(intelligentSortItems);
                } else {
                    childSortLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rlPriceSort:
                priceSortText.setSelected(priceSortText.isSelected() ? false : true);
                smokeTypeSortText.setSelected(false);
                intelligentSortText.setSelected(false);
                if (priceSortText.isSelected()) {
                    childSortLayout.setVisibility(View.VISIBLE);
                    sortAdapter.setData(priceSortItems);
                } else {
                    childSortLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rlSmokeTypeSort:
                smokeTypeSortText.setSelected(smokeTypeSortText.isSelected() ? false : true);
                intelligentSortText.setSelected(false);
                priceSortText.setSelected(false);
                if (smokeTypeSortText.isSelected()) {
                    childSortLayout.setVisibility(View.VISIBLE);
                    sortAdapter.setData(smokeTypeSortItems);
                } else {
                    childSortLayout.setVisibility(View.GONE);
                }
                break;
            // A tap on the panel area itself closes the panel and clears all header selections.
            case R.id.llChildSort:
                intelligentSortText.setSelected(false);
                smokeTypeSortText.setSelected(false);
                priceSortText.setSelected(false);
                childSortLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void requestSearch(final boolean isFirst) {
        // Price bounds are passed max before min, and the page number is sent as a string.
        searchApi.searchGoods(keyword, maxPrice, minPrice, sortType,
                smokeType, "" + pageNo, new HttpCallback2() {

                    @Override
                    public void onSuccess(String body, int requestCode,int controllerCode) {
                        loadingDialog.dismiss();
                        goodsListView.onRefreshComplete();
                        searchResult = new Gson().fromJson(body, SearchListWrapper.class);
                        ArrayList<SaleGoods> result = searchResult.getData().getResult();
                        // The list is cleared only once the new first page has arrived, so a
                        // failed refresh keeps the old results on screen.
                        if (isFirst) {
                            goodsList.clear();
                        }
                        appendGoods(result);
                    }

                    @Override
                    public void onFailure(String body, int requestCode, int controllerCode) {
                        loadingDialog.dismiss();
                        goodsListView.onRefreshComplete();
                        ToastUtils.show(context,body);
                    }
                });
    }

    /**
     * Called only after a successful response. The page counter advances here, so a failed request
     * retries the same page. For example, a first search sends "1" and leaves pageNo at 2 for the
     * next scroll to the end.
     */
    private void appendGoods(ArrayList<SaleGoods> result) {
        pageNo++;
        goodsList.addAll(result);
        // The empty view tracks the whole accumulated list, not just this page.
        if (goodsList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        goodsAdapter.setData(goodsList);
    }

    /**
     * Maps the selected item of each filter list to request values by its position, so the
     * positions must match the order built in initSortData. For example, price index 2 ("10-15元")
     * gives minPrice "10" and maxPrice "15"; index 1 leaves minPrice empty and sets maxPrice "10".
     */
    private void readSelectedFilters() {
        for (int i = 0; i < priceSortItems.size(); i++) {
            if (priceSortItems.get(i).isSelect()) {
                switch (i) {
                    case 0:
                        minPrice = "";
                        maxPrice = "";
                        break;
                    case 1:
                        minPrice = "";
                        maxPrice = "10";
                        break;
                    case 2:
                        minPrice = "10";
                        maxPrice = "15";
                        break;
                    case 3:
                        minPrice = "15";
                        maxPrice = "20";
                        break;
                    case 4:
                        minPrice = "20";
                        maxPrice = "50";
                        break;
                    case 5:
                        minPrice = "50";
                        maxPrice = "";
                        break;
                    default:
                        break;
                }
            }
        }
        for (int i = 0; i < smokeTypeSortItems.size(); i++) {
            if (smokeTypeSortItems.get(i).isSelect()) {
                // Index 0 is the "all types" item and sends an empty type; any other item sends
                // its display name as the type value.
                if (i == 0) {
                    smokeType = "";
                } else {
                    smokeType = smokeTypeSortItems.get(i).getSortName();
                }
            }
        }
        for (int i = 0; i < intelligentSortItems.size(); i++) {
            if (intelligentSortItems.get(i).isSelect()) {
                // Sort type is the 1-based position: the first item sends "1" and the third sends
                // "3".
                switch (i) {
                    case 0:
                        sortType = "1";
                        break;
                    case 1:
                        sortType = "2";
                        break;
                    case 2:
                        sortType = "3";
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent();
        intent.setClass(context, TobaccoDetailActivity.class);
        // The position indexes goodsList, which is the list last given to the adapter.
        intent.putExtra("id", goodsList.get(position).getId());
        startActivity(intent);
    }

    AdapterView.OnItemClickListener hotBrandClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Setting the text also triggers afterTextChanged, which switches to the results
            // layout before the search runs.
            searchInput.setText(hotBrands.get(position).getCnName());
            performSearch();
        }
    };

    /**
     * Pull-to-refresh restarts at page 1 with the current filters and keyword; the request's
     * success handler clears the list.
     */
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        pageNo = 1;
        requestSearch(true);
    }

    @Override
    public void onLastItemVisible() {
        // Pages are requested only while the last response reported hasNext as the string "true".
        if (searchResult.getData().getHasNext().equals("true")) {
            requestSearch(false);
        }
    }

    /**
     * Only "unReadMessage" events are handled. Their body is unboxed to a boolean and drives the
     * message icon state.
     */
    public void onEventMainThread(EventBusEntity params) {
        if (params.getName().equals("unReadMessage")) {
            if ((boolean) params.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The message icon is shown only to logged-in users, and its selected state reflects the
        // unread flag.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Does nothing when logged out.
     */
    public void msg(View v) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, NoticesActivity.class);
            startActivity(intent);
        }
    }

}
