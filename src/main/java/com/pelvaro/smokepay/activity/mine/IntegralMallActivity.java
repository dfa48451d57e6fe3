/*
 * Lists point-exchange goods in a pull-to-refresh list with paging. initData shows a loading
 * dialog and loads the first page. Pulling down resets pageIndex to 1 and reloads, while reaching
 * the last item loads the next page and appends it. Each response closes the dialog, the refresh
 * indicator and the footer, and showIntegrals advances pageIndex after each page it adds. Tapping
 * an item opens its detail screen when logged in; otherwise it opens SMS login for a result.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.IntegralMallAdapter;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.bean.Integral;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.IntegralWapper;
import com.pelvaro.smokepay.api.PointGoodsApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.LoadMoreFooter;

import java.util.ArrayList;

/**
 * 积分商城
 */
public class IntegralMallActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private IntegralMallAdapter adapter;
    /**
     * 1-based page to request next. It advances only after a successful load, so a failed request
     * leaves it unchanged and the next load asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Accumulates every loaded page. The adapter is handed this list, and click positions index
     * into it.
     */
    private ArrayList<Integral> integralList;
    private LoadMoreFooter footerView;
    private PointGoodsApi integralRequest;
    private Dialog loadingDialog;
    private Intent intent;
    private ImageView adImage;

    @Override
    public void initContentView(Bundle savedInstanceState, String binderTag) {
        setContentView(R.layout.activity_integral_mall);
    }

    @Override
    public void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        emptyView = (LinearLayout) findViewById(R.id.llNull);
        adImage = (ImageView) findViewById(R.id.ivAd);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);
        integralList = new ArrayList<Integral>();
        adapter = new IntegralMallAdapter(context);
        listView.setAdapter(adapter);
        footerView = new LoadMoreFooter(context);
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        footerView.hide();
        ImageLoader.getInstance().displayImage("http://www.points-host.example/static/resources/pointsAd/pointsAd.jpg", adImage,
                CommonUtil.getDisplayImageOptions(R.drawable.iv_trans_bg));
    }

    @Override
    public void initData() {
        integralRequest = new PointGoodsApi();
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        // true makes the first page replace the (still empty) list.
        loadIntegralList(true);
    }

    /**
     * 加载积分列表
     *
     * @param refresh 是否刷新
     */
    private void loadIntegralList(final boolean refresh) {
        integralRequest.getPointGoodsList(pageIndex, new HttpCallback2() {

            @Override
            public void onSuccess(String result, int taskId, int reqId) {
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                footerView.hide();
                IntegralWapper bean = new Gson().fromJson(result, IntegralWapper.class);
                PageInfo<Integral> datas = bean.getData();
                // Only a refresh drops earlier items, so a pull-down replaces the list while a
                // last-item load appends, e.g. two pages of ten items give twenty rows.
                if (refresh) {
                    integralList.clear();
                }
                showIntegrals(datas.getResult());
            }

            @Override
            public void onFailure(String error, int taskId, int reqId) {
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                footerView.hide();
                ToastUtils.show(context, error);
            }
        });
    }

    private void showIntegrals(ArrayList<Integral> data) {
        // Incremented once per successful page, so after page 1 arrives the next load requests
        // page 2.
        pageIndex++;
        this.integralList.addAll(data);
        // The empty view shows only when nothing has been loaded at all, not when a later page
        // comes back with no items.
        if (this.integralList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(integralList);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets paging so the reload starts again from page 1.
        pageIndex = 1;
        loadIntegralList(true);
    }

    @Override
    public void onLastItemVisible() {
        // Requests pageIndex, the page after the last one loaded, and appends it.
        loadIntegralList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            intent = new Intent(context, IntegralMallDetailActivity.class);
            // The click position is offset by one from integralList, so position 1 opens the item
            // at index 0. The goods ID is passed as an extra to the detail screen.
            intent.putExtra("",
                    integralList.get(position - 1).getId());
            startActivity(intent);
        } else {
            ToastUtils.show(context, getString(R.string.please_login));
            intent = new Intent(context, LoginSmsModeActivity.class);
            intent.putExtra("startActivityForResult", true);
            // Opens login for a result with request code 0x1008, passing a true
            // startActivityForResult extra.
            startActivityForResult(intent, 0x1008);
        }
    }

}
