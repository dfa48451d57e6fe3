/*
 * Shows a grid of goods and opens the detail screen for a tapped item, passing the whole
 * CompanySmoke object. No request is made in this class. initData binds the adapter to whatever
 * list the companies field holds, and the pull-to-refresh and end-of-list callbacks are empty.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CompanySmokeGridAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.CompanySmoke;

import java.util.ArrayList;

public class TobaccoListTarFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {
    private CompanySmokeGridAdapter adapter;
    private PullToRefreshGridView gridView;
    private ArrayList<CompanySmoke> companies;
    /**
     * Package-private, with a default of 0. All three branches in initData do the same binding, so
     * its value does not change what is shown.
     */
    int tabType = 0;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String argument) {
        // initView casts grid_view from this layout to PullToRefreshGridView, so the layout must
        // provide that widget type.
        return inflater.inflate(R.layout.tobacco_list_item, container, false);
    }

    @Override
    public void initView() {
        gridView = (PullToRefreshGridView) findView(R.id.grid_view);
        adapter = new CompanySmokeGridAdapter(getActivity());
        gridView.setOnRefreshListener(this);
        gridView.setOnLastItemVisibleListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        if (tabType == 1) {
            gridView.setAdapter(adapter);
            adapter.setData(companies);
        } else if (tabType == 2) {
            gridView.setAdapter(adapter);
            adapter.setData(companies);
        } else {
            gridView.setAdapter(adapter);
            adapter.setData(companies);
        }
    }

    /**
     * Empty, so pulling down or reaching the last item never reloads or extends the list.
     */
    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
    }

    @Override
    public void onLastItemVisible() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TobaccoDetailActivity.class);
        // The tapped CompanySmoke itself is sent under the key smoke rather than an id. This needs
        // the type to be storable as an Intent extra.
        intent.putExtra("smoke", companies.get(position));
        startActivity(intent);
    }
}
