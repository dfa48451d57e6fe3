/*
 * Shows the user's saved tobacco goods in a pull-to-refresh grid, loading pages through
 * CollectionApi and parsing them with Gson. A refresh or a "refreshCollectionTobacco" event resets
 * pageIndex to 1 and replaces the items, while reaching the last cell appends the next page. The
 * loading flag is set before each request and cleared in both callbacks, so a load-more cannot
 * start while another request is pending. Tapping a cell opens the goods detail screen unless edit
 * mode is on.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CollectSmokeAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.CollectSmoke;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.CollectSmokeWrapper;
import com.pelvaro.smokepay.api.CollectionApi;

import java.util.ArrayList;

public class CollectionTobaccoFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {
    private PullToRefreshGridView gridView;
    private CollectSmokeAdapter adapter;
    private ArrayList<CollectSmoke> items;
    /**
     * Page to request next; appendItems increments it after each successful page, so a refresh
     * that loads page 1 leaves it at 2.
     */
    private int pageIndex = 1;
    /**
     * True from the start of a request until either callback runs.
     */
    private boolean loading;

    //api
    private CollectionApi presenter;

    //view
    private TextView emptyText;
    private View emptyView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String bundle) {
        return inflater.inflate(R.layout.collect_fr, container, false);
    }

    @Override
    public void initView() {
        gridView = (PullToRefreshGridView) findView(R.id.grid_view);

        emptyView = findView(R.id.llNull);
        emptyText = (TextView) findView(R.id.tvNull);

        // Message for the placeholder shown when the grid holds no items.
        emptyText.setText("暂无您的收藏记录");

        adapter = new CollectSmokeAdapter(getActivity());

        gridView.setOnRefreshListener(this);
        gridView.setOnLastItemVisibleListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // items is created here rather than in initView, just before the first load starts.
        items = new ArrayList<>();
        presenter = new CollectionApi();
        loadCollections(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //刷新烟草收藏列表
    public void onEventMainThread(EventBusEntity bus) {
        // Only events named "refreshCollectionTobacco" reload from page 1; other names are
        // ignored.
        if (bus.getName().equals("refreshCollectionTobacco")) {
            pageIndex = 1;
            loadCollections(true);
        }
    }

    private void loadCollections(final boolean isRefresh) {
        loading = true;
        presenter.getGoodsCollection(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int i, int i1) {
                // Both callbacks end the refresh animation and clear loading, so a failed request
                // does not block later loads.
                gridView.onRefreshComplete();
                loading = false;

                Gson gson = new Gson();
                CollectSmokeWrapper wrapper = gson.fromJson(s, CollectSmokeWrapper.class);
                PageInfo<CollectSmoke> pageInfo = wrapper.getData();
                // A refresh discards the held items before the new page is appended; a load-more
                // keeps them.
                if (isRefresh) items.clear();
                appendItems(pageInfo.getResult());
            }

            @Override
            public void onFailure(String s, int i, int i1) {
                gridView.onRefreshComplete();
                loading = false;
                ToastUtils.show(getActivity(), s);
            }
        });
    }

    /**
     * Edit mode removes the cell click listener so a tap does not open the detail screen, and the
     * adapter redraws its cells using editMode.
     */
    public void setEditMode(boolean isEditing) {
        if (isEditing) {
            gridView.setOnItemClickListener(null);
            adapter.editMode = true;
            adapter.notifyDataSetChanged();
        } else {
            gridView.setOnItemClickListener(this);
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> view) {
        pageIndex = 1;
        loadCollections(true);
    }

    @Override
    public void onLastItemVisible() {
        // No total is tracked here, so every call made while no request is pending requests the
        // next page. An empty page leaves the list unchanged but still advances pageIndex.
        if (loading) {
            return;
        }
        loadCollections(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TobaccoDetailActivity.class);
        // Positions index items directly, so a tap on the first cell (position 0) opens
        // items.get(0).
        intent.putExtra("id", items.get(position).getGoodsId());
        startActivity(intent);
    }

    private void appendItems(ArrayList<CollectSmoke> result) {
        pageIndex += 1;
        items.addAll(result);
        // The placeholder shows only when no items are held after the append.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(items);
    }
}
