/*
 * Hosts the main screen: a ViewPager holding four fragments (home, record, discover, mine) under a
 * tab bar whose icons and labels follow the current page. Tab clicks go through selectTab, and
 * page changes reach updateTabIcons through pageChangeListener, so both paths end in the same
 * highlighting. initData registers a connectivity receiver that onDestroy unregisters, starts the
 * chat message service, and sends background requests that cache chat user names and share info.
 * The found icon and onActivityResult together drive a chain of steps: login, then a real-name
 * check, then the pay screen, using the first store in homeFragment.nearbyStores.
 */
package com.pelvaro.smokepay.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.RealNameAuthActivity;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.MerchantApi;
import com.pelvaro.smokepay.api.RecommendRuleApi;
import com.pelvaro.smokepay.api.VersionApi;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.Version;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.wrapper.HXUserWrapper;
import com.pelvaro.smokepay.bean.wrapper.ShareInfoWrapper;
import com.pelvaro.smokepay.bean.wrapper.VersionWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.fragment.DiscoverFragment;
import com.pelvaro.smokepay.fragment.HomeFragment;
import com.pelvaro.smokepay.fragment.MineFragment;
import com.pelvaro.smokepay.fragment.RecordFragment;
import com.pelvaro.smokepay.receiver.NetChangeReceiver;
import com.pelvaro.smokepay.service.HXReceiverMessageService;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.UpdateManager;
import com.pelvaro.smokepay.widget.NoSrollViewPager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.PermissionCallback;

public class MainActivity_BACK extends BaseFragmentActivity implements View.OnClickListener {

    private NoSrollViewPager viewPager;
    private RelativeLayout homeTab;
    private ImageView homeIcon;
    private TextView homeText;

    private RelativeLayout recordTab;
    private ImageView recordIcon;
    private RelativeLayout discoverTab;
    private ImageView discoverIcon;
    private TextView discoverText;
    private TextView recordText;

    private RelativeLayout mineTab;
    private ImageView mineIcon;
    private TextView mineText;
    private ImageView foundIcon;
    /**
     * List order fixes the page indices: home 0, record 1, discover 2, mine 3. selectTab,
     * updateTabIcons, onClick and pageChangeListener all depend on these numbers.
     */
    private ArrayList<BaseFragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private HomeFragment homeFragment;
    private RecordFragment recordFragment;
    private DiscoverFragment discoverFragment;
    private MineFragment mineFragment;
    /**
     * Set to the activity itself when the instance is built; used for toasts, the update manager
     * and intents.
     */
    private Context context = this;
    /**
     * Shared by onClick and onActivityResult. Each path builds a new Intent here before starting
     * an activity.
     */
    private Intent intent;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms later and shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Registered in initData and unregistered in onDestroy, so both calls must stay paired.
     */
    NetChangeReceiver netChangeReceiver;

