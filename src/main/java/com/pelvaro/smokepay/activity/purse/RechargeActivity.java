/*
 * Lets the user choose a recharge amount (a preset or a typed value), pick one of two payment
 * channels, and pay. selectAmount is the single point that checks the amount, updates the price
 * label and submit button, and records amountText. The submit handler checks amountText and sends
 * it to WalletApi.rechargeWallet. The returned order is paid through AlipayHelper or WxPayHelper.
 * The first path confirms with the server from its own callback; the second confirms when a
 * "wxpay" event reaches onEventMainThread, which is why commitOrder is kept in a field. EventBus
 * registration in initData is paired with unregistration in onDestroy.
 */
package com.pelvaro.smokepay.activity.purse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.KeyboardLayout;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;

/**
 * 充值
 */
public class RechargeActivity extends Activity implements TextWatcher, View.OnClickListener {

    private EditText amountInput;
    private Button commitButton;

    private RelativeLayout wechatLayout;
    private RelativeLayout alipayLayout;

    private ImageView wechatSelect;
    private ImageView alipaySelect;
    private TextView instrView;

    private TextView tenView;
    private TextView thirtyView;
    private TextView fiftyView;
    private TextView eightyView;
    private TextView hundredView;
    private TextView priceView;
    private View otherPriceLayout;
    private TextView otherView;
    private View bottomLayout;

    private KeyboardLayout rootLayout;

    /**
     * Last amount parsed and rounded to two decimals; used only for the price label.
     */
    private BigDecimal amount;
    /**
     * Amount text sent to the server, as typed or preset and not rounded; empty or "0" means
     * nothing has been chosen.
     */
    private String amountText;

    /**
     * The activity itself; this class extends Activity directly, so it keeps its own context for
     * dialogs and toasts.
     */
    private Context context;
    private Dialog loadingDialog;

