/*
 * Shows the current user's announcement messages, read once from the local MessageDao, in a
 * ListView through MessageAdapter.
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

/**
 * 公告页面
 */
public class NoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<GridView> {

    private ListView lvNotice;
    private List<Message> messages;
    private MessageAdapter messageAdapter;
    private MessageDao messageDao;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String TAG) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }

    @Override
    public void initView() {
        lvNotice = (ListView) findView(R.id.lvNotice);
    }

    @Override
    public void initData() {
        // The query is keyed by the user id from AppPrefs and the type "2" that the inline comment
        // marks as announcements. lvNotice must already be looked up in initView. The adapter is
        // attached to the list before its data is set.
        messageDao = MessageDao.getInstance();
        String userId = AppPrefs.getInstance().getUserId();
        messages = this.messageDao.queryMessages(userId, "2");//type= 2 公告
        messageAdapter = new MessageAdapter(getActivity());
        lvNotice.setAdapter(messageAdapter);
        messageAdapter.setData(messages);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {

    }
}
