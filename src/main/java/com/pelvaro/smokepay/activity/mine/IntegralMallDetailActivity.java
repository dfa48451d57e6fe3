/*
 * Shows one point-exchange goods item and lets the user pick a quantity and exchange it. initView
 * binds views, shows a loading dialog and reads the goods ID from the intent. initData fetches the
 * details, derives the largest affordable quantity from the user's points and the points per item,
 * and fills the text, image and button states. The add and reduce buttons step the number in
 * numView between 1 and that maximum. Confirm sends the exchange for the goods ID. A RESULT_OK
 * reply from a started screen reloads the details.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.IntegralDetail;
import com.pelvaro.smokepay.bean.IntegralGoodsDetail;
import com.pelvaro.smokepay.bean.wrapper.IntegralGoodsDetailWrapper;
import com.pelvaro.smokepay.api.PointGoodsApi;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 积分商城兑换详情
 */
public class IntegralMallDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView goodsNameView;
    private TextView goodsTypeView;
    private TextView exchangeNumView;
    private TextView validityView;
    private TextView infoView;
    private ImageView reduceButton;
    private TextView numView;
    private ImageView addButton;
    private TextView maxNumView;
    private TextView needPointsView;
    private TextView confirmButton;
    private TextView userPointsView;
    private String goodsId;
    private Dialog loadingDialog;
    /**
     * How many items the user's points can buy: myPoints divided by needIntegral, rounded down.
     */
    private int maxExchangeCount;
    private int needIntegral;
    /**
     * Last quantity chosen with the add and reduce buttons, kept equal to numView's text.
     */
    private int exchangeCount;
    private int myPoints;
    private ImageView adImage;

    @Override
    public void initContentView(Bundle savedInstanceState, String binderTag) {
        setContentView(R.layout.activity_integral_mall_detail);
    }

    @Override
    public void initView() {
        goodsNameView = (TextView) findViewById(R.id.tvIntegralGoodsName);
        goodsTypeView = (TextView) findViewById(R.id.tvIntegralType);
        exchangeNumView = (TextView) findViewById(R.id.tvExchangeNum);
        validityView = (TextView) findViewById(R.id.tvValidity);
        infoView = (TextView) findViewById(R.id.tvInfo);
        reduceButton = (ImageView) findViewById(R.id.ivReduce);
        adImage = (ImageView) findViewById(R.id.ivAd);
        numView = (TextView) findViewById(R.id.tvNum);
        userPointsView = (TextView) findViewById(R.id.tvUserPoints);
        addButton = (ImageView) findViewById(R.id.ivAdd);
        maxNumView = (TextView) findViewById(R.id.tvMaxNum);
        needPointsView = (TextView) findViewById(R.id.tvNeedPoints);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
        // Goods ID passed by the list screen; the detail and exchange requests both depend on it.
        goodsId = getIntent().getStringExtra("");
    }

    @Override
    public void initData() {
        // Either callback dismisses the loading dialog that initView showed.
        new PointGoodsApi().getPointGoodsDetail(goodsId, new HttpCallback2() {
            @Override
            public void onSuccess(String result, int taskId, int reqId) {
                loadingDialog.dismiss();
                // The reply's data holds the user's points and a goods detail object, both used
                // below.
                IntegralGoodsDetail bean = new Gson().fromJson(result, IntegralGoodsDetailWrapper.class).
                        getData();
                IntegralDetail item = bean.getGoodsDetail();
                // Both values arrive as strings, and a non-numeric one makes Integer.parseInt
                // throw NumberFormatException.
                myPoints = Integer.parseInt(bean.getMyPoint());
                needIntegral = Integer.parseInt(item.getNeedIntegral());
                // Integer division, e.g. 250 points at 100 each allows 2. needIntegral must be
                // nonzero here.
                maxExchangeCount = myPoints / needIntegral;
                // When not even one item is affordable, add is greyed and both stepper buttons
                // stop responding to clicks.
                if (maxExchangeCount <= 0) {
                    addButton.setImageResource(R.mipmap.button_add_gary);
                    addButton.setOnClickListener(null);
                    reduceButton.setOnClickListener(null);
                }
                goodsNameView.setText(item.getGoodsName());
                goodsTypeView.setVisibility(View.VISIBLE);
                if (item.getGoodsType().equals(""))
                    goodsTypeView.setText("");
                else if (item.getGoodsType().equals("")) {
                    goodsTypeView.setText("");
                }

                ImageLoader.getInstance().displayImage(item.getImgUrl(), adImage,
                        CommonUtil.getDisplayImageOptions(R.drawable.iv_trans_bg));
                exchangeNumView.setText(String.format(getString(R.string.integral_exchange_num_d),
                        item.getExchangeNum()));
                validityView.setText(String.format(getString(R.string.validity_zhi),
                        DateUtils2.formatDate(DateUtils2.parseDate(item.getBeginDate()),""),
                        DateUtils2.formatDate(DateUtils2.parseDate(item.getEndDate()),"")));
                // The description is HTML and is shown with its markup rendered.
                infoView.setText(Html.fromHtml(item.getInfo()));
                userPointsView.setText(String.format(getString(R.string.user_point),
                        bean.getMyPoint()));
                maxNumView.setText(String.format(getString(R.string.max_exchange_num),
                        item.getMaxExchangeNumber()));
                needPointsView.setText(String.format(getString(R.string.need_points),
                        item.getNeedIntegral()));
                SpannableString span = new SpannableString(needPointsView.getText().toString());
                // Colors the points number, relying on the formatted need_points text placing it
                // at character 5. For example, a value "200" colors characters 5 to 7, since the
                // end index 8 is exclusive.
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                        5, item.getNeedIntegral().length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                needPointsView.setText(span);

                // Confirm is shown and wired only when the status passes this check; otherwise it
                // is hidden.
                if (!TextUtils.isEmpty(item.getStatus()) &&
                        item.getStatus().equals("")) {
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setOnClickListener(IntegralMallDetailActivity.this);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error, int taskId, int reqId) {
                loadingDialog.dismiss();
                ToastUtils.show(context, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                // The dialog covers the exchange request and is closed by either callback.
                loadingDialog.show();
                new PointGoodsApi().exchangePointGoods(goodsId, new HttpCallback2() {
                    @Override
                    public void onSuccess(String result, int taskId, int reqId) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, "");
                    }

                    @Override
                    public void onFailure(String error, int taskId, int reqId) {
                        loadingDialog.dismiss();
                        ToastUtils.show(context, error);
                    }
                });
                break;
            // Lowers the count by one but never below 1, e.g. 3 becomes 2 and 1 stays 1. Add is
            // shown active again after any decrease.
            case R.id.ivReduce:   //减
                addButton.setImageResource(R.mipmap.button_add);
                exchangeCount = Math.max(1, Integer.parseInt(numView.getText().toString()) - 1);
                numView.setText(String.valueOf(exchangeCount));
                // Reduce turns grey once the count reaches 1.
                if (exchangeCount > 1) {
                    reduceButton.setImageResource(R.mipmap.button_reduce);
                } else {
                    reduceButton.setImageResource(R.mipmap.button_reduce_gray);
                }
                break;
            case R.id.ivAdd:    //加
                // Raises the count by one but never past maxExchangeCount, e.g. with a maximum of
                // 2, 1 becomes 2 and 2 stays 2.
                exchangeCount = Math.min(maxExchangeCount, Integer.parseInt(numView.getText().toString()) + 1);
                numView.setText(String.valueOf(exchangeCount));
                // Add turns grey once the maximum is reached. Reduce is shown active after every
                // press of add.
                if (exchangeCount < maxExchangeCount) {
                    addButton.setImageResource(R.mipmap.button_add);
                    reduceButton.setImageResource(R.mipmap.button_reduce);
                } else {
                    addButton.setImageResource(R.mipmap.button_add_gary);
                    reduceButton.setImageResource(R.mipmap.button_reduce);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the details when a started screen returns RESULT_OK. The loading dialog is not
        // shown again for this reload.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }

}
