/*
 * Lists the signed-in member's delivery orders in a paged pull-to-refresh list, or shows a login
 * panel when no one is signed in. initData and updateLoginState start a load only when the user is
 * logged in. loadOrders shows a loading dialog and fetches the page at pageIndex, and appendOrders
 * adds it to orders, advances pageIndex and toggles the empty view. Scrolling to the end loads
 * another page only while the server's total count exceeds the rows held. The fragment registers
 * with EventBus in initView and unregisters in onDestroy, and unread-message events set the
 * message icon's selected state.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.DispatchOrderAdapter;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.bean.DispatchOrder;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.DispathOrderListWrapper;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class DispathOrderListFragment extends BaseFragment implements
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private DispatchOrderAdapter adapter;
    private OrderApi orderApi;
    private ArrayList<DispatchOrder> orders = new ArrayList<DispatchOrder>();
    /**
     * pageIndex is the next page to fetch; totalCount is the total reported by the latest
     * successful reply and stays 0 until one arrives, so onLastItemVisible loads nothing before
     * the first reply.
     */
    private int pageIndex = 1, totalCount;
    private View emptyView;
    private Dialog loadingDialog;
    private ImageView messageIcon;
    private RelativeLayout unloginLayout;
    private Button loginButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.activity_dispatch_list, container, false);
    }

    @Override
    public void initView() {
        unloginLayout = findView(R.id.rlUnlogin);
        loginButton = findView(R.id.btnUnlogin);
        messageIcon = findView(R.id.ivMsg);
        // Registration lasts until onDestroy, and while it holds, EventBus delivers matching
        // events to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        listView = findView(R.id.mPullToRefreshListView);
        emptyView = findView(R.id.llNull);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginSmsModeActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        adapter = new DispatchOrderAdapter(getActivity());
        listView.setAdapter(adapter);
        orderApi = new OrderApi();
        if(AppPrefs.getInstance().isLoggedIn()){
            unloginLayout.setVisibility(View.GONE);
            loadOrders(true);
        }else{
            unloginLayout.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called from outside when the login state changes; logging in hides the panel and replaces
     * the list with the page at pageIndex, while logging out only shows the panel again.
     */
    public void updateLoginState(boolean isLogin){
        if(isLogin){
            unloginLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.GONE);
            loadOrders(true);
        }else{
            unloginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadOrders(final boolean refresh) {
        // Each call creates and shows a new dialog; both callbacks dismiss whichever dialog the
        // field holds when they run.
        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        loadingDialog.show();
        orderApi.getMemDeliverOrderList(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int rt, int action) {
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                DispathOrderListWrapper orderList = new Gson().fromJson(response, DispathOrderListWrapper.class);
                // The total arrives as a string; a value that is not a number makes
                // Integer.parseInt throw NumberFormatException here.
                totalCount = Integer.parseInt(orderList.getData().getTotalCount());
                ArrayList<DispatchOrder> orderArrayList = orderList.getData().getResult();
                // A refresh discards the held rows only after its reply is parsed, so a failed
                // refresh keeps them.
                if (refresh) {
                    orders.clear();
                }
                appendOrders(orderArrayList);
            }

            @Override
            public void onFailure(String message, int errorCode, int when) {
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void appendOrders(ArrayList<DispatchOrder> orderArrayList) {
        // E.g. after the first reply of 10 rows, pageIndex is 2 and orders holds 10.
        pageIndex++;
        orders.addAll(orderArrayList);
        if (orders.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(orders);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        loadOrders(true);
    }

    @Override
    public void onLastItemVisible() {
        // E.g. with totalCount 25 and 20 rows held after two pages, page 3 is requested; once 25
        // rows are held the check fails and no further request goes out.
        if (totalCount > orders.size()) {
            loadOrders(false);
        }
    }
    public void onEventMainThread(EventBusEntity event) {
        String name = event.getName();
        // Only the unReadMessage event is handled; its body must be a Boolean, and true selects
        // the message icon while false clears it.
        if (name.equals("unReadMessage")) {
            boolean isOn = (Boolean) event.getBody();
            if (isOn) {
                messageIcon.setSelected(true);
            } else {
                messageIcon.setSelected(false);
            }
        }
    }
}
