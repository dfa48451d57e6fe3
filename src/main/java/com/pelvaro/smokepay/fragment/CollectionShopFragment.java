/*
 * Shows the user's saved shops in a pull-to-refresh list, loading them one page at a time through
 * CollectionApi and parsing each response with Gson. A pull-to-refresh or a
 * "refreshCollectionStore" event resets pageIndex to 1 and reloads. Reaching the last row fetches
 * the next page while fewer shops are held than the server's total. pageIndex, totalCount and
 * isLoadingMore are shared by all three paths. The callbacks use views set up in initView, so
 * initView must have run before initData starts the first load.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CollectShopAdapter;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.bean.CollectShop;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.CollectShopWrapper;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.widget.LoadMoreFooter;

import java.util.ArrayList;

public class CollectionShopFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private ArrayList<CollectShop> shops;
    private CollectShopAdapter adapter;
    /**
     * Page to request next; appendShops increments it after each successful page, so after pages 1
     * and 2 have loaded it holds 3.
     */
    private int pageIndex = 1;
    /**
     * Total reported in the last successful response; compared with shops.size() to decide whether
     * more pages exist.
     */
    private int totalCount;
    /**
     * Blocks a second load-more while one is scheduled or pending; both callbacks clear it.
     */
    private boolean isLoadingMore;

    private LoadMoreFooter footerView;

    //api
    private CollectionApi presenter;
    //view
    private View emptyView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String bundle) {
        return inflater.inflate(R.layout.shop_collection_fragment, container, false);
    }

    @Override
    public void initView() {
        listView = (PullToRefreshListView) findView(R.id.news_listView);
        emptyView = findView(R.id.llNull);

        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);

        shops = new ArrayList<>();
        adapter = new CollectShopAdapter(getActivity());
        listView.setAdapter(adapter);

        footerView = new LoadMoreFooter(getActivity());
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        footerView.hide();
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        presenter = new CollectionApi();
        loadCollections(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //刷新店铺收藏列表
    public void onEventMainThread(EventBusEntity bus) {
        // Only events named "refreshCollectionStore" reload from the first page; other names are
        // ignored.
        if (bus.getName().equals("refreshCollectionStore")) {
            pageIndex = 1;
            loadCollections(true);
        }
    }

    /**
     * 加载店铺收藏列表
     */
    private void loadCollections(final boolean isRefresh) {
        presenter.getShopsCollection(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int i, int i1) {
                // Both callbacks end the refresh animation, hide the footer and clear
                // isLoadingMore, so the next scroll to the bottom can load again even after a
                // failure.
                listView.onRefreshComplete();
                footerView.hide();
                isLoadingMore = false;

                Gson gson = new Gson();
                CollectShopWrapper wrapper = gson.fromJson(s, CollectShopWrapper.class);
                // The total arrives as a string, and a non-numeric value makes parseInt throw
                // before any shop is added.
                totalCount = Integer.parseInt(wrapper.getData().getTotalCount());
                if (isRefresh) shops.clear();
                appendShops(wrapper.getData().getResult());
            }

            @Override
            public void onFailure(String s, int i, int i1) {
                listView.onRefreshComplete();
                footerView.hide();
                isLoadingMore = false;
                ToastUtils.show(getActivity(), s);
            }
        });
    }

    /**
     * Edit mode removes the item click listener so a tap on a row does not open the store, and the
     * adapter redraws its rows using its editMode flag.
     */
    public void setEditMode(boolean isEditing) {
        if (isEditing) {
            listView.setOnItemClickListener(null);
            adapter.editMode = true;
            adapter.notifyDataSetChanged();
        } else {
            listView.setOnItemClickListener(this);
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
        }
    }

    private void appendShops(ArrayList<CollectShop> result) {
        // A first page replaces the held shops even when isRefresh is false; pageIndex then moves
        // on to the following page.
        if (pageIndex == 1) shops.clear();
        pageIndex += 1;
        shops.addAll(result);

        // The empty placeholder shows only when no shops are held after the append.
        if (shops.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        adapter.setData(shops);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> view) {
        pageIndex = 1;
        loadCollections(true);
    }

    @Override
    public void onLastItemVisible() {
        // Loads more only when no load is pending and fewer shops are held than totalCount. With
        // totalCount 25 and 20 shops held, the page at pageIndex is requested; with 25 held,
        // nothing happens.
        if (!isLoadingMore && totalCount > shops.size()) {
            isLoadingMore = true;
            footerView.show();
            footerView.startLoading();
            footerView.setState(LoadMoreFooter.STATE_LOADING);
            // The request starts 200 ms later, posted to a Handler on the current thread, after
            // the footer has switched to its loading state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCollections(false);
                }
            }, 200);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
        // Positions here run one ahead of shops, so a click at position 3 opens the store of
        // shops.get(2).
        intent.putExtra("storeId", shops.get(position - 1).getId());
        startActivity(intent);
    }
}
