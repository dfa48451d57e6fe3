/*
 * Shows one store's page. initData reads the store id, distance, chat id and nearest flag from the
 * launching intent, shows a loading dialog and requests the store info; the success callback fills
 * in the name, phone, banner images and notices, and passes the store id to the three tab
 * fragments built in initView. initView must run before initData, because initData writes to the
 * views it looks up. Store notices rotate through a background NoticeTicker thread that posts to
 * noticeHandler on the main thread; onDestroy interrupts the thread and clears the handler's
 * queue. Clicks open search, a dial confirmation, or chat once the store info has loaded.
 */
package com.pelvaro.smokepay.activity.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.tabs.TabPageIndicator;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.IntelligentSearchActivity;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.bean.Banner;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.Notice;
import com.pelvaro.smokepay.bean.StoreInfo;
import com.pelvaro.smokepay.bean.wrapper.StoreInfoWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.helper.BannerHelper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.fragment.TobaccoListAllFragment;
import com.pelvaro.smokepay.fragment.TobaccoListPromotionFragment;
import com.pelvaro.smokepay.fragment.TobaccoListShopNewFragment;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.AdBanner;
import com.pelvaro.smokepay.widget.AutoTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺主页
 */
public class ShopMainPageActivity extends BaseFragmentActivity implements
            ViewPager.OnPageChangeListener, View.OnClickListener {
    private AdBanner adBanner;
    private StoreApi storeApi;
    private TextView nearestTv;
    private ViewPager pagerView;
    TextView chatTv;
    private TextView shopNameTv;
    private String distance;
    private TextView distanceTv;
    //星级
    private RatingBar tobaccoStar;
    private RatingBar customStar;
    //通告
    private AutoTextView noticeView;
    private View callLayout;
    private TextView phoneTv;
    //tab
    TabPageIndicator tabController;
    //标题按钮搜索
    private ImageView searchIcon;
    //主界面数据
    private View rootView;
    private StoreInfo storeInfo;
    private Dialog loadingDialog;
    private String hxId;
    //全部
    TobaccoListAllFragment allFragment;
    //新品
    TobaccoListShopNewFragment shopNewFragment;
    //促销
    TobaccoListPromotionFragment promotionFragment;
    private int counter = 0;
    //通知
    private int noticeIndex = 0;
    private String storeId;
    private ArrayList<Notice> notices;
    private Thread noticeThread;
    // Shows the next store notice each time the ticker posts a message
    Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances the index and wraps it. With 3 notices it goes 0→1→2→0; with one notice it
            // stays at 0.
            if (noticeIndex >= notices.size() - 1) noticeIndex = 0;
            else noticeIndex++;
            noticeView.next();
            noticeView.setText(notices.get(noticeIndex).getContent());
            super.handleMessage(msg);
        }
    };

    @Override
    public void initContentView(Bundle savedInstanceState, String extra) {
        setContentView(R.layout.shop_mainpage_activity);
    }

    @Override
    public void initView() {
        chatTv = (TextView) findViewById(R.id.chat_to_tv);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        distanceTv = (TextView) findViewById(R.id.tvDistance);
        noticeView = (AutoTextView) findViewById(R.id.atvNotice);
        nearestTv = (TextView) findViewById(R.id.tvNearest);

        rootView = findViewById(R.id.llRoot);
        // Hidden by default; initData shows it only when the "isNearest" extra is true.
        nearestTv.setVisibility(View.GONE);
        phoneTv = (TextView) findViewById(R.id.tvPhone);
        callLayout = findViewById(R.id.llCall);


        chatTv.setOnClickListener(this);
        callLayout.setOnClickListener(this);

        adBanner = (AdBanner) findViewById(R.id.banner_ad);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        customStar = (RatingBar) findViewById(R.id.custom_star);
        tobaccoStar = (RatingBar) findViewById(R.id.tobacco_star);
        pagerView = (android.support.v4.view.ViewPager) findViewById(R.id.pager_view);
        // With only three pages, a limit of 3 keeps every created page alive. The fragments that
        // received search/configure calls are therefore not torn down when the user switches tabs.
        pagerView.setOffscreenPageLimit(3);

        // Both rating bars are display-only, so touches cannot change their values.
        tobaccoStar.setIsIndicator(true);
        customStar.setIsIndicator(true);

        searchIcon.setOnClickListener(this);
        // loadStoreInfo later calls search or configure on these same instances, so they must
        // exist before the request returns.
        allFragment = new TobaccoListAllFragment();
        shopNewFragment = new TobaccoListShopNewFragment();
        promotionFragment = new TobaccoListPromotionFragment();

        tabController = new TabPageIndicator(this);

        // The radio ids and the fragments passed to setupWithFragments are listed in the same
        // order: promotion, new goods, all goods.
        tabController.bindTabs((RadioGroup) findViewById(R.id.radio_group), R.id.promotion_rb, R.id.new_goods_rb, R.id.all_goods_rb);
        tabController.setCursor((ImageView) findViewById(R.id.cursor_iv));
        tabController.setupWithFragments(getSupportFragmentManager(), pagerView, promotionFragment, shopNewFragment, allFragment);
        // The activity is the page listener, but its three page callbacks are empty.
        tabController.setPageListener(this);


    }

    @Override
    public void initData() {
        // If the extra is missing, storeId is null and is passed to getStoreInfo unchanged.
        storeId = getIntent().getStringExtra("storeId");
        distance = getIntent().getStringExtra("distance");
        hxId = getIntent().getStringExtra("hxId");
        boolean isNearest = getIntent().getBooleanExtra("isNearest", false);
        if (isNearest) {
            nearestTv.setVisibility(View.VISIBLE);
        }

        // A distance of "350" is shown as "350m". A null or empty distance hides the whole
        // shop_distance block instead.
        if (!TextUtils.isEmpty(distance)) {
            distanceTv.setText(distance + "m");
        } else {
            findViewById(R.id.shop_distance).setVisibility(View.GONE);
        }

        storeApi = new StoreApi();
        loadingDialog = CommonUtil.createMessageDialog(this, "加载。。");

        // The dialog is dismissed in both onSuccess and onFailure, so it never outlives the
        // request.
        loadingDialog.show();
        loadStoreInfo();
    }

    private void loadStoreInfo() {
        final StoreApi storeApi = new StoreApi();

        storeApi.getStoreInfo(storeId, new HttpCallback() {
            @Override
            public void onSuccess(String response, int action, int id) {
                // The root view is made visible only here. On failure, the dialog is dismissed and
                // the message is shown as a toast.
                rootView.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
                StoreInfoWrapper wrapper = (new Gson())
                        .fromJson(response, StoreInfoWrapper.class);
                storeInfo = wrapper.getData();
                // A null data payload leaves every field empty, and the fragments get no store id.
                if (storeInfo != null) {
                    shopNameTv.setText(storeInfo.getStore().getName());
                    phoneTv.setText(storeInfo.getStore().getTel());
                    // Overwrites the chat id taken from the intent, so chat uses the IM user name
                    // returned by the server.
                    hxId = storeInfo.getStore().getImUserName();
                    HXUser entity = new HXUser();
                    entity.setNick(storeInfo.getStore().getName());
                    entity.setUsername(hxId);
                    // Stores the store name as the nickname for this IM user name.
                    HxUserDao.getInstance().saveUser(entity);
                    //店公告
                    notices = storeInfo.getStoreNoticeList();
                    // The ticker is started only for a non-empty list, which keeps noticeHandler's
                    // notices.get from failing. The first notice shows at once, and the next
                    // appears after the first 10-second sleep.
                    if (notices != null && notices.size() > 0)
                    {
                        noticeView.setText(notices.get(noticeIndex).getContent());
                        noticeThread = new Thread(new NoticeTicker());
                        noticeThread.start();
                    }

                    //商家宣传图
                    if (!TextUtils.isEmpty(storeInfo.getStore().getStorePhoto())) {
                        // Photos arrive as one comma-separated string; "a.jpg,b.jpg" becomes two
                        // Banner entries with images a.jpg and b.jpg.
                        String[] imageArray = storeInfo.getStore()
                                .getStorePhoto().split(",");
                        ArrayList<Banner> list = new ArrayList<Banner>();
                        for (String i : imageArray) {
                            Banner e = new Banner();
                            e.image = i;
                            list.add(e);
                        }
                        showBanners(list);
                    }

                    // The new-goods and promotion lists are searched with the store id, and the all-goods
                    // list shows the store's goods.
                    shopNewFragment.search(storeInfo.getStore().getId());
                    promotionFragment.search(storeInfo.getStore().getId());
                    // Delivery is enabled only when the flag is exactly "1"; a null or any other
                    // flag gives false without a null check.
                    allFragment.configure(storeInfo.getStore().getId(), storeInfo.getStore().getName(), "1".equals(storeInfo.getStore().getDeliveryFlag()));

                }
            }

            @Override
            public void onFailure(String msg, int action, int id) {
                loadingDialog.dismiss();
                ToastUtils.show(ShopMainPageActivity.this, msg);
            }
        });
    }

    private void showBanners(ArrayList<Banner> mBanners) {
        BannerHelper.setBanners(adBanner, mBanners);
    }

    @Override
    protected void onDestroy() {
        // The interrupt breaks NoticeTicker out of its sleep, so its run method returns and the
        // thread ends.
        if (noticeThread != null) {
            noticeThread.interrupt();
        }
        // Passing null removes every pending message, so handleMessage does not update noticeView
        // after the activity is destroyed.
        noticeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                openActivity(IntelligentSearchActivity.class);
                break;
            case R.id.llCall:
                // If the phone text is empty, the tap does nothing. phoneTv is filled from the
                // store's tel in onSuccess.
                if (!TextUtils.isEmpty(phoneTv.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage(
                            "是否要拨打" + phoneTv.getText().toString() + "?")
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // ACTION_DIAL opens the dialer with the number
                                            // filled in and needs no CALL_PHONE permission.
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL, Uri
                                                    .parse("tel:"
                                                            + phoneTv
                                                            .getText()
                                                            .toString()));
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case R.id.chat_to_tv:
                // The chat nickname comes from storeInfo, so taps before a successful load, or
                // after a failed one, are ignored.
                if (storeInfo == null) {
                    break;
                }
                HashMap<String, String> map = new HashMap<>();
                // Logs a "chat_num" analytics event with the logged-in user's name under "userid".
                map.put("userid", AppPrefs.getInstance().getLoginName());
                MobclickAgent.onEvent(this, "chat_num", map);
                HXUser entity = new HXUser();
                entity.setNick(storeInfo.getStore().getName());
                entity.setUsername(hxId);
                // Saves the name-to-IM-user pairing again before chat opens, using hxId as last
                // set by initData or onSuccess.
                HxUserDao.getInstance().saveUser(entity);

                // The chat screen receives the IM user name and the store name as the "hxId" and
                // "nickname" extras.
                Intent intent = new Intent(this, HXChatFragmentActivity.class);
                intent.putExtra("hxId", hxId);
                intent.putExtra("nickname", storeInfo.getStore().getName());
                startActivity(intent);
                break;
        }
    }

    // Posts a message every 10 seconds to rotate the store notices
    public class NoticeTicker implements Runnable {

        @Override
        public void run() {
            // Loops until interrupted; each pass sleeps 10 seconds and then posts one message. The
            // handler ignores what=1 and rotates on every message.
            while (true) {
                try {
                    Thread.sleep(10000L);
                    Message msg = new Message();
                    msg.what = 1;
                    noticeHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread.
                    return;
                }
            }
        }

    }
}
