/*
 * Shows the user's delivery addresses and lets them add new ones through AddressActivity. When the
 * caller passes the "form" extra "ConfirmConsumptionActivity", tapping an address returns it as
 * the activity result. initView wires the listeners, registers with EventBus and shows the loading
 * dialog. initData fetches the list from AddressApi and rebuilds the adapter. The fetch runs again
 * on onRestart and on an "updateAddressList" event, and the addresses field it fills is what item
 * clicks read by position.
 */
package com.pelvaro.smokepay.activity.address;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.DeliveryAddressAdapter;
import com.pelvaro.smokepay.api.AddressApi;
import com.pelvaro.smokepay.bean.DeliveryAddress;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.DeliveryAddressListWrapper;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class AddressListActivity extends BaseActivity {

    /**
     * Replaced on each successful load; item clicks index into it by list position, so it must be
     * the same list the adapter shows.
     */
    private ArrayList<DeliveryAddress> addresses;
    /**
     * Caller name taken from the "form" extra; only "ConfirmConsumptionActivity" makes item taps
     * return a result, and any other value or no value makes taps do nothing.
     */
    private String form;
    private ListView listView;
    private TextView addAddressView;
    private TextView addAddressNullView;
    private LinearLayout addressNullLayout;
    private Dialog loadingDialog;

    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.acitivity_addresslist);
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.mListView);
        addAddressView = (TextView) findViewById(R.id.tvAddAddress);
        addAddressNullView = (TextView) findViewById(R.id.tvAddAddressNull);
        addressNullLayout = (LinearLayout) findViewById(R.id.llAddrNull);
        addAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddressActivity.class);
                startActivity(intent);
            }
        });
        // Same action as the header button, but this button sits inside the empty-state layout.
        addAddressNullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddressActivity.class);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(form)) {
                    if (form.equals("ConfirmConsumptionActivity")) {
                        Intent intent = new Intent();
                        // The chosen DeliveryAddress travels as the "deliveryAddress" extra;
                        // position maps directly to the list index because this ListView has no
                        // header.
                        intent.putExtra("deliveryAddress", addresses.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        // Pairs with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);

        // Shown once here and dismissed by either callback in initData; later reloads from
        // onRestart or events run without showing it again.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();

        form = getIntent().getStringExtra("form");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as AddressActivity after saving, refetches so new or
        // edited entries appear.
        initData();
    }

    @Override
    public void initData() {
        new AddressApi().getAddressList(new HttpCallback2() {
            @Override
            public void onSuccess(String t, int arg1, int arg2) {
                loadingDialog.dismiss();
                // The response is parsed with Gson and getData() may be null, which the emptiness
                // check below treats as no addresses.
                DeliveryAddressListWrapper wrapper = new Gson().fromJson(t, DeliveryAddressListWrapper.class);
                addresses = wrapper.getData();

                // A fresh adapter is built on every load instead of updating the old one.
                DeliveryAddressAdapter adapter = new DeliveryAddressAdapter(context);
                adapter.setData(addresses);
                listView.setAdapter(adapter);

                if(addresses != null && addresses.size() > 0) {
                    addressNullLayout.setVisibility(View.GONE);
                } else {
                    addressNullLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String t, int arg1, int arg2) {
                loadingDialog.dismiss();
                ToastUtils.show(context, t);
                // A failed reload keeps any previously loaded list on screen; the empty state
                // appears only when nothing has loaded yet.
                if (addresses == null || addresses.size() == 0) {
                    addressNullLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 更新地址列表
     */
    public void onEventMainThread(EventBusEntity entity) {
        // Other event names are ignored here.
        if(entity.getName().equals("updateAddressList")) {
            initData();
        }
    }
}
