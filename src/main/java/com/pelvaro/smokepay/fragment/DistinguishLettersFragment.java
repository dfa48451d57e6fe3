/*
 * Shows a paged, pull-to-refresh list of CMS letters and opens a web page for a tapped letter.
 * initData starts the first load. loadLetters fetches the page named by pageIndex, and
 * appendLetters adds it to the shared letters list, advances pageIndex and toggles the empty view.
 * Pulling to refresh resets to page 1 and replaces the list, and each request's id in requestId
 * lets only the latest callback change state.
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
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.LetttersPagerWrapper;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.CmsApi;

import java.util.ArrayList;

public class DistinguishLettersFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private Context context;
    private LetterAdapter adapter;
    /**
     * Loaded letters in display order; the item click indexes it by row position, so it must match
     * the adapter's data.
     */
    private ArrayList<Letter> letters;
    private PullToRefreshListView listView;
    private View emptyView;
    private int pageIndex = 1;
    /**
     * Set while a request is pending and cleared only by the latest request's callback.
     */
    private boolean loading;
    /**
     * Incremented for every request; callbacks carrying an older id return without touching the
     * list or the flags.
     */
    private int requestId;


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.fragment_distinguish, container, false);
    }

    @Override
    public void initView() {
        emptyView = findView(R.id.llNull);
        listView = findView(R.id.mPullToRefreshListView);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The opened page is the content endpoint for the tapped letter's content id and
                // tree id, under a fixed title.
                Intent intent = new Intent(getActivity(), ProgressWebViewActivity.class);
                // position 0 is the pull-to-refresh header
                intent.putExtra("extra:url", ApiUrls.baseUrl + "/c/sys/system/getContent.do?cmsContentId=" + letters.get(position-1).getCmsContentId() + "&cmsTreeId=" + letters.get(position-1).getCmsTreeId());
                intent.putExtra("extra:title", "真伪鉴别");
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        context = getActivity();
        adapter = new LetterAdapter(context);
        listView.setAdapter(adapter);
        letters = new ArrayList<Letter>();
        loadLetters(true);
    }

    private void loadLetters(final boolean refresh) {
        // E.g. a pull-to-refresh issued while page 2 loads takes the next id, so the reply for
        // page 2 is ignored and cannot append to the refreshed list.
        final int id = ++requestId;
        loading = true;
        new CmsApi().getCmsPageContent(pageIndex+"", new HttpCallback2() {
            @Override
            public void onSuccess(String response, int rt, int action) {
                if (id != requestId)
                    return;
                loading = false;
                listView.onRefreshComplete();
                PageInfo<Letter> letterPageInfo = new Gson().fromJson(response, LetttersPagerWrapper.class).getData();
                // The old rows are cleared only once the refresh reply arrives, so they stay on
                // screen during the request and after a failure.
                if (refresh) {
                    letters.clear();
                }
                appendLetters(letterPageInfo.getResult());
            }

            @Override
            public void onFailure(String message, int errorCode, int when) {
                if (id != requestId)
                    return;
                loading = false;
                listView.onRefreshComplete();
                ToastUtils.show(getActivity(), message);
            }
        });
    }

    private void appendLetters(ArrayList<Letter> letterList) {
        // Advances even when the page is empty; e.g. a refresh reply moves pageIndex from 1 to 2.
        pageIndex++;
        letters.addAll(letterList);
        adapter.setData(letters);
        if (letters.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLastItemVisible() {
        // The next page is requested each time the last row shows, with no total-count check,
        // unless a request is still pending.
        if (loading)
            return;
        loadLetters(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reset first so that the refresh request asks for page 1.
        pageIndex = 1;
        loadLetters(true);
    }

}
