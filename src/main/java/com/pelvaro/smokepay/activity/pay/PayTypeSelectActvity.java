/*
 * Lets the user review an order's items, apply a coupon and a point deduction, and pick a payment
 * channel. It then creates the order on the server and starts the chosen payment. Order data comes
 * either from a "temporary" JSON extra parsed in initView or from a fetch by id in loadOrder.
 * Either way the items feed calculateTotals and the coupon and wallet requests. The amount due
 * lives in payPrice, which the point toggle, coupon selection in onActivityResult and coupon
 * removal each adjust by adding back or subtracting. Alipay and WeChat results return through
 * AlipayHelper and EventBus; success ends in gotoPaySuccess, and failure cancels the order through
 * resetCommitState.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.activity.purse.RechargeActivity;
import com.pelvaro.smokepay.adapter.PaySmokeTransferAdapter;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.pelvaro.smokepay.api.CouponApi;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.bean.CouponPrice;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.PayOrderTransFerMsg;
import com.pelvaro.smokepay.bean.PaySmoke;
import com.pelvaro.smokepay.bean.PaySmokeTransfer;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.Wallet;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.bean.wrapper.CouponWrapper;
import com.pelvaro.smokepay.bean.wrapper.PaySuccessWrapper;
import com.pelvaro.smokepay.bean.wrapper.TemporaryWrapper;
import com.pelvaro.smokepay.bean.wrapper.WalletWrapper;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.PasswordDialog;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付页类
 */
public class PayTypeSelectActvity extends BaseActivity implements View.OnClickListener {

    private TextView deliverPriceView;
    private TextView couponReductionView;
    private TextView couponNameView;
    private TextView privilegePriceView;
    private TextView otherPriceView;
    /**
     * Tapping this removes the coupon that is currently applied and puts its amount back into
     * payPrice.
     */
    private TextView deleteView;
    /**
     * Its visibility doubles as the "a coupon is applied" flag. Submit reads it to decide whether
     * to send selectedCoupon's id, and so does the coupon picker launch.
     */
    private RelativeLayout couponItemLayout;
    private RelativeLayout couponSelectLayout;
    private TextView usePointMessageView;
    private ImageView usePointImage;
    private RelativeLayout usePointLayout;
    /**
     * Hidden while a coupon is applied and shown again after the coupon is removed.
     */
    private ImageView arrowImage;
    private ImageView otherPriceImage;
    private TextView otherGoodsPriceView;

    private TextView priceView;
    private TextView commitView;
    private TextView couponsPriceView;
    private RelativeLayout alipayLayout;
    private RelativeLayout alipayWebLayout;
    /**
     * The visibility of these selection images is the only record of the chosen channel. Each
     * channel case in onClick shows one image and hides the others, and submit tests them in the
     * order: app Alipay, web Alipay, WeChat, wallet.
     */
    private ImageView alipaySelectImage;
    private ImageView alipayWebSelectImage;
    private RelativeLayout weixinLayout;
    private ImageView weixinSelectImage;
    private RelativeLayout baiduLayout;
    private ImageView baiduSelectImage;
    private RelativeLayout purseLayout;
    private ImageView purseSelectImage;
    private UnScrollListView smokeListView;

    /**
     * Created only once order data has been parsed, and replaced by a fresh dialog in
     * resetCommitState; wallet and order callbacks dismiss it.
     */
    private Dialog loadingDialog;
    /**
     * Amount due: item totals, minus pointAmount while the point toggle is selected, minus the
     * applied coupon. It can reach zero or below, so the display falls back to 0.01元 and submit
     * sends at least 0.01.
     */
    private BigDecimal payPrice = new BigDecimal(0);//总需支付价格
    /**
     * Sum over items of (market price − deal price) × amount. Coupon amounts are added to it only
     * for display and are never stored here.
     */
    private BigDecimal discountTotal = new BigDecimal(0);//减价之差累计值
    /**
     * myPoint multiplied by pointRate. It is subtracted from payPrice when the toggle is selected
     * and added back when deselected.
     */
    private BigDecimal pointAmount;//零钱减免

    /**
     * Holds each created order id from creation until its payment is confirmed or the order is
     * cancelled.
     */
    private PayAbnormalMessageDao orderDao;

    /**
     * Coupon list handed back by the coupon picker. It stays null until the picker first returns
     * RESULT_OK; couponIndex selects the applied entry within it.
     */
    private ArrayList<CouponPrice> coupons;
    private String defaultPrice = "0.00";
    private CouponPrice selectedCoupon;

    /**
     * Parsed order that supplies every price, item list and id used on this page. Most handlers
     * assume it has been set.
     */
    private PayOrderTransFerMsg transferMsg;
    private String orderTempId;
    /**
     * Sent as usePointValue when the point toggle is selected at submit time.
     */
    private String myPoint;
    private String pointRate;
    private int couponIndex;
    private String payAmount;
    private Wallet wallet;//用户钱包
    private CommitOrderWrapper commitOrder;
    /**
     * Cleared once a non-wallet order has been created, and set again only when resetCommitState's
     * cancel request succeeds. While false, tapping commit shows a processing toast instead of
     * creating another order.
     */
    private boolean canSubmit = true;
    PaySuccess paySuccess;
    /**
     * Order id saved by startWechatPay and read when the WeChat result event arrives.
     */
    String orderId;

