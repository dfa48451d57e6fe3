/*
 * Shows a paged, pull-to-refresh list of CMS letters under a row of shortcut tiles, opening a web
 * page for a tapped letter and an activity for a tapped tile. initData starts the first load.
 * loadLetters fetches the page named by pageIndex, and showLetters appends it to the shared
 * letters list, advances pageIndex and toggles the empty view. Pulling to refresh resets pageIndex
 * to 1 and replaces the list, while reaching the last row appends the next page unless a request
 * is pending. Each request takes a new requestId, so only the latest request's callback changes
 * any state.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.DiscoverAdapter;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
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

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private Context context;
    private DiscoverAdapter adapter;
    private LinearLayout brandLayout, healthAideLayout, communityLayout,emptyLayout,xunLayout;
    /**
     * Every loaded letter in display order; the item click reads it by row position, so it must
     * stay in step with the data handed to the adapter.
     */
    private ArrayList<Letter> letters;
    private PullToRefreshListView listView;
    /**
     * Next page number to request; it starts at 1, is reset to 1 by onRefresh and is advanced by
     * showLetters after each successful reply.
     */
    private int pageIndex = 1;
    /**
     * True from the start of a request until the latest request's callback runs; onLastItemVisible
     * checks it so that scrolling does not stack page loads.
     */
    private boolean loading;
    /**
     * Counter of issued requests; a callback whose captured id no longer equals it belongs to a
     * superseded request and returns at once.
     */
    private int requestId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String curSel) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void initView() {
        xunLayout = findView(R.id.llXun);
        brandLayout = findView(R.id.llBrand);
        healthAideLayout = findView(R.id.llHealthAide);
        communityLayout = findView(R.id.llCommunity);
        emptyLayout = findView(R.id.llNull);
        listView = findView(R.id.mListView);
        xunLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        healthAideLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page opened is the server's content endpoint for the tapped letter's content
                // id and tree id, shown under a fixed title.
                Intent intent = new Intent(getActivity(), ProgressWebViewActivity.class);
                // position 0 is the pull-to-refresh header
                intent.putExtra("extra:url", ApiUrls.baseUrl + "/c/sys/system/getContent.do?cmsContentId=" + letters.get(position - 1).getCmsContentId() + "&cmsTreeId=" + letters.get(position - 1).getCmsTreeId());
                intent.putExtra("extra:title", "烟寻快报");
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        context = getActivity();
        adapter = new DiscoverAdapter(getActivity());
        listView.setAdapter(adapter);
        // Created before the first load because both load callbacks and the item click read this
        // list.
        letters = new ArrayList<Letter>();
        loadLetters(true);
    }

    private void loadLetters(final boolean refresh) {
        // Pre-increment makes this the latest request; e.g. the first load gets id 1, a
        // pull-to-refresh before it replies gets id 2, and the late reply for id 1 is then dropped
        // without clearing loading or appending a stale page.
        final int id = ++requestId;
        loading = true;
        new CmsApi().getCmsContent(pageIndex+"", new HttpCallback2() {
            @Override
            public void onSuccess(String response, int rt, int action) {
                if (id != requestId)
                    return;
                loading = false;
                // Stops the refresh spinner whether the load came from a pull or from scrolling to
                // the end.
                listView.onRefreshComplete();
                PageInfo<Letter> letterPageInfo = new Gson().fromJson(response, LetttersPagerWrapper.class).getData();
                // A refresh clears the old rows only once its reply arrives, so they stay visible
                // while loading and remain if the request fails.
                if (refresh) {
                    letters.clear();
                }
                showLetters(letterPageInfo.getResult());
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

    private void showLetters(ArrayList<Letter> letterList) {
        // Advances even when the page is empty; e.g. after a refresh reply pageIndex goes from 1
        // to 2, so the next scroll load asks for page 2.
        pageIndex++;
        letters.addAll(letterList);
        // The same list object is passed on every call, after the new page has been appended to
        // it.
        adapter.setData(letters);
        if (letters.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLastItemVisible() {
        if (loading)
            return;
        loadLetters(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reset before the load so that the request asks for page 1.
        pageIndex = 1;
        loadLetters(true);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.llXun:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ProgressWebViewActivity.class);
                intent.putExtra("extra:title", "发现");
                intent.putExtra("extra:url", ApiUrls.comingSoonUrl);
                startActivity(intent);
                break;
            case R.id.llBrand:
                openActivity(BrandActivity.class);
                break;
            case R.id.llHealthAide:
                openActivity(IntegralMallActivity.class);
                break;
            case R.id.llCommunity:
                // The community tile needs a signed-in user; otherwise it shows a prompt, starts
                // the SMS login screen for a result with request code 4102 and the
                // startActivityForResult extra set, and returns without opening FeedbackActivity.
                if (!AppPrefs.getInstance().isLoggedIn()) {
                    ToastUtils.show(getActivity(), getString(R.string.please_login));
                    Intent intentLog = new Intent(getActivity(), LoginSmsModeActivity.class);
                    intentLog.putExtra("startActivityForResult", true);
                    startActivityForResult(intentLog, 4102);
                    return ;
                }
                openActivity(FeedbackActivity.class);
                break;
            default:
                break;
        }
    }
}
