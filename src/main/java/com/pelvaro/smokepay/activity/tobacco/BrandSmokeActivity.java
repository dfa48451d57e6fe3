/*
 * Shows the goods sold under one brand as a list whose rows open TobaccoDetailActivity. The brand
 * is named by the "extra:title" and "extra:id" intent extras. initData reads those extras, creates
 * the loading dialog and fetches the goods through GoodsApi. The JSON reply is parsed with Gson
 * into the list adapter, and an empty result shows a placeholder view. The message icon follows
 * login and unread state on resume and on "unReadMessage" EventBus events.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.SmokeBrandAdapter;
import com.pelvaro.smokepay.api.GoodsApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.BrandSmokeWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

public class BrandSmokeActivity extends BaseActivity {
    private TextView titleView;
    private ImageView msgIcon;
    private ListView listView;
    private SmokeBrandAdapter adapter;
    private Dialog loadingDialog;
    private View emptyView;


    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        listView = (ListView) findViewById(R.id.mListView);
        emptyView = findViewById(R.id.llNull);


        // This registration pairs with the unregister in onDestroy, so events stop reaching this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
        adapter = new SmokeBrandAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, TobaccoDetailActivity.class);
                // The clicked row position indexes the adapter's current data directly, so that
                // data must hold SaleGoods in display order. The goods id is passed under the key
                // "id".
                intent.putExtra("id", ((SaleGoods) adapter.getData().get(position)).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("extra:title");
        String brandId = intent.getStringExtra("extra:id");
        titleView.setText(title);
        // The dialog must exist before loadSaleGoods runs, because that method shows it
        // immediately.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadSaleGoods(brandId);

    }


    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_brand_smoke);
    }

    @Override
    protected void onResume() {
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the dialog before the request is sent. Both callbacks dismiss it, so it does not stay
     * open after the reply.
     */
    private void loadSaleGoods(String brandId) {
        loadingDialog.show();
        new GoodsApi().getBrandGoods(brandId, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int statusCode, int errorCode) {
                loadingDialog.dismiss();
                // Expects a data object holding saleGoodsList. For example, zero goods makes the
                // empty view visible, while three goods hides it and fills the list.
                BrandSmokeWrapper wrapper = new Gson().fromJson(response, BrandSmokeWrapper.class);
                adapter.setData(wrapper.getData().getSaleGoodsList());
                if (wrapper.getData().getSaleGoodsList().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String response, int statusCode, int errorCode) {
                loadingDialog.dismiss();
                // The failure response text itself is shown to the user as a toast.
                ToastUtils.show(context, response);
            }
        });
    }

    /**
     * The body must be a Boolean. Its value sets the icon's selected state, which the icon's
     * drawable can use to mark unread messages.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("unReadMessage")) {
            boolean hasUnRead = (boolean) entity.getBody();
            if (hasUnRead) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }
}
