/*
 * Personal-center screen: it shows the current user's summary (nickname, masked phone, points,
 * wallet balance, coupon count, avatar and badges) and routes taps on its entries to other
 * screens. initData registers with EventBus, draws the profile block from the AppPrefs login
 * state, and sends two requests: one for the default delivery address and one for the delivery
 * message. onResume then calls loadUserInfo, which saves the server's user data to AppPrefs before
 * updateUserView re-reads it. Many entries check the login state on each tap and send logged-out
 * users to the SMS login screen instead. Events named unReadMessage, login and showAgentIcon
 * update the message icon and profile block until onDestroy unregisters the screen.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.RecordActivity;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;
import com.pelvaro.smokepay.activity.purse.PurseActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.api.AddressApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.api.MineApi;
import com.pelvaro.smokepay.bean.DeliveryAddress;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.GetDeliveryAddressWrapper;
import com.pelvaro.smokepay.bean.wrapper.MineOrderMsgWrapper;
import com.pelvaro.smokepay.bean.wrapper.UserWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.RecommendedPrizeDialog;
import com.pelvaro.smokepay.widget.ShareDialogs;

/**
 * 我的(个人中心)
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout titleBar;
	/**
	 * upToAgentIcon is the clickable agent entry; highAgentIcon is a badge that is only toggled in
	 * code and has no click listener.
	 */
	private ImageView upToAgentIcon, highAgentIcon;// 升级成代理按钮状态
	
	private RelativeLayout dispatchLayout;//配送信息布局
	private TextView deliveryMsgText;//配送信息
	private TextView defaultAddressText;//默认地址
	private LinearLayout newOrderLayout;//新订单布局
	private LinearLayout newVersionLayout;//新版本布局

	private RelativeLayout personalInfoLayout;// 个人信息布局
	private RelativeLayout headIconLayout;// 头像栏布局
	private ImageView headImage;// 头像图片

	private ImageView improveDataIcon;// 完善个人信息
	private ImageView verifyIcon;// 是否实名认证
	private RelativeLayout couponsLayout;// 我的优惠券布局
	private TextView couponsNumText;// 我的优惠券数量

	private RelativeLayout purseLayout;// 充值中心布局
	private TextView coinsNumText;// 充值中心余额

	private RelativeLayout pointsLayout;// 我的积分
	private TextView pointsText;// 我的积分数量

	private RelativeLayout addressManagerLayout;// 收货地址栏布局
	private RelativeLayout integralMallLayout;// 积分商城
	private RelativeLayout recommendedPrizeLayout;// 推荐有奖布局
	private RelativeLayout collectionLayout;// 我的收藏
	private RelativeLayout aboutUsLayout;// 关于我们布局
	private RelativeLayout feedbackLayout;// 投诉建议布局
	private RelativeLayout recordLayout;// 兑换记录
	/**
	 * Kept as a field so the dialog's own share listener can dismiss it before the share sheet
	 * opens.
	 */
	private RecommendedPrizeDialog shareDialog;// 自定义的分享弹窗
	/**
	 * Set on each recommended-prize tap and read later by showShareSheet, so the share sheet
	 * depends on that tap having run first.
	 */
	private ShareInfo shareInfo;
	private ImageView msgIcon;// 消息图标
	private TextView nickNameText;//昵称
	private TextView phoneText;//脱敏手机号
	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.main_mine_fragment);
	}

	@Override
	public void initView() {
		deliveryMsgText = (TextView) findViewById(R.id.tv_delivery_msg);
		defaultAddressText = (TextView) findViewById(R.id.default_address);
		newOrderLayout = (LinearLayout) findViewById(R.id.ll_has_new_order);
		newVersionLayout = (LinearLayout) findViewById(R.id.ll_has_new_version);
		upToAgentIcon = (ImageView) findViewById(R.id.upToAgent);
		highAgentIcon=(ImageView) findViewById(R.id.highAgent);
		titleBar = (RelativeLayout) findViewById(R.id.mine_title_bar);

		personalInfoLayout = (RelativeLayout) findViewById(R.id.rlPersonalInfo);
		headIconLayout = (RelativeLayout) findViewById(R.id.rlHeadIcon);
		dispatchLayout = (RelativeLayout) findViewById(R.id.rlDispatch);
		headImage = (ImageView) findViewById(R.id.ivHead);
		msgIcon=(ImageView) findViewById(R.id.ivMsg);
		nickNameText=(TextView) findViewById(R.id.tvNickName);
		phoneText=(TextView) findViewById(R.id.tvPhone);
		improveDataIcon = (ImageView) findViewById(R.id.ivImprovePersonalData);
		verifyIcon = (ImageView) findViewById(R.id.ivVerify);

		couponsLayout = (RelativeLayout) findViewById(R.id.rlCoupons);
		couponsNumText = (TextView) findViewById(R.id.tvCouponsNum);

		purseLayout = (RelativeLayout) findViewById(R.id.rlCZZX);
		coinsNumText = (TextView) findViewById(R.id.tvCoinsNum);

		pointsText = (TextView) findViewById(R.id.tvJF);

		pointsLayout = (RelativeLayout) findViewById(R.id.rlJF);

		addressManagerLayout = (RelativeLayout) findViewById(R.id.rlAddrManager);

		integralMallLayout = (RelativeLayout) findViewById(R.id.rlJFSC);

		recommendedPrizeLayout = (RelativeLayout) findViewById(R.id.rlRecommendedPrize);

		collectionLayout = (RelativeLayout) findViewById(R.id.rlCollection);

		aboutUsLayout = (RelativeLayout) findViewById(R.id.rlAboutUs);

		feedbackLayout = (RelativeLayout) findViewById(R.id.rlFeedback);

		recordLayout = (RelativeLayout) findViewById(R.id.rlRecord);

		// Every view registered below is routed by its id in onClick; a new entry needs both a
		// listener here and a case there.
		upToAgentIcon.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		pointsLayout.setOnClickListener(this);
		addressManagerLayout.setOnClickListener(this);
		integralMallLayout.setOnClickListener(this);
		recommendedPrizeLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		improveDataIcon.setOnClickListener(this);
		couponsLayout.setOnClickListener(this);
		purseLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		personalInfoLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		dispatchLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// 注册事件监听
		EventBus.getDefault().register(this);
		// 初始化个人中心界面
		updateUserView(AppPrefs.getInstance().isLoggedIn());
		
		// The cached new-version flag is read once here; onResume does not check it again.
		if (AppPrefs.getInstance().hasNewVersion()) {
			newVersionLayout.setVisibility(View.VISIBLE);
		} else {
			newVersionLayout.setVisibility(View.GONE);
		}
		
		
		//获取默认配送地址信息
	    new AddressApi().getDefaultAddress(new HttpCallback2() {

			@Override
			public void onSuccess(String responseStr, int requestCode, int statusCode) {
				// If the response has no address, or an address with an empty id, the text view
				// keeps whatever the layout gave it.
				DeliveryAddress address = new Gson().fromJson(responseStr,
						GetDeliveryAddressWrapper.class).getData();
				if(address!=null){
					if(!TextUtils.isEmpty(address.getId())){
						// Only the house number is shown, not the full address.
						defaultAddressText.setText(address.getHouseNum());
					}
				}
			}

			// A failed request leaves the address text unchanged and shows no message.
			@Override
			public void onFailure(String responseStr, int requestCode, int statusCode) {
				
			}
		});
	    
	    //获取订单配送信息
	   new MineApi().getMineInfo(new HttpCallback2() {
		
		@Override
		public void onSuccess(String responseStr, int requestCode, int statusCode) {
			MineOrderMsgWrapper wrapper = new Gson().fromJson(responseStr, MineOrderMsgWrapper.class);
			// A null or empty delivery message hides the new-order banner; otherwise the banner is
			// shown with the message text.
			if(wrapper.getData().getDeliverMsg()==null||TextUtils.isEmpty(wrapper.getData().getDeliverMsg())){
				newOrderLayout.setVisibility(View.GONE);
			}else{
				newOrderLayout.setVisibility(View.VISIBLE);
				deliveryMsgText.setText(wrapper.getData().getDeliverMsg());
			}
			
		}
		
		// On failure the banner keeps its current visibility from the layout.
		@Override
		public void onFailure(String responseStr, int requestCode, int statusCode) {
			
		}
	});
	   
		
	}
	
	/**
	 * Splits at the first dot so the integer part and the dot use the large size and the decimals
	 * use the small size. For example, "12.50" gives payStr[0] = "12", a large span over 0..3
	 * ("12.") and a small span over 3..5 ("50"). With no dot, as in "100", the whole string is
	 * large.
	 */
	public SpannableString formatAmount(String amountStr){
		SpannableString sp = new SpannableString(amountStr);
		if(amountStr.contains(".")){
			String[] payStr = amountStr.split("\\.");
			sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)), 0, payStr[0].length()+1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_small)), payStr[0].length()+1, amountStr.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)), 0, amountStr.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}

	/**
	 * 设置界面显示的内容
	 * 
	 * @param isLoggedIn
	 *            是否登录
	 */
	private void updateUserView(boolean isLoggedIn) {
		if (isLoggedIn) {
			// The user comes from AppPrefs, so this shows whatever loadUserInfo last saved. If no
			// user is stored, only the VIP badge can change in this branch.
			User user = AppPrefs.getInstance().getUser();
			
			// While logged in, highAgentIcon is only ever made visible here, so once shown it stays
			// until logout or until the screen is recreated.
			if(AppPrefs.getInstance().isVipValid()){
				this.highAgentIcon.setVisibility(View.VISIBLE);
			}
			if (user != null) {
				nickNameText.setText(user.getNickname());
				String phoneNo = user.getPhoneNo();
				// An empty phone number leaves the phone text as it was.
				if(!TextUtils.isEmpty(phoneNo)){
					//手机号脱敏
					StringBuffer sb1 = new StringBuffer();
					for (int i = 0; i < phoneNo.length(); i++) {
					    // Characters at indexes 3 through 6 become '*', e.g. 13800001111 becomes
					    // 138****1111. Strings of three characters or fewer come out unchanged.
					    if (i >=3&& i<=6) {
					        sb1.append("*");
					    } else {
					        sb1.append(phoneNo.charAt(i));
					    }
					}
					phoneText.setText(sb1.toString());
				}
				// The flag is compared with the string "1": "1" hides the improve-data icon, and
				// any other value shows it.
				if(user.getIfReceiveDegree().equals("1")){
					improveDataIcon.setVisibility(View.GONE);
				}else{
					improveDataIcon.setVisibility(View.VISIBLE);
				}
				// A verify flag of "1" shows the verified badge; any other value hides it.
				if(user.getIfVerify().equals("1")){
					verifyIcon.setVisibility(View.VISIBLE);
				}else{
					verifyIcon.setVisibility(View.GONE);
				}
				
				pointsText.setText(user.getPoints());
				coinsNumText.setText(formatAmount(user.getWalletAmount()));
				// Only the last character, the unit, is drawn small. For example, a count of 3
				// gives "3张" (length 2): large over 0..1 and small over 1..2.
				String couponNumStr = user.getCouponNum()+"张";
				SpannableString sp = new SpannableString(couponNumStr);
				sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)), 0, couponNumStr.length()-1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_small)), couponNumStr.length()-1, couponNumStr.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				couponsNumText.setText(sp);
				// An expiring-coupon flag of "1" puts a hint drawable to the right of the count;
				// any other value removes it.
				if(user.getIfAboutExpiresCoupon().equals("1")){
					couponsNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.coupons_hint), null);
				}else{
					couponsNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				// The head-portrait mipmap is passed in the display options for when the portrait
				// URL cannot be shown.
				ImageLoader.getInstance().displayImage(user.getPortrait(), headImage, CommonUtil.getDisplayImageOptions(R.mipmap.icon_head_portrait));
			}
		} else {
			// Logged-out branch: resets the profile block and the badges to placeholders. The
			// address text and delivery banner are left as they are.
			nickNameText.setText(getResources().getString(R.string.click_on_the_image_login));
			phoneText.setText(getResources().getString(R.string.login_info_null));
			pointsText.setText("0");
			coinsNumText.setText("0");
			couponsNumText.setText("0张");
			improveDataIcon.setVisibility(View.GONE);
			verifyIcon.setVisibility(View.GONE);
			headImage.setImageResource(R.mipmap.icon_head_portrait);
			couponsNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			highAgentIcon.setVisibility(View.GONE);
		}

	}

	// 跳转用的Intent
	private Intent launchIntent;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		//我的优惠券
		case R.id.rlCoupons:
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				ToastUtils.show(this, getString(R.string.please_login));
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				// Each login redirect passes the same boolean extra. The request codes differ by
				// entry, but onActivityResult only forwards them to the base class.
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 4102);
			}else{
				launchIntent = new Intent(this,CouponActivity.class);
				startActivity(launchIntent);
			}
			break;
		case R.id.ivHead:// 未登录状态，去登录界面
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 16);
			} else {
				// When logged in, the avatar opens the personal screen, the same as the
				// personal-info row.
				openActivity(PersonalActivity.class);
			}
			break;
			//意见反馈
		case R.id.rlFeedback:
			
			openActivity(FeedbackActivity.class);
			break;
		case R.id.rlAboutUs:
			openActivity(AboutUsActivity.class);
			break;
			//个人信息
		case R.id.rlPersonalInfo:
			// Logged-out taps on this row do nothing; the avatar handles the login redirect.
			if (AppPrefs.getInstance().isLoggedIn()) {// 已登录状态
				openActivity(PersonalActivity.class);
			}
			break;
			//完善个人资料
		case R.id.ivImprovePersonalData:
			// No login check is needed here, because the logged-out branch of updateUserView
			// always hides this icon.
			openActivity(PersonalActivity.class);
			break;
			//充值中心
		case R.id.rlCZZX:
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 16);
			} else {
				openActivity(PurseActivity.class);
			}
			break;
			//我的积分
		case R.id.rlJF:
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				ToastUtils.show(this, getString(R.string.please_login));
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 4102);
			}else{
				launchIntent = new Intent(this, PointsActivity.class);
				startActivity(launchIntent);
			}
			break;
			//我的代理
		case R.id.upToAgent:
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				ToastUtils.show(context, getString(R.string.please_login));
				// This case uses a local intent instead of the shared launchIntent field.
				Intent intent = new Intent(this, LoginSmsModeActivity.class);
				intent.putExtra("startActivityForResult", true);
				startActivityForResult(intent, 35);
			} else {// 已登陆状态
				launchIntent = new Intent(this, PurseAgentMsgActivity.class);
				startActivity(launchIntent);
			}
			break;
		case R.id.rlRecord:// 兑换记录
			// The record, dispatch and integral-mall entries open without any login check.
			openActivity(RecordActivity.class);
			break;
		case R.id.rlCollection:// 我的收藏
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				ToastUtils.show(this, getString(R.string.please_login));
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 4116);
			} else {
				launchIntent = new Intent(this, CollectionListActivity.class);
				startActivity(launchIntent);
			}
			break;
		case R.id.rlDispatch:// 配送中
			openActivity(DispatchOrderListActivity.class);
			break;
		case R.id.rlAddrManager:// 收货地址管理
			if (!AppPrefs.getInstance().isLoggedIn()) {// 未登录状态
				ToastUtils.show(this, getString(R.string.please_login));
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 4116);
			} else {
				launchIntent = new Intent(this, AddressListActivity.class);
				startActivity(launchIntent);
			}
			break;
			//积分商城
		case R.id.rlJFSC:
			openActivity(IntegralMallActivity.class);
			break;
		case R.id.rlRecommendedPrize:
			if (AppPrefs.getInstance().isLoggedIn()) {
				shareInfo=AppPrefs.getInstance().getShareInfo();
				// If no share info is cached, a fixed default is built so the dialog always has
				// content to show.
				if(shareInfo==null){
					shareInfo = new ShareInfo();
					shareInfo.setShareContent("分享");
					shareInfo.setShareImgUrl("http://images.example/share_icon.png");
					shareInfo.setShareTitle("千米烟寻");
					shareInfo.setShareUrl("http://share.example/app");
					shareInfo.setValue("800");
				}
				// Tapping share in the prize dialog closes it and opens the platform share sheet.
				shareDialog = new RecommendedPrizeDialog(this, shareInfo, new RecommendedPrizeDialog.PrizeListener() {

					@Override
					public void onShare() {
						shareDialog.dismiss();
						showShareSheet();
					}
				});
				shareDialog.show();
			} else {// 未登录状态
				ToastUtils.show(this, getString(R.string.please_login));
				launchIntent = new Intent(this, LoginSmsModeActivity.class);
				launchIntent.putExtra("startActivityForResult", true);
				startActivityForResult(launchIntent, 4101);
			}
			break;

		default:
			break;
		}

		
	}
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no event reaches a destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Public method taking a View, not registered in initView. Logged-out users get a toast
	 * instead of the notice list.
	 */
	public void msg(View view){
		if (AppPrefs.getInstance().isLoggedIn()) {// 已登录状态
			startActivity(new Intent(this, NoticesActivity.class));
		}else{
			ToastUtils.show(this, "您还未登录无法查看消息列表");
		}
	}

	@Override
	public void onResume() {
		// Refreshes the profile from the server each time the screen comes to the front, for
		// example after returning from a screen opened by onClick.
		loadUserInfo();
		// Re-syncs the message icon from the cached unread flag.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	/**
	 * 用于处理EventBus事件
	 */
	public void onEventMainThread(EventBusEntity entity) {
		//监听是否有未读消息
		if (entity.getName().equals("unReadMessage")) {
			// The event body is cast to Boolean, so the unReadMessage sender must post a Boolean.
			if ((Boolean) entity.getBody()) {
				msgIcon.setSelected(true);
			}  else{
				msgIcon.setSelected(false);
			}
			
		} else if (entity.getName().equals("login")) {
			boolean isLoggedIn = (Boolean) entity.getBody();
			// A logout event redraws the placeholders; a login event also fetches fresh data,
			// which redraws the view again when the response arrives.
			updateUserView(isLoggedIn);
			if (isLoggedIn) {// 登录后，再获取用户数据
				loadUserInfo();
			}
		}else if (entity.getName().equals("showAgentIcon")) {
			// The view is redrawn for the current login state; the agent flag only controls the
			// agent icon.
			boolean isAgent = (Boolean) entity.getBody();
			updateUserView(AppPrefs.getInstance().isLoggedIn());
			if (isAgent) {
				this.highAgentIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The screen refreshes from onResume and from the login event, not from the request codes
		// used in onClick.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 获取用户的最新数据，存入到AppPrefs中，同时刷新界面
	 */
    public void loadUserInfo() {
        // The response is saved to AppPrefs first, so the final updateUserView(true) re-reads the
        // same data. The fields set in between are then set once more by that call.
        new MemberApi().getPersonalInfo(new HttpCallback2() {
            @Override
            public void onSuccess(String responseStr, int requestCode, int statusCode) {
            	UserWrapper wrapper = new Gson().fromJson(responseStr, UserWrapper.class);
            	AppPrefs.getInstance().saveUserInfo(new Gson().toJson(wrapper.getData()));
            	pointsText.setText(wrapper.getData().getPoints());
            	nickNameText.setText(wrapper.getData().getNickname());
            	coinsNumText.setText(formatAmount(wrapper.getData().getWalletAmount()));
            	String couponNumStr = wrapper.getData().getCouponNum()+"张";
				SpannableString sp = new SpannableString(couponNumStr);
				sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)), 0, couponNumStr.length()-1,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_small)), couponNumStr.length()-1, couponNumStr.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				couponsNumText.setText(sp);
				if(wrapper.getData().getIfAboutExpiresCoupon().equals("1")){
					couponsNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.coupons_hint), null);
				}else{
					couponsNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				updateUserView(true);
            }

            @Override
            public void onFailure(String responseStr, int requestCode, int statusCode) {
                // On failure the raw response string is shown as a toast, and the view keeps its
                // previous values.
                ToastUtils.show(MineActivity.this, responseStr);
            }

        });

    }
    
    /**
	 * 显示分享面板
	 */
	private void showShareSheet() {
		Dialog shareSheet = null;

		// Changes the shared shareInfo object in place by appending the user id and city code as
		// query parameters, in the form base + "?rm=" + id + "&areaCode=" + code.
		shareInfo.setShareUrl(shareInfo.getShareUrl()+"?rm="+AppPrefs.getInstance().getUserId()+"&areaCode="+AppPrefs.getInstance().getCityCode());

		shareSheet = ShareDialogs.createDialog(this, false,
				shareInfo, new ShareDialogs.ShareCallback() {

					@Override
					public void onSuccess(final String plateform) {
						// runOnUiThread runs the toast on the main thread whatever thread the
						// callback comes from; the toast shows the platform string it was given.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(MineActivity.this, plateform);
							}
						});
					}

					@Override
					public void onError(final String plateform) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(MineActivity.this, plateform);
							}
						});
					}

					@Override
					public void onCancel(final String plateform) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(MineActivity.this, plateform);
							}
						});

					}
				});

		shareSheet.show();
	}
}
