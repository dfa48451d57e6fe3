/*
 * Shows a paged, pull-to-refresh grid of new goods for a keyword and opens the detail screen for a
 * tapped item. Setup runs through createView, initView and initData, which create the NewGoodsApi
 * service and the companies list. Searching, pulling down and scrolling to the last item all go
 * through loadData. On success the JSON is parsed with Gson and showResults appends the returned
 * page, moves page forward and shows the empty view only when nothing is loaded.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.RequestCallback;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CompanySmokeGridAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.CompanySmoke;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.TobaccoListWrapper;
import com.pelvaro.smokepay.api.NewGoodsApi;

import java.util.ArrayList;

public class TobaccoListShopNewFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {
    private PullToRefreshGridView gridView;
    private View emptyView;
    private CompanySmokeGridAdapter adapter;
    private NewGoodsApi service;
    private ArrayList<CompanySmoke> companies;
    private String keyword;
    /**
     * Page to fetch next. Starts at 1, is reset to 1 by search and onRefresh, and grows by one
     * only when a reply is shown.
     */
    private int page = 1;
    /**
     * Guards onLastItemVisible so a second end-of-list event does nothing while a request is
     * pending. Both callbacks clear it.
     */
    private boolean loading;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String argument) {
        return inflater.inflate(R.layout.tobacco_pull_list_item, container, false);
    }

    @Override
    public void initView() {
        gridView = (PullToRefreshGridView) findView(R.id.grid_view);
        emptyView = findView(R.id.llNull);
        adapter = new CompanySmokeGridAdapter(getActivity());
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        gridView.setOnLastItemVisibleListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        service = new NewGoodsApi();
        companies = new ArrayList<>();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        page = 1;
        // The new adapter starts empty, and companies is cleared only when the first page of the
        // new search succeeds.
        adapter = new CompanySmokeGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        loadData(true);
    }

    /**
     * refresh decides, inside the success callback, whether companies is emptied before the page
     * is added.
     */
    private void loadData(final boolean refresh) {
        emptyView.setVisibility(View.GONE);
        loading = true;
        service.getNewGoods(page, keyword, new RequestCallback() {
            @Override
            public void onSuccess(String result, int method, int requestCode) {
                gridView.onRefreshComplete();
                loading = false;
                Gson gson = new Gson();
                // The reply is read as a TobaccoListWrapper whose data holds the PageInfo, and the
                // page's result list is what gets shown.
                PageInfo<CompanySmoke> pageInfo = gson.fromJson(result, TobaccoListWrapper.class).getData();
                if (refresh) {
                    companies.clear();
                }
                showResults(pageInfo.getResult());
            }

            @Override
            public void onFailure(String errorMsg, int method, int requestCode) {
                gridView.onRefreshComplete();
                loading = false;
                // On failure the list and page stay as they were, so scrolling or pulling again
                // retries the same page.
                ToastUtils.show(getActivity(), errorMsg);
            }
        });
    }

    private void showResults(ArrayList<CompanySmoke> result) {
        // Example: three successful loads from a refresh leave page at 4 and companies holding
        // pages 1 to 3.
        page++;
        companies.addAll(result);
        adapter.setData(companies);
        // Visible only when no items are loaded at all.
        emptyView.setVisibility(companies.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        page = 1;
        loadData(true);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TobaccoDetailActivity.class);
        // The goods id of the tapped item is looked up in companies by grid position and sent
        // under the key id.
        intent.putExtra("id", companies.get(position).getGoodsId());
        startActivity(intent);
    }
}
