/*
 * Shows a grid of company goods supplied by the caller through showCompanies and opens the tobacco
 * detail screen for a tapped cell. initData and the pull-to-refresh callbacks do nothing, so the
 * grid's data comes only from showCompanies.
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
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CompanySmokeGridAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.CompanySmoke;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;

public class EnterpriseListPromotionFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    private UnScrollGridView gridView;
    private CompanySmokeGridAdapter adapter;
    /**
     * Null until showCompanies runs; item clicks index it by position.
     */
    private ArrayList<CompanySmoke> companies;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.tobacco_unscroll_list_item, container, false);
    }

    @Override
    public void initView() {
        gridView = findView(R.id.grid_view);
        adapter = new CompanySmokeGridAdapter(getActivity());
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
    }

    public void showCompanies(ArrayList<CompanySmoke> companies) {
        this.companies = companies;
        // A fresh adapter is attached on each call before the data is set, and gridView must
        // already exist, so this must run after initView.
        adapter = new CompanySmokeGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        adapter.setData(companies);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TobaccoDetailActivity.class);
        // The grid position is used directly as the index into companies, and that entry's goods
        // id becomes the id extra.
        intent.putExtra("id", companies.get(position).getGoodsId());
        startActivity(intent);
    }

}
