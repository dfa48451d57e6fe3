/*
 * Lets the user pay an upgrade fee by Alipay or WeChat and, once payment is confirmed, marks the
 * stored user as agent level "1". submitPay asks WalletApi to create a recharge order for the
 * chosen channel. payWithAlipay or payWithWechat then hands the returned order data to the
 * matching helper. The Alipay result comes back through a callback and is confirmed with the
 * server, while the WeChat result arrives as a "wxpay" EventBus event handled in
 * onEventMainThread. Both success paths save the user, post "showAgentIcon", open the next screen
 * and finish. The pay button stays disabled from submission until a result or failure re-enables
 * it.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 升级付款页
 */
public class PayForUserLevelActivity extends BaseActivity implements View.OnClickListener{
    View weixinLayout,zhifubaoLayout;
    /**
     * Amount from the "payMoney" extra, shown in the button label and sent as the recharge amount.
     */
    String payMoney;
    Button payButton;
    /**
     * Posted as the "showAgentIcon" event after an Alipay upgrade succeeds.
     */
    EventBusEntity eventEntity;
    private Dialog loadingDialog;
    private WalletApi payRequest;
    /**
     * Last rechargeWallet response, holding the record id and the pay data for the chosen channel.
     */
    private CommitOrderWrapper commitOrder;
    RelativeLayout rootLayout;
    /**
     * Read from the "extraParam" extra and passed to rechargeWallet as is.
     */
    String extraParam;
    /**
     * The chosen channel is held only in these icons' visibility: tapping a channel row shows its
     * icon and hides the other.
     */
    private ImageView weixinSelect, zhifubaoSelect;
    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_pay_for_userlevel);
        // Sets the window's position and size (x 0, y the display height, full width, content
        // height) and applies them through onWindowAttributesChanged.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = getWindowManager().getDefaultDisplay().getHeight();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
    }

    @Override
    public void initView() {
        rootLayout=(RelativeLayout)findViewById(R.id.rlFather);
        weixinSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        zhifubaoSelect=(ImageView)findViewById(R.id.ivZhifubaoSelect);
        weixinLayout = findViewById(R.id.rlWeixin);
        zhifubaoLayout=findViewById(R.id.rlZhifubao);
        payButton=(Button)findViewById(R.id.pay_money);
        // Requires intent extras to be present; payMoney and extraParam are read before any click
        // can use them.
        payMoney=getIntent().getExtras().getString("payMoney");
        extraParam=getIntent().getExtras().getString("extraParam");
        payButton.setText(String.format("确认支付%s元",payMoney));
        rootLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        zhifubaoLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Alipay starts selected. submitPay checks Alipay first, so Alipay wins if both icons are
        // visible.
        zhifubaoSelect.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        payRequest = new WalletApi();
        eventEntity=new EventBusEntity();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rlZhifubao:
                weixinSelect.setVisibility(View.GONE);
                zhifubaoSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.rlWeixin:
                weixinSelect.setVisibility(View.VISIBLE);
                zhifubaoSelect.setVisibility(View.GONE);
                break;
            // A tap on the root layout itself closes the screen without paying.
            case R.id.rlFather:
                finish();
                break;
            case R.id.pay_money:
                submitPay();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The button is disabled first so a second order cannot be created while one is in flight.
     * Alipay is sent as channel "ALI_APP_NEW" and WeChat as "APP", both with an empty third
     * argument.
     */
    private void submitPay() {
        payButton.setEnabled(false);
        loadingDialog.show();
        if(zhifubaoSelect.getVisibility() == View.VISIBLE) {
            payRequest.rechargeWallet(payMoney, "ALI_APP_NEW", "",extraParam, new HttpCallback2() {
                @Override
                public void onSuccess(String body, int tag, int headId) {
                    loadingDialog.dismiss();
                    // The dialog is already dismissed at this point; payWithAlipay shows it again
                    // only while the server confirms the Alipay result.
                    commitOrder = new Gson().fromJson(body, CommitOrderWrapper.class);
                    payWithAlipay(commitOrder);
                }

                @Override
                public void onFailure(String msg, int tag, int headId) {
                    payButton.setEnabled(true);
                    loadingDialog.dismiss();
                    ToastUtils.show(context, msg);
                }
            });
        } else if(weixinSelect.getVisibility() == View.VISIBLE){
            payRequest.rechargeWallet(payMoney, "APP", "",extraParam, new HttpCallback2() {
                @Override
                public void onSuccess(String body, int tag, int headId) {
                    loadingDialog.dismiss();
                    commitOrder = new Gson().fromJson(body, CommitOrderWrapper.class);
                    payWithWechat(commitOrder);
                }

                @Override
                public void onFailure(String msg, int tag, int headId) {
                    payButton.setEnabled(true);
                    loadingDialog.dismiss();
                    ToastUtils.show(context, msg);
                }
            });
        }}

    /**
     * Copies the signed fields from the server's wechatData into a PayReq and passes it to
     * WxPayHelper. The helper's onResult only shows a toast and re-enables the button; the upgrade
     * itself happens in the "wxpay" branch of onEventMainThread.
     */
    private void payWithWechat(final CommitOrderWrapper order) {
        PayReq request = new PayReq();
        request.appId=order.getData().getWechatData().getAppid();
        request.partnerId = order.getData().getWechatData().getPartnerid();
        request.prepayId = order.getData().getWechatData().getPrepayid();
        request.packageValue = order.getData().getWechatData().getPackages();
        request.nonceStr = order.getData().getWechatData().getNoncestr();
        request.timeStamp = order.getData().getWechatData().getTimestamp();
        request.sign = order.getData().getWechatData().getSign();
        new WxPayHelper(context, request, new WxPayHelper.WxPayCallback() {
            @Override
            public void onResult(String msg) {
                ToastUtils.show(PayForUserLevelActivity.this, msg);
                payButton.setEnabled(true);
            }
        });
    }
    /**
     * When Alipay reports success, AlipayHelper's static resultInfo and resultStatus are sent to
     * alipayRechargeCallback with the order's record id. The upgrade is applied only after the
     * server accepts them.
     */
    private void payWithAlipay(final CommitOrderWrapper order) {
        AlipayHelper alipayHelper = new AlipayHelper(new AlipayHelper.AliPayCallback() {
            @Override
            public void onSuccess(String msg) {loadingDialog.show();
                payRequest.alipayRechargeCallback(order.getData().getRecordId(), AlipayHelper.resultInfo, AlipayHelper.resultStatus, new
                        HttpCallback2() {
                            @Override
                            public void onSuccess(String body, int tag, int headId) {
                                payButton.setEnabled(true);
                                loadingDialog.dismiss();
                                ToastUtils.show(context,"恭喜您成为千米寻会员");
                                // Updates the cached user by setting agentLevel to "1" and saving
                                // the whole user back to AppPrefs as Gson JSON.
                                User user=AppPrefs.getInstance().getUser();
                                user.setAgentLevel("1");
                                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(user));
                                eventEntity.setName("showAgentIcon");
                                eventEntity.setBody(true);
                                EventBus.getDefault().post(eventEntity);
                                // Goes to ConfirmConsumptionActivity only when the caller named it
                                // in the "fromActivity" extra; a missing or different value goes
                                // to MainActivity.
                                if(getIntent().getExtras().getString("fromActivity")!=null&&getIntent().getExtras().getString("fromActivity").equals("ConfirmConsumptionActivity")){
                                        openActivity(ConfirmConsumptionActivity.class);
                                    }else {
                                    openActivity(MainActivity.class);
                                }
                                finish();
                            }

                            @Override
                            public void onFailure(String msg, int tag, int headId) {
                                payButton.setEnabled(true);
                                loadingDialog.dismiss();
                                ToastUtils.show(context, msg);
                            }
                        });
            }

            @Override
            public void onFailure(String msg) {
                payButton.setEnabled(true);
                loadingDialog.dismiss();
                ToastUtils.show(PayForUserLevelActivity.this, msg);
            }
        }, this);
        alipayHelper.pay(order.getData().getAlipayData());
    }
    /**
     * "pay" closes the screen. "wxpay" carries an int result code: 0 applies the same upgrade as
     * the Alipay path, -2 shows a cancellation message, and every other code shows a failure
     * message.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if(entity.getName().equals("pay")){
            finish();
        }else if(entity.getName().equals("wxpay")){
            switch ((int)entity.getBody()){
                case 0:
                    loadingDialog.dismiss();
                    payButton.setEnabled(true);
                    ToastUtils.show(context,"恭喜您成为千米寻会员");
                    // The incoming entity object is reused for the repost, renamed to
                    // "showAgentIcon" with body true.
                    entity.setName("showAgentIcon");
                    entity.setBody(true);
                    EventBus.getDefault().post(entity);
                    User user=AppPrefs.getInstance().getUser();
                    user.setAgentLevel("1");
                    AppPrefs.getInstance().saveUserInfo(new Gson().toJson(user));
                    if(getIntent().getExtras().getString("fromActivity")!=null&&getIntent().getExtras().getString("fromActivity").equals("ConfirmConsumptionActivity")){
                            openActivity(ConfirmConsumptionActivity.class);
                        }else {
                        openActivity(MainActivity.class);
                    }
                    finish();
                    break;
                case -1:
                    ToastUtils.show(this, "支付失败");
                    break;
                case -2:
                    ToastUtils.show(this, "支付取消");
                    break;
                case -3:
                    ToastUtils.show(this, "支付失败");
                    break;
                case -4:
                    ToastUtils.show(this, "支付失败");
                    break;
                case -5:
                    ToastUtils.show(this, "支付失败");
                    break;
                default:
                    ToastUtils.show(this, "支付失败");
                    break;
            }
            }
        }
    }
