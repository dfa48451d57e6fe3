/*
 * Shows one order, loaded by the "orderId" intent extra, and while it is unpaid lets the user pay
 * it by Alipay app, Alipay web page, WeChat Pay or wallet, or cancel it. initData starts the
 * order-detail request and the wallet request together and fills the views from the detail.
 * onClick picks a payment path by which selection tick is visible; each path submits through
 * OrderApi and, when the payment is confirmed, ends in navigateToPaySuccess. The orderIdle flag
 * and the PayAbnormalMessageDao cache carry state between these steps: a submitted order id is
 * cached, and on a later open the cache picks which detail endpoint is called. EventBus connects
 * the screen to others: it posts "pay" and "cancelOrder" and reacts to "unReadMessage", "pay" and
 * "wxpay".
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SaleGoodsDrawerAdapter;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.activity.purse.RechargeActivity;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.OrderDetail;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.Wallet;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.bean.wrapper.OrderDetailWrapper;
import com.pelvaro.smokepay.bean.wrapper.PaySuccessWrapper;
import com.pelvaro.smokepay.bean.wrapper.WalletWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.PasswordDialog;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * initView registers this activity as the click listener for the four payment rows, both buttons,
 * the other-price icon and the contact link, so onClick tells them apart only by view id.
 */
public class OrderDetailNewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView msgIcon;
    private ImageView otherPriceIcon;
    private Dialog loadingDialog;
    private UnScrollListView goodsList;
    private TextView payMethodText;
    private TextView orderStatusText;
    private TextView orderNoText;
    private TextView createTimeText, couponsNameText;
    private TextView otherGoodsPriceText;
    private TextView payPriceText;
    private TextView amountText;
    private TextView otherPriceText;
    private TextView deliverFeeText;
    private TextView couponsText;
    private TextView pointsText;
    private TextView deliverPriceText;
    private TextView buyersNoteText;
    private TextView deliveryTagText;
    private TextView contactMerchantText;
    private TextView rightButton;
    private TextView leftButton;
    /**
     * Read once from the "orderId" extra in initData and then used as the key for every request,
     * for the cache lookup and delete, and in the extras passed to later screens.
     */
    private String orderId;
    private View zhifubaoSelect, zhifubaoWebSelect;
    private View purseSelect;
    private View payMethodDivider;
    private View payMethodRow;
    private View payMethodLayout;
    private View addrRow;
    private ImageView weixinSelect;
    private RelativeLayout zhifubaoLayout;
    private RelativeLayout zhifubaoWebLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout purseLayout;
    private RelativeLayout couponsLayout;
    private RelativeLayout pointsLayout;
    private RelativeLayout deliverPriceLayout;
    private RelativeLayout otherPriceLayout;
    private TextView receiverNameText;
    private TextView receiverAddrText;
    private TextView receiverPhoneText;
    private OrderApi orderApi;
    /**
     * Null until a detail request succeeds; the contact, tvRight and tvLeft branches of onClick
     * read it, so they rely on the load having finished.
     */
    private OrderDetail orderDetail;
    /**
     * Copied from the loaded order and passed to EvaluateStoreActivity from the left button.
     */
    private String storeId;
    /**
     * Goods of the loaded order, handed to the list adapter; the buy-again path reads the list
     * again from orderDetail.
     */
    private ArrayList<SaleGoods> saleGoods;
    /**
     * Holds ids of orders whose payment was submitted from here: each accepted submission saves
     * the returned id, and loading an order in status "40" or "50" removes the current id.
     */
    private PayAbnormalMessageDao orderCache;
    /**
     * True when the order id is in the PayAbnormalMessageDao cache. It decides which detail endpoint
     * initData calls.
     */
    private boolean orderCached;
    /**
     * One of "ALI_APP_NEW", "ALI_WAP", "APP" or "WALLET", set by the selection row tapped last and
     * sent with every submission; it stays null until a row is tapped.
     */
    private String payType;
    /**
     * Parsed response of the last accepted submission; startAlipay and startWeixinPay read their
     * SDK data from it, so it must be assigned before either runs.
     */
    private CommitOrderWrapper commitOrder;
    /**
     * Filled by queryWallet in initData. It stays null if that request fails or has not answered
     * yet, and then the password and balance checks in onClick are skipped.
     */
    private Wallet wallet;
    /**
     * Result handed to PaySuccessActivity; every success path fills it from a PaySuccessWrapper
     * and stamps this screen's order id on it.
     */
    PaySuccess paySuccess;
    /**
     * Set to false only when an Alipay app, Alipay web or WeChat submission is accepted, and back
     * to true only when the Alipay SDK or a WeChat result reports failure; while false, tvRight
     * and the cancel path only show a busy toast.
     */
    private boolean orderIdle = true;

    @Override
    public void initContentView(Bundle savedInstanceState, String name) {
        setContentView(R.layout.activity_new_order_detail);
    }

    @Override
    public void initView() {
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        otherPriceIcon = (ImageView) findViewById(R.id.ivOtherPrice);
        payMethodLayout = findViewById(R.id.llPayMethod);
        payMethodRow = findViewById(R.id.rlPayMethod);
        payMethodDivider = findViewById(R.id.vPayMethod);
        rightButton = (TextView) findViewById(R.id.tvRight);
        amountText = (TextView) findViewById(R.id.tvAmount);
        leftButton = (TextView) findViewById(R.id.tvLeft);
        orderStatusText = (TextView) findViewById(R.id.tvOrderStatues);
        couponsNameText = (TextView) findViewById(R.id.tvCouponsName);
        goodsList = (UnScrollListView) findViewById(R.id.lvSmokes);
        deliverPriceLayout = (RelativeLayout) findViewById(R.id.rlDeliverPrice);
        deliverPriceText = (TextView) findViewById(R.id.tvDeliverPrice);
        otherPriceLayout = (RelativeLayout) findViewById(R.id.rlOtherPrice);
        otherPriceText = (TextView) findViewById(R.id.tvOtherPrice);
        otherGoodsPriceText = (TextView) findViewById(R.id.tvOtherGoodsPrice);
        couponsLayout = (RelativeLayout) findViewById(R.id.rlCoupons);
        couponsText = (TextView) findViewById(R.id.tvCoupons);
        pointsLayout = (RelativeLayout) findViewById(R.id.rlPointsDeduction);
        pointsText = (TextView) findViewById(R.id.tvPointsDeduction);
        payPriceText = (TextView) findViewById(R.id.tvPayPrice);
        contactMerchantText = (TextView) findViewById(R.id.tvContactMerchant);
        weixinLayout = (RelativeLayout) findViewById(R.id.rlWeixin);
        weixinSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        deliverFeeText = (TextView) findViewById(R.id.tvIncludingDeliveryFee);
        orderNoText = (TextView) findViewById(R.id.tvOrderNo);
        payMethodText = (TextView) findViewById(R.id.tvPayMethod);
        deliveryTagText = (TextView) findViewById(R.id.tvDeliveryTag);
        deliverPriceLayout = (RelativeLayout) findViewById(R.id.rlDeliverPrice);
        zhifubaoLayout = (RelativeLayout) findViewById(R.id.rlZhifubao);
        purseLayout = (RelativeLayout) findViewById(R.id.rlPurse);
        zhifubaoWebLayout = (RelativeLayout) findViewById(R.id.rlZhifubao_web);
        createTimeText = (TextView) findViewById(R.id.tvCreateTime);
        buyersNoteText = (TextView) findViewById(R.id.tvBuyersNote);
        zhifubaoSelect = findViewById(R.id.ivZhifubaoSelect);
        zhifubaoWebSelect = findViewById(R.id.ivZhifubaoSelect_web);
        purseSelect = findViewById(R.id.ivPurseSelect);
        // Only the web Alipay tick is hidden here; whether the other ticks start visible comes
        // from the layout, and tvRight decides the payment method by tick visibility.
        zhifubaoWebSelect.setVisibility(View.GONE);
        addrRow = findViewById(R.id.rlAddr);
        receiverNameText = (TextView) findViewById(R.id.tvReceiver);
        receiverPhoneText = (TextView) findViewById(R.id.tvPhone);
        receiverAddrText = (TextView) findViewById(R.id.tvReceiverAddr);

        zhifubaoLayout.setOnClickListener(this);
        zhifubaoWebLayout.setOnClickListener(this);
        purseLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        otherPriceIcon.setOnClickListener(this);
        contactMerchantText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        // One dialog serves both requests; either callback dismisses it, so it closes when the
        // first of the two answers, success or failure.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        orderId = getIntent().getStringExtra("orderId");
        orderCache = PayAbnormalMessageDao.getInstance();
        // Checked once per open; if the cache changes while the screen is shown, the endpoint
        // chosen here is not revisited.
        orderCached = orderCache.existsByOrderId(orderId);

        orderApi = new OrderApi();
        if (orderCached) {
            orderApi.getMyOrderDetailAndQuery(orderId, new HttpCallback2() {
                @Override
                public void onSuccess(String t, int id, int cId) {
                    loadingDialog.dismiss();

                    Gson gson = new Gson();
                    // Gson parses the whole response body; getData returns the order that every
                    // view below reads.
                    OrderDetailWrapper orderDetailWrapper = gson.fromJson(t, OrderDetailWrapper.class);
                    orderDetail = orderDetailWrapper.getData();
                    payMethodText.setText(orderDetail.getPayMethod());
                    orderNoText.setText(orderDetail.getOrderNo());
                    createTimeText.setText(orderDetail.getCreateTime());
                    // All money fields go through the price format resource as strings, exactly as
                    // the server sent them, with no rounding on the client.
                    otherPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherGoodsPrice()));
                    payPriceText.setText(String.format(getString(R.string.price), orderDetail.getDealPrice()));
                    deliverFeeText.setText(String.format(getString(R.string.including_the_delivery_fee),
                            orderDetail.getDeliverPrice()));

                    storeId = orderDetail.getStoreId();
                    saleGoods = orderDetail.getMyGoodsList();
                    SaleGoodsDrawerAdapter adapter = new SaleGoodsDrawerAdapter(context);
                    goodsList.setAdapter(adapter);
                    adapter.setData(saleGoods);
                    // Tags "1" and "2" both show the address row when a receiver name is present,
                    // but only "1" colours the fee text; any other tag clears the fee text and
                    // hides the address and delivery-price rows.
                    if (orderDetail.getDeliverTag().equals("1")) {  // 送货上门
                        deliveryTagText.setText("送货上门");
                        if (!TextUtils.isEmpty(orderDetail.getReceiver())) {
                            addrRow.setVisibility(View.VISIBLE);
                            receiverNameText.setText(orderDetail.getReceiver());
                            receiverAddrText.setText(orderDetail.getReceiveAddr());
                            receiverPhoneText.setText(orderDetail.getContact());
                        }
                        // Colours the delivery price inside the formatted fee text, assuming the
                        // format places the price at index 5; for a deliverPrice of "6.00" the
                        // span covers characters 5 to 9.
                        SpannableString ss = new SpannableString(deliverFeeText.getText().toString());
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 5, 5 + orderDetail.getDeliverPrice().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        deliverFeeText.setText(ss);
                    } else if (orderDetail.getDeliverTag().equals("2")) {   // 配送上门
                        if (!TextUtils.isEmpty(orderDetail.getReceiver())) {
                            addrRow.setVisibility(View.VISIBLE);
                            receiverNameText.setText(orderDetail.getReceiver());
                            receiverAddrText.setText(orderDetail.getReceiveAddr());
                            receiverPhoneText.setText(orderDetail.getContact());
                        }
                        deliveryTagText.setText("配送上门");
                    } else {    // 到店付款
                        deliveryTagText.setText("到店付款");
                        addrRow.setVisibility(View.GONE);
                        deliverFeeText.setText("");
                        deliverPriceLayout.setVisibility(View.GONE);
                    }

                    // An empty coupon price falls back to "0.00" so the row still shows an amount;
                    // the coupon name appears in brackets only when the price is present and the
                    // name is not empty.
                    if (!TextUtils.isEmpty(orderDetail.getCouponPrice())) {
                        if (!TextUtils.isEmpty(orderDetail.getCouponName())) {
                            couponsNameText.setVisibility(View.VISIBLE);
                            couponsNameText.setText("(" + orderDetail.getCouponName() + ")");
                        } else {
                            couponsNameText.setVisibility(View.GONE);
                        }

                        couponsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getCouponPrice()));
                    }else {
                        couponsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    // Same fallback as the coupon row: an empty points price shows a reduction of
                    // "0.00".
                    if (!TextUtils.isEmpty(orderDetail.getPointsPrice())) {
                        pointsText.setVisibility(View.VISIBLE);
                        pointsText.setText("(" + orderDetail.getPointsPrice() + ")");
                        pointsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getPointsPrice()));
                    } else {
                        pointsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    // Statuses "40" and "50" are the ones shown as a finished trade: the payment
                    // block and right button are hidden, the left button offers a review only when
                    // isEvaluate is "0", and the id leaves the cache so later opens use
                    // getConsumptionOrderDetail.
                    if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50")) {
                        payMethodLayout.setVisibility(View.GONE);
                        orderStatusText.setText("交易成功");
                        rightButton.setText("再次购买");
                        rightButton.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(orderDetail.getIsEvaluate()) && orderDetail.getIsEvaluate().equals("0")) {
                            leftButton.setText("去评价");
                        } else {
                            leftButton.setVisibility(View.GONE);
                        }
                        orderCache.deleteByOrderId(orderId);
                    } else {  // 待付款
                        // Every other status is treated as unpaid: the read-only pay-method row,
                        // its divider and the contact link are hidden, the selection block is
                        // shown, the right button becomes the pay action and the left button is
                        // hidden.
                        payMethodDivider.setVisibility(View.GONE);
                        payMethodRow.setVisibility(View.GONE);
                        contactMerchantText.setVisibility(View.GONE);
                        payMethodLayout.setVisibility(View.VISIBLE);
                        rightButton.setText("去付款");
                        leftButton.setVisibility(View.GONE);
                        orderStatusText.setText("等待支付");
                    }
                    buyersNoteText.setText(orderDetail.getRemark());
                    // An empty other-price value falls back to "0", without decimals, unlike the
                    // "0.00" used for coupons and points.
                    if (!TextUtils.isEmpty(orderDetail.getOtherPrice())) {
                        otherGoodsPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherPrice()));
                    } else {
                        otherGoodsPriceText.setText(String.format(getString(R.string.price), "0"));
                    }
                    amountText.setText(String.format(getString(R.string.total_amount), orderDetail.getAmount()));

                }

                @Override
                public void onFailure(String msg, int id, int cId) {
                    loadingDialog.dismiss();
                    ToastUtils.show(context, msg);
                }
            });
        } else {
            // Same view binding as the cached branch but from getConsumptionOrderDetail; a change
            // to how the order is displayed has to be made in both callbacks.
            orderApi.getConsumptionOrderDetail(orderId, new HttpCallback2() {
                @Override
                public void onSuccess(String t, int id, int cId) {
                    loadingDialog.dismiss();

                    Gson gson = new Gson();
                    OrderDetailWrapper orderDetailWrapper = gson.fromJson(t, OrderDetailWrapper.class);
                    orderDetail = orderDetailWrapper.getData();

                    payMethodText.setText(orderDetail.getPayMethod());
                    orderNoText.setText(orderDetail.getOrderNo());

                    createTimeText.setText(orderDetail.getCreateTime());
                    otherPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherGoodsPrice()));
                    payPriceText.setText(String.format(getString(R.string.price), orderDetail.getDealPrice()));
                    deliverFeeText.setText(String.format(getString(R.string.including_the_delivery_fee),
                            orderDetail.getDeliverPrice()));

                    storeId = orderDetail.getStoreId();
                    saleGoods = orderDetail.getMyGoodsList();
                    SaleGoodsDrawerAdapter adapter = new SaleGoodsDrawerAdapter(context);
                    goodsList.setAdapter(adapter);
                    adapter.setData(saleGoods);

                    if (orderDetail.getDeliverTag().equals("1")) {  // 送货上门
                        deliveryTagText.setText("送货上门");
                        if (!TextUtils.isEmpty(orderDetail.getReceiver())) {
                            addrRow.setVisibility(View.VISIBLE);
                            receiverNameText.setText(orderDetail.getReceiver());
                            receiverAddrText.setText(orderDetail.getReceiveAddr());
                            receiverPhoneText.setText(orderDetail.getContact());
                        }
                        SpannableString ss = new SpannableString(deliverFeeText.getText().toString());
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 5, 5 + orderDetail.getDeliverPrice().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        deliverFeeText.setText(ss);
                    } else if (orderDetail.getDeliverTag().equals("2")) {   // 配送上门
                        if (!TextUtils.isEmpty(orderDetail.getReceiver())) {
                            addrRow.setVisibility(View.VISIBLE);
                            receiverNameText.setText(orderDetail.getReceiver());
                            receiverAddrText.setText(orderDetail.getReceiveAddr());
                            receiverPhoneText.setText(orderDetail.getContact());
                        }
                        deliveryTagText.setText("配送上门");
                    } else {    // 到店付款
                        deliveryTagText.setText("到店付款");
                        addrRow.setVisibility(View.GONE);
                        deliverFeeText.setText("");
                        deliverPriceLayout.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(orderDetail.getCouponPrice())) {
                        if (!TextUtils.isEmpty(orderDetail.getCouponName())) {
                            couponsNameText.setVisibility(View.VISIBLE);
                            couponsNameText.setText("(" + orderDetail.getCouponName() + ")");
                        } else {
                            couponsNameText.setVisibility(View.GONE);
                        }

                        couponsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getCouponPrice()));
                    }else {
                        couponsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    if (!TextUtils.isEmpty(orderDetail.getPointsPrice())) {
                        pointsText.setVisibility(View.VISIBLE);
                        pointsText.setText("(" + orderDetail.getPointsPrice() + ")");
                        pointsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getPointsPrice()));
                    } else {
                        pointsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50")) {
                        payMethodLayout.setVisibility(View.GONE);
                        orderStatusText.setText("交易成功");
                        rightButton.setText("再次购买");
                        rightButton.setVisibility(View.GONE);
                        // "0".equals makes a missing isEvaluate count as not "0", hiding the left
                        // button, which matches the TextUtils check in the cached branch.
                        if ("0".equals(orderDetail.getIsEvaluate())) {
                            leftButton.setText("去评价");
                        } else {
                            leftButton.setVisibility(View.GONE);
                        }
                        orderCache.deleteByOrderId(orderId);
                    } else {  // 待付款
                        payMethodDivider.setVisibility(View.GONE);
                        payMethodRow.setVisibility(View.GONE);
                        contactMerchantText.setVisibility(View.GONE);
                        payMethodLayout.setVisibility(View.VISIBLE);
                        rightButton.setText("去付款");
                        leftButton.setVisibility(View.GONE);
                        orderStatusText.setText("等待支付");
                    }

                    buyersNoteText.setText(orderDetail.getRemark());
                    if (!TextUtils.isEmpty(orderDetail.getOtherPrice())) {
                        otherGoodsPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherPrice()));
                    } else {
                        otherGoodsPriceText.setText(String.format(getString(R.string.price), "0"));
                    }
                    amountText.setText(String.format(getString(R.string.total_amount), orderDetail.getAmount()));
                }

                @Override
                public void onFailure(String msg, int id, int cId) {
                    loadingDialog.dismiss();
                    ToastUtils.show(context, msg);
                }
            });
        }

        // The wallet is queried on every open, whatever the order status, so the wallet password
        // and balance checks in onClick have data once this answers.
        new WalletApi().queryWallet(new HttpCallback2() {
            @Override
            public void onSuccess(String t, int id, int cId) {
                loadingDialog.dismiss();
                Gson gson = new Gson();
                WalletWrapper walletWrapper = gson.fromJson(t, WalletWrapper.class);
                wallet = walletWrapper.getData();
            }

            @Override
            public void onFailure(String msg, int id, int cId) {
                loadingDialog.dismiss();
                ToastUtils.show(context, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivOtherPrice:
                // Information dialog only: both listener methods are empty, so confirming or
                // cancelling just closes it.
                ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "市场调整金额：建议零售价与实际市场售价之间的差价", true);
                confirmDialog.show();
                break;
            case R.id.tvContactMerchant:
                // Logs a "chat_num" analytics event tagged with the login name before the chat
                // screen opens.
                HashMap<String, String> map = new HashMap<>();
                map.put("userid", AppPrefs.getInstance().getLoginName());
                MobclickAgent.onEvent(this, "chat_num", map);

                // The chat id is the merchant's buinourPhone with "merchant" appended; saving the
                // HXUser first stores the store name as the nick for that id, and the same id and
                // name go in the intent.
                HXUser user = new HXUser();
                user.setNick(orderDetail.getStoreName());
                user.setUsername(orderDetail.getBuinourPhone() + "merchant");

                HxUserDao.getInstance().saveUser(user);
                Intent intent = new Intent(context, HXChatFragmentActivity.class);
                intent.putExtra("hxId", orderDetail.getBuinourPhone() + "merchant");
                intent.putExtra("nickname", orderDetail.getStoreName());
                startActivity(intent);
                break;
            case R.id.rlZhifubao:
                // Each selection case shows exactly one tick and hides the other three; tvRight
                // tests ticks in a fixed order, so a second visible tick would be shadowed by the
                // first one tested.
                zhifubaoSelect.setVisibility(View.VISIBLE);
                zhifubaoWebSelect.setVisibility(View.GONE);
                weixinSelect.setVisibility(View.GONE);
                purseSelect.setVisibility(View.GONE);
                payType = "ALI_APP_NEW";
                break;
            case R.id.rlZhifubao_web:
                zhifubaoSelect.setVisibility(View.GONE);
                zhifubaoWebSelect.setVisibility(View.VISIBLE);
                weixinSelect.setVisibility(View.GONE);
                purseSelect.setVisibility(View.GONE);
                payType = "ALI_WAP";
                break;
            // This branch also hides purseSelect, so a previously chosen wallet mark does not
            // stay visible.
            case R.id.rlWeixin:
                weixinSelect.setVisibility(View.VISIBLE);
                purseSelect.setVisibility(View.GONE);
                zhifubaoSelect.setVisibility(View.GONE);
                zhifubaoWebSelect.setVisibility(View.GONE);
                payType = "APP";
                break;
            case R.id.rlPurse:
                zhifubaoSelect.setVisibility(View.GONE);
                zhifubaoWebSelect.setVisibility(View.GONE);
                weixinSelect.setVisibility(View.GONE);
                purseSelect.setVisibility(View.VISIBLE);
                payType = "WALLET";
                break;
            case R.id.tvRight:
                // Stops a second submission while an app or web payment started from this screen
                // has not yet reported failure.
                if (!orderIdle) {
                    ToastUtils.show(context, "订单正在处理...");
                    return;
                }
                // Buy again: sums the item quantities and, per item, a total at VIP price when the
                // VIP flag is valid and the item has a VIP price, otherwise at market price;
                // otherPrice collects quantity times the gap between that price and goodsPrice.
                if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50")) {
                    int amount = 0;
                    BigDecimal otherPrice = new BigDecimal(0);
                    BigDecimal goodAmount = new BigDecimal(0);
                    // With no VIP, an item with amount "2", marketPrice "25.00" and goodsPrice
                    // "23.50" adds 2 to amount, 3.00 to otherPrice and 50.00 to goodAmount; amount
                    // must be an integer string for parseInt.
                    for (SaleGoods goods : orderDetail.getMyGoodsList()) {
                        amount = amount + Integer.parseInt(goods.getAmount());
                        if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(goods.getVipPrice())) {
                            BigDecimal vipPrice = new BigDecimal(goods.getVipPrice());
                            BigDecimal smokePrice = new BigDecimal(goods.getGoodsPrice());
                            BigDecimal price = vipPrice.subtract(smokePrice);
                            otherPrice = otherPrice.add(new BigDecimal(goods.getAmount()).multiply(price));
                            goodAmount = goodAmount.add(new BigDecimal(goods.getAmount())
                                    .multiply(new BigDecimal(goods.getVipPrice())));
                        } else {
                            BigDecimal marketPrice = new BigDecimal(goods.getMarketPrice());
                            BigDecimal smokePrice = new BigDecimal(goods.getGoodsPrice());
                            BigDecimal price = marketPrice.subtract(smokePrice);
                            otherPrice = otherPrice.add(new BigDecimal(goods.getAmount()).multiply(price));
                            goodAmount = goodAmount.add(new BigDecimal(goods.getAmount())
                                    .multiply(new BigDecimal(goods.getMarketPrice())));
                        }
                    }
                    Intent payIntent = new Intent(context, VisitStoreToPayActivity.class);
                    VisitStoreToPayData visitStoreToPayData = new VisitStoreToPayData();
                    visitStoreToPayData.setShoppingCartGoodses(orderDetail.getMyGoodsList());
                    // Both sums are rounded half up to two decimals and passed as strings, with
                    // the quantity as a string and the "buyAgain" extra set true.
                    visitStoreToPayData.setOtherPrice(otherPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    visitStoreToPayData.setTotalPrice(goodAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    visitStoreToPayData.setTotalAmount(amount + "");
                    payIntent.putExtra("visitStoreToPayData", visitStoreToPayData);
                    payIntent.putExtra("buyAgain", true);
                    context.startActivity(payIntent);
                } else {
                    // 1.钱包支付需要设置密码
                    if (purseSelect.getVisibility() == View.VISIBLE) {
                        // With isPass "1" the wallet needs a password, so a wallet that has none
                        // sends the user to SetPayPswActivity and nothing is submitted; the test
                        // runs only when the wallet has loaded.
                        if (wallet != null && wallet.getIsPass().equals("1")) {
                            if (!wallet.getHasPassword().equals("1")) {
                                ToastUtils.show(context, "请先设置密码");
                                openActivity(SetPayPswActivity.class);
                                return;
                            }
                        }
                    }

                    //2.钱包余额不足时提示充值
                    if (purseSelect.getVisibility() == View.VISIBLE) {
                        if (wallet != null) {
                            // Compared as doubles: a deal price of "30.50" against an available
                            // amount of "20.00" opens the recharge prompt and stops here, while
                            // equal amounts go on to pay.
                            if (Double.parseDouble(orderDetail.getDealPrice()) > Double.parseDouble(wallet
                                    .getAvailableAmount())) {
                                ConfirmDialog purseDialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        openActivity(RechargeActivity.class);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, "您的钱包余额不足，是否充值", "取消", "去充值");
                                purseDialog.show();
                                return;
                            }
                        }
                    }

                    // Tick visibility, not payType, picks the path, tested in the order Alipay
                    // app, Alipay web, WeChat, wallet.
                    if (zhifubaoSelect.getVisibility() == View.VISIBLE) {
                        loadingDialog.show();
                        OrderApi commitOrderApi = new OrderApi();
                        commitOrderApi.newPayForOrder(orderId, payType, new HttpCallback2() {

                            @Override
                            public void onSuccess(String t, int id, int cId) {
                                // Set only after the server accepts the submission, so a failed
                                // request leaves the screen ready for another try.
                                orderIdle = false;
                                Gson gson = new Gson();
                                commitOrder = gson.fromJson(t,
                                        CommitOrderWrapper.class);
                                // Caches the returned order id so that reopening this order goes
                                // through getMyOrderDetailAndQuery.
                                orderCache.saveOrderId(commitOrder.getData().getOrderId());
                                loadingDialog.dismiss();
                                // startAlipay reads commitOrder, so it must run after the
                                // assignment above.
                                startAlipay();
                            }

                            @Override
                            public void onFailure(String msg, int id, int cId) {
                                loadingDialog.dismiss();
                                ToastUtils.show(context, msg);
                            }
                        });
                    } else if (zhifubaoWebSelect.getVisibility() == View.VISIBLE) {
                        loadingDialog.show();
                        OrderApi commitOrderApi = new OrderApi();
                        commitOrderApi.newPayForOrder(orderId, payType, new HttpCallback2() {

                            @Override
                            public void onSuccess(String t, int id, int cId) {
                                // On this path orderIdle is set false and nothing on this screen
                                // sets it back.
                                orderIdle = false;
                                loadingDialog.dismiss();
                                Gson gson = new Gson();
                                commitOrder = gson.fromJson(t,
                                        CommitOrderWrapper.class);
                                orderCache.saveOrderId(commitOrder.getData().getOrderId());
                                Intent intent = new Intent(context,
                                        PayWebViewActivity.class);
                                // The web payment screen gets the returned HTML string as
                                // "urlData", plus the order id and an "OrderDetailActivity" flag
                                // set true.
                                intent.putExtra("urlData", commitOrder.getData()
                                        .getHtmlString());
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("OrderDetailActivity", true);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(String msg, int id, int cId) {
                                loadingDialog.dismiss();
                                ToastUtils.show(context, msg);
                            }
                        });
                    } else if (weixinSelect.getVisibility() == View.VISIBLE) {
                        // No loading dialog on this path; the accepted response carries the
                        // wechatData that startWeixinPay copies into the payment request.
                        new OrderApi().newPayForOrder(orderId, payType, new HttpCallback2() {
                            @Override
                            public void onSuccess(String t, int id, int cId) {
                                orderIdle = false;
                                Gson gson = new Gson();
                                commitOrder = gson.fromJson(t, CommitOrderWrapper.class);
                                orderCache.saveOrderId(commitOrder.getData().getOrderId());
                                startWeixinPay();
                            }

                            @Override
                            public void onFailure(String msg, int id, int cId) {
                                ToastUtils.show(context, msg);
                            }
                        });
                    } else if (purseSelect.getVisibility() == View.VISIBLE) {
                        // isPass "0" pays from the wallet without a password. Any other value asks
                        // for the password first and sends it with payWithPassword. If the
                        // wallet request failed, the password is asked for.
                        if (wallet != null && wallet.getIsPass().equals("0")) {
                            loadingDialog.show();
                            OrderApi commitOrderApi = new OrderApi();
                            commitOrderApi.newPayForOrder(orderId, payType, new HttpCallback2() {

                                @Override
                                public void onSuccess(String t, int id, int cId) {
                                    loadingDialog.dismiss();
                                    Gson gson = new Gson();
                                    PaySuccessWrapper paySuccessWrapper = gson.fromJson(t, PaySuccessWrapper.class);
                                    paySuccess = paySuccessWrapper.getData();
                                    // The order id is stamped here and again inside
                                    // navigateToPaySuccess, so the result always carries this
                                    // screen's orderId.
                                    paySuccess.setOrderId(orderId);
                                    navigateToPaySuccess();
                                }

                                @Override
                                public void onFailure(String msg, int id, int cId) {
                                    loadingDialog.dismiss();
                                    ToastUtils.show(context, msg);
                                }
                            });
                        } else {
                            // The key request is sent only from onPasswordEntered, with the
                            // password the user typed, and then follows the same success and
                            // failure handling as the password-free path.
                            PasswordDialog passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordDialogListener() {
                                @Override
                                public void onPasswordEntered(String password) {
                                    loadingDialog.show();
                                    new OrderApi().newPayForOrderWithKey(orderId, payType, password, new
                                            HttpCallback2() {
                                                @Override
                                                public void onSuccess(String t, int id, int cId) {
                                                    loadingDialog.dismiss();
                                                    Gson gson = new Gson();
                                                    PaySuccessWrapper paySuccessWrapper = gson.fromJson(t, PaySuccessWrapper.class);
                                                    paySuccess = paySuccessWrapper.getData();
                                                    paySuccess.setOrderId(orderId);
                                                    navigateToPaySuccess();
                                                }

                                                @Override
                                                public void onFailure(String msg, int id, int cId) {
                                                    loadingDialog.dismiss();
                                                    ToastUtils.show(context, msg);
                                                }
                                            });
                                }
                            });
                            passwordDialog.show();
                        }
                    } else {
                        // Reached when no tick is visible, so nothing is submitted.
                        ToastUtils.show(context, "请选择支付方式");
                    }
                }

                break;
            case R.id.tvLeft:
                // A finished order opens the review screen with order id, store id and store name;
                // otherwise the user is asked to confirm cancelling, unless a payment is still
                // pending.
                if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50")) {
                    Intent intent1 = new Intent(context, EvaluateStoreActivity.class);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("storeId", storeId);
                    intent1.putExtra("storeName", orderDetail.getStoreName());
                    startActivity(intent1);
                } else {
                    if (!orderIdle) {
                        ToastUtils.show(context, "订单正在处理...");
                        return;
                    }
                    ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                        @Override
                        public void onConfirm() {
                            cancelOrder();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "是否取消订单");
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Creates a new loading dialog into the shared field, so onDestroy dismisses this one. On
     * success it posts "cancelOrder" with body "success" for other subscribers and closes the
     * screen; on failure only the dialog closes, with no message.
     */
    private void cancelOrder() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        OrderApi api = new OrderApi();
        api.cancelOrder(orderId, new HttpCallback2() {
            @Override
            public void onSuccess(String t, int id, int cId) {
                loadingDialog.dismiss();
                ToastUtils.show(context, "取消订单成功");
                EventBusEntity evt = new EventBusEntity();
                evt.setName("cancelOrder");
                evt.setBody("success");
                EventBus.getDefault().post(evt);
                finish();
            }

            @Override
            public void onFailure(String msg, int id, int cId) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Copies each field of the server's wechatData into a PayReq for the WeChat SDK, so
     * commitOrder must hold a WeChat response. The helper's callback only shows a toast; the
     * server confirmation happens only in case 0 of the "wxpay" handler in onEventMainThread.
     */
    private void startWeixinPay() {
        PayReq req = new PayReq();
        req.appId = commitOrder.getData().getWechatData().getAppid();
        req.partnerId = commitOrder.getData().getWechatData().getPartnerid();
        req.prepayId = commitOrder.getData().getWechatData().getPrepayid();
        req.packageValue = commitOrder.getData().getWechatData().getPackages();
        req.nonceStr = commitOrder.getData().getWechatData().getNoncestr();
        req.timeStamp = commitOrder.getData().getWechatData()
                .getTimestamp();
        req.sign = commitOrder.getData().getWechatData().getSign();
        WxPayHelper wxPayHelper = new WxPayHelper(context, req, new WxPayHelper.WxPayCallback() {
            @Override
            public void onResult(String msg) {
                ToastUtils.show(OrderDetailNewActivity.this, msg);
            }
        });

    }

    /**
     * Pays with the alipayData from commitOrder. On SDK success the static AlipayHelper.resultInfo
     * and resultStatus are sent to alipayPayCallback and the server's answer leads to the success
     * screen; on SDK failure orderIdle is reset so the user can pay again.
     */
    private void startAlipay() {
        AlipayHelper alipayHelper = new AlipayHelper(new AlipayHelper.AliPayCallback() {
            @Override
            public void onSuccess(String result) {
                paySuccess = new PaySuccess();
                new OrderApi().alipayPayCallback(orderId, AlipayHelper.resultInfo, AlipayHelper.resultStatus, new HttpCallback2() {
                    @Override
                    public void onSuccess(String t, int id, int cId) {
                        Gson gson = new Gson();
                        PaySuccessWrapper paySuccessWrapper = gson.fromJson(t, PaySuccessWrapper.class);
                        paySuccess = paySuccessWrapper.getData();
                        paySuccess.setOrderId(orderId);
                        navigateToPaySuccess();
                    }

                    @Override
                    public void onFailure(String msg, int id, int cId) {
                        // A failed server check after a successful SDK payment only shows the
                        // message and stays on this screen.
                        ToastUtils.show(context, msg);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                orderIdle = true;
                ToastUtils.show(OrderDetailNewActivity.this, error);
            }
        }, this);
        alipayHelper.pay(commitOrder.getData().getAlipayData());
    }

    /**
     * Posts "pay" with body "success", opens PaySuccessActivity with paySuccess and closes this
     * screen. paySuccess must be set before the call, and its order id is overwritten with
     * orderId. This class also finishes on "pay" in onEventMainThread while it is registered.
     */
    private void navigateToPaySuccess() {
        EventBusEntity evt = new EventBusEntity();
        evt.setName("pay");
        evt.setBody("success");
        EventBus.getDefault().post(evt);

        Intent intent = new Intent(context, PaySuccessActivity.class);
        paySuccess.setOrderId(orderId);
        intent.putExtra("paySuccess", paySuccess);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles three event names: "unReadMessage" needs a boolean body, "wxpay" an int body, and
     * "pay" only closes the screen. The unread check is separate from the other two, so it runs
     * for every event.
     */
    public void onEventMainThread(EventBusEntity evt) {
        if (evt.getName().equals("unReadMessage")) {
            if ((boolean) evt.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
        if (evt.getName().equals("pay")) {
            finish();
        } else if (evt.getName().equals("wxpay")) {
            // Only result 0 confirms the payment with the server through wechatPayCallback; every
            // other code resets orderIdle and shows a toast, and -2 is the one code that gets the
            // cancel message instead of the failure one.
            switch ((int) evt.getBody()) {
                case 0:
                    paySuccess = new PaySuccess();
                    OrderApi wxOrderApi = new OrderApi();
                    // The dialog is shown only while the activity is not finishing, and both
                    // callbacks check isFinishing again before dismissing it.
                    if (!this.isFinishing()) {
                        loadingDialog.show();
                    }
                    wxOrderApi.wechatPayCallback(orderId, new HttpCallback2() {
                        @Override
                        public void onSuccess(String t, int id, int cId) {
                            if (!OrderDetailNewActivity.this.isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            PaySuccessWrapper paySuccessWrapper = gson.fromJson(t, PaySuccessWrapper.class);
                            paySuccess = paySuccessWrapper.getData();
                            paySuccess.setOrderId(orderId);
                            navigateToPaySuccess();
                        }

                        @Override
                        public void onFailure(String msg, int id, int cId) {
                            if (!OrderDetailNewActivity.this.isFinishing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.show(context, msg);
                        }
                    });
                    // finish runs right after the request is sent, so the callbacks normally
                    // arrive when isFinishing is already true and skip the dialog; on success
                    // navigateToPaySuccess still opens the success screen.
                    finish();
                    break;
                case -1:
                    orderIdle = true;
                    ToastUtils.show(this, "支付失败");
                    break;
                case -2:
                    orderIdle = true;
                    ToastUtils.show(this, "支付取消");
                    break;
                case -3:
                    orderIdle = true;
                    ToastUtils.show(this, "支付失败");
                    break;
                case -4:
                    orderIdle = true;
                    ToastUtils.show(this, "支付失败");
                    break;
                case -5:
                    orderIdle = true;
                    ToastUtils.show(this, "支付失败");
                    break;
                default:
                    orderIdle = true;
                    ToastUtils.show(this, "支付失败");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    /**
     * Opens NoticesActivity only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View view) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NoticesActivity.class));
        }
    }
}
