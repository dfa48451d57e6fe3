/*
 * Submits a delivery order and waits for a store to accept it. initData first authenticates a TCP
 * connection through NettyClientManager with command 100 and the session token, then submits the
 * order over HTTP and keeps the returned deliverOrderId for cancelling. A Timer ticks once a
 * second and passes the elapsed seconds through timerHandler to the main thread, which shows them
 * as mm:ss while a radar image spins. EventBus pushes decide the outcome: "orderConsumerPush"
 * either shows the accepting store or a dialog with the server's message, and "dis_connect" checks
 * the login again after ten seconds. Until a store accepts, the back key and the title-bar finish
 * both go through confirmCancel.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.LoginHeader;
import com.pelvaro.smokepay.bean.ReceiveShop;
import com.pelvaro.smokepay.bean.wrapper.ReceiveShopWrapper;
import com.pelvaro.smokepay.netty.client.NettyClientManager;
import com.pelvaro.smokepay.netty.remoting.protocol.RemotingCommand;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingOrderActivity extends BaseActivity implements View.OnClickListener {

	private ImageView radarImage;
	private TextView titleView;
	private TextView shopNameView;
	private TextView scoreView;
	private TextView timerView;
	private TextView cancelView;
	private TextView chatView;
	private RotateAnimation rotateAnimation;
	private RatingBar ratingBar;
	private View acceptedLayout;
	private View sendingLayout;
	private ReceiveShop receiveShop;

	/**
	 * Empty until the submit call succeeds and its JSON parses. confirmCancel uses this to choose
	 * between simply closing and asking the server to cancel.
	 */
	private String deliverOrderId;
	private String deliveryAddressId;
	private String smokeList;
	private String remark;
	private String latitude;
	private String longitude;
	private String storeId;
	private String sendTime;
	private Dialog loadingDialog;

	private Timer timer;
	/**
	 * Written only by the timer task; the count reaches the UI as a message argument, not by a
	 * read of this field.
	 */
	private int elapsedSeconds;
	/**
	 * Becomes true on any "orderConsumerPush" event, even one with a failure result code. After
	 * that, back and finish close the screen without the cancel prompt.
	 */
	private boolean accepted;

	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.sending_order_activity);
		sendTime = DateUtils2.format(new Date());
		// Registration happens here and the unregister in onDestroy; pushes can arrive as soon as
		// the layout is set.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		NettyClientManager.getInstance().closeChannel();
		if (timer != null) {
			timer.cancel();
		}
		// Null clears every pending tick message and the delayed ten-second disconnect check, so
		// neither reaches views after the activity is destroyed.
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void initView() {
		timerView = (TextView) findViewById(R.id.tvTimer);
		cancelView = (TextView) findViewById(R.id.tvCancel);
		chatView = (TextView) findViewById(R.id.tvChat);
		radarImage = (ImageView) findViewById(R.id.ivSendingScan);
		shopNameView = (TextView) findViewById(R.id.tvShopName);
		titleView = (TextView) findViewById(R.id.tvTitle);
		ratingBar = (RatingBar) findViewById(R.id.ratB);
		scoreView = (TextView) findViewById(R.id.tvScore);
		sendingLayout = findViewById(R.id.rlSending);
		acceptedLayout = findViewById(R.id.rlAccepted);
		// Rotates from 360 to 0 degrees around the image centre (0.5 of its width and height).
		// This spins it counter-clockwise, one turn every 2000 ms, forever, at a constant linear
		// speed.
		rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setFillAfter(true);
		radarImage.startAnimation(rotateAnimation);
		cancelView.setOnClickListener(this);
		chatView.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		deliveryAddressId = getIntent().getStringExtra("deliveryAddressId");
		// The cart payload arrives under the extra key "getSmokeList".
		smokeList = getIntent().getStringExtra("getSmokeList");
		remark = getIntent().getStringExtra("remark");
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		storeId = getIntent().getStringExtra("storeId");
		
		//tcp连接服务器，100认证
		if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
			this.finish();
			return;
		}
		NettyClientManager nettyClientManager = NettyClientManager.getInstance();
		LoginHeader loginHeader = new LoginHeader();
		loginHeader.setToken(AppPrefs.getInstance().getToken());
		loginHeader.setType("MEMBER");
		// Command 100 with a header that carries the token and the type "MEMBER" logs this client
		// in on the TCP channel.
		RemotingCommand request = RemotingCommand.createRequestCommand(100, loginHeader);
		try {
			// Goes to the server IP on port 9090 with a 1000 ms timeout. A non-zero response code
			// shows the server's remark and closes the screen; any exception shows a generic
			// message and closes it.
			RemotingCommand response = nettyClientManager.sendSync(ApiUrls.getServerIp() + ":9090", request, 1000L);
			if (response.getCode() != 0) {
				ToastUtils.show(context, response.getRemark());
				finish();
				return;
			} else {
				new OrderApi().submitDeliverOrder(storeId, deliveryAddressId, smokeList, remark, latitude,longitude, new HttpCallback2() {

					@Override
					public void onFailure(String message, int status, int statusEx) {
						// Status 2 is handled as a lost session: login opens for a result under
						// 0x1013, and onActivityResult decides whether to submit again.
						if(status == 2){
							ToastUtils.show(SendingOrderActivity.this.context, getString(R.string.please_login));
							Intent intent = new Intent(SendingOrderActivity.this.context, LoginSmsModeActivity.class);
							intent.putExtra("startActivityForResult", true);
							startActivityForResult(intent, 0x1013);
						}else{
							ToastUtils.show(SendingOrderActivity.this.context, message);
							finish();
						}
					}

					@Override
					public void onSuccess(String result, int status, int statusEx) {
						// Clears the to-store-pay flag in AppPrefs once the delivery order is
						// accepted by the HTTP API.
						AppPrefs.getInstance().setToStorePay(false);
						try {
							JSONObject json = new JSONObject(result);
							JSONObject data = json.getJSONObject("data");
							deliverOrderId = data.getString("deliverOrderId");
						} catch (JSONException e) {
							// A parse failure leaves deliverOrderId empty, so a later cancel only
							// closes the screen without contacting the server.
							e.printStackTrace();
						}
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(context, "系统正在升级中...");
			finish();
			return;
		}
		
		// Starts counting from zero, including when initData runs again after login, so the
		// display restarts at 00:00.
		elapsedSeconds = 0;
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread, which is why the value goes to the handler and
				// not straight to timerView.
				elapsedSeconds += 1;
				
				Message msg = new Message();
				msg.arg1 = elapsedSeconds;
				timerHandler.sendMessage(msg);
			}
		};
		// With no initial delay and a 1000 ms period, the first tick fires at once, so the display
		// shows 00:01 straight away.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the login that an expired session asked for: send the order again, or leave.
		if (requestCode == 0x1013) {
			// The old Timer is cancelled first because initData creates and schedules a new one; a
			// cancelled Timer cannot be scheduled again.
			timer.cancel();
			if (resultCode == RESULT_OK) {
				initData();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			confirmCancel();
			break;
		case R.id.tvChat:
			// Reads the phone number from the store that accepted the order. An empty number does
			// nothing.
			if(!TextUtils.isEmpty(receiveShop.getBuinourPhone())){
				ConfirmDialog callPhone = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
					
					@Override
					public void onCancel() {
						
					}
					
					@Override
					public void onConfirm() {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL);  
						intent.setData(Uri.parse("tel:" + receiveShop.getBuinourPhone()));
						startActivity(intent);
					}
				}, "是否拨打电话：" + receiveShop.getBuinourPhone());
				callPhone.show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it. This field is set
	 * when the activity is constructed on the main thread, so handleMessage can touch views.
	 */
	Handler timerHandler = new Handler()    {    
		
		public void handleMessage(Message msg)  {
            super.handleMessage(msg);    
            timerView.setText(formatElapsed(msg.arg1));
       } 
    };

	/**
	 * Splits the seconds into whole minutes and the remainder, each padded to two digits. For
	 * example, 125 gives 2 and 5, so "02:05", and 6000 gives "100:00".
	 */
	public String formatElapsed(int elapsedSeconds) {
		long minutes = elapsedSeconds / 60;
		long seconds = elapsedSeconds - 60 * minutes;
		return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}

	public void onEventMainThread(EventBusEntity event) {
		if(event.getName().equals("orderConsumerPush")){
			// Set before the result code is checked, so a failed push also ends the cancel prompt.
			accepted = true;
			ReceiveShopWrapper receiveShopWrapper = new Gson().fromJson(event.getJsonMsg(), ReceiveShopWrapper.class);
			if(receiveShopWrapper.getResultCode() == 1){
				receiveShop = receiveShopWrapper.getData();
				shopNameView.setText(receiveShop.getName());
				// The store's average level arrives as text and is parsed for both the rating bar
				// and the score label.
				float avgLeve = Float.parseFloat(receiveShop.getAvgLevel());
				ratingBar.setRating(Float.parseFloat(receiveShop.getAvgLevel()));
				scoreView.setText("" + avgLeve);
				radarImage.clearAnimation();
				radarImage.setVisibility(View.INVISIBLE);
				acceptedLayout.setVisibility(View.VISIBLE);
				sendingLayout.setVisibility(View.GONE);
				titleView.setText("已接单");
				// Tells other subscribers that a consumption happened, with the body true.
				EventBusEntity eventBusEntity = new EventBusEntity();
				eventBusEntity.setName("consumption");
				eventBusEntity.setBody(true);
				EventBus.getDefault().post(eventBusEntity);
				// Empties the static cart shared with SelectSmokeActivity now that a store holds
				// the order.
				SelectSmokeActivity.cartGoods.clear();
				// Stopping the timer freezes the displayed waiting time at the moment of
				// acceptance.
				timer.cancel();
			}else{
				// On a failure code both dialog buttons close the screen, and the timer stops
				// either way.
				new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
					
					@Override
					public void onCancel() {
						finish();
					}
					
					@Override
					public void onConfirm() {
						finish();
					}
				}, receiveShopWrapper.getMessage()).show();
				timer.cancel();
			}
		}else if(event.getName().equals("dis_connect")){
			// Acts only while the waiting layout is shown, because the accepted layout is GONE
			// until a store accepts.
			if(acceptedLayout.getVisibility() == View.GONE){
				// Give the connection time to recover before pointing the user to the order list
				timerHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Runs ten seconds after the disconnect. If the TCP login has come back by
						// then, nothing happens. Otherwise the dialog's confirm opens the
						// delivery-order list, and its cancel leaves the user waiting here.
						if(!NettyClientManager.getInstance().checkLogin()){
							new ConfirmDialog(SendingOrderActivity.this, new ConfirmDialog.PermissionDialogListener() {
								
								@Override
								public void onCancel() {
								}
								
								@Override
								public void onConfirm() {
									Intent intent = new Intent(SendingOrderActivity.this, DispatchOrderListActivity.class);
									startActivity(intent);
									finish();
								}
							}, "网络异常,请前往配送单列表查看",true).show();
						}
					}
				}, 10*1000);
			}
		}
	}

	@Override
	public void actionFinish(View v) {
		// Same rule as onBackPressed: a plain close once accepted, otherwise the cancel flow.
		if(accepted){
			finish();
		}else{
			confirmCancel();
		}
	}

	private void confirmCancel() {
		// Without a server-side order id there is nothing to cancel remotely, so the screen just
		// closes.
		if(TextUtils.isEmpty(deliverOrderId)){
			finish();
		}else{
			new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
				
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onConfirm() {
					cancelDelivery();
				}
			}, "是否取消配送单").show();
		}
	}
	
	private void cancelDelivery() {
		// The loading dialog is created on first use and reused for later cancel attempts.
		if (loadingDialog == null) {
			loadingDialog = CommonUtil.createLoadingDialog(context);
		}
		loadingDialog.show();
		new OrderApi().cancelDeliverOrder(deliverOrderId, new HttpCallback2() {
			
			@Override
			public void onSuccess(String json, int status, int statusEx) {
				loadingDialog.dismiss();
				ToastUtils.show(SendingOrderActivity.this.context, "取消成功");
				// On both success and failure the timer stops and the screen closes; only the
				// toast text differs.
				timer.cancel();
				finish();
			}
			
			@Override
			public void onFailure(String message, int status, int statusEx) {
				loadingDialog.dismiss();
				ToastUtils.show(SendingOrderActivity.this.context, message);
				timer.cancel();
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// The back key follows the same accepted-or-cancel rule as the title-bar finish.
		if(accepted){
			finish();
		}else{
			confirmCancel();
		}
	}

}
