/*
 * Shows a paged, pull-to-refresh list of server messages of one type, passed in the "type" extra.
 * initData sets the title from that type, marks stored messages of that type read in MessageDao,
 * and loads page 1. Pulling down reloads page 1, and reaching the last row loads the next page
 * while more remain. Each response is parsed with Gson into NoticesWrapper, which gives the total
 * count and the items that appendNotices adds to the notices list handed to the adapter.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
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
import com.pelvaro.smokepay.adapter.MessageAdapter;
import com.pelvaro.smokepay.api.MessageApi;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.bean.wrapper.NoticesWrapper;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView titleView;

    private PullToRefreshListView listView;
    private ArrayList<Message> notices;
    private MessageAdapter adapter;

    private String noticeType;
    /**
     * Server-reported total across all pages, compared with notices.size() to decide whether
     * another page exists.
     */
    private int totalCount;

    /**
     * Next page a load-more will request. It counts up from 1 and is set back to 1 only by a
     * successful refresh.
     */
    private int page = 1;

    /** True while a request is pending. */
    private boolean loading;
    /**
     * Identifies the latest request so that superseded responses are ignored. Each request has its
     * own MessageApi, as one instance passes every response to the callback set last.
     */
    private int requestSeq;

    private Dialog loadingDialog;
    private View emptyView;

    @Override
    public void initContentView(Bundle savedInstanceState, String path) {
        setContentView(R.layout.acitivity_notice_list);
    }

    @Override
    public void initView() {
        listView = (PullToRefreshListView) this.findViewById(R.id.mListView);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        emptyView = findViewById(R.id.llNull);

        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void initData() {
        noticeType = getIntent().getStringExtra("type");
        // "1" and "2" have their own titles; any other value gets the activity-message title.
        if(noticeType.equals("1")) {
            titleView.setText("交易消息");
        } else if(noticeType.equals("2")) {
            titleView.setText("消息");
        } else {
            titleView.setText("活动消息");
        }

        String userId = AppPrefs.getInstance().getUserId();
        adapter = new MessageAdapter(context);
        listView.setAdapter(adapter);
        // Messages of this type are marked read as soon as the screen opens, before any list data
        // arrives.
        MessageDao.getInstance().markRead(userId, noticeType);

        loadingDialog = CommonUtil.createLoadingDialog(context);

        notices = new ArrayList<>();
        loadNotices(true);
    }

    private void loadNotices(final boolean isUp) {
        loading = true;
        final int seq = ++requestSeq;
        // A refresh always asks for page 1 and a load-more for the current page. After the first
        // load page is 2, so the next load-more requests page 2 and leaves page at 3.
        new MessageApi().getMessageList(isUp ? 1 : page, noticeType, new HttpCallback2() {
            @Override
            public void onSuccess(String json, int code, int id) {
                // A response is dropped once a later request has started, e.g. a load-more
                // answered after the user pulled to refresh. Clearing loading is left to the newer
                // request.
                if(seq != requestSeq) {
                    return;
                }
                loading = false;
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                NoticesWrapper messagesWrapper = new Gson().fromJson(json, NoticesWrapper.class);
                totalCount = Integer.parseInt(messagesWrapper.getData().getTotalCount());
                ArrayList<Message> items = messagesWrapper.getData().getResult();

                // A refresh replaces the list instead of appending, and page is set to 1 so
                // appendNotices moves it to 2.
                if(isUp) {
                    notices.clear();
                    page = 1;
                }
                appendNotices(items);
            }

            @Override
            public void onFailure(String msg, int code, int id) {
                if(seq != requestSeq) {
                    return;
                }
                loading = false;
                loadingDialog.dismiss();
                listView.onRefreshComplete();
                ToastUtils.show(context, msg);
            }
        });
    }

    private void appendNotices(ArrayList<Message> items) {
        // Incremented on each successful response, so page points at the page after the last one
        // received.
        page++;
        notices.addAll(items);
        // The empty placeholder follows the whole accumulated list, not just the latest page.
        if(notices.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setData(notices);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The refresh requests page 1; page is reset only once it succeeds.
        loadNotices(true);
    }

    @Override
    public void onLastItemVisible() {
        // With totalCount 25 and 20 rows loaded, this requests more. At 25 rows, or while a
        // request is pending, nothing happens.
        if(!loading && totalCount > notices.size()) {
            loadNotices(false);
        }
    }
}
