/*
 * Shows the wallet balance and a paged list of wallet records from WalletApi, with pull-to-refresh
 * and load-more on scroll. Every load goes through loadRecords, which tags the request with a
 * sequence number so only the newest response updates the screen. showRecords then merges that
 * page into the shared records list and advances pageIndex. onResume reloads from page one on each
 * resume, and the first response closes the loading dialog opened in initData. The latest parsed
 * response is kept in recordsWrapper so the pay-password link can choose between setting and
 * changing the password.
 */
package com.pelvaro.smokepay.activity.purse;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.PurseRecordAdapter;
import com.pelvaro.smokepay.activity.mine.ModifyPayPswActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.bean.PurseRecord;
import com.pelvaro.smokepay.bean.wrapper.PurseRecordsWrapper;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 我的钱包
 */
public class PurseActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView moneyView;
    private TextView rechargePswView;
    private Button rechargeButton;
    private PullToRefreshListView recordListView;
    private PurseRecordAdapter recordAdapter;

    private View emptyView;
    /**
     * Page number sent with the next request; reset to 1 on reload and incremented by showRecords
     * after each successful page.
     */
    private int pageIndex;
    /**
     * Records accumulated across pages; cleared only when a page-one response arrives.
     */
    private ArrayList<PurseRecord> records = new ArrayList<PurseRecord>();
    /**
     * Latest parsed response, null until the first one succeeds; read by the password link's click
     * handler.
     */
    private PurseRecordsWrapper recordsWrapper;
    private Dialog loadingDialog;
    /**
     * Number of the latest records request; responses of older requests are ignored.
     */
    private int requestSeq;
    /**
     * True while the newest request is outstanding, so onLastItemVisible can skip duplicate page
     * loads.
     */
    private boolean loading;

    private RelativeLayout up_user_level_rl;

    @Override
    public void initContentView(Bundle bundle, String extra) {
        setContentView(R.layout.activity_purse);
    }

    @Override
    public void initView() {
        moneyView = (TextView) findViewById(R.id.tvMoney);
        rechargePswView = (TextView) findViewById(R.id.tvRechargePsw);
        rechargeButton = (Button) findViewById(R.id.btnRecharge);
        recordListView = (PullToRefreshListView) findViewById(R.id.mListView);
        emptyView = findViewById(R.id.llNull);
        rechargeButton = (Button) findViewById(R.id.btnRecharge);
        up_user_level_rl = (RelativeLayout) findViewById(R.id.up_user_level_rl);
        up_user_level_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(PurseAgentMsgActivity.class);
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RechargeActivity.class);
            }
        });
        recordListView.setOnLastItemVisibleListener(this);
        recordListView.setOnRefreshListener(this);
        rechargePswView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any response has been parsed recordsWrapper is null, so the click goes to
                // the set-password screen; otherwise a hasPassword of "1" opens the modify screen
                // and any other value opens the set screen.
                if (recordsWrapper == null) {
                    openActivity(SetPayPswActivity.class);
                } else {
                    if (recordsWrapper.getData().getWallet().getHasPassword().equals("1")) {
                        openActivity(ModifyPayPswActivity.class);
                    } else {
                        openActivity(SetPayPswActivity.class);
                    }
                }

            }
        });
        recordAdapter = new PurseRecordAdapter(context);
        recordListView.setAdapter(recordAdapter);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
    }

    /**
     * 获取钱包明细
     */
    private void loadRecords(boolean isReload) {
        if (isReload) {
            pageIndex = 1;
        }
        // Incrementing the shared counter makes every earlier request stale, and each callback
        // compares its captured seq and returns early. Example: a scroll load takes seq 3, then a
        // pull-to-refresh takes seq 4, so the late reply for 3 is dropped and cannot append page 2
        // onto the refreshed list.
        final int seq = ++requestSeq;
        loading = true;
        new WalletApi().queryWalletRecord(pageIndex + "", new HttpCallback() {

            @Override
            public void onSuccess(String result, int msgCode, int executeType) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                recordListView.onRefreshComplete();
                loadingDialog.dismiss();
                // Stored in the field before showRecords so the password link sees the newest
                // wallet data.
                recordsWrapper = new Gson().fromJson(result, PurseRecordsWrapper.class);
                showRecords(recordsWrapper.getData().getWalletRecordList().getResult());

                String amount = recordsWrapper.getData().getWallet().getAmount();
                // The prompt appears on each successful response whose hasPassword is not "1",
                // page loads included; confirming opens the set-password screen.
                if (!recordsWrapper.getData().getWallet().getHasPassword().equals("1")) {
                    new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            openActivity(SetPayPswActivity.class);
                        }
                    }, "您还未设置支付密码是否设置").show();
                }
                // An empty amount leaves the balance text as it was.
                if (!TextUtils.isEmpty(amount)) {
                    // Rounded half-up to two places, and setScale(2) always gives a dot, so
                    // moneys[0] is the integer part. For "12.5" the text is "12.50币": characters
                    // 0..3 ("12.") get 100px, 3..5 ("50") get 50px and the last character gets
                    // 28px.
                    BigDecimal priceDecimal = new BigDecimal(amount);
                    priceDecimal = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    moneyView.setText(priceDecimal.toString() + "币");

                    String money = moneyView.getText().toString();
                    SpannableString spannableString = new SpannableString(money);
                    String[] moneys = money.split("\\.");
                    spannableString.setSpan(new AbsoluteSizeSpan(100), 0, moneys[0].length() + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(50), moneys[0].length() + 1, money.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(28), money.length() - 1, money.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    moneyView.setText(spannableString);
                }
            }

            @Override
            public void onFailure(String result, int msgCode, int executeType) {
                // Failure also checks the sequence, so a stale error cannot clear the loading flag
                // of the newest request.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                recordListView.onRefreshComplete();
                loadingDialog.dismiss();
                ToastUtils.show(context, result);
            }
        });
    }

    private void showRecords(ArrayList<PurseRecord> resultRecords) {
        // A page-one response replaces the list and later pages append. pageIndex then points at
        // the next page: after a reload it goes from 1 to 2, so the next load-more asks for page
        // 2.
        if (pageIndex == 1) {
            records.clear();
        }
        pageIndex++;
        records.addAll(resultRecords);
        // The empty view reflects the whole accumulated list, not just this page.
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        recordAdapter.setData(records);
    }

    @Override
    public void onLastItemVisible() {
        // Reaching the end while a request is in flight does nothing, so a page is not requested
        // twice.
        if (loading) {
            return;
        }
        loadRecords(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        // Pull-to-refresh does not check loading; the sequence check in loadRecords discards
        // whatever request it supersedes.
        loadRecords(true);
    }

    @Override
    protected void onResume() {
        // Reloads from page one on every resume, the first show included, so coming back from the
        // recharge or password screens shows fresh data.
        loadRecords(true);
        super.onResume();
    }
}
