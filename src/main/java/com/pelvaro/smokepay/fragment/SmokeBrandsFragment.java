/*
 * Shows the brand screen. One request loads host brands, main goods and the full brand list. The
 * first two fill grids inside a list header, and the full list is sorted by pinyin initial into a
 * sectioned list with a letter side bar. Typing in the search box swaps that list for a second
 * list of brands whose getCnName() text contains the input, and clearing the box swaps back.
 * Tapping a host brand, a list row or a search result opens BrandSmokeActivity with the brand's
 * name and id as extras. initData uses the side bar and lists found by initView, so initView must
 * run first.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.BrandSectionAdapter;
import com.pelvaro.smokepay.adapter.BrandSearchAdapter2;
import com.pelvaro.smokepay.adapter.BrandAdapter2;
import com.pelvaro.smokepay.adapter.MainGoodsAdapter;
import com.pelvaro.smokepay.activity.tobacco.BrandSmokeActivity;
import com.pelvaro.smokepay.api.BrandApi;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.MainGoods;
import com.pelvaro.smokepay.bean.wrapper.BrandWrapper;
import com.pelvaro.smokepay.sortpinyin.SideBar;
import com.pelvaro.smokepay.sortpinyin.CharacterParser;
import com.pelvaro.smokepay.sortpinyin.BrandComparator;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmokeBrandsFragment extends BaseFragment {

    private CharacterParser characterParser;
    private BrandComparator pinyinComparator;
    private ClearEditText searchEdit;
    private ListView sortListView;
    private ListView searchListView;
    private SideBar sideBar;
    private TextView dialogText;
    private BrandSectionAdapter sortAdapter;
    private UnScrollGridView brandGrid;
    private UnScrollGridView mainGoodsGrid;
    /**
     * Host brands for the header grid. They are kept apart from brandList, which feeds the sorted
     * list and the search.
     */
    private ArrayList<Brand> hostBrandList;
    private ArrayList<Brand> brandList;
    private BrandAdapter2 hostBrandAdapter;
    private MainGoodsAdapter mainGoodsAdapter;
    private Dialog loadingDialog;
    private ArrayList<MainGoods> mainGoodsList;
    private View headerView;
    /**
     * Reused for every search. filterBrands clears and refills it, and searchItemClickListener
     * reads it, so search-list positions index it directly.
     */
    private ArrayList<Brand> searchResults = new ArrayList<>();
    private BrandSearchAdapter2 searchAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String caller) {
        return inflater.inflate(R.layout.smoke_brands_fragment, null);
    }

    @Override
    public void initView() {
        searchEdit = (ClearEditText) findView(R.id.etSearch);
        sortListView = (ListView) findView(R.id.sortlist);
        searchListView = (ListView) findView(R.id.lvSearch);
        sideBar = (SideBar) findView(R.id.sidrbar);
        dialogText = (TextView) findView(R.id.dialog);

        // The header holds both grids and becomes position 0 of sortListView, which shifts every
        // brand row down by one. The side bar and sortItemClickListener both correct for that
        // shift.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.py_head, null);
        sortListView = (ListView) findView(R.id.sortlist);
        searchListView = (ListView) findView(R.id.lvSearch);
        searchAdapter = new BrandSearchAdapter2(getActivity());
        searchListView.setAdapter(searchAdapter);
        searchListView.setVisibility(View.GONE);
        sortListView.addHeaderView(headerView);
        brandGrid = (UnScrollGridView) headerView.findViewById(R.id.gv);
        mainGoodsGrid = (UnScrollGridView) headerView.findViewById(R.id.gvMainGoods);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    // An empty box rebuilds the sorted adapter from brandList instead of reusing
                    // the old one. Any other text re-filters from scratch on each change.
                    sortAdapter = new BrandSectionAdapter(getActivity(), brandList);
                    sortListView.setAdapter(sortAdapter);
                    sortListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    sortListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    filterBrands(searchEdit.getText().toString());
                    searchAdapter.setData(searchResults);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new BrandComparator();

        // Hands the layout's dialog text view to the side bar.
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry jumps to the header. A letter goes to the first brand row with
                // that letter, plus one for the header, and -1 (no brand with that letter) leaves
                // the list still.
                if (s.equals("★")) {
                    sortListView.setSelection(0);
                } else {
                    //该字母首次出现的位置
                    int position = sortAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position + 1);
                    }
                }

            }
        });

        sortListView.setOnItemClickListener(sortItemClickListener);
        searchListView.setOnItemClickListener(searchItemClickListener);
        // The dialog shown here is dismissed by either callback in loadBrands.
        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        loadingDialog.show();
        loadBrands();


    }

    /**
     * Sends a fixed code string to BrandApi. On success all three lists come from the same
     * response, and the side bar becomes visible only after the sorted adapter is set.
     */
    private void loadBrands() {
        BrandApi brandApi = new BrandApi();
        brandApi.loadBrandList("131100", new HttpCallback() {
            @Override
            public void onSuccess(String data, int statusCode, int flag) {
                loadingDialog.dismiss();
                BrandWrapper wrapper = new Gson().fromJson(data, BrandWrapper.class);
                hostBrandList = wrapper.getData().getHostBrandList();
                brandList = wrapper.getData().getBrandList();
                mainGoodsList = wrapper.getData().getMainGoodsChartList();

                hostBrandAdapter = new BrandAdapter2(getActivity());
                brandGrid.setAdapter(hostBrandAdapter);
                hostBrandAdapter.setData(hostBrandList);
                // The grid has no header, so its positions index hostBrandList directly.
                brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(getActivity(), BrandSmokeActivity.class);
                        intent.putExtra("extra:title", hostBrandList.get(i).getCnName());
                        intent.putExtra("extra:id", hostBrandList.get(i).getId());
                        startActivity(intent);
                    }
                });


                mainGoodsAdapter = new MainGoodsAdapter(getActivity());
                mainGoodsGrid.setAdapter(mainGoodsAdapter);
                mainGoodsAdapter.setData(mainGoodsList);


                // Letters are filled in and the list is sorted, both in place, so later searches
                // walk brandList in this order.
                fillSortLetters(brandList);
                Collections.sort(brandList, pinyinComparator);
                sortAdapter = new BrandSectionAdapter(getActivity(), brandList);
                sortListView.setAdapter(sortAdapter);
                sideBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String data, int statusCode, int flag) {
                loadingDialog.dismiss();
                ToastUtils.show(getActivity(), data);
            }
        });
    }


    /**
     * The sort letter is the upper-cased first pinyin character when it is A–Z, otherwise "#".
     * Unlike the goods version, this one has no fallback for a missing name.
     */
    private List<Brand> fillSortLetters(List<Brand> list) {
        for (int i = 0; i < list.size(); i++) {
            String pinyin = characterParser.toPinyin(list.get(i).getCnName());
            String Fpy = pinyin.substring(0, 1).toUpperCase();

            if (Fpy.matches("[A-Z]")) {
                list.get(i).setSortLetters(Fpy.toUpperCase());
            } else {
                list.get(i).setSortLetters("#");
            }
        }
        return list;

    }

    //过滤
    private void filterBrands(String filterStr) {
        // Matching uses String.contains, so it is a case-sensitive substring test, and results
        // keep brandList's sorted order.
        searchResults.clear();
        for (Brand sortModel : brandList) {
            String name = sortModel.getCnName();
            if (name.contains(filterStr)) {
                searchResults.add(sortModel);

            }
        }
    }


    AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 is the header and is ignored. Tapping the first brand row gives position
            // 1, which reads brandList.get(0).
            if (position != 0) {
                Intent brandIntent = new Intent(getActivity(), BrandSmokeActivity.class);
                brandIntent.putExtra("extra:title", brandList.get(position - 1).getCnName());
                brandIntent.putExtra("extra:id", brandList.get(position - 1).getId());
                startActivity(brandIntent);
            }
        }
    };

    AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The search list has no header, so position is used as is.
            Intent brandIntent = new Intent(getActivity(), BrandSmokeActivity.class);
            brandIntent.putExtra("extra:title", searchResults.get(position).getCnName());
            brandIntent.putExtra("extra:id", searchResults.get(position).getId());
            startActivity(brandIntent);
        }
    };
}