    private String storeId;
    private String itemsJson;
    private String otherPrice;
    private String deliverPrice;
    private String selectedCouponId;
    private String usePointValue;
    /**
     * A fresh instance is created on each submit; the wallet password dialog uses it later from
     * its callback.
     */
    private OrderApi payRequest;
    /**
     * Non-empty when the intent carried the order or after loadOrder succeeds. initData only does
     * its work when this is already set.
     */
    private String temporaryJson;
    private String deliverTag;

    @Override
    public void initContentView(Bundle savedInstanceState, String title) {
        setContentView(R.layout.pay_type_select);
    }

    @Override
    public void initView() {
        deliverPriceView = (TextView) findViewById(R.id.tvDeliverPrice);
        couponReductionView = (TextView) findViewById(R.id.tvCouponsPrice);
        couponNameView = (TextView) findViewById(R.id.tvContent);
        privilegePriceView = (TextView) findViewById(R.id.tvPrivilegePrice);
        otherPriceView = (TextView) findViewById(R.id.tvOtherPrice);
        otherPriceImage = (ImageView) findViewById(R.id.ivOtherPrice);
        otherGoodsPriceView = (TextView) findViewById(R.id.tvOtherGoodsPrice);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        usePointMessageView = (TextView) findViewById(R.id.tvUsePointMessage);
        usePointImage = (ImageView) findViewById(R.id.ivUsePoint);
        usePointLayout = (RelativeLayout) findViewById(R.id.rlUsePoint);
        arrowImage = (ImageView) findViewById(R.id.ivArrow);
        couponSelectLayout = (RelativeLayout) findViewById(R.id.rlCouponsSelect);
        couponItemLayout = (RelativeLayout) findViewById(R.id.rlCouponsItem);
        alipayLayout = (RelativeLayout) findViewById(R.id.rlZhifubao);
        alipayWebLayout = (RelativeLayout) findViewById(R.id.rlZhifubao_web);
        alipaySelectImage = (ImageView) findViewById(R.id.ivZhifubaoSelect);
        alipayWebSelectImage = (ImageView) findViewById(R.id.ivZhifubaoSelect_web);
        weixinLayout = (RelativeLayout) findViewById(R.id.rlWeixin);
        weixinSelectImage = (ImageView) findViewById(R.id.ivWeixinSelect);
        baiduLayout = (RelativeLayout) findViewById(R.id.rlBaidu);
        baiduSelectImage = (ImageView) findViewById(R.id.ivBaiduSelect);
        purseLayout = (RelativeLayout) findViewById(R.id.rlPurse);
        purseSelectImage = (ImageView) findViewById(R.id.ivPurseSelect);
        couponsPriceView = (TextView) findViewById(R.id.tvCouponsPrice);
        commitView = (TextView) findViewById(R.id.tvCommit);//提交订单
        smokeListView = (UnScrollListView) findViewById(R.id.lvPaySmokes);
        priceView = (TextView) findViewById(R.id.tvPrice);

        alipayLayout.setOnClickListener(this);
        alipayWebLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        purseLayout.setOnClickListener(this);
        baiduLayout.setOnClickListener(this);
        commitView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        couponSelectLayout.setOnClickListener(this);
        usePointLayout.setOnClickListener(this);
        // Each of these views sends its click to onClick, which switches on the view id.
        otherPriceImage.setOnClickListener(this);
        //临时 隐藏
        alipayWebSelectImage.setVisibility(View.GONE);
        //初始化默认显示
        privilegePriceView.setText(String.format(getString(R.string.has_coupon), defaultPrice));
        // Used to fetch the order when no temporary JSON was passed. It is also sent with every
        // create-order call and passed to the coupon picker.
        orderTempId = getIntent().getStringExtra("id");
        // Registration lets the "pay" and "wxpay" events reach onEventMainThread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        temporaryJson = getIntent().getStringExtra("temporary");
        // With no temporary JSON the order is fetched asynchronously, and all setup then happens
        // in loadOrder's callback instead of here.
        if (TextUtils.isEmpty(temporaryJson)) {
            loadOrder(orderTempId);
        } else {
            // The wrapper's data holds the order itself as a nested JSON string, hence the second
            // parse into PayOrderTransFerMsg.
            TemporaryWrapper temporaryWrapper = new Gson().fromJson(temporaryJson, TemporaryWrapper.class);
            transferMsg = new Gson().fromJson(temporaryWrapper.getData().getJsonString(), PayOrderTransFerMsg.class);
            myPoint = temporaryWrapper.getData().getMyPoint();
            pointRate = temporaryWrapper.getData().getPointRate();
            // Runs while payPrice is still zero, so the point amount is subtracted first and
            // calculateTotals adds the item totals afterwards. For example, with 1.00 in points
            // and items worth 36, payPrice ends at 35.
            applyPointDeduction(myPoint, pointRate);

            PaySmokeTransferAdapter smokeListAdapter = new PaySmokeTransferAdapter(context);
            smokeListView.setAdapter(smokeListAdapter);

            // This path shows the order's other price in otherPriceView and does not set
            // otherGoodsPriceView, unlike loadOrder.
            otherPriceView.setText(String.format(getResources().getString(R.string.price), transferMsg.getOtherPrice()));
            deliverPriceView.setText(String.format(getResources().getString(R.string.price), transferMsg.getDeliverPrice()));
            //赋值
            smokeListAdapter.setData(transferMsg.getItemListJSON());

            // Must run after transferMsg is parsed. Its ￥ text replaces the 元 text that
            // applyPointDeduction just put in priceView.
            calculateTotals();
            // initData's wallet callback dismisses this dialog, so it has to exist before that
            // request returns.
            loadingDialog = CommonUtil.createLoadingDialog(context);
        }
    }

