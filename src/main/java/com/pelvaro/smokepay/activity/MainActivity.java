/*
 * Runs the home screen: it shows banner ads, a pull-to-refresh page and two horizontal strips of
 * goods for the nearest store, and routes taps to login, verification and feature screens. Startup
 * in initData shows a loading dialog, asks the server for config (which starts a one-shot location
 * fix) and renders cached ads. A valid fix drives a chain of calls that loads the store, then its
 * special goods, then its limited goods. nearbyStores, the goods lists and the shared intent field
 * are read by the click and key handlers. EventBus events and network changes re-run only the
 * loads whose data is still missing.
 */
package com.pelvaro.smokepay.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;
import com.pelvaro.smokepay.api.CmsContentApi;
import com.pelvaro.smokepay.api.MerchantApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.api.RecommendRuleApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.api.StoreGoodsApi;
import com.pelvaro.smokepay.api.VersionApi;
import com.pelvaro.smokepay.bean.Advertisement;
import com.pelvaro.smokepay.bean.Banner;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.IndexAlert;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.bean.Version;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.YesOrNoType;
import com.pelvaro.smokepay.bean.wrapper.AdvertisementWrapper;
import com.pelvaro.smokepay.bean.wrapper.CommonInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.HXUserWrapper;
import com.pelvaro.smokepay.bean.wrapper.NewLettersWrapper;
import com.pelvaro.smokepay.bean.wrapper.SelectSmokeWrapper;
import com.pelvaro.smokepay.bean.wrapper.SelfStoreWrapper;
import com.pelvaro.smokepay.bean.wrapper.ShareInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.VersionWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.helper.BannerHelper;
import com.pelvaro.smokepay.netty.client.NettyClientManager;
import com.pelvaro.smokepay.receiver.NetChangeReceiver;
import com.pelvaro.smokepay.service.HXReceiverMessageService;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.pelvaro.smokepay.utils.UpdateManager;
import com.pelvaro.smokepay.widget.AdBanner;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.CustomSwipeToRefresh;
import com.pelvaro.smokepay.widget.HomeDialog;
import com.pelvaro.smokepay.widget.MyHorizontalScrollView.HorizontalMyScrollView;
import com.pelvaro.smokepay.widget.ObservableScrollView;
import com.pelvaro.smokepay.widget.VerticalScrollTextView;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by most navigation paths; each path overwrites it before starting an activity, so no
     * value carries over between taps.
     */
    private Intent intent;
	private ImageView mineIcon; // 个人中心
	private LinearLayout selfStoreLayout;// 自营店
	private LinearLayout deliveryLayout;// 选烟下单
    LinearLayout specialEmptyView;
    LinearLayout limitEmptyView;

	// 自动定位信息
	private TextView locationText;
	private ImageView msgIcon;
	/**
	 * Registered with locationClient in initLocation and removed in onDestroy; one instance serves
	 * every fix.
	 */
	LocationReceiver locationReceiver = new LocationReceiver();


	private LinearLayout captureLayout;
	private LinearLayout authLayout;   // 钱包
	private LinearLayout signLayout;
	private LinearLayout findLayout;
	private RelativeLayout titleLayout;
	private ObservableScrollView scrollView;
	/**
	 * Scroll distance over which the title bar fades in, computed once in initData as banner
	 * height minus title bar and status padding.
	 */
	private int bannerHeight;

	// 定位相关
	private LocationClient locationClient;
	/**
	 * Written by LocationReceiver after every fix: true for a usable location, false otherwise.
	 */
	private boolean locationValid = true;
	private Dialog loadingDialog;
	private CustomSwipeToRefresh refreshLayout;

	private RelativeLayout loadingLayout;

	private CommonInfo commonInfo;

	private AdBanner adBanner;

	private VerticalScrollTextView introText;// 轮播字幕

	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press, so the
	 * first press always shows the toast.
	 */
	private long lastBackTime;

	/**
	 * Ads restored from preferences at startup, used only for the first render in initData.
	 */
	private AdvertisementWrapper advertisementWrapper;
	/**
	 * Ads from the latest network load; the network event checks only this field, so cached ads
	 * alone do not stop a reload.
	 */
	private AdvertisementWrapper adWrapper;
	private ArrayList<Advertisement> advertisements;
	HorizontalMyScrollView specialScroll;
    com.pelvaro.smokepay.adapter.SaleGoodsAdapter specialAdapter;
    private ArrayList<SaleGoods> specialGoods;
	HorizontalMyScrollView limitScroll;
    com.pelvaro.smokepay.adapter.SaleGoodsAdapter limitAdapter;
    private ArrayList<SaleGoods> limitGoods;
	public EditText searchInput;
	/**
	 * Holds at most one store, because loadStoreInfo clears it before adding; every reader checks
	 * or assumes index 0.
	 */
	public ArrayList<Store> nearbyStores;
	private ArrayList<Banner> banners;

	@Override
	public void initContentView(Bundle savedInstanceState, String name) {
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.main_home_activity);
	}

	/**
	 * Runs on every start, not once, so the version check and permission request repeat each time
	 * the screen comes back into view.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		checkVersion();

		// All four callbacks are empty, so the outcome of the permission request does not change
		// anything on this screen.
		HiPermission.create(this).checkMutiPermission(new PermissionCallback() {
					@Override
					public void onFinish() {

					}

					@Override
					public void onGuarantee(String permisson, int position) {

					}

					@Override
					public void onClose() {

					}

					@Override
					public void onDeny(String permisson, int position) {

					}
				});
	}

	/**
	 * Fetches the latest version info and hands it to showUpdateDialog. A network failure is
	 * ignored, and any parse or null error ends in the empty catch, so in both cases no dialog
	 * appears.
	 */
	private void checkVersion() {
		VersionApi versionApi = new VersionApi();
		versionApi.getNewVersion(new HttpCallback2() {
			
			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				try {
					VersionWrapper versionWrapper = new Gson().fromJson(result,
							VersionWrapper.class);
					// Both version fields are read as integers before the null check below, so a
					// missing data object or a non-numeric value throws here and is swallowed.
					int minVer = Integer.parseInt(versionWrapper.getData().minVersion);
					int lastVer = Integer.parseInt(versionWrapper.getData().getLastVersion());
					Version v = versionWrapper.getData();
					if(v!=null){
						String ver = v.getLastVersionName();
						String url = v.getUpdateUrl();
						String content = v.getUpdateContext();
						showUpdateDialog(lastVer, ver, minVer, url, content);	
					}
				} catch (Exception e) {
				} 
			}
			@Override
			public void onFailure(String desc, int returnCode, int actionType) {
				
			}
		});
		
	}
	
	/**
	 * Builds an UpdateManager with the version numbers and text, using an empty listener, and asks
	 * it to show its dialog; whether an update is offered is decided inside UpdateManager.
	 */
	private void showUpdateDialog(int lastVersion, String version, int minVersion, String url, String content) {
		UpdateManager manager = new UpdateManager(context);
		manager.setVersion(lastVersion,version,minVersion,url, content, new UpdateManager.UpdateEventListener() {
		});
		manager.showUpdateDialog(false);
		
	}

	/**
	 * Binds views and wires the click, refresh, scroll and search-key handlers. It must run before
	 * initData, which uses adBanner, scrollView and locationText.
	 */
	@Override
	public void initView() {
		specialEmptyView = (LinearLayout) findViewById(R.id.llNull1);
		limitEmptyView = (LinearLayout) findViewById(R.id.llNull2);
		searchInput = (EditText) findViewById(R.id.etSearch);
		specialScroll = (HorizontalMyScrollView) findViewById(R.id.id_horizontalScrollView_special);
		limitScroll = (HorizontalMyScrollView) findViewById(R.id.id_horizontalScrollView_limit);

		mineIcon = (ImageView) findViewById(R.id.iv_mine);
		selfStoreLayout = (LinearLayout) findViewById(R.id.self_support_store);
		deliveryLayout = (LinearLayout) findViewById(R.id.delivery_ll);

		locationText = (TextView) findViewById(R.id.tvLocation);
		msgIcon = (ImageView) findViewById(R.id.ivMsg);

		adBanner = (AdBanner) findViewById(R.id.banner_ad);

		captureLayout = (LinearLayout) findViewById(R.id.llCapture);
		authLayout = (LinearLayout) findViewById(R.id.llAuthenticateSmokey);
		signLayout = (LinearLayout) findViewById(R.id.llSign);
		findLayout = (LinearLayout) findViewById(R.id.llFind);
        scrollView = (ObservableScrollView) findViewById(R.id.borderScrollView);
        introText = (VerticalScrollTextView) findViewById(R.id.intro);
		titleLayout = (RelativeLayout) findViewById(R.id.title_rl);
		loadingLayout = (RelativeLayout) findViewById(R.id.rlInit);
		refreshLayout = (CustomSwipeToRefresh) findViewById(R.id.swRefreshLayout);

		mineIcon.setOnClickListener(this);
		selfStoreLayout.setOnClickListener(this);
		deliveryLayout.setOnClickListener(this);
		findLayout.setOnClickListener(this);
		locationText.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		captureLayout.setOnClickListener(this);
		authLayout.setOnClickListener(this);

		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A pull reloads ads, server config and the store. The store load also restarts the goods
		// chain, and loadCommonInfo clears the spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadAdvertisements();
				loadCommonInfo();
				loadStoreInfo();
				if (AppPrefs.getInstance().isLoggedIn()) {
				}
			}

		});

		// Pull-to-refresh is enabled only when the page is scrolled to the very top, so a downward
		// swipe in mid-page scrolls the content instead of starting a refresh.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						refreshLayout.setEnabled(scrollView.getScrollY() == 0);
					}
				});
        // 回车后进入选烟下单页面并带上搜索内容
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			// Only an Enter key-down is handled. Every path returns false, so the key event is
			// never consumed here and continues to other handlers.
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					
					// An empty query leaves the screen unchanged; only the keyboard was hidden
					// above.
					if (TextUtils.isEmpty(searchInput.getText().toString())) {
						return false;
					}
					// Not logged in: open the SMS login screen for a result and stop. The search
					// text stays in the box for a later try.
					if (!AppPrefs.getInstance().isLoggedIn()) {
						ToastUtils.show(context,
								getString(R.string.please_login));
						intent = new Intent(
								MainActivity.this,
								LoginSmsModeActivity.class);
						intent.putExtra("startActivityForResult", true);
						startActivityForResult(intent,
								35);
						return false;
					}
					// Only the verification value "1" lets the search through; any other value
					// sends the user to real-name verification.
					if (!AppPrefs
							.getInstance()
							.getUser()
							.getIfVerify()
							.equals("1")) {
						ToastUtils.show(context,
								"请先进行实名认证");
						openActivity(RealNameAuthActivity.class);
						return false;
					}
					intent = new Intent();
					intent.setClass(MainActivity.this,
							SelectSmokeActivity.class);
					cachedUserId = AppPrefs
							.getInstance().getCityCode();
					// The order screen needs a store, so the search runs only once loadStoreInfo
					// has put one in the list. Otherwise a toast is shown and nothing opens.
					if (nearbyStores != null
							&& nearbyStores.size() > 0) {
						VisitStoreToPayData visitStoreToPayData = new VisitStoreToPayData();
						visitStoreToPayData
								.setStoreId(nearbyStores
										.get(0).getId());
						visitStoreToPayData
								.setImUserName(nearbyStores
										.get(0)
										.getImUserName());
						visitStoreToPayData
								.setStoreName(nearbyStores
										.get(0).getName());
						visitStoreToPayData
								.setDeliveryFlag(nearbyStores
										.get(0)
										.getDeliveryFlag());
						intent.putExtra(
								"visitStoreToPayData",
								visitStoreToPayData);
						// Unlike the delivery tile in onClick, this path also passes the typed
						// query as the "search" extra.
						intent.putExtra("search", searchInput.getText().toString());
						startActivity(intent);
					} else {
						ToastUtils.show(context,
								"附近暂无店铺");
					}
					return false;

				}

				return false;
			}
		});
	}

	/**
	 * One-time setup after initView. initLocation must run before loadCommonInfo because that
	 * method calls locationClient.start(); EventBus registration here is paired with the
	 * unregister in onDestroy.
	 */
	@Override
	public void initData() {


        limitGoods = new ArrayList<>();
        specialGoods = new ArrayList<>();
        nearbyStores = new ArrayList<>();

		// Listens for connectivity broadcasts for the life of the activity; onDestroy unregisters
		// it.
		netChangeReceiver = new NetChangeReceiver();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netChangeReceiver, intentFilter);
		startService(new Intent(context, HXReceiverMessageService.class));
		syncChatUsers();// 同步所有聊天用户
		loadShareInfo();  // 加载推荐注册信息

		// A push alias is set only when a token is saved, using the saved user's phone number.
		if(!TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
			MiPushClient.setAlias(this, AppPrefs.getInstance().getUser().getPhoneNo(), null);
		}
		
		// This dialog is dismissed by whichever load callback finishes first, including failures,
		// so an error does not leave it on screen.
		loadingDialog = CommonUtil.createLoadingDialog(this);
		loadingDialog.show();

		initLocation();
		context = this;
		EventBus.getDefault().register(this);

		// UNSPECIFIED specs with size 0 let the banner report its natural height before layout has
		// run.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		adBanner.measure(w, h);
		bannerHeight = adBanner.getMeasuredHeight();
		// Example: a banner 400 px tall, a 100 px title and 50 px status padding give bannerHeight
		// 250, so the fade ends when 250 px of banner have scrolled under the title bar.
		bannerHeight = bannerHeight
				- ((int) getResources().getDimension(R.dimen.title_height) + (int) getResources()
						.getDimension(R.dimen.status_padding_top));
		
		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
					int oldx, int oldy) {
				// Fade progress from 0 at the top. With bannerHeight 250 and y 125, percent is
				// 0.5, and the alpha below becomes (int)(255 * 0.5) = 127.
				float percent = (float) y / (float) bannerHeight;

				// Once the scroll passes bannerHeight, the title bar uses the solid main color
				// resource instead of the computed translucent color.
				if (bannerHeight < y) {
					titleLayout.setBackgroundColor(getResources().getColor(
							R.color.main_color));
				} else {
					titleLayout.setBackgroundColor(Color.argb(
							(int) (255 * percent), 0xf4, 0x9f, 0x06));
				}
			}
		});

		// Starts the server config request and also the first location fix, whose callback leads
		// to the store and goods loads.
		loadCommonInfo();
		// Shows the saved city, or a fixed default city name when none is saved.
		if (!TextUtils.isEmpty(AppPrefs.getInstance().getCity())) {
			locationText.setText(AppPrefs.getInstance().getCity());
		} else {
			locationText.setText("厦门市");
		}
		// Renders ads cached by a previous loadAdvertisements so the banner appears before the
		// network replies.
		advertisementWrapper = AppPrefs.getInstance()
				.getAdvertisement();

		if (advertisementWrapper != null && advertisementWrapper.getData() != null) {
			showAdvertisements(advertisementWrapper.getData());
		}

		specialAdapter = new com.pelvaro.smokepay.adapter.SaleGoodsAdapter(this);
		limitAdapter = new com.pelvaro.smokepay.adapter.SaleGoodsAdapter(this);

		specialScroll
				.setCurrentImageChangeListener(new HorizontalMyScrollView.CurrentImageChangeListener() {
					@Override
					public void onCurrentImageChanged(int position, View view) {
					}
				});
		// The position indexes specialGoods and the store comes from nearbyStores index 0. Items
		// exist only after showSpecialGoods, which runs only after a store was added.
		specialScroll.setOnItemClickListener(new HorizontalMyScrollView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, TobaccoDetailActivity.class);
				intent.putExtra("id", specialGoods.get(position).getId());
				intent.putExtra("storeId", nearbyStores.get(0).getId());
				intent.putExtra("storeName", nearbyStores.get(0).getName());
				// The detail screen receives deliveryFlag as a boolean that is true only when the
				// store's flag is the string "1".
				intent.putExtra("deliveryFlag", "1".equals(nearbyStores.get(0).getDeliveryFlag()));
				context.startActivity(intent);
			}
		});

		limitScroll
				.setCurrentImageChangeListener(new HorizontalMyScrollView.CurrentImageChangeListener() {
					@Override
					public void onCurrentImageChanged(int position, View view) {
					}
				});
		limitScroll.setOnItemClickListener(new HorizontalMyScrollView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(context, TobaccoDetailActivity.class);
				intent.putExtra("id", limitGoods.get(position).getId());
				intent.putExtra("storeId", nearbyStores.get(0).getId());
				intent.putExtra("storeName", nearbyStores.get(0).getName());
				intent.putExtra("deliveryFlag", "1".equals(nearbyStores.get(0).getDeliveryFlag()));
				context.startActivity(intent);
			}
		});
		// loadSpecialGoods and loadLimitGoods call through this field, so it has to be set before
		// any store load succeeds.
		smokeApi = new StoreGoodsApi();

	}

	/**
	 * Configures the location client and registers the listener but does not start it.
	 * loadCommonInfo, a successful ad load and the network event start it, and LocationReceiver
	 * stops it after each result.
	 */
	private void initLocation() {
		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();

		// 设置定位模式：高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
		option.setIsNeedAddress(true); // 是否返回得到地址
		locationClient.setLocOption(option);

	}
    
    /**
     * Goods API shared by the special and limited goods requests.
     */
    StoreGoodsApi smokeApi;
    
    /**
     * Set to the saved city code whenever the search or delivery path opens the order screen.
     */
    String cachedUserId;

    /**
     * Loads the store within the configured distance, then chains into loadSpecialGoods. Called
     * from a valid location fix and from pull-to-refresh.
     */
    private void loadStoreInfo() {
    	// The saved config overrides the default distance. If nothing is saved yet, the previous
    	// value of distance, "1000" at first, is sent.
    	commonInfo = AppPrefs.getInstance().getCommonInfo();
    	if(commonInfo != null) {
    		distance = commonInfo.getDistance();
    	}
        StoreApi storeApi = new StoreApi();
		storeApi.findSelfSupportStore(distance,  
				new HttpCallback2() {
			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				SelfStoreWrapper wrapper = new Gson().fromJson(result, SelfStoreWrapper.class);
                // Each success replaces the store in nearbyStores. Every reader in this class uses
                // only index 0, the store loaded last, for search, ordering and goods.
                nearbyStores.clear();
                nearbyStores.add(wrapper.getData());
                // The goods loads run only after a successful store load, because both read
                // nearbyStores index 0.
                loadSpecialGoods();
            }
			@Override
			public void onFailure(String desc, int returnCode, int actionType) {
				loadingDialog.dismiss();
				ToastUtils.show(MainActivity.this, desc);
			}
		});
    }
    
    /**
     * First link after the store load: it queries goods for the current store and starts
     * loadLimitGoods only when this call succeeds. A failure toasts and ends the chain.
     */
    private void loadSpecialGoods() {
        smokeApi.queryStoreHotGoods("", "21", 1, "1000", nearbyStores.get(0).getId(), "1", "0", "", "",  
                new HttpCallback2() {

                @Override
                public void onSuccess(String result, int returnCode, int actionType) {
                    loadingDialog.dismiss();
					SelectSmokeWrapper wrapper = new Gson().fromJson(result, SelectSmokeWrapper.class);
					showSpecialGoods(wrapper.getData().getResult());
                    loadLimitGoods();
                }
                @Override
                public void onFailure(String desc, int returnCode, int actionType) {
                    loadingDialog.dismiss();
                    ToastUtils.show(MainActivity.this, desc);
                }
        });
    }

    /**
     * A null list shows the empty view. A non-null empty list still shows the scroll view, with no
     * items in it.
     */
    private void showSpecialGoods(ArrayList<SaleGoods> saleGoods) {
		if(saleGoods == null) {
			specialEmptyView.setVisibility(View.VISIBLE);
			specialScroll.setVisibility(View.GONE);
		} else  {
            specialEmptyView.setVisibility(View.GONE);
            specialScroll.setVisibility(View.VISIBLE);
            // The list is refilled in place rather than replaced, so the click handler in
            // initData, which holds specialGoods, sees the new items.
            specialGoods.clear();
            specialGoods.addAll(saleGoods);
			specialAdapter.setData(specialGoods);
            specialScroll.setAdapter(specialAdapter);
		} 
    }
    
    /**
     * Last link of the chain; it is the same query as loadSpecialGoods with a different category
     * code, and its result goes to the limited-goods strip.
     */
    private void loadLimitGoods() {
        smokeApi.queryStoreHotGoods("", "22", 1, "1000", nearbyStores.get(0).getId(), "1", "0", "", "",  
                new HttpCallback2() {

                @Override
                public void onSuccess(String result, int returnCode, int actionType) {
                    loadingDialog.dismiss();
					SelectSmokeWrapper wrapper = new Gson().fromJson(result, SelectSmokeWrapper.class);
					showLimitGoods(wrapper.getData().getResult());
                }
                @Override
                public void onFailure(String desc, int returnCode, int actionType) {
                    loadingDialog.dismiss();
                    ToastUtils.show(MainActivity.this, desc);
                }
        });
    }

    /**
     * Same visibility rules as showSpecialGoods: null shows the empty view and anything else, even
     * an empty list, shows the scroll view.
     */
    private void showLimitGoods(ArrayList<SaleGoods> saleGoods) {
		if(saleGoods == null) {
			limitEmptyView.setVisibility(View.VISIBLE);
			limitScroll.setVisibility(View.GONE);
		} else  {
            limitEmptyView.setVisibility(View.GONE);
            limitScroll.setVisibility(View.VISIBLE);
            limitGoods.clear();
            limitGoods.addAll(saleGoods);
			limitAdapter.setData(limitGoods);
            limitScroll.setAdapter(limitAdapter);
		}
    }
	/**
	 * Search radius passed to findSelfSupportStore as a string; loadStoreInfo replaces it with the
	 * saved config's value when one exists.
	 */
	private String distance = "1000";
	/**
	 * 从后台获取自动配置的一些信息
	 */
	private void loadCommonInfo() {
    	// The stored time is sent with the request, and on success it is replaced by today's date,
    	// so each request carries the date of the last successful load.
    	String time = AppPrefs.getInstance().getTime();
    	// Captured before the request is sent, so the date saved on success is the date the
    	// request was made, not the date of the reply.
    	String defaultTime = DateUtils2.getCurrentDate();
    	
    	commonInfo = AppPrefs.getInstance().getCommonInfo();
        // Every config load also starts a new location fix, which leads to a fresh store and goods
        // load when the fix is valid.
        locationClient.start();
    		MemberApi memberApi = new MemberApi();
    		memberApi.getServerConstant(time,new HttpCallback2() {
				
				@Override
				public void onSuccess(String result, int returnCode, int actionType) {
					loadingDialog.dismiss();
					CommonInfoWrapper wrapper = (CommonInfoWrapper) new Gson().fromJson(result, CommonInfoWrapper.class);
					AppPrefs prefs = AppPrefs.getInstance();
                    // A missing or non-numeric heartbeat value only skips the heartbeat setup;
                    // config is still saved and the alert still shown.
                    try {
                        int heartBeat = Integer.parseInt(wrapper.getData().getLow_peak_heartbeat_time());
                        NettyClientManager.getInstance().addHeartbeat(ApiUrls.getServerIp() + ":9090", heartBeat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The config is saved before the alert is shown; loadStoreInfo reads it back
                    // for its distance.
                    prefs.saveCommonInfo(new Gson().toJson(wrapper.getData()));
					prefs.saveTime(defaultTime); 
					final ArrayList<IndexAlert> indexAlertList = wrapper.getData().getIndexAlertList();
					// Only the first alert in the list is shown; its button opens that alert's URL
					// in a web view.
					if(indexAlertList != null && indexAlertList.size() > 0) {
						new HomeDialog(MainActivity.this, indexAlertList.get(0).getContent(), indexAlertList.get(0).getPicUrl(), indexAlertList.get(0).getButtonName(),  new HomeDialog.HomeDialogListener() {

							@Override
							public void onConfirm() {
						            Intent intent = new Intent(MainActivity.this, ProgressWebViewActivity.class);
						            intent.putExtra("extra:url", indexAlertList.get(0).getAdUrl());
						            startActivity(intent);
							}

							@Override
							public void onClose() {
								
							}
						}).show();
					}
					// Both success and failure stop the refresh spinner, so a pull started by the
					// user always ends.
					refreshLayout.setRefreshing(false);
				}
				@Override
				public void onFailure(String desc, int returnCode, int actionType) {
					loadingDialog.dismiss();
					refreshLayout.setRefreshing(false);
				}
			});
	}

	/**
	 * 定位成功后，检查定位是否有效
	 * 
	 * @return 定位是否有效
	 */
	private boolean isLocationValid(BDLocation location) {
		// A null location, or a latitude equal to Double.MIN_VALUE, counts as no fix. Below
		// Android M the user also gets a dialog that can open this app's system settings page.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (location == null
					|| location.getLatitude() == Double.MIN_VALUE) {
				    new ConfirmDialog(this, new ConfirmDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                            // 跳转到系统的应用详情设置界面
                            String SCHEME = "package";
                            String pkgName = "com.pelvaro.smokepay";
                            Uri uri = Uri.parse(SCHEME + ":" + pkgName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            MainActivity.this.startActivity(intent);

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "请检查是否打开定位权限：权限管理->定位").show();
				return false;
			}
		} else {
			// On M and later the same test just returns false, with no dialog.
			if (location == null
					|| location.getLatitude() == Double.MIN_VALUE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Routes taps by view id. Login-gated entries open the SMS login for a result with a request
	 * code per entry, and the others open their screen directly.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tvLocation:
			intent = new Intent(MainActivity.this, LocationActivity.class);
			startActivity(intent);
			break;
        case R.id.llCapture:
        	if (!AppPrefs.getInstance().isLoggedIn()) {
	            ToastUtils.show(context,
						getString(R.string.please_login));
	            this.intent = new Intent(context, LoginSmsModeActivity.class);
	            intent.putExtra("startActivityForResult", true);
	            startActivityForResult(intent, 4098);

	        } else {
	            this.intent = new Intent(context,
	                    CaptureActivity.class);
				startActivity(intent);
	        }
            break;
        case R.id.llSign:
        	if (!AppPrefs.getInstance().isLoggedIn()) {
	            ToastUtils.show(context,
						getString(R.string.please_login));
	            this.intent = new Intent(context, LoginSmsModeActivity.class);
	            intent.putExtra("startActivityForResult", true);
	            startActivityForResult(intent, 4105);
	
	        } else {
	            this.intent = new Intent(MainActivity.this, CalendarActivity.class);
				startActivity(intent);
	
	        }
        	break;
        // Reachable only after loadNewLetters has set this activity as the ticker's click
        // listener.
        case R.id.intro:
        	intent = new Intent(MainActivity.this, LettersActivity.class);
            startActivity(intent);
        	break;
		// Ignored when no store has loaded, since the store screen needs a store id.
		case R.id.self_support_store:
			MobclickAgent.onEvent(context, "self_support_store_click");
			if (nearbyStores != null && !nearbyStores.isEmpty()) {
				Intent intentItem = new Intent(context, StoreInfoActivity.class);
				intentItem.putExtra("storeId", nearbyStores.get(0).getId()); // 传递店铺id
				startActivity(intentItem);
			}
			break;
		case R.id.llAuthenticateSmokey: // 进入钱包
			if (!AppPrefs.getInstance().isLoggedIn()) {
				ToastUtils.show(context,
						getString(R.string.please_login));
				// This local intent hides the field of the same name, so the login path here does
				// not overwrite the shared intent field.
				Intent intent = new Intent(MainActivity.this,
						LoginSmsModeActivity.class);
				intent.putExtra("startActivityForResult", true);
				startActivityForResult(intent,
						35);

			} else {
				intent = new Intent(MainActivity.this,
						PurseAgentMsgActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.llFind:// 发现
			MobclickAgent.onEvent(context, "Discover_num");
			intent = new Intent(context, DiscoverActivity.class);
			startActivity(intent);
			break;
		// Same gates as the search key in initView: login, then verification value "1", then a
		// loaded store. This path sends no search text.
		case R.id.delivery_ll:
			
			if (!AppPrefs.getInstance().isLoggedIn()) {
				ToastUtils.show(context,getString(R.string.please_login));
				intent = new Intent(MainActivity.this,LoginSmsModeActivity.class);
				intent.putExtra("startActivityForResult", true);
				startActivityForResult(intent, 35);
				
				return;
			} 
			
			if (!AppPrefs.getInstance().getUser().getIfVerify().equals("1")) {
				ToastUtils.show(context, "请先进行实名认证");
				openActivity(RealNameAuthActivity.class);
				return;
			}
       
			intent = new Intent();
			intent.setClass(MainActivity.this, SelectSmokeActivity.class);
			cachedUserId = AppPrefs.getInstance().getCityCode();
			
			if (nearbyStores != null &&  nearbyStores.size()>0) {
				VisitStoreToPayData visitStoreToPayData = new VisitStoreToPayData();
				visitStoreToPayData.setStoreId(nearbyStores.get(0).getId());
				visitStoreToPayData.setImUserName(nearbyStores.get(0).getImUserName());
				visitStoreToPayData.setStoreName(nearbyStores.get(0).getName());
				visitStoreToPayData.setDeliveryFlag(nearbyStores.get(0).getDeliveryFlag());
				
				intent.putExtra("visitStoreToPayData", visitStoreToPayData);	 				    								
				startActivity(intent);
			} else {
				ToastUtils.show(context,
						"附近暂无店铺");
			}
			break;
		case R.id.iv_mine:
			MobclickAgent.onEvent(context, "mine");
			intent = new Intent(context, MineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Receives location results. Each start of locationClient yields at most one handled fix,
	 * because the first callback stops the client.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped before validation, so an invalid fix is not retried until something calls
			// start() again, such as a refresh, a config load or a network event.
			locationClient.stop();
			// Only a valid fix saves coordinates and loads the store; an invalid one leaves
			// nearbyStores unchanged.
			if (isLocationValid(location)) {
				AppPrefs.getInstance().saveLastLocation(
						location.getLatitude(),
						location.getLongitude());
				loadStoreInfo();
				locationValid = true;
			} else {
				locationValid = false;
				
			}  
		}

	}

	/**
	 * Created and registered in initData; onDestroy unregisters it.
	 */
	private NetChangeReceiver netChangeReceiver;

	/**
	 * 获取轮播广告数据
	 */
	private void loadAdvertisements() {
		// Loads the banner ads. On success the raw JSON is cached even when it holds no ads, but
		// only a non-empty list replaces the banner.
		CmsContentApi contentApi = new CmsContentApi();
		contentApi.loadCmsContentList(new HttpCallback2() {

			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				adWrapper = (AdvertisementWrapper) new Gson().fromJson(result,
						AdvertisementWrapper.class);

				AppPrefs.getInstance().saveAdvertisement(result);

				if (adWrapper != null && adWrapper.getData() != null
						&& adWrapper.getData().size() > 0) {
					showAdvertisements(adWrapper.getData());
				}
				// A successful ad load also starts a location fix, which can lead to a store and
				// goods reload.
				locationClient.start();
				loadingDialog.dismiss();
				// The startup cover layout is hidden only here, on success or on failure.
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String desc, int returnCode, int actionType) {
				loadingDialog.dismiss();
				loadingLayout.setVisibility(View.GONE);
			}
		}); 
	}

	/**
	 * 显示轮播广告
	 * 
	 * @param list 广告列表
	 */
	private void showAdvertisements(ArrayList<Advertisement> list) {
		adBanner.setVisibility(View.VISIBLE);
		// Converts each ad into a Banner with its title, picture and link URL; isweb is always 1,
		// so every banner is built as a web link.
		advertisements = list;

		YesOrNoType.isYes("1");
		banners = new ArrayList<Banner>();
		for (Advertisement advertisement : advertisements) {
			Banner b = new Banner();
			b.name = advertisement.getTitle();
			b.image = advertisement.getPicUrl();
			b.path = advertisement.getAdUrl();
			b.isweb = 1;
			banners.add(b);
		}
		showBanners(banners);
	}

	// 读取banner
	private void showBanners(ArrayList<Banner> banners) {
		// Hands the list to BannerHelper, which fills adBanner.
		BannerHelper.setBanners(adBanner, banners);
	}

	/**
	 * Ticker messages from the last load; the network event reloads them while this is null or
	 * empty.
	 */
	private ArrayList<Letter> letters;

	/**
	 * Builds the ticker text from letter titles plus an optional coupon-expiry line. Called only
	 * from the network event in the shown code, and every error is swallowed.
	 */
	private void loadNewLetters() {
		CmsApi cmsApi = new CmsApi();

		cmsApi.getLetters(new HttpCallback2() {

			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				try {
					NewLettersWrapper wrapper = new Gson().fromJson(result, NewLettersWrapper.class);

					letters = wrapper.getData().getNewLetters();
					
					if (letters.size() > 0) {
						List<String> arrayList = new ArrayList<String>();

						for (Letter letter : letters) {
							arrayList.add(letter.getTitle());
						}

						// The expiry line is added only for a non-zero count, and only when at
						// least one letter exists, because it sits inside the size check.
						if(wrapper.getData().getExpires() != 0) {
							arrayList.add("您有" + wrapper.getData().getExpires() + "张优惠券即将过期");
						}
						
						if (arrayList != null && arrayList.size() > 0) {
							// 各条以"k#"分隔，再去掉末尾的分隔符
							StringBuilder sb = new StringBuilder();

							for (String line : arrayList) {
								sb.append(line).append("k#");
							}
							// Removes the trailing separator. Example: titles A and B give
							// "Ak#Bk#"; deleting the last '#' gives "Ak#Bk", and deleting the last
							// 'k', now the final character, gives "Ak#B".
							sb.deleteCharAt(sb.lastIndexOf("#"));
							sb.deleteCharAt(sb.lastIndexOf("k"));
							introText.setScrollText(sb.toString().trim());
							// Clicks on the ticker reach onClick only after this line, which is
							// why the intro case stays inactive until letters load.
							introText.setOnClickListener(MainActivity.this);
						}

					}
				} catch (Exception e1) {
				}
			}

			@Override
			public void onFailure(String desc, int returnCode, int actionType) {
			}
		}); 
	}

	/**
	 * EventBus finds this method by name and delivers events on the main thread, so it can touch
	 * views directly.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(EventBusEntity entity) {

		if (entity.getName().equals("unReadMessage")) {
			// The body for "unReadMessage" must be a Boolean, because the cast unboxes it.
			if ((boolean) entity.getBody()) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		} else if (entity.getName().equals("network")) {
			// After a network change, each load reruns only if its data is still missing: a
			// location fix leads to the store load, then ads, then letters.
			if (nearbyStores == null || nearbyStores.size() == 0) {
				locationClient.start();
			}
			if (adWrapper == null || adWrapper.getData() == null || adWrapper.getData().size() == 0) {
				loadAdvertisements();
			}
			if (letters == null || letters.size() == 0) {
				loadNewLetters();
			}
		} else if (entity.getName().equals("updateCommonInfo")) {
			// Reloads config, which also starts a location fix, and shows the saved city; the text
			// may be empty if no city is saved.
			loadCommonInfo();
			locationText.setText(AppPrefs.getInstance().getCity());
		}

		if (entity.getName().equals("login")) {
		}

	}

	@Override
	public void onDestroy() 
	{
		// The unregistrations run before super.onDestroy(), while the activity is still valid.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(netChangeReceiver);
		// The listener is removed and the client stopped so no location callback reaches this
		// destroyed activity.
		locationClient.unRegisterLocationListener(locationReceiver);
		locationClient.stop();
		super.onDestroy();

	}

	/**
	 * Takes a View so it can serve as a click handler; logged-out users get a toast instead of the
	 * notices list.
	 */
	public void msg(View view) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(MainActivity.this,
					NoticesActivity.class));
		} else {
			ToastUtils.show(MainActivity.this,
					"您还未登录无法查看消息列表");
		}
	}
	
	@Override
	public void onResume() {
		// Re-reads the unread flag from preferences each time the screen resumes, covering changes
		// made while other screens were on top.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	/**
	 * Collects the user name of every local chat conversation and asks the server for matching
	 * user records, saving each one through HxUserDao. With no conversations, no request is sent.
	 */
	private void syncChatUsers() {
		Collection<EMConversation> conversations = EMChatManager.getInstance().getAllConversations().values();
		
		ArrayList<String> userNames = new ArrayList<String>();
		for(EMConversation conversation : conversations) {
			userNames.add(conversation.getUserName());
		}

		if(userNames.size() < 1) {
			return;
		}
		
		MerchantApi merchantsApi = new MerchantApi();
		
		merchantsApi.queryNamesByPhones(userNames, new HttpCallback2() {
			
			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				HXUserWrapper wrapper = new Gson().fromJson(result, HXUserWrapper.class);
				
				// The server response is saved one user at a time; a failed request is ignored and
				// leaves the stored users as they were.
				for(HXUser u : wrapper.getData()) {
					HxUserDao.getInstance().saveUser(u);
				}
			}
			
			@Override
			public void onFailure(String desc, int returnCode, int actionType) {

			}
		});
	}

	/**
	 * Fetches the referral info once at startup and saves it to preferences; a failure keeps
	 * whatever was saved before.
	 */
	private void loadShareInfo() {
		RecommendRuleApi api = new RecommendRuleApi();
		api.loadRecommendRule(new HttpCallback2() {
			
			@Override
			public void onSuccess(String result, int returnCode, int actionType) {
				ShareInfo shareInfo = new Gson().fromJson(result, ShareInfoWrapper.class).getData();

				AppPrefs.getInstance().saveShareInfo(shareInfo);
			}
			
			@Override
			public void onFailure(String desc, int returnCode, int actionType) {
				
			}

		});
	}
	
	/**
	 * Back must be pressed twice within 2000 ms to finish. Returning true for back stops the
	 * default back handling from closing the screen on the first press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms with lastBackTime 0 shows the toast and stores 10000. A
			// second press at 11500 ms is 1500 ms later, at most 2000, so the activity finishes.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this, "再按一次退出千米烟寻", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			// Every key other than back keeps its default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
