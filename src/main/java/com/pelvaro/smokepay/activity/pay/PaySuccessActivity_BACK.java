/*
 * Shows the result of a finished payment: it reads a serialized PaySuccess from the launching
 * intent and fills labels with store name, order number, payment method, points and rebate. From
 * the common info cached in AppPrefs it builds the order-share content, and a PaySuccessDialog
 * whose send action runs shareOrder. It subscribes to the default EventBus in initView and
 * unsubscribes in onDestroy, and in between it keeps the message icon's selected state in step
 * with "unReadMessage" events. Leaving with the back key posts "updateOrderList"; the history and
 * evaluate links open their screens and close this one.
 */
package com.pelvaro.smokepay.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.ConsumptionRecordsActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.PaySuccessDialog;
import com.pelvaro.smokepay.widget.ShareDialogs;

public class PaySuccessActivity_BACK extends BaseActivity implements
		View.OnClickListener  {

	private TextView shopNameView;
	private TextView orderCodeView;
	private TextView payTypeView;
	private TextView payHistoryView;
	private TextView evaluateStoreView;
	private TextView pointsView;
	private ImageView msgImage;
	private ImageView pointsImage;
	private TextView rebateView;
	/**
	 * Set once in initData from the intent extra, then read by shareOrder and onClick for the
	 * order and store ids.
	 */
	private PaySuccess paySuccess;
	/**
	 * Stays null when AppPrefs holds no common info, because it is only built inside the non-null
	 * check in initData.
	 */
	private ShareInfo shareInfo;
	private PaySuccessDialog shareDialog;
	private ScrollView scrollView;

	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		// initData dereferences the views that initView assigns, so initView has to run before
		// initData.
		setContentView(R.layout.pay_success);
	}

	@Override
	public void initView() {
		shopNameView = (TextView) findViewById(R.id.tvShopName);
		orderCodeView = (TextView) findViewById(R.id.tvOrderCode);
		payTypeView = (TextView) findViewById(R.id.tvPayType);
		payHistoryView = (TextView) findViewById(R.id.tvPayHistory);
		evaluateStoreView = (TextView) findViewById(R.id.tvEvaluateStore);
		pointsImage = (ImageView) findViewById(R.id.ivPoints);
		pointsView = (TextView) findViewById(R.id.tvPonits);
		rebateView = (TextView) findViewById(R.id.tvRebate);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		evaluateStoreView.setOnClickListener(this);
		payHistoryView.setOnClickListener(this);
		msgImage = (ImageView) findViewById(R.id.ivMsg);
		// Paired with the unregister in onDestroy, so the default bus stops delivering to this
		// activity once it is gone.
		EventBus.getDefault().register(this);
	}

	@Override
	public void initData() {
		// The launching intent must carry a PaySuccess under "paySuccess", which is the key
		// PayWebViewActivity uses. Every label below reads from it.
		paySuccess = (PaySuccess) getIntent().getSerializableExtra(
				"paySuccess");
		shopNameView.setText(paySuccess.getStoreName());
		orderCodeView.setText(paySuccess.getOrderNo());
		payTypeView.setText(paySuccess.getPayMethod());
		// The point count is turned into text by concatenation before it fills the format
		// resource, so a point value of 12 becomes "12".
		pointsView.setText(String.format(getString(R.string.pay_sucess_points),
				"" + paySuccess.getPoint()));
		// A null or empty coupon amount shows "0", so the rebate text never shows an empty amount.
		if (TextUtils.isEmpty(paySuccess.getCouponMoney())) {
			rebateView.setText(String.format(
					getString(R.string.pay_sucess_rebate), "0"));
		} else {
			rebateView.setText(String.format(
					getString(R.string.pay_sucess_rebate),
					"" + paySuccess.getCouponMoney()));
		}
		CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
		if (commonInfo != null) {
			shareInfo = new ShareInfo();
			shareInfo.setShareContent(commonInfo.getOrderShareContent());
			shareInfo.setShareTitle(commonInfo.getOrderShareTitle());
			shareInfo.setShareImgUrl(commonInfo.getOrderShareImgUrl());
			shareInfo.setShareUrl(commonInfo.getOrderShareUrl());
		}
		// Only onSend does anything: it hands off to shareOrder. Dismissing through onDelete does
		// nothing.
		shareDialog = new PaySuccessDialog(context, new PaySuccessDialog.PaySuccessListener() {

			@Override
			public void onSend() {
				shareOrder();
			}

			@Override
			public void onDelete() {
			}
		});
		if (commonInfo != null
				&& !TextUtils.isEmpty(commonInfo.getOrderShareFlag())
				&& commonInfo.getOrderShareFlag().equals("1")) {
		}
	}
	
	/**
	 * Changes the stored share URL in place. A URL "u" becomes
	 * "u?pageAddress=<token>&oid=<orderId>", and the new value stays in shareInfo for any later
	 * call.
	 */
	private void shareOrder() {
		shareInfo.setShareUrl(shareInfo.getShareUrl() + "?pageAddress="
				+ AppPrefs.getInstance().getToken() + "&oid="
				+ paySuccess.getOrderId());
		ShareDialogs.createDialog(context, false, shareInfo, new ShareDialogs.ShareCallback() {

			@Override
			public void onSuccess(final String platForm) {
				// Each share outcome posts its toast through runOnUiThread, so the toast runs on
				// the main thread whichever thread the callback arrives on.
				PaySuccessActivity_BACK.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The toast text is the platform name passed to the callback, the same for
						// success, error and cancel.
						ToastUtils.show(PaySuccessActivity_BACK.this.context, platForm);
					}
				});
			}

			@Override
			public void onError(final String platForm) {
				PaySuccessActivity_BACK.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(PaySuccessActivity_BACK.this.context, platForm);
					}
				});
			}

			@Override
			public void onCancel(final String platForm) {
				PaySuccessActivity_BACK.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(PaySuccessActivity_BACK.this.context, platForm);
					}
				});
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		// Both links start the next screen and then finish this one, so back from there does not
		// return here.
		switch (v.getId()) {
		case R.id.tvPayHistory:
			startActivity(new Intent(context, ConsumptionRecordsActivity.class));
			finish();
			break;
		case R.id.tvEvaluateStore:
			Intent intent = new Intent(context, EvaluateStoreActivity.class);
			// The evaluation screen gets the order id, store name and store id under these extra
			// keys.
			intent.putExtra("orderId", paySuccess.getOrderId());
			intent.putExtra("storeName", paySuccess.getStoreName());
			intent.putExtra("storeId", paySuccess.getStoreId());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the refresh request for order lists before finishing, so subscribers receive it while
	 * this screen is closing.
	 */
	private void notifyOrderListUpdate() {
		EventBusEntity eventBusEntity = new EventBusEntity();
		eventBusEntity.setName("updateOrderList");
		EventBus.getDefault().post(eventBusEntity);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The event goes out first, then the default back handling runs.
		notifyOrderListUpdate();
		super.onBackPressed();
	}
	
	/**
	 * Greenrobot EventBus delivers to a method with this name on the main thread. For
	 * "unReadMessage" the body must be a Boolean, because it is cast and unboxed here.
	 */
	public void onEventMainThread(EventBusEntity event){
		if(event.getName().equals("unReadMessage")){
			if((Boolean) event.getBody()){
				msgImage.setSelected(true);
			}else{
				msgImage.setSelected(false);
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
		// Reads the stored unread flag each time the screen comes to the foreground, independent
		// of the bus events.
		msgImage.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	/**
	 * Takes a View so it can act as a click handler. The notices screen opens only for a logged-in
	 * user; otherwise the tap does nothing.
	 */
	public void msg(View v) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, NoticesActivity.class));
		}
	}
}
