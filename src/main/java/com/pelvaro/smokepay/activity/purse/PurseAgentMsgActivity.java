/*
 * Shows the membership-upgrade description and prices from WalletApi.getAgentLevelMsg, and starts
 * PayForUserLevelActivity for the yearly or monthly option. onResume triggers the load each time
 * the screen resumes. The response fills the description list and both price labels, and stores
 * the raw prices that onClick later forwards. The loading dialog created in initData is closed by
 * either callback.
 */
package com.pelvaro.smokepay.activity.purse;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.MsgListAdapter;
import com.pelvaro.smokepay.activity.pay.PayForUserLevelActivity;
import com.pelvaro.smokepay.bean.wrapper.PurseAgentWrapper;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;

public class PurseAgentMsgActivity extends BaseActivity implements View.OnClickListener {
    public ListView menuListView;
    private MsgListAdapter msgAdapter;
    private TextView yearCostView;
    private Button monthCostButton;
    Bundle payBundle;
    /**
     * Raw price strings from the latest response, forwarded as payMoney. They are null until a
     * response succeeds, so a click before then sends a null payMoney.
     */
    private String yearCost;
    private String monthCost;
    private Dialog loadingDialog;

    @Override
    public void initContentView(Bundle savedInstanceState, String extra) {
        setContentView(R.layout.activity_purse_agnet_msg);
    }

    @Override
    public void initView() {

        yearCostView = (TextView) findViewById(R.id.up_user_level_year_tv);
        monthCostButton = (Button) findViewById(R.id.up_user_level_mounth_btn);
        menuListView = (ListView) findViewById(R.id.menu_msg_list);
        msgAdapter = new MsgListAdapter(this);
        menuListView.setAdapter(msgAdapter);
        yearCostView.setOnClickListener(this);
        monthCostButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
    }

    private void loadAgentInfo() {
        WalletApi walletApi = new WalletApi();
        walletApi.getAgentLevelMsg(new HttpCallback() {

            @Override
            public void onSuccess(String result, int msgCode, int executeType) {
                PurseAgentWrapper purseAgentWrapper = new Gson().fromJson(result, PurseAgentWrapper.class);
                // The declare array is copied into a new ArrayList for setData; a null array would
                // make Collections.addAll throw a NullPointerException.
                String[] data = purseAgentWrapper.getData().getDeclare();
                ArrayList<String> msgList = new ArrayList<String>();
                Collections.addAll(msgList, data);
                msgAdapter.setData(msgList);
                yearCostView.setText(String.format("升级为年会员%s元/年", purseAgentWrapper.getData().getYearCost()));
                monthCostButton.setText(String.format("升级为月会员%s元/月", purseAgentWrapper.getData().getMonthCost()));
                yearCost = purseAgentWrapper.getData().getYearCost();
                monthCost = purseAgentWrapper.getData().getMonthCost();
                loadingDialog.dismiss();
                // Runs after the adapter already holds the new rows, so it works on the data just
                // loaded.
                ViewUtils.setListViewHeightBasedOnChildren(menuListView);
            }

            @Override
            public void onFailure(String result, int msgCode, int executeType) {
                loadingDialog.dismiss();
                ToastUtils.show(context, result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_user_level_year_tv:// 升级年会员
                payBundle = new Bundle();
                // The caller's fromActivity extra is passed on only when present, so the pay
                // screen receives it only if this screen did.
                if (getIntent().getStringExtra("fromActivity") != null) {
                    payBundle.putString("fromActivity", getIntent().getStringExtra("fromActivity"));
                }
                // extraParam names the product being bought, and payMoney carries the price string
                // exactly as received, without reformatting.
                payBundle.putString("extraParam", "PRO_ACCOUNT_YEAR");
                payBundle.putString("payMoney", yearCost);
                openActivity(PayForUserLevelActivity.class, payBundle);
                break;
            case R.id.up_user_level_mounth_btn:// 升级月会员
                payBundle = new Bundle();
                if (getIntent().getStringExtra("fromActivity") != null) {
                    payBundle.putString("fromActivity", getIntent().getStringExtra("fromActivity"));
                }
                payBundle.putString("extraParam", "PRO_ACCOUNT_MONTH");
                payBundle.putString("payMoney", monthCost);
                openActivity(PayForUserLevelActivity.class, payBundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so the prices and text are current after returning from the
        // pay screen.
        loadAgentInfo();
        super.onResume();
    }

}
