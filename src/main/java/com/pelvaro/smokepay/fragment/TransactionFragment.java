/*
 * Lists the current user's locally stored messages in a plain ListView. initView finds the list
 * first, then initData queries MessageDao with the user id from AppPrefs and the argument "1". The
 * result is shown once, with no reload. The refresh, end-of-list and click callbacks are all
 * empty.
 */
package com.pelvaro.smokepay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cydavio.library.activity.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.MessageAdapter;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.dao.MessageDao;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.List;

public class TransactionFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {
    private ListView listView;
    private MessageAdapter adapter;
    private MessageDao messageDao;
    private List<Message> messages;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String argument) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    public void initView() {
        // The view is used as a plain ListView, and no refresh, scroll or click listener is
        // registered on it here.
        listView = (ListView) findView(R.id.lvNotice);
    }

    @Override
    public void initData() {
        messageDao = MessageDao.getInstance();
        String userId = AppPrefs.getInstance().getUserId();
        // The second argument "1" is passed to the query unchanged. The returned list goes
        // straight to the adapter with no sorting or paging.
        messages = messageDao.queryMessages(userId, "1");

        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setData(messages);
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {

    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
