package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelvaro.smokepay.adapter.DispatchOrderAdapter;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.DispatchOrder;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.DispathOrderListWrapper;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 配送单
 */
public class DispatchOrderListActivity extends BaseActivity
		implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Paged list of dispatch orders. Pulling down reloads from page 1, and reaching the last
	 * visible row fetches the next page while the server reports more orders than are held.
	 */
	private PullToRefreshListView orderListView;
	private int pageIndex = 1;
	private int totalCount;
	private DispatchOrderAdapter orderAdapter;
	private View emptyView;
	private OrderApi orderApi;

	private ImageView msgIcon;
	private Dialog loadingDialog;
	private ArrayList<DispatchOrder> orderList = new ArrayList<DispatchOrder>();


	@Override
	public void initContentView(Bundle savedInstanceState, String from) {
		setContentView(R.layout.activity_dispatch_list);

	}

	@Override
	public void initView() {
		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		EventBus.getDefault().register(this);
		orderListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		emptyView = findViewById(R.id.llNull);
		orderListView.setOnRefreshListener(this);
		orderListView.setOnLastItemVisibleListener(this);
	}

	@Override
	public void initData() {
		orderAdapter = new DispatchOrderAdapter(context);
		orderListView.setAdapter(orderAdapter);
		loadingDialog = CommonUtil.createLoadingDialog(context);
		loadingDialog.show();
		orderApi = new OrderApi();
		loadOrders(true);
	}

	private void loadOrders(final boolean isRefresh) {
		orderApi.getMemDeliverOrderList(pageIndex, new HttpCallback2() {
			@Override
			public void onSuccess(String content, int onSuccess, int none) {
				loadingDialog.dismiss();
				// A status of 2 is handled as "not logged in": the user is sent to the login
				// screen with request code 4115, and the list and its refresh indicator are left
				// untouched.
				if (onSuccess == 2) {
					ToastUtils.show(context, getString(R.string.please_login));
					Intent intent = new Intent(context, LoginSmsModeActivity.class);
					intent.putExtra("startActivityForResult", true);
					startActivityForResult(intent, 4115);
				} else {
					orderListView.onRefreshComplete();
					Gson gson = new Gson();
					DispathOrderListWrapper orderWrapper = gson.fromJson(content, DispathOrderListWrapper.class);
					// The total arrives as a string, so a non-numeric value throws
					// NumberFormatException here.
					totalCount = Integer.parseInt(orderWrapper.getData().getTotalCount());
					ArrayList<DispatchOrder> data = orderWrapper.getData().getResult();
					// A refresh drops the old rows only once the new page has arrived, so a failed
					// refresh keeps the current list.
					if (isRefresh) {
						orderList.clear();
					}
					appendOrders(data);
				}
			}

			@Override
			public void onFailure(String onSuccessContent, int code, int id) {
				loadingDialog.dismiss();
				orderListView.onRefreshComplete();
				ToastUtils.show(context, onSuccessContent);
			}
		});
	}

	private void appendOrders(ArrayList<DispatchOrder> data) {
		// The page counter moves on only after a page succeeds. For example, after a refresh loads
		// page 1 it is 2, so the next load-more asks for page 2.
		pageIndex ++;
		orderList.addAll(data);
		if (orderList.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		orderAdapter.setData(orderList);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新列表
		pageIndex = 1;
		loadOrders(true);
	}

	@Override
	public void onLastItemVisible() {
		// With a total of 25 and 20 rows held, one more page is requested. At 25 of 25 nothing is
		// requested.
		if (totalCount > orderList.size()) {
			loadOrders(false);
		}
	}

	public void onEventMainThread(EventBusEntity entity) {
		if (entity.getName().equals("unReadMessage")) {
			if ((Boolean) entity.getBody()) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The badge is re-read from stored prefs on every resume, in addition to the live
		// "unReadMessage" events.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	public void msg(View view) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, NoticesActivity.class));
		}
	}
}
