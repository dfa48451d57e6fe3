/*
 * Shows one store's goods for a category in a paged, pull-to-refresh grid and opens the detail
 * screen for a tapped item. newInstance stores categoryId in the arguments; initView builds the
 * grid and adapter; initData reads categoryId back and creates the list and the API object.
 * Nothing loads until configure supplies the store and starts page 1. Each loadGoods call takes a
 * new sequence number so that only the newest request's callback changes state, and appendGoods
 * advances pageNo and toggles the empty view.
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
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SaleGoodsGridAdapter;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.api.DefaultApi;
import com.pelvaro.smokepay.api.StoreGoodsApi;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.SelectSmokeWrapper;

import java.util.ArrayList;

public class TobaccoListAllFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    StoreGoodsApi tobaccoApi;
    private PullToRefreshGridView gridView;
    private View emptyView;

    private SaleGoodsGridAdapter goodsAdapter;
    private ArrayList<SaleGoods> goods;

    private DefaultApi pageLoader;
    private String storeId, storeName;
    private boolean deliveryFlag;

    private int pageNo = 1;
    private String categoryId;
    /**
     * Incremented on every request; a callback whose captured number no longer matches is ignored.
     */
    private int loadSeq;
    /**
     * True while the newest request is pending; onLastItemVisible loads nothing more while it is
     * set.
     */
    private boolean loading;

    /**
     * categoryId is kept in a field and in the fragment's arguments, so it survives recreation.
     */
    public static TobaccoListAllFragment newInstance(String categoryId) {
        TobaccoListAllFragment fragment = new TobaccoListAllFragment();
        fragment.categoryId = categoryId;
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater factory, ViewGroup parent, Bundle savedInstanceState, String contentClass) {

        return factory.inflate(R.layout.tobacco_pull_list_item, parent, false);
    }

    @Override
    public void initView() {

        gridView = (PullToRefreshGridView) findView(R.id.grid_view);
        emptyView = findView(R.id.llNull);
        goodsAdapter = new SaleGoodsGridAdapter(getActivity());

        gridView.setOnRefreshListener(this);
        gridView.setOnLastItemVisibleListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(goodsAdapter);

    }

    @Override
    public void initData() {
        pageLoader = new DefaultApi();
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
        }
        goods = new ArrayList<>();
        tobaccoApi = new StoreGoodsApi();
    }

    /**
     * Must run after initView and initData, since it uses gridView, emptyView, goods and
     * tobaccoApi; each call sets a new adapter and reloads with refresh set.
     */
    public void configure(String storeId, String storeName, boolean deliveryFlag) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.deliveryFlag = deliveryFlag;

        goodsAdapter = new SaleGoodsGridAdapter(getActivity());
        gridView.setAdapter(goodsAdapter);

        loadGoods(true);
    }

    private void loadGoods(final boolean refresh) {

        // Hidden while loading, so the empty state appears only after a reply is applied.
        emptyView.setVisibility(View.GONE);
        // Example: a page request takes seq 2, then a pull to refresh takes seq 3; when the seq 2
        // reply arrives loadSeq is 3, so it is dropped and only the refresh reply is applied.
        final int seq = ++loadSeq;
        loading = true;
        // Asks for 15 items of page pageNo in categoryId for storeId; the other literal arguments
        // are the same on every call.
        tobaccoApi.queryStoreHotGoods(categoryId, "", pageNo, "15", storeId, "1", "0", "", "", new HttpCallback2() {

            @Override
            public void onSuccess(String jsonString, int ts, int ms) {
                if (seq != loadSeq) {
                    return;
                }
                loading = false;
                gridView.onRefreshComplete();

                SelectSmokeWrapper listWrapper = new Gson().fromJson(jsonString, SelectSmokeWrapper.class);
                // Clearing happens only here, on the reply, so a refresh keeps the old goods
                // visible until the new ones arrive.
                if (refresh) {
                    goods.clear();
                }
                appendGoods(listWrapper.getData().getResult());
            }

            @Override
            public void onFailure(String message, int ts, int ms) {
                // A stale failure is ignored too, so it neither ends the newer request's refresh
                // animation nor clears its loading flag.
                if (seq != loadSeq) {
                    return;
                }
                loading = false;
                gridView.onRefreshComplete();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void appendGoods(ArrayList<SaleGoods> newGoods) {
        // Example: the first successful load fetches page 1 and leaves pageNo at 2 for the next
        // scroll.
        pageNo++;
        goods.addAll(newGoods);
        goodsAdapter.setData(goods);

        if (goods.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        pageNo = 1;

        loadGoods(true);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        loadGoods(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(getActivity(), TobaccoDetailActivity.class);
        // The position indexes goods, the same list handed to the adapter.
        it.putExtra("id", goods.get(position).getId());
        it.putExtra("storeId", storeId);
        it.putExtra("storeName", storeName);
        it.putExtra("deliveryFlag", deliveryFlag);
        startActivity(it);
    }

}