    @Override
    public void initContentView(Bundle savedInstanceState, String tag) {
        // The layout must contain every id looked up in initView, or the casts there get null
        // views.
        setContentView(R.layout.activity_main);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // 检查更新
        checkUpdate();
        //权限回调,无需处理
        me.weyye.hipermission.HiPermission.create(this).checkMutiPermission(new PermissionCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onDeny(String permission, int position) {

            }

            @Override
            public void onGuarantee(String permission, int position) {

            }
        });

    }

    @Override
    public void initView() {
        homeTab = (RelativeLayout) findViewById(R.id.re_homepage);
        homeIcon = (ImageView) findViewById(R.id.iv_homepage);
        homeText = (TextView) findViewById(R.id.tv_homepage);

        recordTab = (RelativeLayout) findViewById(R.id.re_record);
        recordIcon = (ImageView) findViewById(R.id.iv_record);
        recordText = (TextView) findViewById(R.id.tv_record);
        foundIcon = (ImageView) findViewById(R.id.ivFound);

        discoverTab = (RelativeLayout) findViewById(R.id.re_discover);
        discoverIcon = (ImageView) findViewById(R.id.iv_discover);
        discoverText = (TextView) findViewById(R.id.tv_discover);

        mineTab = (RelativeLayout) findViewById(R.id.re_mine);
        mineIcon = (ImageView) findViewById(R.id.iv_mine);
        mineText = (TextView) findViewById(R.id.tv_mine);
        foundIcon = (ImageView) findViewById(R.id.ivFound);

        viewPager = (NoSrollViewPager) findViewById(R.id.pager_view);
        // There are only four pages, so a limit of 4 keeps every fragment attached. That keeps
        // homeFragment.nearbyStores and mineFragment.loadUserInfo working on live instances while
        // other pages are shown.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Kept as fields as well as in the list, because onClick and onActivityResult read
        // homeFragment.nearbyStores and the page listener calls mineFragment.loadUserInfo.
        homeFragment = new HomeFragment();
        recordFragment = new RecordFragment();
        discoverFragment = new DiscoverFragment();
        mineFragment = new MineFragment();

        fragments = new ArrayList<BaseFragment>();
        fragments.add(homeFragment);
        fragments.add(recordFragment);
        fragments.add(discoverFragment);
        fragments.add(mineFragment);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        homeTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        discoverTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        // The found icon is not a tab. In onClick it starts the login, verification and pay flow
        // instead of switching pages.
        foundIcon.setOnClickListener(this);

        // Initial state: home highlighted and page 0 shown.
        selectTab(0);
    }


    @Override
    public void initData() {
        netChangeReceiver = new NetChangeReceiver();
        // Listens for the system connectivity broadcast. The receiver is registered at runtime, so
        // it only receives events while this activity is alive.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netChangeReceiver,filter);
        // The chat service is started here, and nothing in this activity stops it.
        this.startService(new Intent(context, HXReceiverMessageService.class));
        loadConversations();
        loadShareInfo();
        // The push alias is set only when a token is stored. The alias is the stored user's phone
        // number.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            MiPushClient.setAlias(MainActivity_BACK.this, AppPrefs.getInstance().getUser().getPhoneNo(), null);
        }
    }

    /**
     * Any exception in parsing is caught and ignored, so no dialog appears; this includes a
     * missing data object or a version string that is not an integer. A failed request also does
     * nothing. Example: minVersion "12" and lastVersion "15" become 12 and 15, which are passed to
     * showUpdateDialog with the name, URL and update text.
     */
    private void checkUpdate() {
        VersionApi api = new VersionApi();
        api.getNewVersion(new HttpCallback2() {
            @Override
            public void onFailure(String result, int requestId, int httpCode) {

            }

            @Override
            public void onSuccess(String result, int requestId, int httpCode) {
                try {
                    Gson gson = new Gson();
                    VersionWrapper wrapper = gson.fromJson(result, VersionWrapper.class);
                    Version version = wrapper.getData();
                    int _minVersion = Integer.parseInt(version.minVersion);
                    int _newVersion = Integer.parseInt(version.getLastVersion());
                    if (version != null) {
                        //检测时弹出对话框
                        showUpdateDialog(_newVersion, version.getLastVersionName(), _minVersion, version.getUpdateUrl(), version.getUpdateContext());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Builds a new UpdateManager on each call with an empty listener, then asks it to show its
     * dialog.
     */
    private void showUpdateDialog(int version, String versionName, int minversion, String path, String updateContent) {
        UpdateManager updateManager = new UpdateManager(context);
        updateManager.setVersion(version, versionName, minversion, path, updateContent, new UpdateManager.UpdateEventListener() {
        });
        updateManager.showUpdateDialog(false);
    }

    /**
     * Sets the icons directly as well as through pageChangeListener, so the bar is correct even if
     * setCurrentItem reports no page change, for instance when i is already the current page.
     */
    private void selectTab(int i) {
        updateTabIcons(i);
        viewPager.setCurrentItem(i);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netChangeReceiver);
        super.onDestroy();
    }

    /**
     * Fires for swipes and for setCurrentItem. Selecting index 3 reloads the user info on the mine
     * page every time it becomes current.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            updateTabIcons(i);
            if (i == 3) {
                mineFragment.loadUserInfo();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    /**
     * Each case sets exactly one icon to its _p resource and one label to selected, and resets the
     * other three. An index outside 0–3 matches no case and leaves the bar unchanged.
     */
    private void updateTabIcons(int index) {
        switch (index) {
            case 0:
                homeIcon.setImageResource(R.mipmap.icon_home_p);
                recordIcon.setImageResource(R.mipmap.icon_recoder_n);
                discoverIcon.setImageResource(R.mipmap.icon_discover_n);
                mineIcon.setImageResource(R.mipmap.icon_mine_n);

                homeText.setSelected(true);
                recordText.setSelected(false);
                discoverText.setSelected(false);
                mineText.setSelected(false);
                break;
            case 1:
                homeIcon.setImageResource(R.mipmap.icon_home_n);
                recordIcon.setImageResource(R.mipmap.icon_recoder_p);
                discoverIcon.setImageResource(R.mipmap.icon_discover_n);
                mineIcon.setImageResource(R.mipmap.icon_mine_n);

                homeText.setSelected(false);
                recordText.setSelected(true);
                discoverText.setSelected(false);
                mineText.setSelected(false);
                break;
            case 2:
                homeIcon.setImageResource(R.mipmap.icon_home_n);
                recordIcon.setImageResource(R.mipmap.icon_recoder_n);
                discoverIcon.setImageResource(R.mipmap.icon_discover_p);
                mineIcon.setImageResource(R.mipmap.icon_mine_n);

                homeText.setSelected(false);
                recordText.setSelected(false);
                discoverText.setSelected(true);
                mineText.setSelected(false);
                break;
            case 3:
                homeIcon.setImageResource(R.mipmap.icon_home_n);
                recordIcon.setImageResource(R.mipmap.icon_recoder_n);
                discoverIcon.setImageResource(R.mipmap.icon_discover_n);
                mineIcon.setImageResource(R.mipmap.icon_mine_p);

                homeText.setSelected(false);
                recordText.setSelected(false);
                discoverText.setSelected(false);
                mineText.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to page indices 0–3 in the same order as the fragments list.
        switch (v.getId()) {
            case R.id.re_homepage:
                selectTab(0);
                break;
            case R.id.re_record:
                selectTab(1);
                break;
            case R.id.re_discover:
                selectTab(2);
                break;
            case R.id.re_mine:
                selectTab(3);
                break;
            case R.id.ivFound:
                // A logged-out user is sent to login with request code 35; onActivityResult uses
                // that code to continue to the pay screen.
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(MainActivity_BACK.this, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 35);
                } else {
                    // Only a user whose ifVerify is "1" goes on to the pay screen. Any other value
                    // shows a toast and opens real-name authentication.
                    if (AppPrefs.getInstance().getUser().getIfVerify().equals("1")) {
                        intent = new Intent();
                        intent.setClass(MainActivity_BACK.this, SelectSmokeActivity.class);
                        AppPrefs.getInstance().getCityCode();
                        // The first nearby store becomes the pay target. A null or empty list
                        // shows a toast and does not navigate.
                        if(homeFragment.nearbyStores!=null&&homeFragment.nearbyStores.size()>0) {
                            VisitStoreToPayData visitData = new VisitStoreToPayData();
                            visitData.setStoreId(homeFragment.nearbyStores.get(0).getId());
                            visitData.setImUserName(homeFragment.nearbyStores.get(0).getImUserName());
                            visitData.setStoreName(homeFragment.nearbyStores.get(0).getName());
                            visitData.setDeliveryFlag(homeFragment.nearbyStores.get(0).getDeliveryFlag());
                            intent.putExtra("visitStoreToPayData", visitData);
                            startActivity(intent);
                        }else{
                            ToastUtils.show(context,"附近暂无店铺");
                        }
                    } else {
                        ToastUtils.show(context, "请先进行实名认证");
                        openActivity(RealNameAuthActivity.class);
                    }
                }
                break;
        }
    }

    //测试
    public void msg(View view) {
        if (!ApiUrls.baseUrl.contains("www.appserver.example")) {
            final EditText editText = new EditText(this);
            AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
            inputDialog.setTitle("修改ip地址").setIcon(android.R.drawable.ic_dialog_info).setView(editText).setNegativeButton("取消", null);
            inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (editText.getText().toString().contains("www.appserver.example")) {
                        ApiUrls.serverIp = "203.0.113.10";
                        ApiUrls.baseUrl = "https://" + editText.getText().toString() + "/yyfAppClient/app/";
                    } else {
                        ApiUrls.baseUrl = "http://" + editText.getText().toString() + "/yyfAppClient/app/";
                        ApiUrls.serverIp = editText.getText().toString();
                    }
                    ToastUtils.show(context, ApiUrls.baseUrl);
                }
            });
            inputDialog.show();

        } else if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NoticesActivity.class));
        }
    }

    /**
     * Wraps the activity's fragment list by reference, so getCount is its size (4) and getItem
     * returns the same instances the activity holds in its fields.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragmentList;

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            fragmentList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public BaseFragment getFragment(int position) {

            return fragmentList.get(position);
        }
    }

    /**
     * Exit needs two back presses within 2000 ms. Example: with the last press at 10000, a press
     * at 11500 (gap 1500) finishes the activity, while a press at 12500 (gap 2500) shows the toast
     * again and resets the timestamp. The back key is consumed in both cases; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出千米烟寻", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }


    /**
     * Every RESULT_OK result first checks verification, whatever the request code. Only code 35
     * continues to SelectSmokeActivity. Store data is attached only when the city code equals
     * "350200" and nearby stores exist; otherwise the screen opens without it, unlike onClick,
     * which shows a toast instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (!AppPrefs.getInstance().getUser().getIfVerify().equals("1")) {
                ToastUtils.show(context, "请先进行实名认证");
                openActivity(RealNameAuthActivity.class);
            } else if (requestCode == 35) {
                intent = new Intent(context, SelectSmokeActivity.class);

                if (AppPrefs.getInstance().getCityCode().equals("350200") && homeFragment.nearbyStores != null && homeFragment.nearbyStores.size() > 0) {
                    VisitStoreToPayData visitData = new VisitStoreToPayData();
                    visitData.setStoreId(homeFragment.nearbyStores.get(0).getId());
                    visitData.setImUserName(homeFragment.nearbyStores.get(0).getImUserName());
                    visitData.setStoreName(homeFragment.nearbyStores.get(0).getName());
                    visitData.setDeliveryFlag(homeFragment.nearbyStores.get(0).getDeliveryFlag());
                    intent.putExtra("visitStoreToPayData", visitData);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * 获取会话列表
     * *
     */
    private void loadConversations() {
        // 获取所有会话
        ArrayList<String> userIds = new ArrayList<>();
        // Collects the user name of every local chat conversation so the server can resolve
        // display names for them.
        Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        for (EMConversation emConversation : conversations.values()) {
            userIds.add(emConversation.getUserName());
        }

        // With no conversations, no request is sent.
        if (userIds.size() < 1) return;
        MerchantApi merchantApi = new MerchantApi();
        merchantApi.queryNamesByPhones(userIds, new HttpCallback2() {
            @Override
            public void onFailure(String result, int requestId, int httpCode) {

            }

            @Override
            public void onSuccess(String result, int requestId, int httpCode) {
                Gson gson = new Gson();
                // Each user returned by the server is saved through HxUserDao. A failed request
                // saves nothing.
                List<HXUser> hxUsers = gson.fromJson(result, HXUserWrapper.class).getData();
                for (HXUser hxUser : hxUsers) {
                    HxUserDao.getInstance().saveUser(hxUser);
                }
            }
        });
    }

    /**
     * Fetches the recommendation rule and stores it in AppPrefs as the share info. A failed
     * request leaves AppPrefs untouched by this call.
     */
    private void loadShareInfo() {
        RecommendRuleApi api = new RecommendRuleApi();
        api.loadRecommendRule(new HttpCallback2() {
            @Override
            public void onFailure(String result, int requestId, int httpCode) {

            }

            @Override
            public void onSuccess(String result, int requestId, int httpCode) {
                Gson gson = new Gson();
                ShareInfo shareInfo = gson.fromJson(result, ShareInfoWrapper.class).getData();
                AppPrefs.getInstance().saveShareInfo(shareInfo);
            }
        });
    }

}
