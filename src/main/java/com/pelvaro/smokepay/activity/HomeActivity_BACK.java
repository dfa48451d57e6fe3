/*
 * Home screen of the app, with a locked side drawer for account entries and a main area showing
 * ads, a scrolling line of news titles and a store list with recommended and recent tabs. At start
 * it fires independent server requests for the version check, ads, share rules, chat contact
 * names, user info, news titles and server constants. The constants response starts a one-shot
 * location fix, and a good fix then loads the recommended stores. Both tabs share one list
 * adapter, and the visibility of the recent-tab indicator records which tab is selected. EventBus
 * events for login, unread messages and network changes refresh parts of the screen. Most account
 * entries first check login and otherwise open the SMS login screen for a result.
 */
package com.pelvaro.smokepay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.NearbyStoreAdapter;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.AboutUsActivity;
import com.pelvaro.smokepay.activity.mine.CollectionListActivity;
import com.pelvaro.smokepay.activity.mine.ConsumptionRecordsActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.SettingActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.activity.pay.DispatchOrderListActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.activity.tobacco.TradeMarkActivity;
import com.pelvaro.smokepay.bean.Advertisement;
import com.pelvaro.smokepay.bean.Banner;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.bean.Version;
import com.pelvaro.smokepay.bean.YesOrNoType;
import com.pelvaro.smokepay.bean.wrapper.AdvertisementWrapper;
import com.pelvaro.smokepay.bean.wrapper.CommonInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.HXUserWrapper;
import com.pelvaro.smokepay.bean.wrapper.LettersWrapper;
import com.pelvaro.smokepay.bean.wrapper.ShareInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.StoreListWrapper;
import com.pelvaro.smokepay.bean.wrapper.StringWrapper;
import com.pelvaro.smokepay.bean.wrapper.UserWrapper;
import com.pelvaro.smokepay.bean.wrapper.VersionWrapper;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;
import com.pelvaro.smokepay.api.CmsContentApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.api.MemberPointApi;
import com.pelvaro.smokepay.api.MerchantApi;
import com.pelvaro.smokepay.api.RecommendRuleApi;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.api.VersionApi;
import com.pelvaro.smokepay.helper.BannerHelper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.config.AppFlags;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.receiver.NetChangeReceiver;
import com.pelvaro.smokepay.service.HXReceiverMessageService;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.UpdateManager;
import com.pelvaro.smokepay.widget.AdBanner;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.LoadMoreFooter;
import com.pelvaro.smokepay.widget.RecommendedPrizeDialog;
import com.pelvaro.smokepay.widget.ShareDialogs;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.widget.VerticalScrollTextView;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Acts as the click listener for every bound view through one switch on the view id, and as the
 * item listener for the store list.
 */
