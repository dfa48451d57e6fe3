/*
 * Shows a list of products passed in through showBrands in a non-scrolling grid and opens the
 * detail screen for a tapped item. initView sets an empty adapter, showBrands swaps in a new
 * adapter holding the given list, and onItemClick reads the goods id from that list by position.
 * The refresh and load-more callbacks are empty, so nothing is reloaded or paged here.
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

public class TobaccoListBrandFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    private UnScrollGridView brandGrid;

    private CompanySmokeGridAdapter brandAdapter;
    private ArrayList<CompanySmoke> brands;

    @Override
    public View createView(LayoutInflater factory, ViewGroup parent, Bundle savedInstanceState, String contentClass) {
        return factory.inflate(R.layout.tobacco_unscroll_list_item, parent, false);
    }

    @Override
    public void initView() {
        brandGrid = (UnScrollGridView) findView(R.id.grid_view);
        brandAdapter = new CompanySmokeGridAdapter(getActivity());
        brandGrid.setOnItemClickListener(this);
        brandGrid.setAdapter(brandAdapter);
    }

    @Override
    public void initData() {

    }

    /**
     * Needs initView to have run, since brandGrid is assigned there; the list is kept so that
     * clicks map positions to the same items the adapter shows.
     */
    public void showBrands(ArrayList<CompanySmoke> brands) {
        this.brands = brands;
        brandAdapter = new CompanySmokeGridAdapter(getActivity());
        brandGrid.setAdapter(brandAdapter);
        brandAdapter.setData(brands);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(getActivity(), TobaccoDetailActivity.class);
        // Only the goods id is passed, with no store details.
        it.putExtra("id", brands.get(position).getGoodsId());
        startActivity(it);
    }
}
