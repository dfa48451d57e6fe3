/*
 * Shows the member's browsing history of tobacco goods in a paged pull-to-refresh grid, opens the
 * detail screen for a tapped cell, and can clear the whole history on the server. loadHistories
 * fetches the page at pageIndex, and appendHistories adds it to histories, advances pageIndex,
 * toggles the empty view and hands the list to the adapter. Pulling to refresh resets to page 1
 * and replaces the list, while reaching the last cell appends the next page unless a request is
 * pending. clearHistory empties the local state only after the server confirms.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.HistoryAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.History;
import com.pelvaro.smokepay.bean.wrapper.MemberHistoryWrapper;
import com.pelvaro.smokepay.api.GoodsApi;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

/**
 * @Description:    浏览历史——烟卡
 */
public class HistoryTobaccoFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener<GridView> {

    private ArrayList<History> histories;
    private PullToRefreshGridView gridView;
    private HistoryAdapter adapter;
    private GoodsApi historyApi;
    /**
     * Next page to fetch; set to 1 by refresh and by a successful clear, and advanced after each
     * successful page.
     */
    private int pageIndex = 1;
    /**
     * True from the start of a load until either callback runs; it stops onLastItemVisible from
     * starting another page.
     */
    private boolean loading;
    private View emptyView;
    private Dialog dialog;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.collect_fr, container, false);
    }

    @Override
    public void initView() {
        gridView = findView(R.id.grid_view);
        emptyView = findView(R.id.llNull);
        adapter = new HistoryAdapter(getActivity());
        gridView.setOnRefreshListener(this);
        gridView.setOnLastItemVisibleListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

    }

    @Override
    public void initData() {
        histories = new ArrayList<History>();
        historyApi = new GoodsApi();
        loadHistories(true);

    }

    /**
     * Needs initData to have run, since it uses historyApi; on success it empties histories,
     * resets pageIndex so the next load starts at page 1 and shows the empty view, and on failure
     * the rows stay and the message is shown.
     */
    public void clearHistory(){
        dialog = CommonUtil.createMessageDialog(getActivity(),"清空数据..");
        historyApi.clearBrowseHistory(new HttpCallback2() {
            @Override
            public void onSuccess(String response, int rt, int action) {
                histories.clear();
                pageIndex = 1;
                adapter.setData(null);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String message, int errorCode, int when) {
                dialog.dismiss();
                ToastUtils.show(getActivity(), message);
            }
        });
    }
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        pageIndex = 1;
        loadHistories(true);
    }

    @Override
    public void onLastItemVisible() {
        // The next page is requested every time the last cell shows and no request is pending,
        // with no total-count check.
        if (loading) {
            return;
        }
        loadHistories(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TobaccoDetailActivity.class);
        // The grid position indexes histories directly, and the entry's object id is passed as the
        // id extra.
        intent.putExtra("id",histories.get(position).getObjId());
        startActivity(intent);
    }
    private void loadHistories(final boolean refresh) {

        loading = true;
        historyApi.getBrowseHistory(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int rt, int action) {
                gridView.onRefreshComplete();
                loading = false;
                MemberHistoryWrapper memberHistoryList = new Gson().fromJson(response, MemberHistoryWrapper.class);
                ArrayList<History> historyArrayList = memberHistoryList.getData().getResult();
                // A refresh drops the old entries only once its reply is parsed, so a failed
                // refresh leaves them in place.
                if (refresh) {
                    histories.clear();
                }
                appendHistories(historyArrayList);
            }
            @Override
            public void onFailure(String message, int errorCode, int when) {
                gridView.onRefreshComplete();
                loading = false;
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void appendHistories(ArrayList<History> historyArrayList) {
        // E.g. after a refresh reply pageIndex goes from 1 to 2 even if the page is empty, so the
        // next scroll load asks for page 2.
        pageIndex++;
        histories.addAll(historyArrayList);
        if (histories.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(histories);
    }
}
