/*
 * Lets the user pick one coupon for an order and hands the coupon list plus the chosen position
 * back to the calling screen. The list comes from the "coupons" intent extra when present.
 * Otherwise it is fetched from the server: by goods when a "goodsMap" extra exists, and by order
 * price and temp id when it does not. With either source, a coupon whose id equals the "couponId"
 * extra is pre-marked as selected. A failed fetch with code 2 opens the SMS login screen for a
 * result, and a successful login triggers the fetch again.
 */
package com.pelvaro.smokepay.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.adapter.CouponOrderAdapter;
import com.pelvaro.smokepay.api.CouponApi;
import com.pelvaro.smokepay.bean.CouponPrice;
import com.pelvaro.smokepay.bean.wrapper.CouponPriceWrapper;

import java.util.ArrayList;

public class CouponByOrderActivity extends BaseActivity {
    private ListView couponListView;
    private TextView confirmView;
    private CouponOrderAdapter adapter;
    /**
     * Each coupon's select flag is the only record of what the user chose; both the confirm check
     * and the returned extras read it.
     */
    private ArrayList<CouponPrice> coupons;
    /**
     * Position of the chosen coupon in coupons; stays 0 until a match on couponId or a tap sets
     * it.
     */
    private int selectedIndex;
    private String orderPrice;
    private String orderTempId;
    /**
     * Whether this is null, not its content, decides that coupons are fetched by goods instead of
     * by order.
     */
    private String goodsMap;
    /**
     * Id of a coupon chosen earlier; it is compared with each coupon's id to pre-select that
     * coupon.
     */
    private String couponId;
    private View emptyView;

    @Override
    public void initContentView(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_coupon_by_order);
    }

    @Override
    public void initView() {
        couponListView = (ListView) findViewById(R.id.lvCoupon);
        confirmView = (TextView) findViewById(R.id.tvConfirm);
        emptyView = findViewById(R.id.llNull);
        // Starts empty here; initData then replaces it with the intent's list, which may be null,
        // and each fetch replaces it again.
        coupons = new ArrayList<>();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to finish, with a toast, until some coupon carries the select flag.
                if (!hasSelection()) {
                    ToastUtils.show(context, "请选择要使用的优惠券");
                    return;
                }
                Intent intent = new Intent();
                // The whole list goes back together with the index, so the caller reads the coupon
                // at "index" from the returned "coupons" list.
                intent.putExtra("coupons", coupons);
                intent.putExtra("index", selectedIndex);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        couponListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Clearing every flag first keeps a single coupon selected: tapping position 2
                // after position 0 leaves only index 2 flagged, and setData redraws the rows.
                for (int i = 0; i < coupons.size(); i++) {
                    coupons.get(i).setSelect(false);
                }
                coupons.get(position).setSelect(true);
                adapter.setData(coupons);
            }
        });
    }

    @Override
    public void initData() {
        adapter = new CouponOrderAdapter(context);
        couponListView.setAdapter(adapter);
        orderPrice = getIntent().getStringExtra("orderPrice");
        orderTempId = getIntent().getStringExtra("orderTempId");
        goodsMap = getIntent().getStringExtra("goodsMap");
        // A list passed by the caller is shown as it is, and no network request is made.
        coupons = (ArrayList<CouponPrice>) getIntent().getSerializableExtra("coupons");
        couponId = getIntent().getStringExtra("couponId");
        if (coupons == null) {
            // A non-null goodsMap selects the goods-based request; both requests receive
            // orderPrice as the price.
            if (goodsMap != null) {
                loadGoodsCouponPrices(orderPrice);
            } else {
                loadCouponPrices(orderPrice);
            }
        } else {
            if (!TextUtils.isEmpty(couponId)) {
                for (int i = 0; i < coupons.size(); i++) {
                    // If several coupons share the id, each gets flagged and selectedIndex keeps
                    // the last match.
                    if (coupons.get(i).getId().equals(couponId)) {
                        coupons.get(i).setSelect(true);
                        selectedIndex = i;
                    }
                }
            }
            adapter.setData(coupons);
        }


    }

    /**
     * True as soon as one coupon is flagged; a null list counts as no selection.
     */
    private boolean hasSelection() {
        boolean result = false;
        for (int i = 0; coupons != null && i < coupons.size(); i++) {
            if (coupons.get(i).isSelect()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void loadCouponPrices(String orderPrice) {
        // Sends orderPrice together with the orderTempId field; the callback rebuilds coupons from
        // the data of the parsed CouponPriceWrapper.
        new CouponApi().getCouponByOrder(orderPrice, orderTempId, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int tag1, int tag2) {
                CouponPriceWrapper wrapper = new Gson().fromJson(s, CouponPriceWrapper.class);
                // The fresh list carries no earlier flags, so couponId is applied again below.
                coupons = wrapper.getData();
                if (!TextUtils.isEmpty(couponId) && coupons != null) {
                    for (int i = 0; i < coupons.size(); i++) {
                        if (coupons.get(i).getId().equals(couponId)) {
                            coupons.get(i).setSelect(true);
                            selectedIndex = i;
                        }
                    }
                }
                // The empty view is made visible here but never hidden again.
                if (coupons == null || coupons.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.setData(coupons);
            }

            @Override
            public void onFailure(String msg, int code, int tag2) {
                // Code 2 is handled as a login requirement; 0x1010 is the request code that
                // onActivityResult checks before reloading.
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

    private void loadGoodsCouponPrices(String goodsPrice) {
        // Same flow as loadCouponPrices, but the request is keyed by goodsMap instead of
        // orderTempId.
        new CouponApi().getCouponByGoods(goodsPrice, goodsMap, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int tag1, int tag2) {
                CouponPriceWrapper wrapper = new Gson().fromJson(s, CouponPriceWrapper.class);
                coupons = wrapper.getData();
                if (!TextUtils.isEmpty(couponId) && coupons != null) {
                    for (int i = 0; i < coupons.size(); i++) {
                        if (coupons.get(i).getId().equals(couponId)) {
                            coupons.get(i).setSelect(true);
                            selectedIndex = i;
                        }
                    }
                }
                if (coupons == null || coupons.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.setData(coupons);
            }

            @Override
            public void onFailure(String msg, int code, int tag2) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful return from the login screen; an empty orderPrice skips the
        // fetch and just redraws the current list.
        if (resultCode == RESULT_OK && requestCode == 0x1010) {
            if (!TextUtils.isEmpty(orderPrice)) {
                if (goodsMap != null) {
                    loadGoodsCouponPrices(orderPrice);
                } else {
                    loadCouponPrices(orderPrice);
                }
            } else {
                adapter.setData(coupons);
            }
        }
    }
}
