/*
 * Two-tab screen: a records fragment and a statistics fragment in a ViewPager, switched by two
 * title views, each of which sets both titles' selected state and the pager item. It mirrors
 * unread-message state on the message icon the same way as the other screens: it registers with
 * EventBus in initView, refreshes the icon from AppPrefs in onResume, and unregisters in
 * onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.adapter.TabPagerAdapter;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.fragment.ConsumptionRecordsFragment;
import com.pelvaro.smokepay.fragment.ConsumptionStatisticalFragment;
import com.pelvaro.smokepay.session.AppPrefs;

public class ConsumptionRecordsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView leftTitle;
    private TextView rightTitle;
    private ViewPager pager;
    private ConsumptionRecordsFragment recordsFragment;
    private ConsumptionStatisticalFragment statisticalFragment;
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_consumption_records);
    }

    @Override
    public void initView() {
        leftTitle = (TextView) findViewById(R.id.tvTitleLeft);
        rightTitle = (TextView) findViewById(R.id.tvTitleRight);
        pager = (ViewPager) findViewById(R.id.pager_view);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        EventBus.getDefault().register(this);
        // Starts with the left title selected to match page 0.
        leftTitle.setSelected(true);
        leftTitle.setOnClickListener(this);
        rightTitle.setOnClickListener(this);

        recordsFragment = new ConsumptionRecordsFragment();
        statisticalFragment = new ConsumptionStatisticalFragment();
        pager.setAdapter(
                new TabPagerAdapter(getSupportFragmentManager(), recordsFragment, statisticalFragment)
        );
        // The page callbacks below are empty, so title selection changes only through the title
        // taps.
        pager.setOnPageChangeListener(this);
        // With two pages, a limit of 2 keeps both fragments alive.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleLeft:
                leftTitle.setSelected(true);
                rightTitle.setSelected(false);
                pager.setCurrentItem(0);
                break;
            case R.id.tvTitleRight:
                leftTitle.setSelected(false);
                rightTitle.setSelected(true);
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus handler: an "unReadMessage" event's Boolean body sets the icon's selected state.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("unReadMessage")) {
            boolean hasUnReadMessage = (Boolean) entity.getBody();
            if (hasUnReadMessage) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onResume() {
        // The icon state is read here whether or not the user is logged in; only msg checks the
        // login.
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    /**
     * Opens NoticesActivity only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View view) {
        if(AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}
