package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.adapter.CouponAdapter;
import com.pelvaro.smokepay.api.CouponApi;
import com.pelvaro.smokepay.bean.Coupons;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.CouponsWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.XListView;

import java.util.ArrayList;

/**
 * 我的优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * List screen for the user's coupons, with one tab each for unused, used and expired coupons,
     * paged with pull-to-refresh and load-more.
     */
    private XListView listView;
    private View emptyView;
    private CouponAdapter adapter;
    private CouponApi couponApi;
    private CouponsWrapper couponsWrapper;
    private Dialog loadingDialog;
    /**
     * Page requested by the next load. It is reset to 1 on refresh or tab change and advanced
     * after each successful page.
     */
    private int pageIndex = 1;
    ArrayList<Coupons> coupons = new ArrayList<>();
    TextView unUseTv;
    TextView usedTv;
    TextView expiredTv;
    /**
     * Status sent for the selected tab: "1" for the unused tab, "3" for used and "2" for expired.
     * The screen starts on the unused tab.
     */
    String status = "1";
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.coupon_activity);
    }

    @Override
    public void initView() {
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        // Registered here and unregistered in onDestroy, so unread-message events reach the icon
        // only while this screen exists.
        EventBus.getDefault().register(this);
        listView = (XListView) findViewById(R.id.mListView);
        emptyView = findViewById(R.id.llNull);
        // Load-more stays off until a loaded page shows that the total has not been reached yet.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        unUseTv = (TextView) findViewById(R.id.un_use_tv);
        usedTv = (TextView) findViewById(R.id.used_tv);
        expiredTv = (TextView) findViewById(R.id.expired_tv);
        unUseTv.setOnClickListener(this);
        usedTv.setOnClickListener(this);
        expiredTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        couponApi = new CouponApi();
        adapter = new CouponAdapter(context);
        listView.setAdapter(adapter);
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();

        loadCoupons(status, true);
    }

    /**
     * Fetches one page for the given status. With needResetPage the list is emptied and paging
     * restarts at page 1; otherwise the page is appended to what is already shown.
     */
    private void loadCoupons(String status, boolean needResetPage) {
        if (needResetPage) {
            pageIndex = 1;
            // Switched off during a reset so no load-more can start while the first page is
            // pending.
            listView.setPullLoadEnable(false);
            coupons.clear();
        }

        couponApi.getCouponList(status, pageIndex, false, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int tag1, int tag2) {
                loadingDialog.dismiss();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Reading getData().getResult() assumes the response always carries a data object.
                couponsWrapper = new Gson().fromJson(s, CouponsWrapper.class);
                ArrayList<Coupons> list = couponsWrapper.getData().getResult();
                showCoupons(list);
            }

            @Override
            public void onFailure(String msg, int code, int tag2) {
                loadingDialog.dismiss();
                listView.stopRefresh();
                listView.stopLoadMore();
                // Code 2 is handled as "must log in". The login screen opens for a result, and
                // onActivityResult reloads from page 1 when it returns RESULT_OK.
                if (code == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent intent = new Intent(context, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 0x1010);
                } else {
                    ToastUtils.show(context, msg);
                }
            }
        });
    }

    private void showCoupons(ArrayList<Coupons> list) {
        // Advanced only on success, so a failed load-more asks for the same page again.
        pageIndex++;
        coupons.addAll(list);
        // totalCount arrives as a string and must parse as an integer. Example: with 20 of 25
        // loaded, load-more stays on; at 25 it is switched off.
        if (coupons.size() >= Integer.parseInt(couponsWrapper.getData().getTotalCount())) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        //如果数据为空显示空页面
        if (coupons.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.setData(coupons);
    }

    @Override
    public void onRefresh() {
        loadCoupons(status, true);
    }

    @Override
    public void onLoadMore() {
        loadCoupons(status, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK, whatever the request code, reloads the current tab from page 1.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    public void onEventMainThread(EventBusEntity event) {
        // Only "unReadMessage" events are handled, and their body must be a Boolean or the cast
        // throws.
        if (event.getName().equals("unReadMessage")) {
            if ((Boolean) event.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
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
        // Re-read from the stored flag every time the screen comes to the front.
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    public void msg(View view) {
        // Does nothing when the user is not logged in.
        if (AppPrefs.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, NoticesActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its status, colors itself with the main color, greys the other two and
        // reloads from page 1.
        switch (v.getId()) {
            case R.id.un_use_tv:
                status = "1";
                unUseTv.setTextColor(getResources().getColor(R.color.main_color));
                usedTv.setTextColor(getResources().getColor(R.color.text_gray));
                expiredTv.setTextColor(getResources().getColor(R.color.text_gray));
                loadCoupons(status, true);
                break;
            case R.id.used_tv:
                status = "3";
                unUseTv.setTextColor(getResources().getColor(R.color.text_gray));
                usedTv.setTextColor(getResources().getColor(R.color.main_color));
                expiredTv.setTextColor(getResources().getColor(R.color.text_gray));
                loadCoupons(status, true);
                break;
            case R.id.expired_tv:
                status = "2";
                unUseTv.setTextColor(getResources().getColor(R.color.text_gray));
                usedTv.setTextColor(getResources().getColor(R.color.text_gray));
                expiredTv.setTextColor(getResources().getColor(R.color.main_color));
                loadCoupons(status, true);
                break;
        }
    }
}
