/*
 * Shows the user's points balance above a paged list of points records loaded from MemberApi.
 * onResume and pull-to-refresh reload from page 1. Reaching the last visible item loads the next
 * page, but only when the last parsed response says more pages exist. Each request takes a
 * sequence number, and callbacks from requests that have since been superseded return early, so
 * only the latest response changes the list, the balance, the page counter and the loading flag.
 * The header first shows the balance cached in AppPrefs, then the server's total after each
 * successful load.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.adapter.PointsRecordAdapter;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.PointsRecord;
import com.pelvaro.smokepay.bean.wrapper.PointsRecordsWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class PointsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView rechargeInstrView;
    private TextView pointsView;
    private TextView lotteryView;
    private TextView mallView;
    private PullToRefreshListView listView;
    private View emptyView;
    private PointsRecordAdapter adapter;
    private Dialog loadingDialog;
    private PointsRecordsWrapper recordsWrapper;

    /**
     * Holds records from every page loaded so far. appendRecords clears it when page 1 comes back,
     * and the adapter is given the whole list each time.
     */
    private ArrayList<PointsRecord> records = new ArrayList<>();

    /**
     * Next page number to request. loadRecords(true) resets it to 1, and each applied response
     * advances it by one. For example, a refresh requests page 1 and leaves page at 2, so the next
     * scroll to the bottom requests page 2.
     */
    private int page = 1;

    /** Identifies the latest request, so an older response is not applied. */
    private int requestSeq;

    /** True while the latest request has not yet returned. */
    private boolean loading;


    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_points);
    }

    @Override
    public void initView() {
        rechargeInstrView = (TextView) findViewById(R.id.tvRechargeInstr);
        pointsView = (TextView) findViewById(R.id.tvPoints);
        lotteryView = (TextView) findViewById(R.id.tvPointsLottery);
        mallView = (TextView) findViewById(R.id.tvPointsMall);
        listView = (PullToRefreshListView) findViewById(R.id.mListView);
        emptyView = findViewById(R.id.llNull);

        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        mallView.setOnClickListener(this);
        lotteryView.setOnClickListener(this);
        rechargeInstrView.setOnClickListener(this);

        adapter = new PointsRecordAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The number gets the largest font size and the one-character unit suffix a smaller one.
        // The spans are placed by string length: a balance "120" gives the span 0..3 to the number
        // and 3..4 to the suffix.
        String points = AppPrefs.getInstance().getUser().getPoints();
        String pointsStr = points + "分";
        SpannableString spannableString = new SpannableString(pointsStr);
        spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_xxxxlarge)),
                0, points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)),
                pointsStr.length() - 1, pointsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pointsView.setText(spannableString);

        // The dialog shown here is dismissed by the first callback of the load that onResume
        // starts.
        loadingDialog = CommonUtil.createLoadingDialog(context);
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        // Every resume reloads from page 1, so coming back from the mall or a web page refreshes
        // both the records and the balance.
        loadRecords(true);
        super.onResume();
    }

    /**
     * When this runs, page still holds the number of the page just returned, so the page-1 check
     * decides between replacing and appending. The empty view depends on the merged list, so an
     * empty later page does not show it while earlier records remain.
     */
    private void appendRecords(ArrayList<PointsRecord> arr) {
        if (page == 1) {
            records.clear();
        }
        page++;
        records.addAll(arr);
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setData(records);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tvRechargeInstr:      //积分说明
                intent = new Intent(this, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "积分说明");
                intent.putExtra("extra:url", "https://www.cms.example/yyfAppClient/app/c/sys/system/getContent.do?cmsTreeId=1&cmsContentId=8e316b3b67d14537822da5df1abb31f7");
                startActivity(intent);
                break;
            case R.id.tvPointsLottery:      //积分抽奖
                intent = new Intent(this, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "积分抽奖");
                intent.putExtra("extra:url", ApiUrls.pointDrawUrl);
                startActivity(intent);
                break;
            case R.id.tvPointsMall:     //积分商城
                openActivity(IntegralMallActivity.class);
                break;
        }
    }

    /**
     * A refresh restarts at page 1. Setting loading stops onLastItemVisible from starting a second
     * page request while this one is pending.
     */
    private void loadRecords(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        final int seq = ++requestSeq;
        loading = true;
        new MemberApi().getMemberPointList(page + "", new HttpCallback2() {

            @Override
            public void onSuccess(String result, int arg1, int arg2) {
                // The dialog is dismissed for any response, stale or not, before the sequence
                // check.
                loadingDialog.dismiss();
                // A newer request has been issued since this one, for example a pull-to-refresh
                // during a page-2 load. This response is dropped, and loading stays true until the
                // newer one returns.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                listView.onRefreshComplete();
                recordsWrapper = new Gson().fromJson(result, PointsRecordsWrapper.class);

                appendRecords(recordsWrapper.getData().getMemberPointList().getResult());

                // Replaces the cached balance drawn in initData with the server's total, using the
                // same span layout.
                String points = recordsWrapper.getData().getTotalPoint();
                String pointsStr = points + "分";
                SpannableString spannableString = new SpannableString(pointsStr);
                spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_xxxxlarge)),
                        0, points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.font_size_large)),
                        pointsStr.length() - 1, pointsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                pointsView.setText(spannableString);
            }

            @Override
            public void onFailure(String reason, int arg1, int arg2) {
                loadingDialog.dismiss();
                if (seq != requestSeq) {
                    return;
                }
                // page is not advanced on failure, so the next scroll or refresh asks for the same
                // page again.
                loading = false;
                ToastUtils.show(context, reason);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onLastItemVisible() {
        // Paging needs three things: no request pending, a successful response already parsed
        // (recordsWrapper stays null until then), and that response's hasNext string equal to
        // "true".
        if (!loading && recordsWrapper != null
                && recordsWrapper.getData().getMemberPointList().getHasNext().equals("true")) {
            loadRecords(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRecords(true);
    }
}
