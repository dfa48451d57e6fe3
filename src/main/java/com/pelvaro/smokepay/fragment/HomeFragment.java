/*
 * Runs the home screen. initView binds the views and wires clicks, pull-to-refresh and scroll
 * handling. initData then sets up location, the store list adapter, the EventBus subscription and
 * a connectivity receiver, and starts the first requests. HTTP responses are parsed with Gson into
 * fields (banners, nearby and recent stores, letters) and pushed from there into the shared
 * adapter or the header widgets; some responses are also saved to AppPrefs so the next start can
 * show them before the network answers. Each store callback checks which tab indicator is visible
 * before it touches the adapter, and a location fix triggers the nearby-store request.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.NearbyStoreAdapter;
import com.pelvaro.smokepay.activity.CalendarActivity;
import com.pelvaro.smokepay.activity.IntelligentSearchActivity;
import com.pelvaro.smokepay.activity.LettersActivity;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;
import com.pelvaro.smokepay.api.CmsContentApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.bean.Advertisement;
import com.pelvaro.smokepay.bean.Banner;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.IndexAlert;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.bean.YesOrNoType;
import com.pelvaro.smokepay.bean.wrapper.AdvertisementWrapper;
import com.pelvaro.smokepay.bean.wrapper.CommonInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.NewLettersWrapper;
import com.pelvaro.smokepay.bean.wrapper.StoreListWrapper;
import com.pelvaro.smokepay.helper.BannerHelper;
import com.pelvaro.smokepay.netty.client.NettyClientManager;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.receiver.NetChangeReceiver;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.pelvaro.smokepay.widget.AdBanner;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.HomeDialog;
import com.pelvaro.smokepay.widget.ObservableScrollView;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.widget.VerticalScrollTextView;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView locationText;
    private LinearLayout searchLayout;
    private ImageView msgIcon;
    private AdBanner adBanner;
    private LinearLayout captureLayout;
    private LinearLayout payLayout;
    private LinearLayout authenticateLayout;
    private LinearLayout signLayout;
    private LinearLayout shopLayout;
    private ObservableScrollView scrollView;
    private VerticalScrollTextView introText;
    private RelativeLayout recommendLayout;
    private TextView recommendTab;
    private View recommendIndicator;
    private RelativeLayout recentLayout;
    private TextView recentTab;
    private View recentIndicator;
    private UnScrollListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RelativeLayout titleLayout;
    private RelativeLayout initLayout;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set in initData, so the click and item handlers that use it must not run before initData.
     */
    private Context context;
    /**
     * Shared by the click handlers. Some branches replace it with a fresh Intent, while others
     * only call setClass on it, so those keep any extras an earlier branch put on it.
     */
    private Intent intent;
    private NetChangeReceiver netChangeReceiver;
    /**
     * Scroll distance over which the title bar fades in. It is the banner's measured height minus
     * the title and status padding heights, computed once in initData.
     */
    private int bannerHeight;
    /**
     * One adapter serves both store tabs; item positions index into whichever list was last passed
     * to setData.
     */
    private BaseListAdapter<Store> storeAdapter;
    private LocationClient locationClient;
    /**
     * Becomes true after the first successful recent-stores response, so the recent tab can tell a
     * fetched empty list apart from one not fetched yet.
     */
    private boolean recentLoaded;

    private CommonInfo commonInfo;

    //缓存banner广告数据
    private AdvertisementWrapper cachedAdvertisements;
    /**
     * Holds the latest response from loadAdvertisements; the network event checks it to decide
     * whether banners still need loading.
     */
    private AdvertisementWrapper advertisementWrapper;
    private ArrayList<Advertisement> advertisements;
    private ArrayList<Store> recentStores;
    public ArrayList<Store> nearbyStores;
    private ArrayList<Letter> newLetters;
    private ArrayList<Banner> banners;

    /**
     * Registered with locationClient in initLocation and unregistered in onDestroy.
     */
    LocationReceiver locationListener = new LocationReceiver();
    private boolean locationReady = true;

    //获取附近推荐门店 距离
    String distance = "1000";
    /**
     * Created and shown in initData, and dismissed by whichever constants or advertisement
     * callback finishes.
     */
    private Dialog loadingDialog;

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState, String tag) {
        // Initializes the map SDK with the application before the layout is inflated and before
        // initData sets up location.
        SDKInitializer.initialize(getActivity().getApplication());
        return layoutInflater.inflate(R.layout.main_home_fragment, container, false);
    }

    @Override
    public void initView() {
        // Each cast must match the view type declared in main_home_fragment, otherwise a
        // ClassCastException is thrown here.
        locationText = (TextView) findView(R.id.tvLocation);
        searchLayout = (LinearLayout) findView(R.id.llSearch);
        msgIcon = (ImageView) findView(R.id.ivMsg);
        adBanner = (AdBanner) findView(R.id.banner_ad);
        captureLayout = (LinearLayout) findView(R.id.llCapture);
        payLayout = (LinearLayout) findView(R.id.llPay);
        authenticateLayout = (LinearLayout) findView(R.id.llAuthenticateSmokey);
        signLayout = (LinearLayout) findView(R.id.llSign);
        shopLayout = (LinearLayout) findView(R.id.llShop);
        scrollView = (ObservableScrollView) findView(R.id.borderScrollView);
        introText = (VerticalScrollTextView) findView(R.id.intro);
        recommendLayout = (RelativeLayout) findView(R.id.rlRecommendStore);
        recommendTab = (TextView) findView(R.id.tvRecommendStore);
        recommendIndicator = findView(R.id.vRecommendStore);
        recentLayout = (RelativeLayout) findView(R.id.rlRecent);
        recentTab = (TextView) findView(R.id.tvRecent);
        recentIndicator = findView(R.id.vRecent);
        listView = (UnScrollListView) findView(R.id.mListView);
        emptyLayout = (LinearLayout) findView(R.id.llNull);
        emptyText = (TextView) findView(R.id.tvNull);
        titleLayout = (RelativeLayout) findView(R.id.title_rl);
        initLayout = (RelativeLayout) findView(R.id.rlInit);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swRefreshLayout);

        // The intro text is not wired here; loadNewLetters attaches its click listener once
        // letters arrive.
        shopLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        captureLayout.setOnClickListener(this);
        authenticateLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        // The tab whose indicator is visible decides which list the position indexes into. This
        // matches the list that onClick gave storeAdapter when the tabs were switched.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (recentIndicator.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(context, StoreInfoActivity.class);
                    intent.putExtra("storeId", recentStores.get(position).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, StoreInfoActivity.class);
                    intent.putExtra("storeId", nearbyStores.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull reloads banners, constants and nearby stores, and reloads recent stores only for
        // a logged-in user. The spinner is stopped in loadCommonInfo's callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                loadAdvertisements();
                loadCommonInfo();
                loadNearbyStores();
                if (AppPrefs.getInstance().isLoggedIn()) {
                    loadRecentStores();
                }
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the scroll view sits at the top, so a
                // downward drag mid-page scrolls the content instead of starting a refresh.
                refreshLayout.setEnabled(scrollView.getScrollY() == 0);
            }
        });


    }

    @Override
    public void initData() {
        // The dialog stays up until a constants or advertisement callback dismisses it.
        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        loadingDialog.show();
        // Must run before loadCommonInfo below, because loadCommonInfo calls
        // locationClient.start() on the client created here.
        initLocation();
        context = getActivity();
        storeAdapter = new NearbyStoreAdapter(getActivity());
        listView.setAdapter(storeAdapter);
        // Registers onEventMainThread. The matching unregister is in onDestroy, along with that of
        // the receiver registered next.
        EventBus.getDefault().register(this);
        netChangeReceiver = new NetChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netChangeReceiver, intentFilter);

        // UNSPECIFIED specs let the banner report its natural height without waiting for a layout
        // pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        adBanner.measure(w, h);
        bannerHeight = adBanner.getMeasuredHeight();

        //轮播图放在全屏，根据banner的高度动态计算滑动高度
        Resources resources = context.getResources();
        int titleHeight = (int) resources.getDimension(R.dimen.title_height);
        int statusPadding = (int) resources.getDimension(R.dimen.status_padding_top);
        // Example: a 600 px banner, a 96 px title and 48 px of status padding leave 456 px of
        // scroll for the fade.
        bannerHeight= bannerHeight - (titleHeight+statusPadding);

        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                // Once scrolled past bannerHeight, the title uses the solid main colour. Before
                // that, alpha grows linearly with the offset: t = 228 with bannerHeight 456 gives
                // 0.5 × 255 = 127.5, cast to 127.
                if (bannerHeight < t) {
                    titleLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.main_color));
                } else {
                    float alpha = (float) t / bannerHeight * 255;
                    titleLayout.setBackgroundColor(Color.argb((int) alpha,
                            244, 159, 6));
                }
            }
        });

        intent = new Intent();
        // Requests the constants, which also starts a location fix, before the city label is set.
        loadCommonInfo();
        // Falls back to a fixed default city name when no city has been saved.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getCity())) {
            locationText.setText(AppPrefs.getInstance().getCity());
        } else {
            locationText.setText("厦门市");
        }

        //加载缓存的广告图片
        cachedAdvertisements = AppPrefs.getInstance().getAdvertisement();
        if (cachedAdvertisements != null && cachedAdvertisements.getData() != null) {
            showBanners(cachedAdvertisements.getData());
        }
    }

    private void initLocation() {
        // Only configures the client. Fixes begin when loadCommonInfo or loadAdvertisements calls
        // start(), and LocationReceiver stops the client again after each result.
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests bd09ll coordinates with an address; LocationReceiver saves that latitude and
        // longitude.
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationClientOption);

    }

    /**
     * 获取常量表
     */
    private void loadCommonInfo() {
        // Sends the previously saved time with the request. The current date is captured now but
        // saved only on success, so a failed request keeps the older timestamp.
        String loatTime = AppPrefs.getInstance().getTime();
        final String time = DateUtils2.getCurrentDate();
        commonInfo = AppPrefs.getInstance().getCommonInfo();

        // Each constants load also starts one location fix, and a valid fix requests nearby
        // stores.
        locationClient.start();
        new MemberApi().getServerConstant(loatTime, new HttpCallback2() {
            @Override
            public void onFailure(String s, int i, int i1) {
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String responseString, int SuccessType, int requestCode) {
                loadingDialog.dismiss();
                CommonInfoWrapper commonInfoWrapper = new Gson().fromJson(responseString, CommonInfoWrapper.class);
                AppPrefs prefs = AppPrefs.getInstance();
                // A missing or non-numeric heartbeat value is caught here, so saving the constants
                // and showing the alert below still run.
                try {
                    //设置心跳间隔
                    int p = Integer.parseInt(commonInfoWrapper.getData().getLow_peak_heartbeat_time());
                    // Hands the parsed interval, together with the server IP and a fixed port, to
                    // the Netty client manager.
                    NettyClientManager.getInstance().addHeartbeat(ApiUrls.getServerIp() + ":9090", p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Saves the data part as JSON; loadNearbyStores later reads its distance from
                // these saved constants.
                prefs.saveCommonInfo(new Gson().toJson(commonInfoWrapper.getData()));
                prefs.saveTime(time);
                final ArrayList<IndexAlert> indexAlertList = commonInfoWrapper.getData().getIndexAlertList();
                // Only the first alert in the list is shown. Its button opens that alert's ad URL
                // in the web view activity.
                if (null != indexAlertList && indexAlertList.size() > 0) {

                    HomeDialog homeDialog = new HomeDialog(getActivity(), indexAlertList.get(0).getContent(),
                            indexAlertList.get(0).getPicUrl(), indexAlertList.get(0).getButtonName(), new HomeDialog.HomeDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getActivity(), ProgressWebViewActivity.class);
                            intent.putExtra("extra:url", indexAlertList.get(0).getAdUrl());
                            startActivity(intent);
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    homeDialog.show();

                }
                // Stops the spinner started by a pull; onFailure does the same.
                refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * 定位异常值检查，第一步：如果定位成功且结果有效返回true
     *
     * @param bdLocation 位置内容
     * @return true:定位成功且有效，false：定位失败或无效
     */
    private boolean isLocationValid(BDLocation bdLocation) {
        // A null location, or a latitude equal to Double.MIN_VALUE, counts as invalid. Below API
        // 23 an invalid result also shows a dialog that leads to the app's system settings page;
        // from API 23 on the method just returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (bdLocation == null || bdLocation.getLatitude() == Double.MIN_VALUE) {
                new ConfirmDialog(getActivity(), new ConfirmDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Opens the system app-details settings screen for this package.
                        Uri packageURI = Uri.parse("package:com.pelvaro.smokepay");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "请检查是否打开定位权限：权限管理->定位").show();
                return false;
            } else {
                return true;
            }

        } else {
            if (bdLocation == null || bdLocation.getLatitude() == Double.MIN_VALUE) {
                return false;
            } else {
                return true;
            }
        }
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stops the client on every callback, so each start() yields a single result.
            locationClient.stop();
            //1.检查定位结果是否有效
            if (isLocationValid(bdLocation)) {
                double latitude = bdLocation.getLatitude();
                double dLongitude = bdLocation.getLongitude();
                //2.定位成功，保存经纬度，加载门店列表
                AppPrefs.getInstance().saveLastLocation(latitude, dLongitude);
                loadNearbyStores();
                locationReady = true;
            } else {
                locationReady = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Login-gated entries open the SMS login activity for a result, each with its own request
        // code and a flag extra, instead of opening the target screen.
        switch (v.getId()) {
            case R.id.tvLocation:
                intent = new Intent(getActivity(), LocationActivity.class);
                startActivity(intent);
                break;
            case R.id.llSearch:     //搜索
                intent.setClass(getActivity(), IntelligentSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.llCapture:        //扫码
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4098);
                } else {
                    intent.setClass(context, CaptureActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.llShop:       //附近店铺
                // Records an analytics event before opening the nearby shops list.
                MobclickAgent.onEvent(context, "near_shop_num");
                intent.setClass(getActivity(), NearbyShopsActivity.class);
                startActivity(intent);
                break;
            case R.id.llSign:       //签到操作
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4105);
                } else {
                    intent = new Intent(getActivity(), CalendarActivity.class);
                    startActivity(intent);
                }
                break;
            // The intro text gets this listener only after loadNewLetters has shown at least one
            // line.
            case R.id.intro:       //消息
                intent = new Intent(getActivity(), LettersActivity.class);
                startActivity(intent);
                break;
            case R.id.rlRecommendStore:     //推荐门店
                // Switching tabs flips the indicators and tab colours, then points the adapter at
                // nearbyStores. The empty view shows when that list is null or empty.
                recentIndicator.setVisibility(View.INVISIBLE);
                recommendIndicator.setVisibility(View.VISIBLE);
                recentTab.setTextColor(getResources().getColor(R.color.text_color));
                recommendTab.setTextColor(getResources().getColor(R.color.main_color));
                storeAdapter.setData(nearbyStores);
                if (nearbyStores != null && nearbyStores.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("内容为空");
                }
                break;
            case R.id.rlRecent: //历史查看门店
                recentIndicator.setVisibility(View.VISIBLE);
                recommendIndicator.setVisibility(View.INVISIBLE);
                recentTab.setTextColor(getResources().getColor(R.color.main_color));
                recommendTab.setTextColor(getResources().getColor(R.color.text_color));
                // The adapter receives recentStores before the login check. A logged-out user gets
                // the not-logged-in message and the method returns early.
                storeAdapter.setData(recentStores);
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("未登录无法查看");
                    return;
                } else if (recentStores == null || recentStores.size() == 0) {
                    // For an empty list, recentLoaded decides between showing the empty message
                    // and fetching. loadRecentStores then updates the view itself if this tab is
                    // still visible.
                    if (recentLoaded) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("内容为空");
                    } else {
                        loadRecentStores();
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.llAuthenticateSmokey:     //烟代办认证
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    // Declares a local Intent that shadows the field in this branch only.
                    Intent intent = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 35);
                } else {
                    intent = new Intent(getActivity(), PurseAgentMsgActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 请求首页轮播广告
     */
    private void loadAdvertisements() {
        // Fetches the carousel content. On success the raw response is saved to AppPrefs, and
        // initData reads it back as the cached banners on the next start.
        CmsContentApi cmsContentApi = new CmsContentApi();
        cmsContentApi.loadCmsContentList(new HttpCallback2() {
            @Override
            public void onFailure(String s, int i, int i1) {
                loadingDialog.dismiss();
                initLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response, int SuccessType, int requestCode) {
                advertisementWrapper = new Gson().fromJson(response, AdvertisementWrapper.class);
                AppPrefs.getInstance().saveAdvertisement(response);
                // A missing or empty list leaves the current banners, such as cached ones, in
                // place.
                if (null != advertisementWrapper && null != advertisementWrapper.getData() && advertisementWrapper.getData().size() > 0) {
                    showBanners(advertisementWrapper.getData());
                }

                //重新定位
                locationClient.start();
                loadingDialog.dismiss();
                // Hides the startup overlay on success, as onFailure does on failure.
                initLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 轮播数据与控件绑定
     *
     * @param advert 数据
     */
    private void showBanners(ArrayList<Advertisement> advert) {
        // Turns each Advertisement into a Banner carrying its title, picture URL and ad URL, with
        // isweb set to 1 on every entry. The source list is also kept in advertisements.
        adBanner.setVisibility(View.VISIBLE);
        advertisements = advert;
        YesOrNoType.isYes("1");
        banners = new ArrayList<>();
        for (Advertisement ad : advert) {
            Banner banner = new Banner();
            banner.name = ad.getTitle();
            banner.image = ad.getPicUrl();
            banner.path = ad.getAdUrl();
            banner.isweb = 1;
            banners.add(banner);
        }
        setBanners(banners);
    }

    private void setBanners(ArrayList<Banner> banners) {
        BannerHelper.setBanners(adBanner, banners);
    }


    /**
     * 获取附近推荐门店
     */
    private void loadNearbyStores() {
        // Re-reads the saved constants on each call, so a distance from a newer constants response
        // is used. Without constants, the last value (initially 1000) is sent.
        commonInfo = AppPrefs.getInstance().getCommonInfo();
        if (commonInfo != null) {
            distance = commonInfo.getDistance();
        }
        StoreApi storeApi = new StoreApi();
        storeApi.getRecommendedStore(distance,new HttpCallback2() {
            @Override
            public void onFailure(String s, int i, int i1) {
            }

            @Override
            public void onSuccess(String responseString, int SuccessType, int requestCode) {
                StoreListWrapper storesWrapper = new Gson().fromJson(responseString, StoreListWrapper.class);
                // The response replaces nearbyStores even while the recommended tab is hidden, so
                // switching to that tab later shows the new list.
                nearbyStores = storesWrapper.getData();
                // The adapter and the empty layout are updated only when the recommended tab is
                // showing.
                if (recommendIndicator.getVisibility() == View.VISIBLE) {
                    storeAdapter.setData(nearbyStores);
                    if (nearbyStores != null && nearbyStores.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("内容为空");
                    }
                }
                // Scrolls back to the first row after every successful response, whichever tab is
                // showing.
                listView.setSelection(0);
            }
        });
    }


    /**
     * 获取最近访问过的门店
     */
    private void loadRecentStores() {
        StoreApi storeApi = new StoreApi();
        storeApi.getRecentVisitStore(new HttpCallback2() {
            @Override
            public void onFailure(String s, int i, int i1) {
            }

            @Override
            public void onSuccess(String responseString, int SuccessType, int requestCode) {
                // Marked as loaded before parsing, so an empty response still counts as loaded.
                recentLoaded = true;
                StoreListWrapper storesWrapper = new Gson().fromJson(responseString, StoreListWrapper.class);
                recentStores = storesWrapper.getData();
                if (recentIndicator.getVisibility() == View.VISIBLE) {
                    if (recentStores == null || recentStores.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("内容为空");
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        // The adapter is updated only for a non-empty list. An empty result keeps
                        // the old rows and shows the empty view over them.
                        storeAdapter.setData(recentStores);
                    }
                }
            }
        });
    }

    /**
     * 加载最新公告
     */
    private void loadNewLetters() {
        // Builds the vertical scrolling notice from the letter titles, plus a count line when
        // expiring coupons are reported.
        new CmsApi().getLetters(new HttpCallback2() {
            @Override
            public void onFailure(String s, int i, int i1) {
            }

            @Override
            public void onSuccess(String responseString, int SuccessType, int requestCode) {
                // Any parsing or null failure ends up in the empty catch and leaves the notice
                // unchanged.
                try {
                    NewLettersWrapper newLetters = new Gson().fromJson(responseString, NewLettersWrapper.class);
                    HomeFragment.this.newLetters = newLetters.getData().getNewLetters();
                    if (HomeFragment.this.newLetters.size() > 0) {
                        List<String> list = new ArrayList<>();
                        for (Letter letter : HomeFragment.this.newLetters) {
                            list.add(letter.getTitle());
                        }
                        if (newLetters.getData().getExpires() != 0) { //有即将过期的优惠券
                            list.add("您有" + newLetters.getData().getExpires() + "张优惠券即将过期");
                        }
                        if (list != null && list.size() > 0) {
                            final StringBuilder sb = new StringBuilder();
                            // Joins the items with "k#" and then trims the trailing separator.
                            // Titles A and B give "Ak#Bk#"; deleting the last '#' leaves "Ak#Bk",
                            // and deleting the last 'k' leaves "Ak#B".
                            for (String str : list) {
                                sb.append(str);
                                sb.append("k#");
                            }
                            sb.deleteCharAt(sb.lastIndexOf("#"));
                            sb.deleteCharAt(sb.lastIndexOf("k"));
                            introText.setScrollText(sb.toString().trim());
                            introText.setOnClickListener(HomeFragment.this);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * EventBus calls this on the main thread for each posted EventBusEntity, and the entity's name
     * selects the action.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        if (eventBusEntity.getName().equals("unReadMessage")) {
            // For unReadMessage the body is cast to Boolean, and it sets the message icon's
            // selected state.
            if ((Boolean) eventBusEntity.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        } else if (eventBusEntity.getName().equals("network")) {
            // On a network change, recent stores are refetched only when nearby stores have
            // loaded, the user is logged in and no recent stores are held.
            if (nearbyStores != null && nearbyStores.size() != 0 && AppPrefs.getInstance().isLoggedIn()
                    && (recentStores == null || recentStores.size() == 0)) {
                loadRecentStores();
            }
            //未加载到数据
            if (advertisementWrapper == null||advertisementWrapper.getData() == null||advertisementWrapper.getData().size()==0) {
                loadAdvertisements();
            }
            if (newLetters == null || newLetters.size() == 0) {
                loadNewLetters();
            }
        } else if (eventBusEntity.getName().equals("updateCommonInfo")) {
            // Reloads the constants and shows the saved city.
            loadCommonInfo();
            locationText.setText(AppPrefs.getInstance().getCity());
        }
        // Checked separately from the chain above: a login event with a true body fetches recent
        // stores.
        if (eventBusEntity.getName().equals("login") && (boolean) eventBusEntity.getBody()) {
            loadRecentStores();
        }
    }


    @Override
    public void onDestroy() {
        // Undoes the registrations made in initData and initLocation, and stops location, before
        // the base class teardown.
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(netChangeReceiver);
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        super.onDestroy();
    }

    public void msg(View view) {
        // Opens the notices list only for a logged-in user; otherwise it shows a toast.
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), NoticesActivity.class));
        } else {
            ToastUtils.show(getActivity(), "您还未登录无法查看消息列表");
        }
    }

    @Override
    public void onResume() {
        // Refreshes the unread badge from the saved flag on every resume.
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

}