    private WalletApi rechargeService;
    /**
     * Order from the last successful rechargeWallet call. The wxpay event handler reads its
     * recordId, so it must be set before that event arrives.
     */
    private CommitOrderWrapper commitOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        context = this;
        rootLayout = (KeyboardLayout) findViewById(R.id.action_bar_root);
        // fitsSystemWindows is set on the root layout only for API 19 and 20, not on Lollipop or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            rootLayout.setFitsSystemWindows(true);
        }
        // initViews must run before initData, which writes to priceView.
        initViews();
        initData();
    }

    public void initViews() {
        amountInput = (EditText) findViewById(R.id.etAmount);
        commitButton = (Button) findViewById(R.id.btnCommit);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlZhifubao);
        alipaySelect = (ImageView) findViewById(R.id.ivZhifubaoSelect);
        wechatLayout = (RelativeLayout) findViewById(R.id.rlWeixin);
        wechatSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        instrView = (TextView) findViewById(R.id.tvRechargeInstr);
        tenView = (TextView) findViewById(R.id.tvTen);
        thirtyView = (TextView) findViewById(R.id.tvThirty);
        fiftyView = (TextView) findViewById(R.id.tvFifty);
        eightyView = (TextView) findViewById(R.id.tvEighty);
        hundredView = (TextView) findViewById(R.id.tvHundred);
        otherView = (TextView) findViewById(R.id.tvOther);
        priceView = (TextView) findViewById(R.id.tvPrice);
        otherPriceLayout = findViewById(R.id.rlOtherPrice);
        bottomLayout = findViewById(R.id.llbottom);
        instrView.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        tenView.setOnClickListener(this);
        thirtyView.setOnClickListener(this);
        fiftyView.setOnClickListener(this);
        hundredView.setOnClickListener(this);
        eightyView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        amountInput.addTextChangedListener(this);
    }

    public void initData() {
        rechargeService = new WalletApi();
        // Registers this activity so onEventMainThread receives posted events; without it no
        // payment result would reach the screen.
        EventBus.getDefault().register(this);
        loadingDialog = CommonUtil.createLoadingDialog(context);
        priceView.setText(String.format(getResources().getString(R.string.recharge_price), "0.00"));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Keeps at most two decimals. For "12.345" the dot is at index 2 and 6-1-2=3 digits follow
        // it, so the text is cut to "12.34" and the caret is moved to the end. setText re-enters
        // this listener with the shorter text, and the outer call then carries on with the cut
        // value.
        if (charSequence.toString().contains(".")) {
            if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
                charSequence = charSequence.toString().subSequence(0,
                        charSequence.toString().indexOf(".") + 3);
                amountInput.setText(charSequence);
                amountInput.setSelection(charSequence.length());
            }
        }
        // A lone "." becomes "0." with the caret after the dot.
        if (charSequence.toString().trim().substring(0).equals(".")) {
            charSequence = "0" + charSequence;
            amountInput.setText(charSequence);
            amountInput.setSelection(2);
        }

        // A leading zero followed by anything but a dot, such as "05", is replaced by "0" and this
        // call returns. The setText re-enters the listener with "0", which reaches selectAmount
        // and resets the price to zero.
        if (charSequence.toString().startsWith("0") && charSequence.toString().trim().length() > 1 && !charSequence.toString().substring(1, 2).equals(".")) {
            amountInput.setText(charSequence.subSequence(0, 1));
            amountInput.setSelection(1);
            return;
        } else {
            // All other input updates the price label and amountText.
            selectAmount(charSequence.toString());
        }
    }


    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlZhifubao:
                wechatSelect.setVisibility(View.GONE);
                alipaySelect.setVisibility(View.VISIBLE);
                break;
            case R.id.rlWeixin:
                wechatSelect.setVisibility(View.VISIBLE);
                alipaySelect.setVisibility(View.GONE);
                break;
            case R.id.btnCommit:
                // Empty or zero-like amountText counts as no amount. selectAmount stores "0" for
                // every zero-like input, so this check catches those too.
                if (TextUtils.isEmpty(amountText) || (!TextUtils.isEmpty(amountText) && (amountText.equals("0") ||
                        amountText.equals("0.0") || amountText.equals("0.00")))) {
                    ToastUtils.show(context, "请选择充值金额");
                    return;
                }
                loadingDialog.show();
                // The channel is read from which selection icon is visible; after any channel
                // click exactly one of the two is visible.
                if (alipaySelect.getVisibility() == View.VISIBLE) {
                    // Both channels call rechargeWallet with the raw amount text and differ only
                    // in the channel string. The returned order is parsed and handed to that
                    // channel's helper.
                    rechargeService.rechargeWallet(amountText, "ALI_APP_NEW", "", "NONE", new HttpCallback() {
                        @Override
                        public void onSuccess(String result, int msgCode, int executeType) {
                            loadingDialog.dismiss();
                            commitOrder = new Gson().fromJson(result, CommitOrderWrapper.class);
                            payWithAlipay(commitOrder);
                        }

                        @Override
                        public void onFailure(String result, int msgCode, int executeType) {
                            commitButton.setEnabled(true);
                            loadingDialog.dismiss();
                            ToastUtils.show(context, result);
                        }
                    });
                } else if (wechatSelect.getVisibility() == View.VISIBLE) {
                    rechargeService.rechargeWallet(amountText, "APP", "", "NONE", new HttpCallback() {
                        @Override
                        public void onSuccess(String result, int msgCode, int executeType) {
                            loadingDialog.dismiss();
                            // Stored in the field because the wxpay result arrives later through
                            // onEventMainThread, which needs the order's recordId.
                            commitOrder = new Gson().fromJson(result, CommitOrderWrapper.class);
                            payWithWechat(commitOrder);
                        }

                        @Override
                        public void onFailure(String result, int msgCode, int executeType) {

                            commitButton.setEnabled(true);
                            loadingDialog.dismiss();
                            ToastUtils.show(context, result);

                        }
                    });
                } else {
                    // No visible icon means no channel was chosen, so the dialog shown above is
                    // closed again.
                    loadingDialog.dismiss();
                    ToastUtils.show(context, "请选择支付方式");
                }

                break;
            case R.id.tvRechargeInstr:
                // Opens the recharge instructions page in ProgressWebViewActivity, passing the
                // title and page address under the extra:title and extra:url keys.
                Intent intent = new Intent(this, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "充值说明");
                intent.putExtra("extra:url",
                        "https://app.example/yyfAppClient/app/c/sys/system/getContent.do?cmsTreeId=1&cmsContentId=7319640b8dbc44e59d36e2bd1e653caf");
                startActivity(intent);
                break;
            case R.id.tvTen:
                // Each preset marks only its own view selected, hides the custom-amount area and
                // sends its value through selectAmount, the same path as typed input.
                tenView.setSelected(true);
                thirtyView.setSelected(false);
                fiftyView.setSelected(false);
                hundredView.setSelected(false);
                eightyView.setSelected(false);
                otherView.setSelected(false);
                otherPriceLayout.setVisibility(View.GONE);
                selectAmount("10");
                break;
            case R.id.tvThirty:
                thirtyView.setSelected(true);
                tenView.setSelected(false);
                fiftyView.setSelected(false);
                hundredView.setSelected(false);
                eightyView.setSelected(false);
                otherView.setSelected(false);
                otherPriceLayout.setVisibility(View.GONE);
                selectAmount("30");
                break;
            case R.id.tvFifty:
                fiftyView.setSelected(true);
                thirtyView.setSelected(false);
                tenView.setSelected(false);
                hundredView.setSelected(false);
                eightyView.setSelected(false);
                otherView.setSelected(false);
                otherPriceLayout.setVisibility(View.GONE);
                selectAmount("50");
                break;
            case R.id.tvEighty:
                hundredView.setSelected(false);
                thirtyView.setSelected(false);
                fiftyView.setSelected(false);
                tenView.setSelected(false);
                eightyView.setSelected(true);
                otherView.setSelected(false);
                otherPriceLayout.setVisibility(View.GONE);
                selectAmount("80");
                break;
            case R.id.tvHundred:
                hundredView.setSelected(true);
                thirtyView.setSelected(false);
                fiftyView.setSelected(false);
                tenView.setSelected(false);
                eightyView.setSelected(false);
                otherView.setSelected(false);
                otherPriceLayout.setVisibility(View.GONE);
                selectAmount("100");
                break;
            case R.id.tvOther:
                otherView.setSelected(true);
                tenView.setSelected(false);
                thirtyView.setSelected(false);
                fiftyView.setSelected(false);
                eightyView.setSelected(false);
                hundredView.setSelected(false);
                // Custom amount: shows the input area and applies whatever text is already in it,
                // so switching back restores the typed amount.
                otherPriceLayout.setVisibility(View.VISIBLE);
                selectAmount(amountInput.getText().toString());
                break;
        }
    }

    private void selectAmount(String amount) {
        // Empty and zero-like values, including "0." while typing, reset the label to 0.00, grey
        // out the submit button and store "0" so the submit check rejects them. The button is
        // restyled here, not disabled.
        if (TextUtils.isEmpty(amount) || (TextUtils.isEmpty(amount) || amount.equals("0") || amount.equals("0.") ||
                amount.equals("0.0") || amount.equals("0.00"))) {
            priceView.setText(String.format(getResources().getString(R.string.recharge_price), "0.00"));
            commitButton.setTextColor(getResources()
                    .getColor(R.color.text_gray));
            commitButton.setBackgroundResource(R.color.app_line_color);
            this.amountText = "0";
            return;
        }
        this.amount = new BigDecimal(amount);
        // Rounding is for display only: a typed "12.3" shows as 12.30 while amountText keeps
        // "12.3".
        this.amount = this.amount.setScale(2, BigDecimal.ROUND_HALF_UP);
        priceView.setText(String.format(getResources().getString(R.string.recharge_price), this.amount.toString()));


        String price = priceView.getText().toString();
        SpannableString spannableString = new SpannableString(price);
        // Fixed offsets colour characters 0 to 4 grey and 5 to the end in the main colour, so they
        // depend on the text of the recharge_price format; character 4 keeps the default colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().
                        getColor(R.color.text_gray)), 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().
                        getColor(R.color.main_color)), 5, price.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(spannableString);

        commitButton.setTextColor(getResources()
                .getColor(R.color.white));
        commitButton.setBackgroundResource(R.drawable.personal_commit_bg);
        // The raw text is stored only after the label and button are updated, and this is the
        // value submitted.
        this.amountText = amount;
    }



    /**
     * 微信支付
     */
    private void payWithWechat(CommitOrderWrapper commitOrder) {
        // Copies the order's wechat data into the SDK's PayReq field by field. The helper's
        // callback below only shows an error message; completion is handled by the "wxpay" branch
        // of onEventMainThread.
        final PayReq req = new PayReq();
        req.appId = commitOrder.getData().getWechatData().getAppid();
        req.partnerId = commitOrder.getData().getWechatData().getPartnerid();
        req.prepayId = commitOrder.getData().getWechatData().getPrepayid();
        req.packageValue = commitOrder.getData().getWechatData().getPackages();
        req.nonceStr = commitOrder.getData().getWechatData().getNoncestr();
        req.timeStamp = commitOrder.getData().getWechatData().getTimestamp();
        req.sign = commitOrder.getData().getWechatData().getSign();

        new WxPayHelper(context, req, new WxPayHelper.WxPayCallback() {
            @Override
            public void onResult(String errorMsg) {
                ToastUtils.show(RechargeActivity.this, errorMsg);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(final CommitOrderWrapper order) {

        // On helper success the server is asked to confirm the order by recordId. It uses the
        // helper's static resultInfo and resultStatus, not the callback argument, and the screen
        // closes only after that confirmation succeeds.
        new AlipayHelper(new AlipayHelper.AliPayCallback() {
            @Override
            public void onSuccess(String alipayResulStatue) {
                loadingDialog.show();
                rechargeService.alipayRechargeCallback(order.getData().getRecordId(), AlipayHelper.resultInfo,
                        AlipayHelper.resultStatus, new HttpCallback() {
                    @Override
                    public void onSuccess(String result, int msgCode, int executeType) {
                        commitButton.setEnabled(true);
                        loadingDialog.dismiss();
                        ToastUtils.show(context, "充值成功");
                        finish();
                    }

                    @Override
                    public void onFailure(String result, int msgCode, int executeType) {
                        commitButton.setEnabled(true);
                        loadingDialog.dismiss();
                        ToastUtils.show(context, result);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                commitButton.setEnabled(true);
                loadingDialog.dismiss();
                ToastUtils.show(RechargeActivity.this, error);
            }
        }, RechargeActivity.this).pay(order.getData().getAlipayData());
    }



    @Override
    protected void onDestroy() {
        // Unregisters so the bus no longer holds this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted EventBusEntity. "pay" closes the
     * screen. "wxpay" carries a result code whose Integer cast fails for any other body type.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        if (eventBusEntity.getName().equals("pay")) {
            finish();
        } else if (eventBusEntity.getName().equals("wxpay")) {
            // Code 0 asks the server to confirm the stored order and closes the screen on success.
            // Every other code re-enables the submit button and shows a message; -2 has its own
            // text and all others share the failure text.
            switch ((Integer) eventBusEntity.getBody()) {
                case 0:
                    loadingDialog.show();
                    // commitOrder must be non-null here, which requires the wechat branch of
                    // submit to have succeeded first.
                    rechargeService.wechatRechargeCallback(commitOrder.getData().getRecordId(), new HttpCallback() {
                        @Override
                        public void onSuccess(String result, int msgCode, int executeType) {
                            commitButton.setEnabled(true);
                            loadingDialog.dismiss();
                            ToastUtils.show(context, "充值成功");
                            finish();
                        }

                        @Override
                        public void onFailure(String result, int msgCode, int executeType) {
                            commitButton.setEnabled(true);
                            loadingDialog.dismiss();
                            ToastUtils.show(context, result);
                        }
                    });
                    break;
                case -1:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付失败");
                    break;
                case -2:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付取消");
                    break;
                case -3:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付失败");
                    break;
                case -4:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付失败");
                    break;
                case -5:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付失败");
                    break;
                default:
                    commitButton.setEnabled(true);
                    ToastUtils.show(this, "支付失败");
                    break;
            }
        }
    }

    /**
     * A public method taking a View, the signature an android:onClick layout attribute requires;
     * it closes the screen.
     */
    public void actionFinish(View view)
    {
        finish();
    }

}