public class HomeActivity_BACK extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept in locked-closed mode so it cannot be swiped open; only the mine button opens it, and
     * the listener set in initData unlocks it while it is open so it can be swiped shut.
     */
    private DrawerLayout drawerLayout;
    private ImageButton mineButton;
    private LinearLayout discoverLayout;
    private LinearLayout signLayout;
    private LinearLayout shopLayout;
    private LinearLayout infoLayout;
    private LinearLayout couponLayout;
    private LinearLayout orderLayout;
    private LinearLayout collectionLayout;
    private RelativeLayout tradeMarkCardLayout;
    private RelativeLayout exchangeLayout;
    private TextView unReadText;
    private LinearLayout searchLayout;
    private TextView memberText;
    private ImageView settingImage;
    private ImageView userIcon;
    private RelativeLayout aboutUsLayout;
    private LinearLayout prizeLayout;
    private LinearLayout messageLayout;
    private LinearLayout integralLayout;
    private TextView loginText;
    private TextView pointsText;
    private LinearLayout loginLayout;
    private LinearLayout logoutLayout;
    private VerticalScrollTextView scrollText;
    private View recentLayout;
    private TextView recentText;
    /**
     * Visible means the recent tab is selected; loadRecentStores, updateLoginState and onItemClick
     * read this visibility instead of a separate flag.
     */
    private View recentIndicator;
    private View recommendStoreLayout;
    private TextView recommendStoreText;
    private View recommendIndicator;
    private UnScrollListView storeListView;
    /**
     * Shared by both tabs; each tab switch and each store load hands it the list that tab should
     * show.
     */
    private NearbyStoreAdapter storeAdapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView locationText;
    private ImageView buyImage;
    private AdBanner adBanner;
    private RecommendedPrizeDialog shareDialog;
    private ScrollView scrollView;
    /**
     * Shared Intent used by many click cases. Cases that call setClass reuse the same object, so
     * extras added earlier, such as the discover page's title and url, stay on it. Cases that
     * assign a new Intent start with no extras.
     */
    private Intent intent;
    /**
     * Created lazily on the first sign-in request and reused after that.
     */
    private Dialog loadingDialog;
    private View settingLayout;
    private View tradeMarkLayout;
    private View sendingOrderLayout;
    private View locationManagerLayout;

    private ShareInfo shareInfo;
    /**
     * Registered in initView for connectivity changes and unregistered in onDestroy.
     */
    private NetChangeReceiver netChangeReceiver;
    /**
     * Stays null until loadLetters succeeds; the network event reloads the titles while it is null
     * or empty.
     */
    private ArrayList<Letter> letters;
    /**
     * Starts as an empty list so the adapter has data before the first store response, then is
     * replaced by the server list, which may be null.
     */
    private ArrayList<Store> recommendStores = new ArrayList<>();
    /**
     * Set to null on logout so the recent tab is fetched again after the next login.
     */
    private ArrayList<Store> recentStores = new ArrayList<>();
    /**
     * Separates "fetched and empty" from "not fetched yet" so that clicking the recent tab only
     * requests the server when no response has arrived.
     */
    private boolean recentLoaded;

    private ArrayList<Banner> banners;
    private Banner banner;
    /**
     * Kept so the network event can tell whether ads still need loading.
     */
    private AdvertisementWrapper advertisementWrapper;
    private ArrayList<Advertisement> advertisements;
    MyLocationListener locationListener = new MyLocationListener();
    /**
     * Starts true so onResume does not start the location client before the first attempt. The
     * listener sets it false after a failed fix so the next resume tries again.
     */
    private boolean locationSucceeded = true;
    /**
     * Radius passed to the recommended-store request. It is used only when no server constants are
     * saved, and otherwise it is overwritten by the saved distance.
     */
    String distance = "5000";
    private LocationClient locationClient;

    /**
     * The map SDK is initialized with the application before the layout is inflated, since its
     * components must not be used before that call.
     */
    @Override
    public void initContentView(Bundle savedInstanceState, String title) {

        SDKInitializer.initialize(getApplication());
        setContentView(R.layout.home_drawlayout);

    }

    /**
     * Finds the views, routes their clicks to onClick, hides the ad banner until ads arrive,
     * starts the version check and the chat message service, and listens for connectivity changes.
     * initData uses the views found here, so it must run after this method.
     */
    @Override
    public void initView() {
        // 获取页面组件
        locationText = (TextView) findViewById(R.id.tvLocation);
        emptyText = (TextView) findViewById(R.id.tvNull);
        buyImage = (ImageView) findViewById(R.id.ivBuy);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        mineButton = (ImageButton) findViewById(R.id.ibMine);
        adBanner = (AdBanner) findViewById(R.id.banner_ad);
        // Starts locked closed; see the drawer listener in initData for how the lock changes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        discoverLayout = (LinearLayout) findViewById(R.id.llDiscover);
        signLayout = (LinearLayout) findViewById(R.id.llSign);
        shopLayout = (LinearLayout) findViewById(R.id.llShop);
        infoLayout = (LinearLayout) findViewById(R.id.llInfo);
        couponLayout = (LinearLayout) findViewById(R.id.llCouponC);
        orderLayout = (LinearLayout) findViewById(R.id.llMyOrder);
        collectionLayout = (LinearLayout) findViewById(R.id.llCollection);
        tradeMarkCardLayout = (RelativeLayout) findViewById(R.id.rlPPDQ);
        exchangeLayout = (RelativeLayout) findViewById(R.id.rlJYQY);
        memberText = (TextView) findViewById(R.id.tvMember);
        loginText = (TextView) findViewById(R.id.login_tv);
        unReadText = (TextView) findViewById(R.id.tvUnRead);
        pointsText = (TextView) findViewById(R.id.tvJifeng);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_ll);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        settingImage = (ImageView) findViewById(R.id.ivSetting);
        settingLayout = findViewById(R.id.rlSetting);
        userIcon = (ImageView) findViewById(R.id.ivUserIcon);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.rlAboutUs);
        prizeLayout = (LinearLayout) findViewById(R.id.llRecommendPrize);
        messageLayout = (LinearLayout) findViewById(R.id.llMessageCenter);
        integralLayout = (LinearLayout) findViewById(R.id.llIntegralMall);
        loginLayout = (LinearLayout) findViewById(R.id.llLogin);
        emptyLayout = (LinearLayout) findViewById(R.id.llNull);
        scrollText = (VerticalScrollTextView) findViewById(R.id.intro);
        recentLayout = findViewById(R.id.rlRecent);
        recentText = (TextView) findViewById(R.id.tvRecent);
        recentIndicator = findViewById(R.id.vRecent);
        tradeMarkLayout = findViewById(R.id.llPPDQ);
        sendingOrderLayout = findViewById(R.id.llSendingOrder);
        locationManagerLayout = findViewById(R.id.llLocationManager);
        recommendStoreLayout = findViewById(R.id.rlRecommendStore);
        recommendStoreText = (TextView) findViewById(R.id.tvRecommendStore);
        recommendIndicator = findViewById(R.id.vRecommendStore);
        storeListView = (UnScrollListView) findViewById(R.id.mListView);

        // 绑定组件事件
        orderLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        recommendStoreLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        prizeLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        tradeMarkLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        discoverLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        tradeMarkCardLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        buyImage.setOnClickListener(this);
        locationManagerLayout.setOnClickListener(this);
        sendingOrderLayout.setOnClickListener(this);
        storeListView.setOnItemClickListener(this);

        // Hidden until showAdvertisements has at least one ad to show.
        adBanner.setVisibility(View.GONE);
        intent = new Intent();
        checkVersion();

        // A local Intent is used for the service so the shared intent field is not changed.
        Intent intent = new Intent(context, HXReceiverMessageService.class);
        startService(intent);
        netChangeReceiver = new NetChangeReceiver();
        // CONNECTIVITY_ACTION broadcasts reach NetChangeReceiver; the network event handled in
        // onEventMainThread reacts to network changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netChangeReceiver, filter);
        new LoadMoreFooter(this);
        scrollView = (ScrollView) findViewById(R.id.borderScrollView);
        // Returning false leaves every touch to the ScrollView's own handling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Fills the screen from saved state, registers for EventBus events, and starts the data
     * requests. The location client is created at the end, and the common-info response starts it,
     * so initLocation must have run before that response arrives.
     */
    @Override
    public void initData() {
        // The city shown is whatever is saved in preferences; onResume sets it again.
        locationText.setText(AppPrefs.getInstance().getCity());
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
        refreshUnreadBadge();
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open it can be dragged shut by hand.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locking again after closing keeps edge swipes from opening the drawer.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        loadAdvertisements();
        updateLoginState(AppPrefs.getInstance().isLoggedIn());
        loadShareInfo();
        syncChatUsers();
        // User info and the push alias both read the stored user, so they are requested only when
        // logged in.
        if (AppPrefs.getInstance().isLoggedIn()) {
            loadUserInfo();
            setPushAlias();
        }
        loadCommonInfo();
        // The adapter starts on the empty recommended list, which matches the tab selected by
        // default.
        storeAdapter = new NearbyStoreAdapter(context);
        storeListView.setAdapter(storeAdapter);
        storeAdapter.setData(recommendStores);
        loadLetters();
        initLocation();
    }

    /**
     * Sets up the location client for high accuracy with bd09ll coordinates and an address, and
     * registers the listener, but does not start it. The client is started by the common-info
     * response, by the network event when no recommended stores are loaded, and by onResume after
     * a failed fix.
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setIsNeedAddress(true); // 设置需要地址信息

        locationClient.setLocOption(option);
    }

    /**
     * Returns false when the location is null or its latitude equals Double.MIN_VALUE, and in that
     * case it also shows a dialog asking the user to check the location permission. Each failed
     * fix shows a new dialog.
     */
    private boolean isLocationAvailable(BDLocation location) {

        boolean result = true;

        if (location == null || location.getLatitude() == Double.MIN_VALUE) {

            result = false;

            ConfirmDialog startTimeConfirmDialog = new ConfirmDialog(context,
                    new ConfirmDialog.PermissionDialogListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            // The "package:" URI with this app's package name makes the settings
                            // screen open this app's details page, where permissions can be
                            // changed.
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);

                        }
                    }, "请检查是否打开定位权限：权限管理->定位");

            startTimeConfirmDialog.show();

        }
        return result;
    }

    /**
     * Parses the version reply and passes the newest version code, its name, the minimum version,
     * the download URL and the notes to startUpdate. Both codes are parsed as integers, for
     * example "12" becomes 12. Any exception, whether from bad JSON, a null field or a non-numeric
     * code, is swallowed, so no update prompt appears. A failed request is ignored as well.
     */
    private void checkVersion() {
        new VersionApi().getNewVersion(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                try {

                    VersionWrapper versionWrapper = new Gson().fromJson(result, VersionWrapper.class);
                    Version version = versionWrapper.getData();

                    int minVersion = Integer.parseInt(version.minVersion);
                    int lastVersionCode = Integer.parseInt(version.getLastVersion());
                    String lastVersion = version.getLastVersionName();

                    if (version != null) {
                        startUpdate(lastVersionCode, lastVersion, minVersion, version.getUpdateUrl(), version.getUpdateContext());
                    }

                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Uses the stored user's phone number as the push alias, and only when AppFlags.showWelcome is
     * true. The result callback ignores the outcome. It reads the stored user, so callers only use
     * it when logged in.
     */
    private void setPushAlias() {
        String alias = AppPrefs.getInstance().getUser().getPhoneNo();
        if (AppFlags.showWelcome) {
            JPushInterface.setAlias(context, alias, new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String resultAlias, Set<String> set) {

                }
            });
        }
    }

    /**
     * Creates the update manager, passes it the version data, and asks it to show its dialog. An
     * empty anonymous listener is passed.
     */
    private void startUpdate(int lastVersionCode, String lastVersion, int minVersion, String updateUrl, String updateContext) {
        //检查版本更新
        UpdateManager update = new UpdateManager(this.context);
        update.setVersion(lastVersionCode, lastVersion, minVersion, updateUrl, updateContext, new UpdateManager.UpdateEventListener() {
        });
        update.showUpdateDialog(false);
    }

    /**
     * Joins the news titles into one string for the vertical scroller, using "k#" between titles,
     * and makes the scroller clickable. Nothing changes when the list is empty or the request
     * fails.
     */
    private void loadLetters() {
        new CmsApi().getNewLetters(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                LettersWrapper lettersWrapper = new Gson().fromJson(result, LettersWrapper.class);
                letters = lettersWrapper.getData();
                if (letters.size() > 0) {
                    List<String> letterTitles = new ArrayList<>();
                    for (Letter letter : letters) {
                        letterTitles.add(letter.getTitle());
                    }
                    if (letterTitles != null && letterTitles.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String intro : letterTitles) {
                            sb.append(intro).append("k#");
                        }
                        // For the titles "A" and "B" the builder holds "Ak#Bk#". Removing the last
                        // '#' gives "Ak#Bk", and removing the last 'k' gives "Ak#B", so only the
                        // trailing separator is dropped.
                        sb.deleteCharAt(sb.lastIndexOf("#"));
                        sb.deleteCharAt(sb.lastIndexOf("k"));
                        scrollText.setScrollText(sb.toString().trim());
                        // A tap on the scroller goes to the intro case of onClick.
                        scrollText.setOnClickListener(HomeActivity_BACK.this);
                    }
                }
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Takes the radius from the saved common info when there is one, then requests recommended
     * stores. The reply replaces the recommended list and is shown in the shared adapter. The
     * empty layout appears when the list is null or empty.
     */
    private void loadNearbyStores() {
        CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
        if (commonInfo != null) {
            distance = commonInfo.getDistance();
        }
        new StoreApi().getRecommendedStore(distance, new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                StoreListWrapper storeListWrapper = new Gson().fromJson(result, StoreListWrapper.class);
                recommendStores = storeListWrapper.getData();
                storeAdapter.setData(recommendStores);
                if (recommendStores == null || recommendStores.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("内容为空");
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // Moves the list back to its first row after new data is loaded.
                storeListView.setSelection(0);
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Fetches recently visited stores. The flag is set first so that a reply with no stores still
     * counts as loaded. The adapter is updated only when the recent tab is selected; otherwise the
     * list waits until that tab is clicked.
     */
    private void loadRecentStores() {
        new StoreApi().getRecentVisitStore(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                recentLoaded = true;
                StoreListWrapper storeListWrapper = new Gson().fromJson(result, StoreListWrapper.class);
                recentStores = storeListWrapper.getData();
                if (recentIndicator.getVisibility() == View.VISIBLE) {
                    storeAdapter.setData(recentStores);
                    if (recentStores == null || recentStores.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("内容为空");
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Saves the server constants as JSON, which loadNearbyStores reads for the radius, and then
     * starts one location fix. If this request fails, the client is started only by the network
     * event, because onResume restarts it only after a failed fix.
     */
    private void loadCommonInfo() {
        new MemberApi().getServerConstant("", new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                CommonInfoWrapper commonInfoWrapper = new Gson().fromJson(result, CommonInfoWrapper.class);
                AppPrefs.getInstance().saveCommonInfo(new Gson().toJson(commonInfoWrapper.getData()));
                //调用定位一次
                locationClient.start();
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Caches the share rules in preferences; the recommend-prize click reads them back from there
     * instead of from this field.
     */
    private void loadShareInfo() {
        new RecommendRuleApi().loadRecommendRule(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                ShareInfoWrapper shareInfoWrapper = new Gson().fromJson(result, ShareInfoWrapper.class);
                shareInfo = shareInfoWrapper.getData();
                AppPrefs.getInstance().saveShareInfo(shareInfo);
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Saves the fresh user data as JSON and updates the points and level shown in the drawer.
     */
    private void loadUserInfo() {
        new MemberApi().getPersonalInfo(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                UserWrapper userWrapper = new Gson().fromJson(result, UserWrapper.class);
                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(userWrapper.getData()));
                pointsText.setText(userWrapper.getData().getPoints());
                memberText.setText(userWrapper.getData().getLevel());
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Keeps the parsed reply so the network event can retry when it holds no ads. The banner is
     * filled only when the data list is non-empty.
     */
    private void loadAdvertisements() {
        new CmsContentApi().loadCmsContentList(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int statusCode, int reqID) {
                advertisementWrapper = new Gson().fromJson(result, AdvertisementWrapper.class);
                if (advertisementWrapper != null && advertisementWrapper.getData() != null && advertisementWrapper.getData().size() > 0) {
                    showAdvertisements(advertisementWrapper.getData());
                }
            }

            @Override
            public void onFailure(String content, int errorCode, int reqID) {

            }
        });
    }

    /**
     * Shows the banner and turns each ad into a Banner with a title, image and target path, all
     * marked as web links. The path is the ad's own URL when it has one, and otherwise a server
     * content page.
     */
    private void showAdvertisements(ArrayList<Advertisement> advertisements) {
        adBanner.setVisibility(View.VISIBLE);
        this.advertisements = advertisements;
        YesOrNoType.isYes("1");
        banners = new ArrayList<>();
        for (Advertisement advertisement : advertisements) {
            banner = new Banner();
            banner.name = advertisement.getTitle();
            banner.image = advertisement.getPicUrl();
            if (TextUtils.isEmpty(advertisement.getAdUrl())) {
                // For example, cmsTreeId 3 and cmsContentId 7 give baseUrl +
                // "c/sys/system/getContent.do?cmsTreeId=3&cmsContentId=7".
                banner.path = ApiUrls.baseUrl + "c/sys/system/getContent.do?cmsTreeId=" + advertisement.getCmsTreeId() + "&cmsContentId=" + advertisement.getCmsContentId();
            } else {
                banner.path = advertisement.getAdUrl();
            }
            banner.isweb = 1;
            banners.add(banner);
        }
        showBanners(banners);
    }

    private void showBanners(ArrayList<Banner> banners) {
        BannerHelper.setBanners(adBanner, banners);
    }

    /**
     * Dispatches each click by view id. Entries that need login show a toast and open the SMS
     * login screen for a result with a per-entry request code. Of those codes only 4105 is acted
     * on in onActivityResult, so the other entries just return to this screen after login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the drawer also refreshes the points and level (when logged in) and the
            // cached share rules.
            case R.id.ibMine:
                drawerLayout.openDrawer(Gravity.LEFT);
                if (AppPrefs.getInstance().isLoggedIn()) loadUserInfo();
                loadShareInfo();
                break;
            case R.id.tvLocation:
                intent = new Intent(context, LocationActivity.class);
                startActivity(intent);
                break;
            case R.id.llSearch:
                openActivity(IntelligentSearchActivity.class);
                break;
            // Without login it goes to the login screen; with login it opens the scanner through
            // the shared intent.
            case R.id.llCapture:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4098);
                    break;
                }

                intent.setClass(context, CaptureActivity.class);
                startActivity(intent);
                break;
            // Opens the web page screen with the title and the coming-soon URL as extras.
            case R.id.llDiscover:
                intent.setClass(context, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "发现");
                intent.putExtra("extra:url", ApiUrls.comingSoonUrl);
                startActivity(intent);
                break;
            // The drawer entry and the card in the main area open the same trademark screen.
            case R.id.llPPDQ:
            case R.id.rlPPDQ:
                intent.setClass(context, TradeMarkActivity.class);
                startActivity(intent);
                break;
            case R.id.llShop:
                // Records an analytics event before opening the nearby shops list.
                MobclickAgent.onEvent(context, "near_shop_num");
                intent.setClass(context, NearbyShopsActivity.class);
                startActivity(intent);
                break;
            case R.id.llSign:
                signIn();
                break;
            case R.id.intro:
                intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                break;
            // Selects the recommended tab by swapping indicator visibility and text colors, then
            // shows the recommended list or the empty layout.
            case R.id.rlRecommendStore:
                recentIndicator.setVisibility(View.INVISIBLE);
                recommendIndicator.setVisibility(View.VISIBLE);
                recentText.setTextColor(getResources().getColor(R.color.text_color));
                recommendStoreText.setTextColor(getResources().getColor(R.color.main_color));
                storeAdapter.setData(recommendStores);
                if (recommendStores == null || recommendStores.size() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("内容为空");
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
            // Selects the recent tab. When logged out, a "cannot view without login" message is
            // shown. When the list is empty, the empty message appears only if a reply already
            // came; otherwise a fetch starts, and its reply fills the adapter because this
            // indicator is now visible.
            case R.id.rlRecent:
                recentIndicator.setVisibility(View.VISIBLE);
                recommendIndicator.setVisibility(View.INVISIBLE);
                recentText.setTextColor(getResources().getColor(R.color.main_color));
                recommendStoreText.setTextColor(getResources().getColor(R.color.text_color));
                storeAdapter.setData(recentStores);
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("未登录无法查看");
                } else if (recentStores == null || recentStores.size() <= 0) {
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
            case R.id.rlAboutUs:
                intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.llCollection:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4099);
                } else {
                    openActivity(CollectionListActivity.class);
                }
                break;
            case R.id.ivBuy:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 35);
                } else {
                    intent.setClass(context, SelectSmokeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llLogin:   //登录
                openActivity(LoginSmsModeActivity.class);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.llMyOrder:   //我的订单
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4103);
                } else {
                    intent.setClass(context, ConsumptionRecordsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llSendingOrder:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4118);
                } else {
                    intent = new Intent(context, DispatchOrderListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llCouponC:   //优惠券
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4102);
                } else {
                    intent.setClass(context, CouponActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llIntegralMall:   //积分商城
                intent.setClass(context, IntegralMallActivity.class);
                startActivity(intent);
                break;
            case R.id.llLocationManager:
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4116);
                } else {
                    intent = new Intent(context, AddressListActivity.class);
                    startActivity(intent);
                }
                break;
            // Uses the cached share rules, or a default title, text, image, link and value when
            // none are cached. The dialog opens only when logged in.
            case R.id.llRecommendPrize:
                shareInfo = AppPrefs.getInstance().getShareInfo();
                if (shareInfo == null) {
                    shareInfo = new ShareInfo();
                    shareInfo.setShareContent("分享");
                    shareInfo.setShareImgUrl("http://images.example/share_icon.png");
                    shareInfo.setShareTitle("千米烟寻");
                    shareInfo.setShareUrl("http://download.example/app");
                    shareInfo.setValue("800");
                }
                if (AppPrefs.getInstance().isLoggedIn()) {
                    // The share button closes the prize dialog and then opens the share dialog.
                    shareDialog = new RecommendedPrizeDialog(context, shareInfo, new RecommendedPrizeDialog.PrizeListener() {
                        @Override
                        public void onShare() {
                            shareDialog.dismiss();
                            shareApp();
                        }
                    });
                    shareDialog.show();
                } else {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4101);
                }
                break;
            case R.id.llMessageCenter:
                if (AppPrefs.getInstance().isLoggedIn()) {
                    intent.setClass(context, NoticesActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4100);
                }
                break;
            // Asks for confirmation before clearing the session through AppPrefs.logout;
            // cancelling only closes the dialog.
            case R.id.logout_ll:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("是否退出登录?");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.getInstance().logout();
                    }
                });
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                break;
            case R.id.rlSetting:  //设置
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Claims the daily sign-in points only when logged in and not yet signed today, with a loading
     * dialog during the request. On success the server message is shown and the day is saved.
     * Error code 2 sends the user to login with code 4105, and onActivityResult runs this method
     * again after a good login. Any other failure still saves the day, so there is no retry until
     * the next day. onResume calls it on every return to the screen.
     */
    private void signIn() {
        if (AppPrefs.getInstance().isLoggedIn() && !AppPrefs.getInstance().isSignedToday()) {
            if (loadingDialog == null) loadingDialog = CommonUtil.createLoadingDialog(context);
            loadingDialog.show();
            new MemberPointApi().getMemberPoint(new HttpCallback2() {
                @Override
                public void onSuccess(String result, int statusCode, int reqID) {
                    loadingDialog.dismiss();
                    StringWrapper data = new Gson().fromJson(result, StringWrapper.class);
                    ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {

                        }
                    }, data.getData(), true);
                    dialog.show();
                    AppPrefs.getInstance().saveSignDay();
                }

                @Override
                public void onFailure(String content, int errorCode, int reqID) {
                    loadingDialog.dismiss();
                    if (errorCode == 2) {
                        ToastUtils.show(context, getString(R.string.please_login));
                        Intent intent = new Intent(context, LoginSmsModeActivity.class);
                        intent.putExtra("startActivityForResult", true);
                        startActivityForResult(intent, 4105);
                    } else {
                        AppPrefs.getInstance().saveSignDay();
                    }

                }
            });
        }
    }

    /**
     * 推荐有奖
     */
    private void shareApp() {
        // 参数以及拼接分享链接
        shareInfo.setShareUrl(shareInfo.getShareUrl() + "?rm=" + AppPrefs.getInstance().getUserId() + "&areaCode=" + AppPrefs.getInstance().getCityCode());

        // Before this dialog is built, the user id and city code are appended to the share URL as
        // rm and areaCode. Each callback posts its message to runOnUiThread, so the toast runs on
        // the main thread whichever thread the callback comes from.
        Dialog dialog = ShareDialogs.createDialog(context, false, shareInfo, new ShareDialogs.ShareCallback() {

            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.show(context, content);
                    }
                });
            }

            @Override
            public void onError(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, content);
                    }
                });
            }

            @Override
            public void onCancel(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, content);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Undoes the registrations made in initData, initView and initLocation. It uses
     * locationClient, so initLocation must have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(netChangeReceiver);
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
    }

    /**
     * Collects the user name of every chat conversation and asks the server for their names. Each
     * returned user is saved in the local user store. No request is sent when there are no
     * conversations.
     */
    private void syncChatUsers() {
        final ArrayList<String> usernames = new ArrayList<>();
        Collection<EMConversation> conversations = EMChatManager.getInstance().getAllConversations().values();

        for (EMConversation conversation : conversations) {
            usernames.add(conversation.getUserName());
        }
        if (usernames.size() >= 1) {
            new MerchantApi().queryNamesByPhones(usernames, new HttpCallback2() {
                @Override
                public void onSuccess(String result, int statusCode, int reqID) {
                    ArrayList<HXUser> users = new Gson().fromJson(result, HXUserWrapper.class).getData();
                    for (HXUser user : users) {
                        HxUserDao.getInstance().saveUser(user);
                    }
                }

                @Override
                public void onFailure(String content, int errorCode, int reqID) {

                }
            });
        }
    }

    /**
     * Handles EventBus events by name. "login" carries a boolean body for the new state. "network"
     * retries what is missing: recent stores when recommended stores exist and the user is logged
     * in, otherwise a new location fix that leads to the recommended stores, then the ads and news
     * titles if they are still empty.
     */
    public void onEventMainThread(EventBusEntity event) {
        if (event.getName().equals("login")) {
            updateLoginState((boolean) event.getBody());
            refreshUnreadBadge();
        } else if (event.getName().equals("unReadMessage")) {
            refreshUnreadBadge();
        } else if (event.getName().equals("network")) {
            if (recommendStores != null && recommendStores.size() != 0) {
                if (AppPrefs.getInstance().isLoggedIn() && (recentStores == null || recentStores.size() == 0))
                    loadRecentStores();
            } else {
                locationClient.start();
            }

            if (advertisementWrapper == null || advertisementWrapper.getData() == null || advertisementWrapper.getData().size() == 0) {
                loadAdvertisements();
            }
            if (letters == null || letters.size() == 0) {
                loadLetters();
            }

        } else if (event.getName().equals("refreshRecommendedStores")) {

        }
    }

    /**
     * When logged in, fills the drawer header from the stored user and shows the account entries.
     * When logged out, shows the login entry, hides the others, and clears the recent list and its
     * loaded flag so it is fetched again later. If the recent tab is selected, the adapter is
     * cleared and the empty layout is shown.
     */
    private void updateLoginState(boolean isLoggedIn) {
        if (isLoggedIn) {
            userIcon.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
            loginText.setText(AppPrefs.getInstance().getUser().getNickname());
            pointsText.setText(AppPrefs.getInstance().getUser().getPoints());
            // The login row has no click handler while logged in; the logged-out branch sets it
            // again.
            loginLayout.setOnClickListener(null);
            ImageLoader.getInstance().displayImage(AppPrefs.getInstance().getUser().getPortrait(),
                    userIcon, CommonUtil.getRoundedDisplayOptions(R.mipmap.icon_head_portrait));
            logoutLayout.setVisibility(View.VISIBLE);
            settingImage.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            memberText.setText(AppPrefs.getInstance().getUser().getLevel());
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            loginLayout.setOnClickListener(this);
            userIcon.setVisibility(View.INVISIBLE);
            loginText.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            settingImage.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            recentStores = null;
            recentLoaded = false;
            if (recentIndicator.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
                storeAdapter.setData(recentStores);
            }
        }
    }

    /**
     * On each return to the screen it refreshes the push state, the unread badge and the city,
     * tries the daily sign-in, and restarts location only if the last fix failed.
     */
    @Override
    protected void onResume() {
        JPushInterface.onResume(context);
        refreshUnreadBadge();

        locationText.setText(AppPrefs.getInstance().getCity());
        signIn();
        if (!locationSucceeded) {
            locationClient.start();
        }
        super.onResume();
    }

    /**
     * Shows the badge and the unread icon only when logged in with unread messages; in every other
     * case it hides the badge and shows the normal icon.
     */
    private void refreshUnreadBadge() {
        if (AppPrefs.getInstance().isLoggedIn()) {
            if (AppPrefs.getInstance().hasUnReadMessage()) {
                unReadText.setVisibility(View.VISIBLE);
                mineButton.setImageResource(R.mipmap.mine_u);
                // The badge text is a single space, so the badge is shown without a count.
                unReadText.setText(" ");
            } else {
                unReadText.setVisibility(View.GONE);
                mineButton.setImageResource(R.mipmap.mine_n);
            }
        } else {
            unReadText.setVisibility(View.GONE);
            mineButton.setImageResource(R.mipmap.mine_n);
        }
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(context);
        super.onPause();
    }

    /**
     * Only request code 4105, from the sign-in error path, is handled; after a successful login it
     * tries signing in again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4105:
                    signIn();
                    break;
            }
        }
    }

    /**
     * The row position indexes the list of the selected tab, which is the list the adapter was
     * last given by the tab clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (recentIndicator.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(context, StoreInfoActivity.class);
            intent.putExtra("storeId", recentStores.get(position).getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, StoreInfoActivity.class);
            intent.putExtra("storeId", recommendStores.get(position).getId());
            startActivity(intent);
        }
    }

    /**
     * Handles one location result at a time. The client is stopped on each result, so every start
     * gives a single fix. A good fix saves the latitude and longitude and loads nearby stores. A
     * bad fix marks the attempt as failed so that onResume starts the client again.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            locationClient.stop();

            // 保存定位信息
            boolean hasLocation = isLocationAvailable(location);
            if (hasLocation) {
                AppPrefs.getInstance().saveLastLocation(location.getLatitude(), location.getLongitude());

                loadNearbyStores();
                locationSucceeded = true;
            } else {
                locationSucceeded = false;
            }
        }

    }

}