    /**
     * 核算支付的金额
     */
    private void calculateTotals() {
        // Each item is priced by the first non-empty of dealPrice, marketPrice and goodsPrice; an
        // item with none adds nothing. Only the dealPrice branch can add a non-zero discount,
        // because the other two subtract a price from itself.
        for (PaySmokeTransfer tempSmoke : transferMsg.getItemListJSON()) {
            if (!TextUtils.isEmpty(tempSmoke.getDealPrice())) {
                // Example: market 20, deal 18, amount 2 adds (20 − 18) × 2 = 4 to discountTotal
                // and 18 × 2 = 36 to payPrice.
                discountTotal = discountTotal.add((new BigDecimal(tempSmoke.getMarketPrice()).subtract(new BigDecimal(tempSmoke.getDealPrice())).multiply(new BigDecimal(tempSmoke.getAmount()))));
                payPrice = payPrice.add(new BigDecimal(tempSmoke.getDealPrice()).multiply(new BigDecimal(tempSmoke.getAmount())));//得到总价
            } else if (!TextUtils.isEmpty(tempSmoke.getMarketPrice())) {
                discountTotal = discountTotal.add((new BigDecimal(tempSmoke.getMarketPrice()).subtract(new BigDecimal(tempSmoke.getMarketPrice())).multiply(new BigDecimal(tempSmoke.getAmount()))));
                payPrice = payPrice.add(new BigDecimal(tempSmoke.getMarketPrice()).multiply(new BigDecimal(tempSmoke.getAmount())));//得到总价
            } else if (!TextUtils.isEmpty(tempSmoke.getGoodsPrice())) {
                discountTotal = discountTotal.add((new BigDecimal(tempSmoke.getGoodsPrice()).subtract(new BigDecimal(tempSmoke.getGoodsPrice())).multiply(new BigDecimal(tempSmoke.getAmount()))));
                payPrice = payPrice.add(new BigDecimal(tempSmoke.getGoodsPrice()).multiply(new BigDecimal(tempSmoke.getAmount())));//得到总价
            }
        }
        // Each call adds onto the current payPrice and discountTotal without resetting them, so it
        // runs once per parsed order.
        setPriceText(priceView, payPrice);
        privilegePriceView.setText(String.format(getString(R.string.has_coupon), discountTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
    }

    /**
     * 根据订单ID查询订单
     */
    private void loadOrder(String orderTempId) {
        // The fetch is asynchronous. Parsing, display, the coupon request and the wallet request
        // all happen in onSuccess, and failure only shows the server message.
        new OrderApi().getOrderTempJson(orderTempId, new HttpCallback2() {
            @Override
            public void onSuccess(String result, int method, int type) {
                // Storing the result makes later temporaryJson checks in initData see the order as
                // loaded.
                temporaryJson = result;
                TemporaryWrapper temporaryWrapper = new Gson().fromJson(temporaryJson, TemporaryWrapper.class);
                transferMsg = new Gson().fromJson(temporaryWrapper.getData().getJsonString(), PayOrderTransFerMsg.class);
                myPoint = temporaryWrapper.getData().getMyPoint();
                pointRate = temporaryWrapper.getData().getPointRate();
                applyPointDeduction(myPoint, pointRate);

                PaySmokeTransferAdapter smokeListAdapter = new PaySmokeTransferAdapter(context);
                smokeListView.setAdapter(smokeListAdapter);

                // Here the other goods price goes to otherGoodsPriceView and the market price to
                // otherPriceView; the intent path fills otherPriceView with the other price
                // instead.
                otherGoodsPriceView.setText(String.format(getResources().getString(R.string.price), transferMsg.getOtherPrice()));
                otherPriceView.setText(String.format(getResources().getString(R.string.price), transferMsg.getMarketPrice()));
                deliverPriceView.setText(String.format(getResources().getString(R.string.price), transferMsg.getDeliverPrice()));
                //赋值
                smokeListAdapter.setData(transferMsg.getItemListJSON());

                calculateTotals();
                loadingDialog = CommonUtil.createLoadingDialog(context);

                // Obtained before any order can be created, because every create callback saves
                // into it.
                orderDao = PayAbnormalMessageDao.getInstance();
                // Asks the server for the best member coupon for the order's deal price and item
                // quantities. Null data in the response means no coupon applies and the page stays
                // unchanged.
                new CouponApi().getMaxMemberCoupon(transferMsg.getDealPrice(), buildAmountMapJson(), new HttpCallback2() {
                    @Override
                    public void onSuccess(String result, int method, int type) {
                        selectedCoupon = new Gson().fromJson(result, CouponWrapper.class).getData();
                        //调整总价
                        if (selectedCoupon != null) {
                            couponReductionView.setText(String.format(getString(R.string.reduction_price), selectedCoupon.getAmount()));
                            couponItemLayout.setVisibility(View.VISIBLE);
                            // The displayed saving is discountTotal plus the coupon, while
                            // payPrice drops by the coupon alone. For example, a payPrice of 35
                            // with a 5 coupon shows 30元.
                            BigDecimal totalReduction = discountTotal.add(new BigDecimal(selectedCoupon.getAmount())).setScale(2, BigDecimal.ROUND_HALF_UP);
                            privilegePriceView.setText(String.format(getString(R.string.has_coupon), totalReduction));
                            payPrice = payPrice.subtract(new BigDecimal(selectedCoupon.getAmount()));
                            if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
                                priceView.setText("0.01元");
                            } else {
                                priceView.setText(payPrice + "元");
                            }
                            arrowImage.setVisibility(View.GONE);
                            couponNameView.setText(String.format(getString(R.string.coupon_name), selectedCoupon.getAmount(), selectedCoupon.getName()));
                        }
                    }

                    // On failure no coupon is applied; the user can still pick one through the
                    // coupon picker.
                    @Override
                    public void onFailure(String result, int method, int type) {
                    }
                });

                // Loads the balance and password flags that wallet payment checks at submit time.
                // wallet stays null on failure, and wallet submit then shows a retry toast.
                new WalletApi().queryWallet(new HttpCallback2() {
                    @Override
                    public void onSuccess(String result, int method, int type) {
                        loadingDialog.dismiss();
                        final WalletWrapper wallterWrapper = new Gson().fromJson(result, WalletWrapper.class);
                        wallet = wallterWrapper.getData();
                    }

                    @Override
                    public void onFailure(String result, int method, int type) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, result);
                    }
                });
            }

            @Override
            public void onFailure(String result, int method, int type) {
                ToastUtils.show(context, result);
            }
        });
    }

    /**
     * 高精度(总额数字保留两位小数)
     */
    private void setPriceText(TextView textView, BigDecimal bigData) {
        // Rounds half up to two decimals, so 35.005 shows as ￥35.01 and 36 as ￥36.00.
        textView.setText("￥" + bigData.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * 使用零钞扣减值
     *
     * @param rate 零钞兑换比率
     */
    private void applyPointDeduction(String myPoint, String rate) {
        // Both strings have to parse as decimals; new BigDecimal throws NumberFormatException
        // otherwise. Example: 100 points at rate 0.01 gives pointAmount 1.00.
        pointAmount = new BigDecimal(myPoint);
        pointAmount = pointAmount.multiply(new BigDecimal(rate));
        usePointMessageView.setText(String.format(getString(R.string.use_point_price), myPoint, pointAmount + ""));
        // Because the toggle is selected immediately before the check, the subtract branch runs
        // here. The add branch comes into play through the toggle handler in onClick.
        usePointImage.setSelected(true);//默认使用零钞
        if (!usePointImage.isSelected()) {
            payPrice = payPrice.add(pointAmount);
        } else {
            payPrice = payPrice.subtract(pointAmount);
        }
        // A zero or negative amount is shown as the 0.01元 floor rather than as its real value.
        if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
            priceView.setText("0.01元");
        } else {
            priceView.setText(payPrice + "元");
        }
    }

    @Override
    public void initData() {
        // Sends the coupon and wallet requests only when temporaryJson is already non-empty at
        // this call; loadOrder sends the same two requests from its own callback.
        if (!TextUtils.isEmpty(temporaryJson)) {
            orderDao = PayAbnormalMessageDao.getInstance();
            new CouponApi().getMaxMemberCoupon(transferMsg.getDealPrice(), buildAmountMapJson(), new HttpCallback2() {
                @Override
                public void onSuccess(String result, int method, int type) {
                    selectedCoupon = new Gson().fromJson(result, CouponWrapper.class).getData();
                    //调整总价
                    if (selectedCoupon != null) {
                        couponReductionView.setText(String.format(getString(R.string.reduction_price), selectedCoupon.getAmount()));
                        couponItemLayout.setVisibility(View.VISIBLE);
                        // Same adjustment as in loadOrder. The coupon amount is shown on top of
                        // discountTotal and subtracted once from payPrice.
                        BigDecimal totalReduction = discountTotal.add(new BigDecimal(selectedCoupon.getAmount())).setScale(2, BigDecimal.ROUND_HALF_UP);
                        privilegePriceView.setText(String.format(getString(R.string.has_coupon), totalReduction));
                        payPrice = payPrice.subtract(new BigDecimal(selectedCoupon.getAmount()));
                        if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
                            priceView.setText("0.01元");
                        } else {
                            priceView.setText(payPrice + "元");
                        }
                        arrowImage.setVisibility(View.GONE);
                        couponNameView.setText(String.format(getString(R.string.coupon_name), selectedCoupon.getAmount(), selectedCoupon.getName()));
                    }
                }

                @Override
                public void onFailure(String result, int method, int type) {
                }
            });

            // The dialog dismissed here is the one created at the end of the intent path in
            // initView.
            new WalletApi().queryWallet(new HttpCallback2() {
                @Override
                public void onSuccess(String result, int method, int type) {
                    loadingDialog.dismiss();
                    final WalletWrapper wallterWrapper = new Gson().fromJson(result, WalletWrapper.class);
                    wallet = wallterWrapper.getData();
                }

                @Override
                public void onFailure(String result, int method, int type) {
                    loadingDialog.dismiss();
                    ToastUtils.show(context, result);
                }
            });
        }
    }

    /**
     * 组装商品ID与数量的JSON
     */
    private String buildAmountMapJson() {
        // Keyed by item id. If two items share an id, the later amount overwrites the earlier one.
        // Example: items a×2 and b×1 serialize to {"a":2,"b":1}.
        HashMap<String, BigDecimal> map = new HashMap<>();
        for (PaySmokeTransfer smoke : transferMsg.getItemListJSON()) {
            map.put(smoke.getId(), new BigDecimal(smoke.getAmount()));
        }
        String mapJson = new Gson().toJson(map);
        return mapJson;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the coupon picker. Its answer comes back through onActivityResult, which
            // applies the chosen coupon.
            case R.id.rlCouponsSelect:
                intent = new Intent(context, CouponByOrderActivity.class);
                if (couponItemLayout.getVisibility() == View.VISIBLE) {
                    if (selectedCoupon != null) {
                        intent.putExtra("couponId", selectedCoupon.getId());
                        // The orderPrice sent is payPrice after points and any applied coupon,
                        // rounded to two decimals.
                        intent.putExtra("orderPrice", payPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    }
                } else {
                    intent.putExtra("orderPrice", payPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
                // Null the first time the picker opens; after that it is the list the picker last
                // returned.
                intent.putExtra("coupons", coupons);
                intent.putExtra("orderTempId", orderTempId);
                startActivityForResult(intent, 9);
                break;
            case R.id.rlUsePoint:

                // Flips the toggle, then moves pointAmount in or out of payPrice. For example,
                // payPrice 35 with 1.00 in points becomes 36 when deselected and 35 again when
                // reselected.
                usePointImage.setSelected(!usePointImage.isSelected());
                if (!usePointImage.isSelected()) {
                    payPrice = payPrice.add(pointAmount);
                } else {
                    payPrice = payPrice.subtract(pointAmount);
                }
                if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    priceView.setText("0.01元");
                } else {
                    priceView.setText(payPrice + "元");
                }
                break;
            case R.id.ivOtherPrice:
                // Purely informational dialog; both buttons do nothing.
                new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "市场调整金额：建议零售价与实际市场售价之间的差价", true).show();
                break;
            case R.id.tvCommit:
                if (!canSubmit) {
                    ToastUtils.show(context, "订单正在处理...");
                } else {
                    payRequest = new OrderApi();
                    storeId = transferMsg.getStoreId();
                    itemsJson = buildItemsJson();
                    otherPrice = transferMsg.getOtherPrice();
                    // The amount sent is never below 0.01. A payPrice of −2 sends "0.01", and 35
                    // sends "35".
                    payAmount = payPrice.max(new BigDecimal("0.01")) + "";
                    deliverPrice = transferMsg.getDeliverPrice();
                    payAmount = payPrice.max(new BigDecimal("0.01")) + "";
                    // With the wallet channel chosen and isPass "1", a user whose hasPassword is
                    // not "1" is sent to set a password, and no order is created.
                    if (wallet != null) {
                        if (purseSelectImage.getVisibility() == View.VISIBLE
                                && wallet != null
                                && (wallet.getIsPass().equals("1") && !wallet.getHasPassword().equals("1"))) {
                            ToastUtils.show(context, "请先设置密码");
                            openActivity(SetPayPswActivity.class);
                            break;
                        }
                    }
                    // Compares the amount against the available balance as doubles parsed from
                    // strings; when the balance is short the user is offered recharge and no order
                    // is created.
                    if (purseSelectImage.getVisibility() == View.VISIBLE
                            && wallet != null
                            && (Double.parseDouble(payAmount) > Double.parseDouble(wallet.getAvailableAmount()))) {
                        new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                            @Override
                            public void onConfirm() {
                                openActivity(RechargeActivity.class);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "您的钱包余额不足，是否充值", "取消", "去充值").show();
                    } else {
                        // A coupon id is sent only while the coupon row is visible; otherwise the
                        // empty string is sent.
                        if (couponItemLayout.getVisibility() == View.VISIBLE) {
                            selectedCouponId = selectedCoupon.getId();
                        } else {
                            selectedCouponId = "";
                        }
                        deliverTag = transferMsg.getDeliverTag();
                        if (!usePointImage.isSelected()) {
                            usePointValue = "";
                        } else {
                            usePointValue = myPoint;
                        }
                        // Blocks repeat taps until a failure callback, a payment result or
                        // resetCommitState enables the button again.
                        commitView.setEnabled(false);//防止短时间重复提交
                        // The channel is chosen by the first visible selection image. When none is
                        // visible the final else shows a toast, and commitView stays disabled.
                        if (alipaySelectImage.getVisibility() == View.VISIBLE) {
                            payRequest.createOrder(
                                    storeId, itemsJson, otherPrice, payAmount,
                                    deliverTag, deliverPrice, transferMsg.getDeliveryOrderId(),
                                    "ALI_APP_NEW", orderTempId, transferMsg.getMerchantId(),
                                    selectedCouponId, usePointValue, "scanCode",new HttpCallback2() {
                                        @Override
                                        public void onSuccess(String result, int method, int type) {
                                            // Cleared only after the server has created the order.
                                            // The id is saved to orderDao before launching Alipay,
                                            // so the order stays recorded until its outcome is
                                            // known.
                                            canSubmit = false;
                                            commitOrder = new Gson().fromJson(result, CommitOrderWrapper.class);
                                            orderDao.saveOrderId(commitOrder.getData().getOrderId());
                                            startAlipayPay(commitOrder);
                                        }

                                        @Override
                                        public void onFailure(String result, int method, int type) {
                                            ToastUtils.show(context, result);
                                            commitView.setEnabled(true);
                                        }
                                    });
                        } else if (alipayWebSelectImage.getVisibility() == View.VISIBLE) {
                            loadingDialog.show();
                            payRequest.createOrder(storeId, itemsJson, otherPrice, payAmount,
                                    deliverTag, deliverPrice, transferMsg.getDeliveryOrderId(),
                                    "ALI_WAP", orderTempId, transferMsg.getMerchantId(),
                                    selectedCouponId, usePointValue, "scanCode",new HttpCallback2() {
                                        @Override
                                        public void onSuccess(String result, int method, int type) {
                                            canSubmit = false;
                                            loadingDialog.dismiss();
                                            commitOrder = new Gson().fromJson(result, CommitOrderWrapper.class);
                                            orderDao.saveOrderId(commitOrder.getData().getOrderId());
                                            // The web channel opens the returned HTML in
                                            // PayWebViewActivity and finishes this page; no
                                            // further result is handled here.
                                            Intent intent = new Intent(context, PayWebViewActivity.class);
                                            intent.putExtra("urlData", commitOrder.getData().getHtmlString());
                                            intent.putExtra("orderId", commitOrder.getData().getOrderId());
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(String result, int method, int type) {
                                            loadingDialog.dismiss();
                                            ToastUtils.show(context, result);
                                            commitView.setEnabled(true);
                                        }
                                    });
                        } else if (weixinSelectImage.getVisibility() == View.VISIBLE) {
                            loadingDialog.show();
                            payRequest.createOrder(storeId, itemsJson, otherPrice, payAmount,
                                    deliverTag,deliverPrice, transferMsg.getDeliveryOrderId(),
                                    "APP", orderTempId, transferMsg.getMerchantId(),
                                    selectedCouponId, usePointValue, "scanCode",new HttpCallback2() {
                                        @Override
                                        public void onSuccess(String result, int method, int type) {
                                            canSubmit = false;
                                            commitOrder = new Gson().fromJson(result, CommitOrderWrapper.class);
                                            orderDao.saveOrderId(commitOrder.getData().getOrderId());
                                            // The WeChat outcome arrives later as a "wxpay"
                                            // EventBus event handled in onEventMainThread.
                                            startWechatPay(commitOrder);
                                        }

                                        @Override
                                        public void onFailure(String result, int method, int type) {
                                            // Skips dismissing the dialog when the activity is
                                            // already finishing.
                                            if (!isFinishing()) {
                                                loadingDialog.dismiss();
                                            }
                                            ToastUtils.show(context, result);
                                            commitView.setEnabled(true);
                                        }
                                    });
                        } else if (purseSelectImage.getVisibility() == View.VISIBLE) {
                            // wallet is null when queryWallet failed or has not yet returned.
                            if (wallet == null) {
                                commitView.setEnabled(true);
                                ToastUtils.show(context, "钱包信息获取失败，请稍后重试");
                            } else if (wallet.getIsPass().equals("0")) {//如果没有密码
                                loadingDialog.show();
                                payRequest.createOrder(storeId, itemsJson, otherPrice, payAmount,
                                        deliverTag, deliverPrice, transferMsg.getDeliveryOrderId(),
                                        "WALLET", orderTempId, transferMsg.getMerchantId(),
                                        selectedCouponId, usePointValue, "scanCode",new HttpCallback2() {
                                            @Override
                                            public void onSuccess(String result, int method, int type) {
                                                loadingDialog.dismiss();
                                                PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(result, PaySuccessWrapper.class);
                                                paySuccess = paySuccessWrapper.getData();
                                                gotoPaySuccess(paySuccess.getOrderId());
                                                commitView.setEnabled(true);
                                            }

                                            @Override
                                            public void onFailure(String result, int method, int type) {
                                                loadingDialog.dismiss();
                                                ToastUtils.show(context, result);
                                                commitView.setEnabled(true);
                                            }
                                        });
                            } else {
                                // The button is enabled before the dialog opens, so closing the
                                // dialog leaves it usable. The entered password is sent through
                                // createOrderWithKey, which takes no delivery order id.
                                commitView.setEnabled(true);
                                new PasswordDialog(PayTypeSelectActvity.this, new PasswordDialog.PasswordDialogListener() {
                                    @Override
                                    public void onPasswordEntered(String password) {
                                        loadingDialog.show();
                                        payRequest.createOrderWithKey(storeId, itemsJson, otherPrice, payAmount,
                                                deliverTag, deliverPrice, "WALLET", orderTempId, transferMsg.getMerchantId(),
                                                selectedCouponId, usePointValue, "scanCode", password, new HttpCallback2() {
                                                    @Override
                                                    public void onSuccess(String result, int method, int type) {
                                                        loadingDialog.dismiss();
                                                        PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(result, PaySuccessWrapper.class);
                                                        paySuccess = paySuccessWrapper.getData();
                                                        gotoPaySuccess(paySuccess.getOrderId());
                                                        commitView.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onFailure(String result, int method, int type) {
                                                        loadingDialog.dismiss();
                                                        ToastUtils.show(context, result);
                                                        commitView.setEnabled(true);
                                                    }
                                                });
                                    }
                                }).show();
                            }
                        } else {
                            ToastUtils.show(context, "请选择支付方式");
                        }
                    }
                }
                break;
            case R.id.rlZhifubao:
                // Each channel case shows one selection image and hides the rest, so at most one
                // channel is selected after any tap here.
                alipaySelectImage.setVisibility(View.VISIBLE);
                alipayWebSelectImage.setVisibility(View.GONE);
                weixinSelectImage.setVisibility(View.GONE);
                baiduSelectImage.setVisibility(View.GONE);
                purseSelectImage.setVisibility(View.GONE);
                break;
            case R.id.rlZhifubao_web:
                alipayWebSelectImage.setVisibility(View.VISIBLE);
                alipaySelectImage.setVisibility(View.GONE);
                weixinSelectImage.setVisibility(View.GONE);
                baiduSelectImage.setVisibility(View.GONE);
                purseSelectImage.setVisibility(View.GONE);
                break;
            case R.id.rlWeixin:
                weixinSelectImage.setVisibility(View.VISIBLE);
                alipaySelectImage.setVisibility(View.GONE);
                alipayWebSelectImage.setVisibility(View.GONE);
                baiduSelectImage.setVisibility(View.GONE);
                purseSelectImage.setVisibility(View.GONE);
                break;
            case R.id.rlBaidu:
                // Never changes the selection; it only shows a toast.
                ToastUtils.show(context, "暂不支持此支付方式");
                break;
            case R.id.rlPurse:
                weixinSelectImage.setVisibility(View.GONE);
                alipaySelectImage.setVisibility(View.GONE);
                alipayWebSelectImage.setVisibility(View.GONE);
                baiduSelectImage.setVisibility(View.GONE);
                purseSelectImage.setVisibility(View.VISIBLE);
                break;
            case R.id.tvDelete:
                // Undoes the applied coupon: its amount goes back into payPrice, its picker entry
                // is unmarked, and selectedCoupon is cleared. For example, 30 with a 5 coupon
                // returns to 35.
                couponItemLayout.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                couponReductionView.setText("");
                privilegePriceView.setText(String.format(getString(R.string.has_coupon), discountTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
                payPrice = payPrice.add(new BigDecimal(selectedCoupon.getAmount()));
                if (coupons != null) {
                    // couponIndex is the entry the picker last returned; it applies only once the
                    // picker has supplied a list.
                    coupons.get(couponIndex).setSelect(false);
                }
                selectedCoupon = null;
                if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    priceView.setText("0.01元");
                } else {
                    priceView.setText(payPrice + "元");
                }
                break;
        }
    }

    private void startWechatPay(CommitOrderWrapper wallterWrapper) {
        // Copies the server-signed WeChat fields unchanged into the SDK's PayReq.
        PayReq request = new PayReq();
        request.appId = wallterWrapper.getData().getWechatData().getAppid();
        request.partnerId = wallterWrapper.getData().getWechatData().getPartnerid();
        request.prepayId = wallterWrapper.getData().getWechatData().getPrepayid();
        request.packageValue = wallterWrapper.getData().getWechatData().getPackages();
        request.nonceStr = wallterWrapper.getData().getWechatData().getNoncestr();
        request.timeStamp = wallterWrapper.getData().getWechatData().getTimestamp();
        request.sign = wallterWrapper.getData().getWechatData().getSign();
        // Saved for wechatPayCallback once the "wxpay" event reports success.
        orderId = wallterWrapper.getData().getOrderId();
        // The helper's callback only shows a message and re-enables the button; the payment result
        // itself comes through EventBus.
        new WxPayHelper(context, request, new WxPayHelper.WxPayCallback() {
            @Override
            public void onResult(String msg) {
                ToastUtils.show(PayTypeSelectActvity.this, msg);
                commitView.setEnabled(true);
            }
        });
    }

    private void startAlipayPay(final CommitOrderWrapper wallterWrapper) {
        AlipayHelper alipayPay = new AlipayHelper(new AlipayHelper.AliPayCallback() {
            @Override
            public void onSuccess(String resultInfo) {
                loadingDialog.show();
                paySuccess = new PaySuccess();
                // Forwards the static AlipayHelper.resultInfo and resultStatus values, not the
                // callback's parameter, to the server for confirmation.
                new OrderApi().alipayPayCallback(wallterWrapper.getData().getOrderId(), AlipayHelper.resultInfo, AlipayHelper.resultStatus, new HttpCallback2() {
                    @Override
                    public void onSuccess(String result, int method, int type) {
                        loadingDialog.dismiss();
                        PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(result, PaySuccessWrapper.class);
                        paySuccess = paySuccessWrapper.getData();
                        // The record is deleted only after the server confirms the payment, so an
                        // unconfirmed order stays in orderDao.
                        orderDao.deleteByOrderId(wallterWrapper.getData().getOrderId());
                        gotoPaySuccess(wallterWrapper.getData().getOrderId());
                        commitView.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String result, int method, int type) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, result);
                        commitView.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(String resultInfo) {
                loadingDialog.dismiss();
                // A failed or cancelled Alipay payment cancels the server order and restores the
                // submit state.
                resetCommitState();
                ToastUtils.show(PayTypeSelectActvity.this, resultInfo);
            }
        },this);
        // Starts the payment with the server-provided Alipay data after the callback is wired up.
        alipayPay.pay(wallterWrapper.getData().getAlipayData());
    }

    /**
     * 跳转到支付成功界面
     *
     * @param orderId 订单号
     */
    private void gotoPaySuccess(String orderId) {
        // Posts a "pay" event. This activity's own onEventMainThread finishes on it, and any other
        // registered subscriber receives it too.
        EventBusEntity entity = new EventBusEntity();
        entity.setName("pay");
        entity.setBody("success");
        EventBus.getDefault().post(entity);
        Intent intent = new Intent(context, PaySuccessActivity.class);
        // Expects paySuccess to be non-null; every caller sets it from a server response first.
        paySuccess.setOrderId(orderId);
        intent.putExtra("paySuccess", paySuccess);
        startActivity(intent);
        finish();
    }

    /**
     * 下单 支付时将购物车组装为JSON传递到后台
     */
    private String buildItemsJson() {
        // Turns each item into a PaySmoke for the create-order call. The price uses the same
        // priority as calculateTotals: deal, then market, then goods. If all three are empty, the
        // dealPrice is left unset.
        ArrayList<PaySmokeTransfer> payListJson = transferMsg.getItemListJSON();
        ArrayList<PaySmoke> oldList = new ArrayList<>();
        for (int i = 0; i < transferMsg.getItemListJSON().size(); i++) {
            PaySmoke tempPay = new PaySmoke();
            tempPay.setSingleAmount(payListJson.get(i).getSingleAmount());
            tempPay.setDozenAmount(payListJson.get(i).getDozenAmount());
            tempPay.setAmount(payListJson.get(i).getAmount());
            tempPay.setId(payListJson.get(i).getId());
            if (!TextUtils.isEmpty(payListJson.get(i).getDealPrice())) {
                tempPay.setDealPrice(payListJson.get(i).getDealPrice());
            } else if (!TextUtils.isEmpty(payListJson.get(i).getMarketPrice())) {
                tempPay.setDealPrice(payListJson.get(i).getMarketPrice());
            } else if (!TextUtils.isEmpty(payListJson.get(i).getGoodsPrice())) {
                tempPay.setDealPrice(payListJson.get(i).getGoodsPrice());
            }
            oldList.add(tempPay);
        }
        String itemsTempJson = new Gson().toJson(oldList);
        return itemsTempJson;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this finished page; it pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, and the coupon picker is the only activity started for
        // a result here.
        if (resultCode == RESULT_OK) {
            coupons = (ArrayList<CouponPrice>) data.getSerializableExtra("coupons");
            couponIndex = data.getIntExtra("index", 0);
            // The previous coupon is added back first, so only one coupon reduces payPrice at a
            // time. For example, 30 with an old coupon of 5 goes back to 35, then a new coupon of
            // 8 gives 27.
            if (selectedCoupon != null) {
                payPrice = payPrice.add(new BigDecimal(selectedCoupon.getAmount()));
            }
            // The picker returns its full list and the index of the choice; the index defaults to
            // 0 when absent.
            selectedCoupon = coupons.get(couponIndex);
            couponReductionView.setText(String.format(getString(R.string.reduction_price), selectedCoupon.getAmount()));
            couponItemLayout.setVisibility(View.VISIBLE);
            BigDecimal totalReduction = discountTotal.add(new BigDecimal(selectedCoupon.getAmount())).setScale(2, BigDecimal.ROUND_HALF_UP);
            privilegePriceView.setText(String.format(getString(R.string.has_coupon), totalReduction.toString()));
            payPrice = payPrice.subtract(new BigDecimal(selectedCoupon.getAmount()));
            if (payPrice.compareTo(BigDecimal.ZERO) <= 0) {
                priceView.setText("0.01元");
            } else {
                priceView.setText(payPrice + "元");
            }
            arrowImage.setVisibility(View.GONE);
            couponNameView.setText(String.format(getString(R.string.coupon_name), selectedCoupon.getAmount(), selectedCoupon.getName()));
        }
    }

    /**
     * 重置订单状态
     */
    private void resetCommitState() {
        // A new dialog replaces the old one before showing, because this can run after earlier
        // dialogs were dismissed.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        // Deletes the local record, then cancels the order on the server.
        orderDao.deleteByOrderId(commitOrder.getData().getOrderId());
        new OrderApi().cancelOrder(commitOrder.getData().getOrderId(), new HttpCallback2() {
            @Override
            public void onSuccess(String result, int method, int type) {
                loadingDialog.dismiss();
                // Only a successful cancel restores canSubmit. On failure the button is enabled
                // but canSubmit stays false, so later taps show the processing toast.
                canSubmit = true;
                commitView.setEnabled(true);
            }

            @Override
            public void onFailure(String result, int method, int type) {
                loadingDialog.dismiss();
                commitView.setEnabled(true);
            }
        });
    }

    /**
     * 事件处理
     */
    public void onEventMainThread(EventBusEntity EventLogin) {
        // The "pay" event posted by gotoPaySuccess lands here and finishes this page.
        if (EventLogin.getName().equals("pay")) {
            finish();
        } else if (EventLogin.getName().equals("wxpay")) {
            // The body is cast to Integer. A "wxpay" event with a non-Integer body would throw
            // ClassCastException.
            final int errorCode = (Integer) EventLogin.getBody();
            if (!isFinishing()) {
                loadingDialog.dismiss();
            }
            switch (errorCode) {
                case 0://支付成功
                    paySuccess = new PaySuccess();
                    // The record is deleted before the server confirms, unlike the Alipay path.
                    orderDao.deleteByOrderId(commitOrder.getData().getOrderId());
                    // Uses the orderId field that startWechatPay saved.
                    new OrderApi().wechatPayCallback(orderId, new HttpCallback2() {
                        @Override
                        public void onSuccess(String result, int method, int type) {
                            PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(result, PaySuccessWrapper.class);
                            paySuccess = paySuccessWrapper.getData();
                            gotoPaySuccess(commitOrder.getData().getOrderId());
                        }

                        @Override
                        public void onFailure(String result, int method, int type) {
                            ToastUtils.show(context, result);
                        }
                    });
                    break;
                case -1://错误
                    // Every non-zero code cancels the created order and restores the submit state
                    // through resetCommitState.
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付失败");
                    break;
                case -2://用户取消
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付取消");
                    break;
                case -3://发送失败
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付失败");
                    break;
                case -4://支付失败
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付失败");
                    break;
                case -5://支付失败
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付失败");
                    break;
                default:
                    resetCommitState();
                    ToastUtils.show(PayTypeSelectActvity.this, "支付失败");
                    break;
            }
        }
    }

}
