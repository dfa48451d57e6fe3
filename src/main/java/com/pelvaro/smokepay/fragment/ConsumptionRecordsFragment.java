/*
 * Shows the logged-in member's consumption orders in a pull-to-refresh list with a load-more
 * footer, fetched page by page from OrderApi and parsed with Gson. When no user is logged in, a
 * login prompt covers the list, and its button opens the SMS login screen. setLoginState, a
 * refresh and an "updateOrderList" event all reset pageIndex to 1 and reload. Reaching the last
 * row fetches the next page while fewer records are held than the server's total. Both callbacks
 * dismiss the loading dialog, end the refresh and clear isLoadingMore.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.ConsumptionRecordAdapter;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.bean.ConsumptionRecord;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.ConsumptionRecordsWrapper;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.LoadMoreFooter;

import java.util.ArrayList;

public class ConsumptionRecordsFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private LoadMoreFooter footerView;
    private ConsumptionRecordAdapter adapter;

    /**
     * Created with the fragment and cleared on refresh, so the adapter always receives this same
     * list.
     */
    private ArrayList<ConsumptionRecord> records = new ArrayList<>();

    /**
     * Page to request next; reset to 1 before each reload and incremented by appendRecords after
     * each successful page.
     */
    private int pageIndex = 1;
    private int totalCount;
    /**
     * Set while a load-more is scheduled or pending; both callbacks clear it.
     */
    private boolean isLoadingMore;

    private Context context;
    private Dialog loadingDialog;

    //api
    private OrderApi presenter;

    //view
    private RelativeLayout unloginLayout;
    private Button loginButton;
    private View emptyView;
    private TextView emptyText;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String bundle) {
        return inflater.inflate(R.layout.fragment_consumption_records, container, false);
    }

    @Override
    public void initView() {
        listView = (PullToRefreshListView) findView(R.id.news_listView);
        emptyView = findView(R.id.llNull);
        emptyText = (TextView) findView(R.id.tvNull);

        unloginLayout = (RelativeLayout) findView(R.id.rlUnlogin);
        loginButton = (Button) findView(R.id.btnUnlogin);

        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);

        footerView = new LoadMoreFooter(getActivity());
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        footerView.hide();
    }

    @Override
    public void initData() {
        context = getActivity();
        adapter = new ConsumptionRecordAdapter(context);
        listView.setAdapter(adapter);

        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        presenter = new OrderApi();

        // The saved login state decides whether the first page loads now or the login prompt is
        // shown.
        setLoginState(AppPrefs.getInstance().isLoggedIn());
        // Registration comes after the first load has started, so events are received only from
        // this point on.
        EventBus.getDefault().register(this);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginSmsModeActivity.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //加载消费记录
    private void loadRecords(final boolean isRefresh) {
        presenter.getMemConsumptionOrderList(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int i, int i1) {
                // The loading dialog is dismissed whichever way the request ends.
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                footerView.hide();
                isLoadingMore = false;

                Gson gson = new Gson();
                ConsumptionRecordsWrapper wrapper = gson.fromJson(s, ConsumptionRecordsWrapper.class);

                // The total arrives as a string, and a non-numeric value makes parseInt throw
                // NumberFormatException. This total decides whether onLastItemVisible loads more.
                totalCount = Integer.parseInt(wrapper.getData().getTotalCount());
                ArrayList<ConsumptionRecord> result = wrapper.getData().getResult();

                // On refresh this page replaces the held records; on load-more it is appended.
                if (isRefresh) records.clear();
                appendRecords(result);
            }

            @Override
            public void onFailure(String s, int i, int i1) {
                // A failure only resets the loading state. No message is shown and pageIndex is
                // unchanged, so the next scroll to the end asks for the same page again.
                loadingDialog.dismiss();
                footerView.hide();
                isLoadingMore = false;
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Switches between the login prompt and the list. Logging in reloads from page 1, while
     * logging out only shows the prompt and keeps the held records.
     */
    public void setLoginState(boolean loggedIn) {
        if (loggedIn) {
            unloginLayout.setVisibility(View.GONE);
            pageIndex = 1;
            loadRecords(true);
        } else {
            unloginLayout.setVisibility(View.VISIBLE);
        }
    }

    //更新消费列表
    public void onEventMainThread(EventBusEntity bus) {
        // Only events named "updateOrderList" reload the list from page 1.
        if (bus.getName().equals("updateOrderList")) {
            pageIndex = 1;
            loadRecords(true);
        }
    }

    private void appendRecords(ArrayList<ConsumptionRecord> result) {
        pageIndex += 1;
        records.addAll(result);

        // The placeholder shows only when no records are held after the append.
        if (records.size() > 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        adapter.setData(records);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> view) {
        pageIndex = 1;
        loadRecords(true);
    }

    @Override
    public void onLastItemVisible() {
        // With totalCount 30 and 20 records held, the footer appears and the page at pageIndex is
        // requested. Once 30 are held, or while a load is pending, nothing happens.
        if (!isLoadingMore && totalCount > records.size()) {
            isLoadingMore = true;
            footerView.show();
            footerView.startLoading();
            footerView.setState(LoadMoreFooter.STATE_LOADING);

            // The request is posted 200 ms later to a Handler on the current thread, after the
            // footer shows its loading state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRecords(false);
                }
            }, 200);
        }
    }
}
