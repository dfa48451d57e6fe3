/*
 * Shows a discover screen with four shortcut tiles above a pull-to-refresh list of CMS letters
 * that loads page by page. initData creates the adapter and the backing list, then loadLetters
 * fetches the page held in pageNumber. Each response is parsed with Gson, and appendLetters adds
 * its rows, advances the page and toggles the empty view. Pulling down restarts from page 1, while
 * reaching the last row appends the next page unless a load is already running. requestId ensures
 * only the newest request's callback takes effect, and tapping a row opens that letter's content
 * in a web view.
 */
package com.pelvaro.smokepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.RequestCallback;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.LetterAdapter;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.FeedbackActivity;
import com.pelvaro.smokepay.activity.mine.IntegralMallActivity;
import com.pelvaro.smokepay.activity.tobacco.BrandActivity;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.LetttersPagerWrapper;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.ArrayList;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private LinearLayout xunLayout;
    private LinearLayout brandLayout;
    private LinearLayout healthAideLayout;
    private LinearLayout communityLayout;
    private LinearLayout emptyLayout;

    private LetterAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Rows backing the adapter. It is created in initData, so it must exist before any row click
     * or response touches it.
     */
    private ArrayList<Letter> letters;
    /**
     * Next page to request. It starts at 1 and is raised by appendLetters after each successful
     * load.
     */
    private int pageNumber = 1;
    /**
     * True from the start of loadLetters until the current request answers. Only the end-of-list
     * handler checks it.
     */
    private boolean loading;
    /**
     * Counter stamped onto each request so that late answers from superseded requests can be
     * ignored.
     */
    private int requestId;

    @Override
    public void initContentView(Bundle bundle, String title) {
        setContentView(R.layout.fragment_discover);
    }

    @Override
    public void initView() {
        xunLayout = (LinearLayout) findViewById(R.id.llXun);
        brandLayout = (LinearLayout) findViewById(R.id.llBrand);
        healthAideLayout = (LinearLayout) findViewById(R.id.llHealthAide);
        communityLayout = (LinearLayout) findViewById(R.id.llCommunity);

        emptyLayout = (LinearLayout) findViewById(R.id.llNull);
        listView = (PullToRefreshListView) findViewById(R.id.mListView);

        xunLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        healthAideLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DiscoverActivity.this, ProgressWebViewActivity.class);
                // Subtracts one from the list position to index letters, so position 1 opens
                // letters[0]. The URL carries both CMS ids of that letter.
                intent.putExtra("extra:url", ApiUrls.baseUrl + "/c/sys/system/getContent.do?cmsContentId=" + letters.get(position - 1).getCmsContentId()
                        + "&cmsTreeId=" + letters.get(position - 1).getCmsTreeId());
                intent.putExtra("extra:title", "烟寻快报");
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        adapter = new LetterAdapter(DiscoverActivity.this);
        listView.setAdapter(adapter);
        letters = new ArrayList<Letter>();
        loadLetters(true);
    }

    /**
     * When isRefresh is true, the list is emptied only once the response arrives, so the old rows
     * stay visible while the request is in flight. Success and failure of the latest request both
     * end the refresh indicator.
     */
    private void loadLetters(final boolean isRefresh) {
        // Capturing the incremented value lets the callbacks compare it with the field later. For
        // example, a scroll load gets id 3 and a refresh then gets id 4, so the answer for 3 is
        // dropped.
        final int id = ++requestId;
        loading = true;
        new CmsApi().getCmsContent(pageNumber + "", new RequestCallback() {
            @Override
            public void onSuccess(String content, int tag, int statusCode) {
                if (id != requestId)
                    return;
                loading = false;
                listView.onRefreshComplete();
                // Parsing happens after the indicator is stopped. The wrapper's data holds a page
                // whose result list becomes the new rows.
                LetttersPagerWrapper letttersPagerWrapper = new Gson().fromJson(content, LetttersPagerWrapper.class);
                PageInfo<Letter> letters = letttersPagerWrapper.getData();
                if (isRefresh)
                    DiscoverActivity.this.letters.clear();
                appendLetters(letters.getResult());
            }

            @Override
            public void onFailure(String content, int tag, int statusCode) {
                if (id != requestId)
                    return;
                loading = false;
                listView.onRefreshComplete();
                // On failure pageNumber is left unchanged, so the next end-of-list load asks for
                // the same page again.
                ToastUtils.show(DiscoverActivity.this, content);
            }
        });
    }

    private void appendLetters(ArrayList<Letter> result) {
        // The page advances before rows are added. After the first page loads, pageNumber is 2,
        // which is the page the next scroll will request.
        pageNumber = pageNumber + 1;
        letters.addAll(result);
        adapter.setData(letters);
        // The empty view shows only when no rows exist after the append, for example when a
        // refresh returns an empty first page.
        if (letters.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Skipping while a load runs stops repeated last-row events from firing duplicate page
        // requests.
        if (loading)
            return;
        loadLetters(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Refresh does not check loading. It resets the page and starts a new request whose higher
        // id overrides any request in flight.
        pageNumber = 1;
        loadLetters(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llXun: {
                Intent intent = new Intent();
                intent.setClass(this, ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "发现");
                intent.putExtra("extra:url", ApiUrls.comingSoonUrl);
                startActivity(intent);
                break;
            }
            case R.id.llBrand: {
                openActivity(BrandActivity.class);
                break;
            }
            case R.id.llHealthAide: {
                openActivity(IntegralMallActivity.class);
                break;
            }
            case R.id.llCommunity: {
                // Logged-out users get a toast and are sent to SMS login, which expects a result
                // back. Logged-in users go straight to the feedback screen.
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(DiscoverActivity.this, getString(R.string.please_login));
                    Intent intent = new Intent(DiscoverActivity.this, LoginSmsModeActivity.class);
                    intent.putExtra("startActivityForResult", true);
                    startActivityForResult(intent, 4102);
                } else {
                    openActivity(FeedbackActivity.class);
                }
                break;
            }

            default:
                break;
        }

    }

}
