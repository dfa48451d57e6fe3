/*
 * Hosts two child pages, consumption records and consumption statistics, in a NoSrollViewPager,
 * with two title tabs kept in step with the shown page. Tab clicks set both the tab selection and
 * the page, and page changes come back through onPageSelected to update the tabs. On the default
 * EventBus it toggles the message icon for "unReadMessage" and forwards "login" state to both
 * child fragments. It registers in initView and unregisters in onDestroy.
 */
package com.pelvaro.smokepay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.adapter.TabPagerAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.NoSrollViewPager;

/**
 * 消费记录
 */
public class RecordFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private TextView titleLeft, titleRight;
    private ImageView ivMsg;
    private NoSrollViewPager pager;
    /**
     * Kept as fields so that login events can be forwarded to both pages.
     */
    private ConsumptionRecordsFragment recordsFragment;
    private ConsumptionStatisticalFragment statisticalFragment;

    public RecordFragment() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String TAG) {
        return inflater.inflate(R.layout.main_record_fragment, container, false);
    }

    @Override
    public void initView() {
        titleLeft = (TextView) findView(R.id.tvTitleLeft);
        titleRight = (TextView) findView(R.id.tvTitleRight);
        pager = (NoSrollViewPager) findView(R.id.pager_view);
        ivMsg = (ImageView) findView(R.id.ivMsg);
        EventBus.getDefault().register(this);
        // The left tab starts selected to match page 0.
        titleLeft.setSelected(true);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        recordsFragment = new ConsumptionRecordsFragment();
        statisticalFragment = new ConsumptionStatisticalFragment();
        // The order of the fragments passed fixes the page indices: records are 0 and statistics
        // are 1, which onClick and onPageSelected rely on.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), recordsFragment, statisticalFragment));
        pager.setOnPageChangeListener(this);
        // A limit of 5 is more than the two pages, so neither child page is torn down when it is
        // out of view.
        pager.setOffscreenPageLimit(5);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleLeft:
                titleLeft.setSelected(true);
                titleRight.setSelected(false);
                pager.setCurrentItem(0);
                break;
            case R.id.tvTitleRight:
                titleLeft.setSelected(false);
                titleRight.setSelected(true);
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 selects the right tab.
        if (position == 0) {
            titleLeft.setSelected(true);
            titleRight.setSelected(false);
        } else {
            titleLeft.setSelected(false);
            titleRight.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onEventMainThread(EventBusEntity entity) {
        // The body is unboxed as a Boolean. A login event goes to both children, which initView
        // must already have created.
        if (entity.getName().equals("unReadMessage")) {
            if ((boolean) entity.getBody()) {
                ivMsg.setSelected(true);
            } else {
                ivMsg.setSelected(false);
            }
        } else if (entity.getName().equals("login")) {//收到事件
            recordsFragment.setLoginState((boolean) entity.getBody());
            statisticalFragment.setLoginState((boolean) entity.getBody());
        }
    }

    @Override
    public void onResume() {
        // Rereads the unread flag from AppPrefs on each resume, to catch changes missed while
        // paused.
        ivMsg.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }


    public void msg(View v) {
        // Opens the notices list only when logged in; a logged-out tap does nothing.
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), NoticesActivity.class));
        }
    }
}
