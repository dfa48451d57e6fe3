/*
 * Loads one delivery order by the "id" extra and shows its status, receiver, goods, prices and
 * courier. It also lets the user urge the delivery or dial the courier. initData shows a loading
 * dialog and fetches the detail; the success callback fills every view, attaches the two click
 * listeners and finally computes the extra-cost line from the goods list. The reminder view's
 * selected state marks an order as already urged: it starts from urgeFlag, is set after a
 * successful urge, and blocks further urge requests. The same loading dialog serves both the
 * detail fetch and the urge request.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SaleGoodsDrawerAdapter;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.bean.DispatchOrderDetail;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.DispatchOrderDetailWrapper;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.UnScrollListView;

import java.math.BigDecimal;

public class DispatchOrderDetailActivity extends BaseActivity {
    private TextView statusView;
    private ImageView toDoorIcon;
    private RelativeLayout addressLayout;
    private TextView receiverView;
    private TextView phoneView;
    private TextView receiverAddrView;
    private UnScrollListView goodsListView;
    private TextView buyersNoteHintView;
    private TextView buyersNoteView;
    private TextView otherPriceView;
    private TextView deliveryPriceView;
    private TextView deliveryPriceTitleView;
    private TextView totalPriceView;
    /**
     * Created once in initData and reused by urgeOrder, so initData must run before any urge.
     */
    private Dialog loadingDialog;
    private String orderId;
    /**
     * Null until the detail fetch succeeds.
     */
    private DispatchOrderDetail orderDetail;
    private TextView totalAmountView;
    private View bottomBar;
    private RelativeLayout dispatchInfoLayout;
    private TextView reminderView;
    private TextView dispatchNumView;

    @Override
    public void initContentView(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_dispatch_order_detail);
    }

    @Override
    public void initView() {
        statusView = (TextView) findViewById(R.id.tvOrderStatues);
        toDoorIcon = (ImageView) findViewById(R.id.ivToDoorDelivery);
        addressLayout = (RelativeLayout) findViewById(R.id.rlAddr);
        receiverView = (TextView) findViewById(R.id.tvReceiver);
        phoneView = (TextView) findViewById(R.id.tvPhone);
        receiverAddrView = (TextView) findViewById(R.id.tvReceiverAddr);
        goodsListView = (UnScrollListView) findViewById(R.id.mListView);
        buyersNoteHintView = (TextView) findViewById(R.id.tvBuyersNoteHint);
        buyersNoteView = (TextView) findViewById(R.id.tvBuyersNote);
        otherPriceView = (TextView) findViewById(R.id.tvOtherPrice);
        deliveryPriceView = (TextView) findViewById(R.id.tvDeliveryPrice);
        deliveryPriceTitleView = (TextView) findViewById(R.id.tvDeliveryPriceT);
        totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
        totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
        dispatchInfoLayout = (RelativeLayout) findViewById(R.id.rlDispatchInfo);
        reminderView = (TextView) findViewById(R.id.tvReminder);
        dispatchNumView = (TextView) findViewById(R.id.tvDispatchNum);
        bottomBar = findViewById(R.id.rl_bottom);
    }

    @Override
    public void initData() {
        orderId = getIntent().getStringExtra("id");
        // Shown before the request and dismissed first in both callbacks, so a failed fetch does
        // not leave it on screen.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        new OrderApi().getMemDeliverOrderDetail(orderId, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int tag1, int tag2) {
                loadingDialog.dismiss();
                DispatchOrderDetailWrapper wrapper = new Gson().fromJson(s, DispatchOrderDetailWrapper.class);
                orderDetail = wrapper.getData();
                // Order status "50" or "70" hides the bottom bar; any other status shows it.
                if (orderDetail.getOrderStatus().equals("50") || orderDetail.getOrderStatus().equals("70")) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                statusView.setText(orderDetail.getDeliveryStatusDesc());
                receiverAddrView.setText(orderDetail.getDeliverOrderAddress().getAddress());
                receiverView.setText(orderDetail.getDeliverOrderAddress().getReceiver());
                phoneView.setText(orderDetail.getDeliverOrderAddress().getPhoneNum());
                buyersNoteView.setText(orderDetail.getRemark());
                // Each amount is inserted into a format string resource, so units and wording come
                // from resources, not from this code.
                totalPriceView.setText(String.format(getString(R.string.price), orderDetail.getTotalPrice()));
                deliveryPriceView.setText(String.format(getString(R.string.price), orderDetail.getDeliverPrice()));
                totalAmountView.setText(String.format(getString(R.string.total_amount), orderDetail.getAmount()));
                deliveryPriceTitleView.setText(String.format(getString(R.string.delivery_price_k), orderDetail.getDeliverPrice()));
                // A new adapter is built on each successful load and filled with the order's goods
                // further down.
                SaleGoodsDrawerAdapter goodsAdapter = new SaleGoodsDrawerAdapter(context);
                goodsListView.setAdapter(goodsAdapter);
                dispatchNumView.setText(orderDetail.getDeliveryManName());
                // The emptiness check comes first so a missing flag reads as not urged; only the
                // value "1" selects the reminder.
                if (!TextUtils.isEmpty(orderDetail.getUrgeFlag()) && orderDetail.getUrgeFlag().equals("1")) {
                    reminderView.setSelected(true);
                } else {
                    reminderView.setSelected(false);
                }
                goodsAdapter.setData(orderDetail.getGoodsList());
                // Listeners are attached only after the data arrives, so taps before a successful
                // load do nothing.
                reminderView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A selected reminder means the order was already urged, so the tap sends
                        // nothing.
                        if (!reminderView.isSelected()) {
                            urgeOrder(orderId);
                        }
                    }
                });

                dispatchInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials only when the order has loaded and a courier phone number is
                        // present.
                        if (orderDetail != null) {
                            if (!TextUtils.isEmpty(orderDetail.getDeliveryTel())) {

                                // ACTION_DIAL opens the dialer with the number filled in and
                                // needs no CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + orderDetail.getDeliveryTel()));
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Runs last because it needs the goods list of orderDetail.
                calculateOtherPrice();
            }

            @Override
            public void onFailure(String msg, int code, int tag2) {
                loadingDialog.dismiss();
                ToastUtils.show(context, msg);
            }
        });
    }

    /**
     * For goods that have a market price, adds amount times (market price minus sale price), using
     * BigDecimal so the string prices are summed without binary floating-point error. For example,
     * market 25.00, sale 22.50 and amount 2 give 5.00. A price string that BigDecimal cannot parse
     * throws NumberFormatException.
     */
    private void calculateOtherPrice() {
//        其他费用：市场价和销售价的差 * amount 总和
        BigDecimal otherPrice = new BigDecimal(0);
        for (SaleGoods goods : orderDetail.getGoodsList()) {
            if (TextUtils.isEmpty(goods.getMarketPrice())) {
                BigDecimal diff = new BigDecimal(goods.getGoodsPrice()).subtract(new BigDecimal(goods.getGoodsPrice()));
                otherPrice = otherPrice.add(new BigDecimal(goods.getAmount()).multiply(diff));
            } else {
                BigDecimal diff = new BigDecimal(goods.getMarketPrice()).subtract(new BigDecimal(goods.getGoodsPrice()));
                otherPrice = otherPrice.add(new BigDecimal(goods.getAmount()).multiply(diff));
            }
        }
        setPriceText(otherPriceView, otherPrice);
    }

    private void setPriceText(TextView otherPriceView, BigDecimal otherPrice) {
        // Rounds half up to two decimals and appends 元, so 4.995 becomes "5.00元" and 5 becomes
        // "5.00元". The parameter shadows the field, so the text goes to whichever view is passed
        // in.
        otherPriceView.setText(otherPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元");
    }

    /**
     * On success, marks the reminder selected so later taps skip the request. On failure it stays
     * unselected, so the user can try again. Both paths close the shared dialog.
     */
    private void urgeOrder(String id) {
        loadingDialog.show();
        new OrderApi().remindDeliverOrder(id, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int tag1, int tag2) {
                ToastUtils.show(context, "已催单");
                reminderView.setSelected(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String msg, int code, int tag2) {
                ToastUtils.show(context, msg);
                loadingDialog.dismiss();
            }
        });
    }
}
