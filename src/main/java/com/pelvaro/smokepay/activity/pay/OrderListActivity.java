/*
 * Shows the user's orders in a pull-to-refresh list that is filled page by page from OrderApi.
 * initData shows a loading dialog and fetches the first page. Pulling down resets pageIndex to 1
 * and reloads, and reaching the last row fetches the next page until the list holds totalCount
 * orders. Every response goes through loadOrders, which clears the list only on refresh and passes
 * the page to appendOrders. EventBus events reload the list after a payment or cancellation and
 * toggle the unread-message icon, which onResume also syncs from AppPrefs.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.OrderAdapter;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.Order;
import com.pelvaro.smokepay.bean.wrapper.OrderListWrapper;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.LoadMoreFooter;

import java.util.ArrayList;

public class OrderListActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener<ListView>{

    private PullToRefreshListView listView;
    private View emptyView;
    private LoadMoreFooter footer;
    private OrderAdapter adapter;

    /**
     * Next page to request. It is reset to 1 before each refresh and advanced only after a
     * successful response, so a failed load asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Total reported by the server, compared with orders.size() to decide whether another page
     * exists.
     */
    private int totalCount;
    /**
     * Stops load-more requests from stacking while one is pending; both request callbacks clear
     * it.
     */
    private boolean isLoadingMore;
    private Dialog loadingDialog;
    private OrderApi orderRequest;
    ArrayList<Order> orders;
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_order_list);
    }

    @Override
    public void initView() {
        msgIcon=(ImageView)findViewById(R.id.ivMsg);
        // Needed for onEventMainThread to receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        listView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        emptyView = findViewById(R.id.llNull);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        adapter = new OrderAdapter(context);
        listView.setAdapter(adapter);
        footer = new LoadMoreFooter(context);
        ((ListView)listView.getRefreshableView()).addFooterView(footer);
        footer.hide();
    }

    @Override
    public void initData() {
        orderRequest = new OrderApi();
        orders = new ArrayList<>();
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        loadOrders(true);
    }

    /**
     * isRefresh true replaces the list contents and false appends to them. Both callbacks dismiss
     * the dialog, end the pull animation and hide the footer, so the UI settles however the
     * request ends.
     */
    private void loadOrders(final boolean isRefresh) {
        orderRequest.getMyOrderList(pageIndex, new HttpCallback2() {
            @Override
            public void onSuccess(String body, int tag, int headId) {
                isLoadingMore = false;
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                footer.hide();
                Gson gson = new Gson();
                OrderListWrapper data = gson.fromJson(body, OrderListWrapper.class);
                // totalCount arrives as a string and is parsed to an int here.
                totalCount = Integer.parseInt(data.getData().getTotalCount());
                ArrayList<Order> datas = data.getData().getResult();
                // Clearing waits for the response, so on refresh the old rows stay visible until
                // the new page replaces them.
                if(isRefresh){
                    orders.clear();
                }
                appendOrders(datas);
            }

            @Override
            public void onFailure(String msg, int tag, int headId) {
                isLoadingMore = false;
                loadingDialog.dismiss();
                footer.hide();
                listView.onRefreshComplete();
                ToastUtils.show(context, msg);
            }
        });
    }

    /**
     * The parameter shadows the field: this.orders is the accumulated list. Example: after a
     * refresh pageIndex is 1, a successful page makes it 2, and the next load-more asks for page
     * 2. The empty view shows only when nothing at all has been accumulated.
     */
    private void appendOrders(ArrayList<Order> orders) {
        pageIndex++;
        this.orders.addAll(orders);
        if (this.orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setData(this.orders);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        loadOrders(true);
    }

    @Override
    public void onLastItemVisible() {
        // Example: with totalCount 25 and 20 orders held, page 3 is requested. Once 25 are held
        // the check fails and no further request goes out.
        if (!isLoadingMore && totalCount > orders.size()) {
            isLoadingMore = true;
            footer.show();
            footer.reset();
            footer.setState(LoadMoreFooter.STATE_LOADING);
            // After the footer switches to its loading state, the load is posted 200 ms later on a
            // Handler created on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOrders(false);
                }
            }, 200);
        }
    }
    /**
     * EventBus delivers this on the main thread. "pay" and "cancelOrder" reload from page 1, and
     * "unReadMessage" carries a Boolean body that sets the message icon's selected state.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("pay")||entity.getName().equals("cancelOrder")) {
            pageIndex = 1;
            loadOrders(true);
        }else if(entity.getName().equals("unReadMessage")){
            if((boolean)entity.getBody()){
                msgIcon.setSelected(true);
            }else{
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Resyncs the icon from AppPrefs each time the screen resumes, independently of events.
        if(AppPrefs.getInstance().hasUnReadMessage()) {
            msgIcon.setSelected(true);
        }else{
            msgIcon.setSelected(false);
        }
        super.onResume();
    }

    /**
     * Opens notices only for a logged-in user; otherwise the click does nothing.
     */
    public void msg(View v) {
        if(AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}
