/*
 * Shows one store's page: header details, a three-tab pager of list fragments, and actions for
 * favouriting, chatting, opening the map, viewing photos and starting a purchase. initView binds
 * the views, builds the tabs, registers with EventBus, shows the loading dialog and reads storeId
 * from the intent. initData then fetches the store, fills the header and configures all three
 * fragments with the store id, name and a delivery flag. The loaded storeInfo and storePhotos are
 * state shared with the click handlers, and the address, chat and purchase actions need storeInfo
 * to be loaded. Actions that need an account send the user to the SMS login screen first, and a
 * successful login with request code 2 reloads the store.
 */
package com.pelvaro.smokepay.activity.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.tabs.TabPagerHelper;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.easemob.chat.EMChat;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.Notice;
import com.pelvaro.smokepay.bean.StoreInfo;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.wrapper.StoreInfoWrapper;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.fragment.TobaccoListAllFragment;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pager listener methods are all empty; tab switching and the cursor are driven by
 * TabPagerHelper, which receives this activity through setPageListener.
 */
public class StoreInfoActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	TabPagerHelper tabHelper;
	TobaccoListAllFragment goodsFragment;
	TobaccoListAllFragment evaluationFragment;
	TobaccoListAllFragment storeDetailFragment;

	private RatingBar ratingBar;

	private RelativeLayout radioGroupLayout;
	private RadioGroup radioGroup;
	private RadioButton goodsRadio, evaluationRadio, storeDetailRadio;
	private LinearLayout cursorLayout;
	private ImageView cursorImage;
	private TextView lineText;

	private ViewPager pager;
	private LinearLayout contactMerchantLayout;
	private LinearLayout collectionLayout;
	private LinearLayout addrLayout;

	private TextView contactMerchantText;
	private TextView collectionText;
	private TextView scoreText;
	private TextView goToBuyText;
	private TextView noticeText;
	private TextView qsPriceText;
	private TextView deliverPriceText;
	private TextView deliverTimeText;
	private LinearLayout newMemberLayout;
	private LinearLayout salesActLayout;
	private TextView newMemberText;
	private TextView salesActText;
	/**
	 * Read from the "storeId" intent extra; used for the store request and copied into the
	 * purchase data.
	 */
	private String storeId;

	private ImageView storeIcon;
	private TextView storeNameText;
	private TextView distanceText;
	private TextView picCountText;

	private ImageView collectIcon;

	private ImageView msgIcon;

	private Context context;
	private Dialog loadingDialog;
	/**
	 * Null until the store request succeeds; every handler that reads it checks for null first.
	 */
	private StoreInfo storeInfo;
	/**
	 * Comma-split photo URLs from the store record; stays null when the record has no photo
	 * string, and the icon click treats that as a store with no album.
	 */
	private String[] storePhotos;
	/**
	 * Created lazily by the first add or remove call and reused after that.
	 */
	private CollectionApi collectionApi;

	/**
	 * Filled with the store id, chat name and store name once the store loads; the purchase click
	 * builds its own local instance instead.
	 */
	private VisitStoreToPayData visitData;

	@Override
	public void initContentView(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.activity_store_info);
	}

	@Override
	public void initView() {
		newMemberText = (TextView) findViewById(R.id.tv_newMemberActInfo);
		salesActText = (TextView) findViewById(R.id.tv_salesActInfo);
		newMemberLayout = (LinearLayout) findViewById(R.id.ll_newMemberActInfo);
		salesActLayout = (LinearLayout) findViewById(R.id.ll_salesActInfo);
		qsPriceText = (TextView) findViewById(R.id.tv_qsPrice);
		deliverPriceText = (TextView) findViewById(R.id.tv_deliverPrice);
		deliverTimeText = (TextView) findViewById(R.id.tv_deliverFinishTime);

		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		EventBus.getDefault().register(this);

		storeIcon = (ImageView) findViewById(R.id.ivStoreIcon);
		storeNameText = (TextView) findViewById(R.id.tvStoreName);
		distanceText = (TextView) findViewById(R.id.tvDistance);
		noticeText = (TextView) findViewById(R.id.tvNotice);
		ratingBar = (RatingBar) findViewById(R.id.ratB);

		radioGroupLayout = (RelativeLayout) findViewById(R.id.radio_group_layout);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		goodsRadio = (RadioButton) findViewById(R.id.rbGoods);
		evaluationRadio = (RadioButton) findViewById(R.id.rbEvaluation);
		storeDetailRadio = (RadioButton) findViewById(R.id.rbStoreDetail);
		cursorLayout = (LinearLayout) findViewById(R.id.cursor_ll);
		addrLayout = (LinearLayout) findViewById(R.id.llStoreAddr);
		cursorImage = (ImageView) findViewById(R.id.cursor_iv);
		collectIcon = (ImageView) findViewById(R.id.ivCollect);
		lineText = (TextView) findViewById(R.id.line_tv);

		pager = (ViewPager) findViewById(R.id.pager_view);

		collectionLayout = (LinearLayout) findViewById(R.id.llCollection);
		contactMerchantLayout = (LinearLayout) findViewById(R.id.llContactMerchant);

		contactMerchantText = (TextView) findViewById(R.id.tvContactMerchant);
		collectionText = (TextView) findViewById(R.id.tvCollection);
		scoreText = (TextView) findViewById(R.id.tvStoreScore);
		goToBuyText = (TextView) findViewById(R.id.tvGoToBuy);
		picCountText = (TextView)findViewById(R.id.tvPicCounts);

		// Each tab is a TobaccoListAllFragment built from its own fixed key; configure() later
		// gives each one the store data.
		goodsFragment = TobaccoListAllFragment
				.newInstance("e3ce45bd8a6c4b26bfef380e400ee15c");
		evaluationFragment = TobaccoListAllFragment
				.newInstance("7e25eef5d9b44ed684355d255a047eb6");
		storeDetailFragment = TobaccoListAllFragment
				.newInstance("54aa91aea80844d1b8e67ef3fae2668d");

		tabHelper = new TabPagerHelper(this);
		tabHelper.bindTabs((RadioGroup) findViewById(R.id.radio_group),
				R.id.rbGoods, R.id.rbEvaluation, R.id.rbStoreDetail);

		tabHelper.setCursor((ImageView) findViewById(R.id.cursor_iv));
		tabHelper.setupWithFragments(getSupportFragmentManager(), pager,
				goodsFragment, evaluationFragment, storeDetailFragment);
		tabHelper.setPageListener(this);

		// With three pages, a limit of 3 keeps every tab alive, so the fragments configured in
		// initData are not torn down when the user swipes between tabs.
		pager.setOffscreenPageLimit(3);

		goToBuyText.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		contactMerchantLayout.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		storeIcon.setOnClickListener(this);

		context = this;

		// The dialog is shown here and dismissed by either callback in initData, so initData
		// relies on initView having run first.
		loadingDialog = CommonUtil.createLoadingDialog(context);
		loadingDialog.show();

		storeId = getIntent().getStringExtra("storeId");
		visitData = new VisitStoreToPayData();

	}

	@Override
	public void initData() {
		StoreApi api = new StoreApi();
		api.getStoreInfo(storeId, new HttpCallback() {

			@Override
			public void onSuccess(String result, int requestCode, int resultCode) {
				// Dismissed before parsing, so the dialog is cleared even when the response fails
				// to parse or carries no data.
				loadingDialog.dismiss();
				StoreInfoWrapper storeInfoWrapper = new Gson().fromJson(result,
						StoreInfoWrapper.class);
				storeInfo = storeInfoWrapper.getData();
				// A null data field leaves the page with its default views and reports nothing to
				// the user.
				if (storeInfo != null) {
					visitData.setStoreId(storeId);
					visitData.setImUserName(storeInfo.getStore()
							.getImUserName());
					visitData.setStoreName(storeInfo.getStore().getName());

					scoreText.setText(String.format(
							context.getString(R.string.score), storeInfo
									.getStore().getAvgLevel()));
					// avgLevel arrives as a string and must parse as a float, or parseFloat
					// throws.
					ratingBar.setRating(Float.parseFloat(storeInfo.getStore()
							.getAvgLevel()));
					storeNameText.setText(storeInfo.getStore().getName());
					qsPriceText.setText("起送 ￥"
							+ storeInfo.getStore().getQsPrice());
					// Only the exact string "0.00" shows the free label; any other value,
					// including "0", is shown as a price.
					if (storeInfo.getStore().getDeliverPrice().equals("0.00")) {
						deliverPriceText.setText("配送 " + "免费");
					} else {
						deliverPriceText.setText("配送 ￥"
								+ storeInfo.getStore().getDeliverPrice());
					}
					deliverTimeText.setText("送达 "
							+ storeInfo.getStore().getDeliverFinishTime()
							+ " 分钟");

					if (!TextUtils.isEmpty(storeInfo.getStore()
							.getNewMemberActInfo())) {
						newMemberLayout.setVisibility(View.VISIBLE);
						newMemberText.setText(storeInfo.getStore()
								.getNewMemberActInfo());
					} else {
						newMemberLayout.setVisibility(View.GONE);
					}

					if (!TextUtils.isEmpty(storeInfo.getStore()
							.getSalesActInfo())) {
						salesActLayout.setVisibility(View.VISIBLE);
						salesActText.setText(storeInfo.getStore()
								.getSalesActInfo());
					} else {
						salesActLayout.setVisibility(View.GONE);
					}
					// Example: "a.jpg,b.jpg" splits into two entries, so the count reads 2 and
					// a.jpg becomes the header image; a string of only commas splits to an empty
					// array and skips the block.
					if(!TextUtils.isEmpty(storeInfo.getStore().getStorePhoto())){
						storePhotos = storeInfo.getStore().getStorePhoto().split(",");
						if(storePhotos.length > 0) {
							picCountText.setVisibility(View.VISIBLE);
							picCountText.setText(String.format(context
									.getString(R.string.pic_counts),
									storePhotos.length+""));
							ImageLoader.getInstance().displayImage(
									storePhotos[0], storeIcon,
									CommonUtil.getDisplayImageOptions(R.mipmap.default_store));
						}
					}
					// Only a flag of exactly "1" selects the icon; the favourite click later reads
					// this selection to choose between add and remove.
					if (!TextUtils.isEmpty(storeInfo.getFavoriteFlag())
							&& storeInfo.getFavoriteFlag().equals("1")) {
						collectIcon.setSelected(true);
					}

					// Distance is an integer string of metres, and parseInt throws on a decimal
					// value. Example: 850 is shown as is with the metre string.
					int distance = Integer.parseInt(storeInfo.getStore()
							.getDistance());
					// 1000 and more is shown in kilometres
					if (distance >= 1000) {
						// Example: 1500 becomes 1500 / 1000 = 1.5, which this pattern formats as
						// "1.50" for the kilometre string.
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						String distanceStr = decimalFormat
								.format((float) distance / 1000.0f);

						distanceText.setText(String
								.format(context
										.getString(R.string.distance_k),
										distanceStr));
					} else {
						distanceText.setText(String.format(
								context.getString(R.string.distance),
								storeInfo.getStore().getDistance()));
					}

					// Stays empty when no common info is cached, and an empty tag turns delivery
					// off below.
					String deliverTag = "";
					if (AppPrefs.getInstance().getCommonInfo() != null) {
						deliverTag = AppPrefs.getInstance().getCommonInfo()
								.getAreaDeliverTag();
					}
					// delivery only when both the store and the current area allow it
					if (!TextUtils.isEmpty(storeInfo.getStore()
							.getDeliveryFlag())
							&& storeInfo.getStore().getDeliveryFlag()
									.equals("1")
							&& !TextUtils.isEmpty(deliverTag)
							&& !deliverTag.equals("0")) {
						// All three fragments get the same store id, name and flag. Example: a
						// store flag of "1" with an area tag of "0" takes the else branch and
						// passes false.
						goodsFragment.configure(storeInfo.getStore().getId(),
								storeInfo.getStore().getName(), true);
						evaluationFragment.configure(storeInfo.getStore()
								.getId(), storeInfo.getStore().getName(), true);
						storeDetailFragment.configure(storeInfo.getStore()
								.getId(), storeInfo.getStore().getName(), true);

					} else {
						goodsFragment.configure(storeInfo.getStore().getId(),
								storeInfo.getStore().getName(), false);
						evaluationFragment.configure(storeInfo.getStore()
								.getId(), storeInfo.getStore().getName(), false);
						storeDetailFragment.configure(storeInfo.getStore()
								.getId(), storeInfo.getStore().getName(), false);

					}

					// Only the first notice is shown; an empty list shows a fixed placeholder
					// text.
					if (storeInfo.getStoreNoticeList().size() > 0) {
						noticeText.setText(((Notice) storeInfo.getStoreNoticeList()
								.get(0)).getContent());
					} else {
						noticeText.setText("暂未设置公告");
					}
				}

			}

			@Override
			public void onFailure(String result, int requestCode, int resultCode) {
				loadingDialog.dismiss();
				// The server's result string is shown directly as the toast message.
				ToastUtil.showToast(context, result);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Asks the server to favourite the loaded store; on success it selects the icon and posts a
	 * "refreshCollectionStore" event so bus subscribers can reload their favourites.
	 */
	private void addCollect() {
		if (collectionApi == null)
			collectionApi = new CollectionApi();

		loadingDialog.show();
		if (storeInfo != null) {
			collectionApi.addStoreCollection(storeInfo.getStore().getId(),
					new HttpCallback() {

						@Override
						public void onSuccess(String result, int requestCode,
								int resultCode) {
							loadingDialog.dismiss();
							collectIcon.setSelected(true);

							EventBusEntity eventBusEntity = new EventBusEntity();
							eventBusEntity.setName("refreshCollectionStore");
							EventBus.getDefault().post(eventBusEntity);
						}

						@Override
						public void onFailure(String result, int requestCode,
								int resultCode) {
							loadingDialog.dismiss();
							// code 2: the user has to log in first
							if (requestCode == 2) {
								ToastUtil.showToast(context,
										getString(R.string.please_login));
								// Request code 2 is the one onActivityResult handles, so a
								// successful login reloads the store and its favourite flag.
								Intent loginIntent = new Intent(context,
										LoginSmsModeActivity.class);
								loginIntent.putExtra("startActivityForResult",
										true);
								startActivityForResult(loginIntent, 2);
							} else {
								ToastUtil.showToast(context, result);
							}
						}
					});
		}
	}

	/**
	 * Removes this store from favourites. This mirrors addCollect(): it clears the icon and posts the same
	 * refresh event.
	 */
	private void removeCollect() {
		loadingDialog.show();
		if (collectionApi == null)
			collectionApi = new CollectionApi();

		if (storeInfo != null) {
			collectionApi.deleteStoreCollection(storeInfo.getStore().getId(),
					new HttpCallback() {

						@Override
						public void onSuccess(String result, int requestCode,
								int resultCode) {
							loadingDialog.dismiss();
							collectIcon.setSelected(false);

							EventBusEntity eventBusEntity = new EventBusEntity();
							eventBusEntity.setName("refreshCollectionStore");
							EventBus.getDefault().post(eventBusEntity);
						}

						@Override
						public void onFailure(String result, int requestCode,
								int resultCode) {
							loadingDialog.dismiss();
							// A failure here only shows the message; it does not branch on request
							// code 2 the way addCollect does.
							ToastUtil.showToast(context, result);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivStoreIcon:
			if (storePhotos != null && storePhotos.length > 0) {
				// The array is copied into an ArrayList because putStringArrayListExtra takes one.
				ArrayList<String> temList = new ArrayList<String>();
				for (int i = 0; i < storePhotos.length; i++) {
					temList.add(storePhotos[i]);
				}
				Intent intent = new Intent(context, StorePhotosActivity.class);
				intent.putStringArrayListExtra("photos", temList);
				startActivity(intent);
			} else {
				ToastUtil.showToast(context, "该店铺暂无相册");
			}
			break;

		case R.id.llStoreAddr:
			Intent intent = new Intent(context, NearbyShopsActivity.class);
			// Without loaded store data the tap does nothing.
			if (storeInfo != null) {
				intent.putExtra("latitude", storeInfo.getStore().getLatitude());
				intent.putExtra("longitude", storeInfo.getStore()
						.getLongitude());
				startActivity(intent);
			}
			break;

		case R.id.llContactMerchant:
			if (AppPrefs.getInstance().isLoggedIn()) {
				// 友盟统计
				HashMap<String, String> map = new HashMap<String, String>();
				// Records a "chat_num" analytics event keyed by the login name before the chat
				// checks, so it counts taps even when no chat opens.
				map.put("userid", AppPrefs.getInstance().getLoginName());
				MobclickAgent.onEvent(this, "chat_num", map);
				// 友盟统计

				if (storeInfo != null && EMChat.getInstance().isLoggedIn()) {
					// The chat screen opens only when the chat SDK is also logged in. The merchant
					// is first saved as a local chat user, keyed by its IM user name with the
					// store name as nickname.
					HXUser user = new HXUser();
					user.setNick(storeInfo.getStore().getName());
					user.setUsername(storeInfo.getStore().getImUserName());
					HxUserDao.getInstance().saveUser(user);
					Intent chatIntent = new Intent(context,
							HXChatFragmentActivity.class);
					chatIntent.putExtra("hxId", storeInfo
							.getStore().getImUserName());
					chatIntent.putExtra("nickname", storeInfo.getStore()
							.getName());
					startActivity(chatIntent);
				}
			} else {
				ToastUtil.showToast(context, getString(R.string.please_login));
				Intent loginIntent = new Intent(context,
						LoginSmsModeActivity.class);
				loginIntent.putExtra("startActivityForResult", true);
				// Request code 3 is not handled in onActivityResult, so logging in from here does
				// not reload the page.
				startActivityForResult(loginIntent, 3);
			}
			break;

		case R.id.llCollection:
			if (!AppPrefs.getInstance().isLoggedIn()) {
				ToastUtil.showToast(context, getString(R.string.please_login));
				Intent loginIntent = new Intent(context,
						LoginSmsModeActivity.class);
				loginIntent.putExtra("startActivityForResult", true);
				startActivityForResult(loginIntent, 2);
			} else {
				// The icon's selected state stands for the favourite status, so the same tap
				// toggles between remove and add.
				if (collectIcon.isSelected()) {
					removeCollect();
				} else {
					addCollect();
				}
			}
			break;

		case R.id.tvGoToBuy:
			Intent intentToPay = new Intent();
			if (!AppPrefs.getInstance().isLoggedIn()) {
				ToastUtil.showToast(context, getString(R.string.please_login));
				Intent loginIntent = new Intent(StoreInfoActivity.this,
						LoginSmsModeActivity.class);
				loginIntent.putExtra("startActivityForResult", true);
				// Request code 35 also falls through onActivityResult without a reload.
				startActivityForResult(loginIntent, 35);
			} else if (!AppPrefs.getInstance().getUser().getIfVerify()
					.equals("1")) {
				// Users whose ifVerify is not "1" are sent to real-name verification instead of
				// the purchase flow.
				ToastUtil.showToast(context, "请先进行实名认证");
				openActivity(RealNameAuthActivity.class);
			} else {
				if (storeInfo != null) {
					// A fresh local VisitStoreToPayData shadows the field and also carries the
					// store's delivery flag.
					VisitStoreToPayData visitData = new VisitStoreToPayData();
					visitData.setStoreId(storeId);
					visitData.setDeliveryFlag(storeInfo.getStore()
							.getDeliveryFlag());
					visitData.setImUserName(storeInfo.getStore()
							.getImUserName());
					visitData.setStoreName(storeInfo.getStore().getName());

					intentToPay.putExtra("visitStoreToPayData", visitData);
					intentToPay.setClass(StoreInfoActivity.this,
							SelectSmokeActivity.class);
					startActivity(intentToPay);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 2 reloads the store; request codes 3 and 35, and
		// cancelled logins, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				initData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted EventBusEntity. Only "unReadMessage"
	 * events are handled, and their body must be a Boolean, which sets the message icon's selected
	 * state.
	 */
	public void onEventMainThread(EventBusEntity eventBusEntity) {
		if (eventBusEntity.getName().equals("unReadMessage")) {
			boolean hasUnRead = (Boolean) eventBusEntity.getBody();
			if (hasUnRead) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in initView, so the bus drops its reference to this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Opens the notices screen for logged-in users; otherwise the tap does nothing.
	 */
	public void msg(View view){
		if(AppPrefs.getInstance().isLoggedIn()) {
			Intent intent = new Intent(this, NoticesActivity.class);
			startActivity(intent);
		}
	}
}
