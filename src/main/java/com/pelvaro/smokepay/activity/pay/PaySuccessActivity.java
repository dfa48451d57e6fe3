/*
 * Shows the outcome of a finished payment, using the PaySuccess object from the "paySuccess"
 * extra: deal price, store name, points and coupon rebate. From here the user can open store
 * evaluation or order details, or go to the agent upgrade, via SMS login when signed out. A
 * PaySuccessDialog is prepared whose send action builds a share link from the CommonInfo cached in
 * AppPrefs plus the session token and order id. Pressing Back posts "updateOrderList" before
 * closing, and "unReadMessage" events toggle the message icon.
 */
package com.pelvaro.smokepay.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.PaySuccessDialog;
import com.pelvaro.smokepay.widget.ShareDialogs;

/**
 * 支付成功提示页
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{
    private TextView priceView;
    private TextView shopNameView;
    private ImageView pointsIcon;
    private TextView pointsView;
    private TextView rebateView;
    private ImageView upToAgentIcon;
    /**
     * Reused for most navigations in onClick; the order-detail case declares its own local
     * instead.
     */
    Intent intent;
    private PaySuccessDialog sharePanel;
    private ShareInfo shareInfo;
    private TextView evaluateView;
    private ScrollView scrollView;
    private ImageView msgIcon;
    private PaySuccess paySuccess;
    private RelativeLayout orderDetailLayout;
    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.pay_success_new);
    }

    @Override
    public void initView() {
        evaluateView=(TextView)findViewById(R.id.tvEvaluateStore);
        orderDetailLayout=(RelativeLayout)findViewById(R.id.ll_order_detail);
        priceView = (TextView)findViewById(R.id.dealPrice);
        upToAgentIcon = (ImageView)findViewById(R.id.upToAgent);
        shopNameView = (TextView)findViewById(R.id.tvShopName);
        pointsIcon = (ImageView)findViewById(R.id.ivPoints);
        pointsView = (TextView)findViewById(R.id.tvPonits);
        rebateView = (TextView)findViewById(R.id.tvRebate);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        msgIcon=(ImageView) findViewById(R.id.ivMsg);
        evaluateView.setOnClickListener(this);
        EventBus.getDefault().register(this);
        upToAgentIcon.setOnClickListener(this);
        orderDetailLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Required extra: every later read in this method and in onClick and shareOrder depends on
        // it.
        paySuccess = (PaySuccess)getIntent().getSerializableExtra("paySuccess");
        priceView.setText(String.format(getString(R.string.price_package), paySuccess.getOrderDealPrice()));
        shopNameView.setText(paySuccess.getStoreName());
        // The point count times five. Example: 12 points give 60, which appears with the points
        // only when the VIP check fails.
        int yuanPointValue = paySuccess.getPoint() * 5;
        if(AppPrefs.getInstance().isVipValid()) {
            //千米寻生效
            pointsView.setText("" + paySuccess.getPoint());
        } else {
            //非千米寻生效
            pointsView.setText(String.format(getString(R.string.pay_sucess_points), paySuccess.getPoint(),yuanPointValue));
        }
        // Null or empty coupon money shows as "0" in the rebate text.
        if(TextUtils.isEmpty(paySuccess.getCouponMoney())) {
            rebateView.setText(String.format(getString(R.string.pay_sucess_rebate), "0"));
        } else {
            rebateView.setText(String.format(getString(R.string.pay_sucess_rebate),""+paySuccess.getCouponMoney()));
        }
        CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
        // shareInfo is set only when CommonInfo is cached, and shareOrder needs it.
        if(commonInfo!=null) {
            shareInfo = new ShareInfo();
            shareInfo.setShareContent(commonInfo.getOrderShareContent());
            shareInfo.setShareTitle(commonInfo.getOrderShareTitle());
            shareInfo.setShareImgUrl(commonInfo.getOrderShareImgUrl());
            shareInfo.setShareUrl(commonInfo.getOrderShareUrl());
        }
        // onSend starts sharing; onDelete does nothing.
        sharePanel = new PaySuccessDialog(context, new PaySuccessDialog.PaySuccessListener() {
            @Override
            public void onSend() {
                shareOrder();
            }

            @Override
            public void onDelete() {
            }
        });
        if(commonInfo!=null && !TextUtils.isEmpty(commonInfo.getOrderShareFlag()) && commonInfo.getOrderShareFlag().equals("1")) {
        }
    }

    private void shareOrder() {
        // Appends pageAddress (the session token) and oid (the order id) as query parameters to
        // the stored share URL, then opens the share dialog.
        shareInfo.setShareUrl(shareInfo.getShareUrl()+"?pageAddress="+ AppPrefs.getInstance().getToken()+"&oid="+paySuccess.getOrderId());
        // Each callback shows its toast through runOnUiThread, so it runs on the UI thread
        // whichever thread ShareDialogs calls from.
        ShareDialogs.createDialog(context, false, shareInfo, new ShareDialogs.ShareCallback() {
            @Override
            public void onSuccess(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, msg);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, msg);
                    }
                });
            }

            @Override
            public void onCancel(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, msg);
                    }
                });
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.upToAgent:
                // Signed-out users get a login prompt and SMS login started for a result with a
                // flag extra; signed-in users go straight to PurseAgentMsgActivity.
                if(!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    intent = new Intent(this, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 0x23);
                }else {
                    intent = new Intent(this, PurseAgentMsgActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvEvaluateStore:
                // Passes the order id, store name and store id so the evaluation screen targets
                // this order.
                intent = new Intent(context, EvaluateStoreActivity.class);
                intent.putExtra("orderId",paySuccess.getOrderId());
                intent.putExtra("storeName",paySuccess.getStoreName());
                intent.putExtra("storeId",paySuccess.getStoreId());
                startActivity(intent);

                break;
            case R.id.ll_order_detail:
                Intent intent=new Intent(context, OrderDetailNewActivity.class);
                intent.putExtra("orderId",paySuccess.getOrderId());
                context.startActivity(intent);

                break;
        }
    }
    /**
     * Posts "updateOrderList" so subscribers can refresh their order data, then finishes.
     */
    private void finishAndRefresh() {
            EventBusEntity refreshEvent = new EventBusEntity();
            refreshEvent.setName("updateOrderList");
            EventBus.getDefault().post(refreshEvent);
        finish();
    }
    @Override
    public void onBackPressed() {
        finishAndRefresh();
        super.onBackPressed();
    }
    /**
     * Only "unReadMessage" is handled; its Boolean body sets the icon's selected state.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if(entity.getName().equals("unReadMessage")){
            if((boolean)entity.getBody()){
                msgIcon.setSelected(true);
            }else{
                msgIcon.setSelected(false);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Undoes the registration made in initView, before super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Opens notices only for a logged-in user; otherwise the click does nothing.
     */
    public void msg(View v) {
        if(AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}
