/*
 * Shows one order fetched from the server and lets the user pay it with the Alipay app, an Alipay
 * web page or WeChat, or cancel it. initData chooses a detail request by whether
 * PayAbnormalMessageDao holds a record for the order id, then fills the views and shows either the
 * paid state or the pay-method chooser. onClick records the chosen method, asks the server to
 * create a payment, and passes the response to the Alipay helper, the WeChat helper or a web view.
 * The canPay flag, shared by the pay and cancel buttons, locks both once a payment has been
 * created, and is reopened by Alipay failures and by non-zero WeChat results. EventBus links the
 * steps: the activity registers in initData, reacts to "pay" and "wxpay" events, and posts "pay"
 * and "cancelOrder" events.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.RequestCallback;
import com.cydavio.library.utils.ToastUtil;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SaleGoodsDrawerAdapter;
import com.pelvaro.smokepay.activity.store.ShopMainPageActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.OrderDetail;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.bean.wrapper.OrderDetailWrapper;
import com.pelvaro.smokepay.bean.wrapper.PaySuccessWrapper;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderStatusText;//订单状态

    private TextView couponsNameText;//优惠券名字

    private TextView shopNameText;//店铺名字

    private RelativeLayout shopRow;//店铺行

    private UnScrollListView smokeListView;//香烟列表

    /**
     * Filled from the detail response. The item click reads it by position, so it stays null until
     * a detail request succeeds.
     */
    private ArrayList<SaleGoods> goodsList;

    private TextView deliverPriceText;//配送费

    private TextView otherPriceText;//其他消费

    private TextView couponsText;//优惠券

    private TextView pointsText;//积分

    private TextView payPriceText;//实际支付
    /**
     * Holds the last payment-creation response and is overwritten by each successful pay request.
     */
    private CommitOrderWrapper commitOrderWrapper;

    private TextView orderNoText;//订单号

    private TextView payMethodText;//支付方式

    private TextView createTimeText;//创建时间

    private TextView cancelButton;

    private TextView payButton;

    /**
     * The pay button decides the method by which of these indicators is visible, not by
     * payMethodCode.
     */
    private View zhifubaoSelect;//支付宝选中状态
    private View zhifubaoWebSelect;//支付宝网页选中状态
    private View payMethodDivider;
    private View payMethodRow;
    private View payMethodLayout;

    private RelativeLayout zhifubaoLayout;//支付宝
    private RelativeLayout zhifubaoWebLayout;//支付宝 wap
    private RelativeLayout weixinRow;//微信
    private ImageView weixinSelect;//微信选中状态
    private TextView deliverFeeText;//订单的外送费用
    private RelativeLayout otherPriceRow;//其他消费行
    private RelativeLayout pointsRow;
    private RelativeLayout couponsRow;
    private RelativeLayout deliverPriceRow;//配送费行
    /**
     * Set from the detail response and passed to the shop page. It is null if the shop row is
     * tapped before the detail arrives.
     */
    private String storeId;
    /**
     * Read from the launching intent's "orderId" extra. Used for the detail, pay, cancel and
     * WeChat callback requests.
     */
    private String orderId;

    private OrderDetail orderDetail;
    /**
     * One of "ALI_APP", "ALI_WAP" or "APP", sent to newPayForOrder. It stays null until a method
     * row is tapped.
     */
    private String payMethodCode;
    /**
     * Created in initData and replaced in cancelOrder. Every request callback dismisses whichever
     * dialog the field holds at that time.
     */
    private Dialog loadingDialog;
    /**
     * Handed to PaySuccessActivity. An empty instance is created first, then replaced by the
     * server's data when the pay callback request succeeds.
     */
    PaySuccess paySuccess;
    /**
     * Local store of order ids whose payment has been started. Ids are saved after a payment is
     * created and deleted once the order shows as paid.
     */
    private PayAbnormalMessageDao orderDao;
    /**
     * Picks which detail endpoint initData calls.
     */
    private boolean hasLocalOrder;
    private OrderApi orderRequest;

    @Override
    public void initContentView(Bundle savedInstanceState, String title) {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initView() {
        // Looks up every view once. The click handlers and request callbacks below use these
        // fields and assume initView has run.
        payMethodLayout = findViewById(R.id.llPayMethod);
        payMethodRow = findViewById(R.id.rlPayMethod);
        payMethodDivider = findViewById(R.id.vPayMethod);
        payButton = (TextView) findViewById(R.id.tvPay);
        cancelButton = (TextView) findViewById(R.id.tvCancel);
        orderStatusText = (TextView) findViewById(R.id.tvOrderStatues);
        couponsNameText = (TextView) findViewById(R.id.tvCouponsName);
        shopNameText = (TextView) findViewById(R.id.tvShopName);
        smokeListView = (UnScrollListView) findViewById(R.id.lvSmokes);
        deliverPriceRow = (RelativeLayout) findViewById(R.id.rlDeliverPrice);
        deliverPriceText = (TextView) findViewById(R.id.tvDeliverPrice);
        otherPriceRow = (RelativeLayout) findViewById(R.id.rlOtherPrice);
        otherPriceText = (TextView) findViewById(R.id.tvOtherPrice);
        couponsRow = (RelativeLayout) findViewById(R.id.rlCoupons);
        couponsText = (TextView) findViewById(R.id.tvCoupons);
        pointsRow = (RelativeLayout) findViewById(R.id.rlPointsDeduction);
        pointsText = (TextView) findViewById(R.id.tvPointsDeduction);
        payPriceText = (TextView) findViewById(R.id.tvPayPrice);
        weixinRow = (RelativeLayout) findViewById(R.id.rlWeixin);
        weixinSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        deliverFeeText = (TextView) findViewById(R.id.tvIncludingDeliveryFee);
        orderNoText = (TextView) findViewById(R.id.tvOrderNo);
        payMethodText = (TextView) findViewById(R.id.tvPayMethod);
        deliverPriceRow = (RelativeLayout) findViewById(R.id.rlDeliverPrice);
        shopRow = (RelativeLayout) findViewById(R.id.rlShop);
        zhifubaoLayout = (RelativeLayout) findViewById(R.id.rlZhifubao);
        zhifubaoWebLayout = (RelativeLayout) findViewById(R.id.rlZhifubao_web);
        createTimeText = (TextView) findViewById(R.id.tvCreateTime);

        zhifubaoSelect = findViewById(R.id.ivZhifubaoSelect);
        zhifubaoWebSelect = findViewById(R.id.ivZhifubaoSelect_web);
        // Hides the web-payment indicator so that this option starts unselected.
        zhifubaoWebSelect.setVisibility(View.GONE);

        // Opens the store page for storeId, which is filled only after a detail response.
        shopRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopMainPageActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });
        // Opens the detail page for the tapped goods item, passing its id. setClass replaces the
        // target given to the constructor, so TobaccoDetailActivity is the screen started.
        smokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(context, ShopMainPageActivity.class);
                intent.setClass(context, TobaccoDetailActivity.class);
                intent.putExtra("id", goodsList.get(position).getId());
                startActivity(intent);
            }
        });

        // The three method rows and both buttons share the onClick switch below.
        zhifubaoLayout.setOnClickListener(this);
        zhifubaoWebLayout.setOnClickListener(this);
        weixinRow.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registers for EventBus events here; onDestroy unregisters. Registration must come before
        // any payment starts so that "pay" and "wxpay" events reach onEventMainThread.
        EventBus.getDefault().register(this);
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        orderId = getIntent().getStringExtra("orderId");
        orderDao = PayAbnormalMessageDao.getInstance();
        // A local record exists when a payment was started earlier, so the query endpoint is used.
        // Otherwise the plain detail endpoint is used.
        hasLocalOrder = orderDao.existsByOrderId(orderId);
        orderRequest = new OrderApi();
        if (hasLocalOrder) {
            // Fetches the detail together with a payment query for an order whose payment was
            // started.
            orderRequest.getMyOrderDetailAndQuery(orderId, new RequestCallback() {
                @Override
                public void onSuccess(String responseBody, int id, int flag) {
                    loadingDialog.dismiss();
                    // Parses the wrapper and keeps its data in orderDetail. The other handlers
                    // read that field later.
                    OrderDetailWrapper orderDetailWrapper = new Gson().fromJson(responseBody, OrderDetailWrapper.class);
                    orderDetail = orderDetailWrapper.getData();
                    shopNameText.setText(orderDetail.getStoreName());
                    payMethodText.setText(orderDetail.getPayMethod());
                    orderNoText.setText(orderDetail.getOrderNo());
                    createTimeText.setText(orderDetail.getCreateTime());
                    // This branch takes the other price from getOtherGoodsPrice. The second branch
                    // uses getOtherPrice.
                    otherPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherGoodsPrice()));
                    payPriceText.setText(String.format(getString(R.string.price), orderDetail.getDealPrice()));
                    // Fills the delivery-fee format with the price. The span below recolors part
                    // of this text.
                    deliverFeeText.setText(String.format(getString(R.string.including_the_delivery_fee), orderDetail.getDeliverPrice()));

                    storeId = orderDetail.getStoreId();

                    goodsList = orderDetail.getMyGoodsList();
                    SaleGoodsDrawerAdapter saleGoodsDrawerAdapter = new SaleGoodsDrawerAdapter(context);
                    smokeListView.setAdapter(saleGoodsDrawerAdapter);
                    // A new adapter is created per response and given the goods list that the item
                    // click also reads.
                    saleGoodsDrawerAdapter.setData(goodsList);

                    // A deliver tag of "1" means the order is delivered.
                    if (orderDetail.getDeliverTag().equals("1"))
                    {//是否配送

                        // Colors the price inside the delivery text. The code expects the price to
                        // start at index 5 of the formatted string: a price of "3.00" (length 4)
                        // colors characters 5 up to 9.
                        SpannableString spannableString = new SpannableString(deliverFeeText.getText().toString());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                        spannableString.setSpan(foregroundColorSpan, 5, 5 + orderDetail.getDeliverPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        deliverFeeText.setText(spannableString);
                    }
                    else
                    {
                        // For orders without delivery, clears the text and hides the delivery
                        // price row.
                        deliverFeeText.setText("");
                        deliverPriceRow.setVisibility(View.GONE);
                    }
                    // An empty coupon price shows a reduction of "0.00" and leaves the coupon name
                    // label as it is. A non-empty price shows the name in parentheses only when
                    // the name is non-empty.
                    if (!TextUtils.isEmpty(orderDetail.getCouponPrice()))
                    {
                        if (!TextUtils.isEmpty(orderDetail.getCouponName()))
                        {
                            couponsNameText.setVisibility(View.VISIBLE);
                            couponsNameText.setText("(" + orderDetail.getCouponName() + ")");
                        }
                        else
                        {
                            couponsNameText.setVisibility(View.GONE);
                        }
                        couponsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getCouponPrice()));
                    }
                    else
                    {
                        couponsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    // The reduction-format text set last is what the points view ends up showing.
                    // An empty points price shows "0.00".
                    if (!TextUtils.isEmpty(orderDetail.getPointsPrice()))
                    {
                        pointsText.setVisibility(View.VISIBLE);
                        pointsText.setText("(" + orderDetail.getPointsPrice() + ")");
                        pointsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getPointsPrice()));
                    }
                    else
                    {
                        pointsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    // Status "40" or "50" counts as paid. The pay section is hidden, the status
                    // reads as a finished deal, and the local record is deleted, so later openings
                    // use the plain detail endpoint.
                    if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50"))
                    {//支付完成
                        payMethodLayout.setVisibility(View.GONE);
                        orderStatusText.setText("交易成功");
                        orderDao.deleteByOrderId(orderId);
                    }
                    else
                    {
                        // For an unpaid order, hides the row that shows the pay method and its
                        // divider, and shows the chooser with the pay and cancel buttons.
                        payMethodDivider.setVisibility(View.GONE);
                        payMethodRow.setVisibility(View.GONE);
                        payMethodLayout.setVisibility(View.VISIBLE);
                        orderStatusText.setText("等待支付");
                    }
                }

                @Override
                public void onFailure(String responseBody, int id, int flag) {
                    // Closes the loading dialog and shows the raw response body as the message.
                    // The fields stay empty.
                    loadingDialog.dismiss();
                    ToastUtil.show(context, responseBody);
                }
            });
        } else {
            // Used when no local payment record exists. The rest of this callback fills the same
            // views as the branch above.
            orderRequest.getConsumptionOrderDetail(orderId, new RequestCallback() {
                @Override
                public void onSuccess(String responseBody, int id, int flag) {
                    loadingDialog.dismiss();
                    OrderDetailWrapper orderDetailWrapper = new Gson().fromJson(responseBody, OrderDetailWrapper.class);
                    orderDetail = orderDetailWrapper.getData();
                    shopNameText.setText(orderDetail.getStoreName());
                    payMethodText.setText(orderDetail.getPayMethod());
                    orderNoText.setText(orderDetail.getOrderNo());
                    createTimeText.setText(orderDetail.getCreateTime());
                    // Unlike the query branch, the other price comes from getOtherPrice here.
                    otherPriceText.setText(String.format(getString(R.string.price), orderDetail.getOtherPrice()));
                    payPriceText.setText(String.format(getString(R.string.price), orderDetail.getDealPrice()));
                    deliverFeeText.setText(String.format(getString(R.string.including_the_delivery_fee), orderDetail.getDeliverPrice()));

                    storeId = orderDetail.getStoreId();

                    goodsList = orderDetail.getMyGoodsList();
                    SaleGoodsDrawerAdapter saleGoodsDrawerAdapter = new SaleGoodsDrawerAdapter(context);
                    smokeListView.setAdapter(saleGoodsDrawerAdapter);
                    saleGoodsDrawerAdapter.setData(goodsList);

                    // A deliver tag of "1" means delivery; the span assumes the same index-5
                    // layout as above.
                    if (orderDetail.getDeliverTag().equals("1"))
                    {//是否配送

                        SpannableString spannableString = new SpannableString(deliverFeeText.getText().toString());
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                        spannableString.setSpan(foregroundColorSpan, 5, 5 + orderDetail.getDeliverPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        deliverFeeText.setText(spannableString);
                    }
                    else
                    {
                        deliverFeeText.setText("");
                        deliverPriceRow.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(orderDetail.getCouponPrice()))
                    {
                        if (!TextUtils.isEmpty(orderDetail.getCouponName()))
                        {
                            couponsNameText.setVisibility(View.VISIBLE);
                            couponsNameText.setText("(" + orderDetail.getCouponName() + ")");
                        }
                        else
                        {
                            couponsNameText.setVisibility(View.GONE);
                        }
                        couponsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getCouponPrice()));
                    }
                    else
                    {
                        couponsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    if (!TextUtils.isEmpty(orderDetail.getPointsPrice()))
                    {
                        pointsText.setVisibility(View.VISIBLE);
                        pointsText.setText("(" + orderDetail.getPointsPrice() + ")");
                        pointsText.setText(String.format(getString(R.string.reduction_price), orderDetail.getPointsPrice()));
                    }
                    else
                    {
                        pointsText.setText(String.format(getString(R.string.reduction_price), "0.00"));
                    }
                    // Status "40" or "50" is handled as paid, exactly as in the other branch,
                    // including deleting the local record.
                    if (orderDetail.getOrderStatus().equals("40") || orderDetail.getOrderStatus().equals("50"))
                    {//支付完成
                        payMethodLayout.setVisibility(View.GONE);
                        orderStatusText.setText("交易成功");
                        orderDao.deleteByOrderId(orderId);
                    }
                    else
                    {
                        payMethodDivider.setVisibility(View.GONE);
                        payMethodRow.setVisibility(View.GONE);
                        payMethodLayout.setVisibility(View.VISIBLE);
                        orderStatusText.setText("等待支付");
                    }
                }

                @Override
                public void onFailure(String responseBody, int id, int flag) {
                    // A failed request only closes the dialog and shows the response body.
                    loadingDialog.dismiss();
                    ToastUtil.show(context, responseBody);
                }
            });
        }
    }

    private boolean canPay = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each method row shows its own indicator, hides the other two and sets the code sent
            // to the server. Tapping again keeps the same choice.
            case R.id.rlZhifubao:
                zhifubaoSelect.setVisibility(View.VISIBLE);
                zhifubaoWebSelect.setVisibility(View.GONE);
                weixinSelect.setVisibility(View.GONE);

                payMethodCode = "ALI_APP";
                break;
            case R.id.rlZhifubao_web:
                zhifubaoSelect.setVisibility(View.GONE);
                zhifubaoWebSelect.setVisibility(View.VISIBLE);
                weixinSelect.setVisibility(View.GONE);

                payMethodCode = "ALI_WAP";
                break;
            case R.id.rlWeixin:
                weixinSelect.setVisibility(View.VISIBLE);
                zhifubaoSelect.setVisibility(View.GONE);
                zhifubaoWebSelect.setVisibility(View.GONE);

                payMethodCode = "APP";
                break;
            case R.id.tvPay:
                // canPay is false once a payment has been created, so repeated taps only show a
                // processing message.
                if (!canPay)
                {
                    ToastUtil.show(context, "订单正在处理...");
                    break;
                }
                // Only one indicator can be visible at a time, so at most one branch runs. With
                // none visible, the user is asked to choose a method.
                if (zhifubaoSelect.getVisibility() == View.VISIBLE)
                {
                    loadingDialog.show();
                    new OrderApi().newPayForOrder(orderId, payMethodCode, new RequestCallback() {
                        @Override
                        public void onSuccess(String responseBody, int id, int flag)
                        {
                            // Locks pay and cancel before parsing. Only the Alipay failure
                            // callback or a non-zero WeChat result unlocks them again.
                            canPay = false;
                            commitOrderWrapper = new Gson().fromJson(responseBody, CommitOrderWrapper.class);
                            // Saves the order id returned by the server, so the next opening of
                            // this order uses the query endpoint.
                            orderDao.saveOrderId(commitOrderWrapper.getData().getOrderId());
                            loadingDialog.dismiss();
                            // The Alipay SDK runs only after the loading dialog is closed.
                            payWithAlipay(commitOrderWrapper);
                        }

                        @Override
                        public void onFailure(String responseBody, int id, int flag)
                        {
                            loadingDialog.dismiss();
                            ToastUtil.show(context, responseBody);
                        }
                    });
                }
                else if (zhifubaoWebSelect.getVisibility() == View.VISIBLE)
                {
                    loadingDialog.show();
                    new OrderApi().newPayForOrder(orderId, payMethodCode, new RequestCallback() {
                        @Override
                        public void onSuccess(String responseBody, int id, int flag)
                        {
                            // The web flow hands the returned HTML to PayWebViewActivity along
                            // with this order's id. The boolean extra marks this screen as the
                            // caller.
                            canPay = false;
                            loadingDialog.dismiss();
                            commitOrderWrapper = new Gson().fromJson(responseBody, CommitOrderWrapper.class);
                            orderDao.saveOrderId(commitOrderWrapper.getData().getOrderId());
                            Intent intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("urlData", commitOrderWrapper.getData().getHtmlString());
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("OrderDetailActivity", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(String responseBody, int id, int flag)
                        {
                            loadingDialog.dismiss();
                            ToastUtil.show(context, responseBody);
                        }
                    });
                }
                else if (weixinSelect.getVisibility() == View.VISIBLE)
                {
                    // The WeChat branch shows no loading dialog. Its result arrives later as a
                    // "wxpay" event, not through this callback.
                    new OrderApi().newPayForOrder(orderId, payMethodCode, new RequestCallback() {
                        @Override
                        public void onSuccess(String responseBody, int id, int flag)
                        {
                            canPay = false;
                            commitOrderWrapper = new Gson().fromJson(responseBody, CommitOrderWrapper.class);
                            orderDao.saveOrderId(commitOrderWrapper.getData().getOrderId());
                            // Starts WeChat payment with the server-signed data.
                            payWithWechat(commitOrderWrapper);
                        }

                        @Override
                        public void onFailure(String responseBody, int id, int flag)
                        {
                            // A failed WeChat create request shows the message and leaves canPay
                            // unchanged.
                            ToastUtil.show(context, responseBody);
                        }
                    });
                }
                else
                {
                    ToastUtil.show(context, "请选择支付方式");
                }
                break;
            case R.id.tvCancel:
                // Cancelling is blocked under the same canPay rule as paying. The confirm dialog's
                // cancel choice does nothing.
                if (!canPay)
                {
                    ToastUtil.show(context, "订单正在处理...");
                    break;
                }
                ConfirmDialog cancelDialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Only a confirmed dialog sends the cancel request.
                        cancelOrder();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "是否取消订单");

                cancelDialog.show();

                break;
            default:
                break;

        }
    }

    private void cancelOrder() {
        // Creates a new loading dialog and stores it in the shared field, replacing the one from
        // initData.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        new OrderApi().cancelOrder(orderId, new RequestCallback() {
            @Override
            public void onSuccess(String responseBody, int id, int flag) {
                // On success, posts a "cancelOrder" event with body "success" so other screens can
                // react, then closes this one.
                loadingDialog.dismiss();
                ToastUtil.show(context, "取消订单成功");

                EventBusEntity eventBusEntity = new EventBusEntity();
                eventBusEntity.setName("cancelOrder");
                eventBusEntity.setBody("success");
                EventBus.getDefault().post(eventBusEntity);
                finish();
            }

            @Override
            public void onFailure(String responseBody, int id, int flag) {
                // A failed cancel hides the dialog and shows the message. The screen stays
                // open.
                loadingDialog.dismiss();
                ToastUtil.show(context, responseBody);
            }
        });
    }

    private void payWithWechat(CommitOrderWrapper commitOrderWrapper) {
        // Copies each field of the server's WeChat data into a PayReq without changes. The server
        // supplies the sign, and it must match these exact values.
        PayReq request = new PayReq();
        request.appId = commitOrderWrapper.getData().getWechatData().getAppid();
        request.partnerId = commitOrderWrapper.getData().getWechatData().getPartnerid();
        request.prepayId = commitOrderWrapper.getData().getWechatData().getPrepayid();
        request.packageValue = commitOrderWrapper.getData().getWechatData().getPackages();
        request.nonceStr = commitOrderWrapper.getData().getWechatData().getNoncestr();
        request.timeStamp = commitOrderWrapper.getData().getWechatData().getTimestamp();
        request.sign = commitOrderWrapper.getData().getWechatData().getSign();

        // The helper's callback only shows its info text. The payment result comes back as a
        // "wxpay" event handled in onEventMainThread.
        new WxPayHelper(context, request, new WxPayHelper.WxPayCallback() {
            @Override
            public void onResult(String info) {
                ToastUtil.show(OrderDetailActivity.this, info);
            }

        });
    }

    private void payWithAlipay(final CommitOrderWrapper commitOrder) {
        // On SDK success, reports the static AlipayHelper.resultInfo and resultStatus with the
        // server-returned order id. Only when that report succeeds does the success screen open.
        AlipayHelper alipay = new AlipayHelper(new AlipayHelper.AliPayCallback() {
            @Override
            public void onSuccess(String info) {
                paySuccess = new PaySuccess();
                new OrderApi().alipayPayCallback(commitOrder.getData().getOrderId(), AlipayHelper.resultInfo, AlipayHelper.resultStatus, new RequestCallback() {
                    @Override
                    public void onSuccess(String responseBody, int id, int flag) {
                        PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(responseBody, PaySuccessWrapper.class);
                        // Replaces the empty PaySuccess with the server's data before
                        // openPaySuccess passes it on.
                        paySuccess = paySuccessWrapper.getData();
                        openPaySuccess();
                    }

                    @Override
                    public void onFailure(String responseBody, int id, int flag) {
                        // A failed report only shows a message. canPay stays false, so pay and
                        // cancel remain locked on this screen.
                        ToastUtil.show(context, responseBody);

                    }
                });

            }

            @Override
            public void onFailure(String info) {
                // An Alipay failure reopens pay and cancel so the user can try again.
                canPay = true;
                ToastUtil.show(OrderDetailActivity.this, info);

            }

        }, OrderDetailActivity.this);

        // Starts Alipay with the order string returned by the server.
        alipay.pay(commitOrder.getData().getAlipayData());
    }

    private void openPaySuccess() {
        // Posts a "pay" event with body "success". Because this activity is registered, its own
        // onEventMainThread also receives it and calls finish.
        EventBusEntity eventBusEntity = new EventBusEntity();
        eventBusEntity.setName("pay");
        eventBusEntity.setBody("success");
        EventBus.getDefault().post(eventBusEntity);

        Intent intent = new Intent(context, PaySuccessActivity.class);

        // Passes the PaySuccess object to the success screen, then closes this one.
        intent.putExtra("paySuccess", paySuccess);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in initData, so no events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusEntity eventBusEntity) {
        // Any "pay" event closes this screen, including the one this screen posts from
        // openPaySuccess.
        if (eventBusEntity.getName().equals("pay")) {
            finish();
        }
        else if (eventBusEntity.getName().equals("wxpay"))
        {
            // The body of a "wxpay" event is an Integer result code. A body of another type would
            // fail this cast.
            Integer i = (Integer) eventBusEntity.getBody();
            switch (i)
            {
                // Code 0 reports the payment for this screen's orderId and calls finish right
                // away. The report's response then opens the success screen through
                // openPaySuccess, or shows its error message.
                case 0:
                    paySuccess = new PaySuccess();
                    new OrderApi().wechatPayCallback(orderId, new RequestCallback() {
                        @Override
                        public void onSuccess(String responseBody, int id, int flag) {
                            PaySuccessWrapper paySuccessWrapper = new Gson().fromJson(responseBody, PaySuccessWrapper.class);
                            paySuccess = paySuccessWrapper.getData();
                            openPaySuccess();
                        }

                        @Override
                        public void onFailure(String responseBody, int id, int flag) {
                            ToastUtil.show(context, responseBody);

                        }
                    });
                    finish();
                    break;
                // Every non-zero code reopens pay and cancel. Code -2 shows a cancel message; all
                // other codes show a failure message.
                case -1:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付失败");
                    break;
                case -2:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付取消");
                    break;
                case -3:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付失败");
                    break;
                case -4:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付失败");
                    break;
                case -5:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付失败");
                    break;
                default:
                    canPay = true;
                    ToastUtil.show(OrderDetailActivity.this, "支付失败");
                    break;
            }
        }
    }
}
