/*
 * Hosts an HTML payment page handed over in the intent as a string and loads it into a WebView
 * with JavaScript enabled. The WebViewClient watches each navigation for the server's
 * paySuccessCallback address. When it appears, OrderApi fetches the order's post-payment data, a
 * "pay"/"success" event is posted and PaySuccessActivity opens with the result. Leaving by the
 * back key or the title-bar finish reopens the order list and posts "pay"/"cancel", unless the
 * launch intent marked the page as opened from order detail.
 */
package com.pelvaro.smokepay.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.wrapper.PaySuccessWrapper;

import java.nio.charset.Charset;

public class PayWebViewActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Holds markup rather than an address: initData loads it as text/html content.
	 */
	private String urlData;
	private String orderId;
	private PaySuccess paySuccess;
	/**
	 * Read from the boolean extra "OrderDetailActivity", which defaults to false. When true,
	 * leaving skips both the order-list jump and the cancel event.
	 */
	private boolean fromOrderDetail;

	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.activity_webview);
	}

	@Override
	public void initView() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void initData() {
		urlData = getIntent().getStringExtra("urlData");
		orderId = getIntent().getStringExtra("orderId");
		fromOrderDetail = getIntent().getBooleanExtra("OrderDetailActivity", false);

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// An alpha of 0 makes the WebView transparent, so the layout behind it shows until the
		// page paints.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Exposes a JsBridge to page scripts as the global object androidPageJump. Only methods
		// annotated @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(new JsBridge(context), "androidPageJump");
		// The markup is encoded to UTF-8 bytes and then Base64, with the "base64" encoding
		// argument. This stops loadData from reading characters such as '#' or '%' in the page as
		// URL syntax. NO_PADDING leaves off the trailing '='.
		webView.loadData(Base64.encodeToString(urlData.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING),
				"text/html; charset=utf-8", "base64");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The payment page redirects here once the payment is done
				if (!TextUtils.isEmpty(url)) {
					// A prefix match, so the callback is still recognised when query parameters
					// follow ".do".
					if (url.startsWith(ApiUrls.baseUrl + "s/sto/merchant/paySuccessCallback.do")) {
						// The order id from the intent is used for the request and is also copied
						// onto the returned PaySuccess, which PaySuccessActivity reads.
						new OrderApi().afterOrderPay(orderId, new HttpCallback2() {

							@Override
							public void onSuccess(String json, int status, int statusEx) {
								PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(json, PaySuccessWrapper.class);
								paySuccess = paySuccessWrapper.getData();
								paySuccess.setOrderId(orderId);
								jumpToPaySuccess();
							}

							@Override
							public void onFailure(String message, int status, int statusEx) {
								ToastUtils.show(PayWebViewActivity.this.context, message);
							}

						});
					}
				}
				// Returns the default result, so the WebView still loads the URL itself while the
				// order request runs separately.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
				super.onReceivedClientCertRequest(view, request);
			}
		});
	}

	@Override
	public void actionFinish(View v) {
		// Does the same as the back key in onKeyDown, so both ways out give the same result.
		if(!fromOrderDetail){
			startActivity(new Intent(context, OrderListActivity.class));
			EventBusEntity eventBusEntity = new EventBusEntity();
			eventBusEntity.setName("pay");
			eventBusEntity.setBody("cancel");
			EventBus.getDefault().post(eventBusEntity);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key. The WebView's page history is not walked, and the
		// activity's default back handling does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(!fromOrderDetail){
				startActivity(new Intent(context, OrderListActivity.class));
				EventBusEntity eventBusEntity = new EventBusEntity();
				eventBusEntity.setName("pay");
				eventBusEntity.setBody("cancel");
				EventBus.getDefault().post(eventBusEntity);
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The success event goes out before the next screen starts. Finishing takes the payment page
	 * off the back stack, so back from the success screen does not return to it.
	 */
	private void jumpToPaySuccess() {
		EventBusEntity eventBusEntity = new EventBusEntity();
		eventBusEntity.setName("pay");
		eventBusEntity.setBody("success");
		EventBus.getDefault().post(eventBusEntity);
		Intent intent = new Intent(context, PaySuccessActivity.class);
		intent.putExtra("paySuccess", paySuccess);
		startActivity(intent);
		finish();
	}

	private class JsBridge {
		Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void jump(String id) {
		}
	}

}
