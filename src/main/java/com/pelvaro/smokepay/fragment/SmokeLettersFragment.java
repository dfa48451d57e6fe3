/*
 * Shows a paged list of CMS letters with pull-to-refresh and load-more on scroll, and opens each
 * letter in a web view. initData creates the adapter and loads page 1. loadLetters requests page
 * pageIndex, and its callback hands the result to appendLetters, which advances pageIndex, appends
 * the items and toggles the empty view. onRefresh resets to page 1 and has the callback clear the
 * list first, while onLastItemVisible fetches the next page unless the loading flag shows a
 * request in flight.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.LetterAdapter;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.LetttersPagerWrapper;

import java.util.ArrayList;

public class SmokeLettersFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;
    private View emptyView;

    private LetterAdapter letterAdapter;
    private ArrayList<Letter> letters;

    private Context context;

    /**
     * Next page to request; it starts at 1 and is bumped only after a successful load, so a failed
     * page is asked for again next time.
     */
    private int pageIndex = 1;

    /**
     * True while a request is in flight.
     */
    private boolean loading;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String contentClass) {
        return inflater.inflate(R.layout.fragment_smoke_letters, container, false);
    }

    @Override
    public void initView() {
        emptyView = findView(R.id.llNull);
        listView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // item positions are offset by one for the list header
                Intent it = new Intent(getActivity(), ProgressWebViewActivity.class);
                // The URL joins the base address with the content and tree ids of the tapped
                // letter.
                it.putExtra("extra:url", ApiUrls.baseUrl + "/c/sys/system/getContent.do?cmsContentId="
                        + letters.get(position - 1).getCmsContentId() + "&cmsTreeId=" + letters.get(position - 1).getCmsTreeId());
                it.putExtra("extra:title", "烟寻快报");
                startActivity(it);
            }
        });
    }

    @Override
    public void initData() {
        context = getActivity();
        letterAdapter = new LetterAdapter(context);
        listView.setAdapter(letterAdapter);

        letters = new ArrayList<>();

        loadLetters(true);
    }

    private void loadLetters(final boolean refresh) {
        loading = true;
        new CmsApi().getCmsContent(pageIndex + "", new HttpCallback2() {
            @Override
            public void onSuccess(String jsonString, int ts, int ms) {

                listView.onRefreshComplete();
                loading = false;

                PageInfo<Letter> info = new Gson().fromJson(jsonString, LetttersPagerWrapper.class).getData();
                // The old list is cleared only when the new page arrives, so existing items stay
                // on screen during a refresh and after a failed one.
                if (refresh) {
                    letters.clear();
                }
                appendLetters(info.getResult());
            }

            @Override
            public void onFailure(String message, int ts, int ms) {
                listView.onRefreshComplete();
                loading = false;
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void appendLetters(ArrayList<Letter> newLetters) {
        // Example: after the refresh load of page 1 succeeds, pageIndex becomes 2 and the next
        // scroll to the end requests page 2.
        pageIndex++;
        letters.addAll(newLetters);
        letterAdapter.setData(letters);

        // An empty first page shows the empty view; a later empty page leaves it hidden because
        // earlier items remain.
        if (letters.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Skips while a request is pending, so reaching the end again and again does not request
        // the same page twice.
        if (loading) {
            return;
        }
        loadLetters(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarting at 1 together with refresh=true makes the callback replace the list rather
        // than extend it.
        pageIndex = 1;
        loadLetters(true);
    }
}
