/*
 * Hosts two pages, a brand list and a company list, in a pager whose two title tabs show which
 * page is selected as the user swipes or taps. initView builds both fragments into one list that
 * the inner adapter serves by index, so position 0 is the brands page and position 1 is the
 * companies page. The unread-message icon is refreshed from AppPrefs on each resume and again
 * whenever an "unReadMessage" event arrives over the default EventBus. That bus is registered in
 * initData and unregistered in onDestroy.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.fragment.SmokeBrandsFragment;
import com.pelvaro.smokepay.fragment.SmokeCompaniesFragment;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.NoSrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BrandActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleLeft;
    private TextView titleRight;
    private ImageView msgIcon;
    private ImageButton backButton;
    private NoSrollViewPager viewPager;
    private SmokeBrandsFragment brandsFragment;
    private SmokeCompaniesFragment companiesFragment;
    private ArrayList<BaseFragment> fragments;
    private BrandPagerAdapter pagerAdapter;

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        titleRight = (TextView) findViewById(R.id.tvTitleRight);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        viewPager = (NoSrollViewPager) findViewById(R.id.viewPager);
        // With only two pages, a limit of 2 keeps both fragments alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);

        brandsFragment = new SmokeBrandsFragment();
        companiesFragment = new SmokeCompaniesFragment();
        // The order of this list fixes the pager positions that onClick and onPageScrolled rely
        // on: index 0 is the brands page and index 1 is the companies page.
        fragments = new ArrayList<>();
        fragments.add(brandsFragment);
        fragments.add(companiesFragment);
        pagerAdapter = new BrandPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is the leftmost page currently visible, so dragging from page 1 toward
                // page 0 selects the left title as soon as any of page 0 shows, before the swipe
                // settles.
                if (position == 0) {
                    titleLeft.setSelected(true);
                    titleRight.setSelected(false);
                } else {
                    titleLeft.setSelected(false);
                    titleRight.setSelected(true);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the starting state to match the pager's first item, since no scroll callback has
        // fired yet.
        titleLeft.setSelected(true);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
    }


    @Override
    public void onClick(View view) {
        // Tabs are set here directly as well as by the scroll listener, so the highlight changes
        // at once even while the pager is still animating.
        switch (view.getId()) {
            case R.id.tvTitleLeft:
                titleLeft.setSelected(true);
                titleRight.setSelected(false);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTitleRight:
                titleLeft.setSelected(false);
                titleRight.setSelected(true);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_brand);
    }

    @Override
    protected void onResume() {
        // Read on every resume so the icon reflects login or read state that changed on another
        // screen.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread by its method name, so views are touched directly.
     * The body must be a Boolean for the unboxing cast to succeed.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("unReadMessage")) {
            boolean hasUnRead = (boolean) entity.getBody();
            if (hasUnRead) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }


    /**
     * FragmentPagerAdapter keeps each fragment it creates in the FragmentManager, so getItem is
     * only asked for a position that has no fragment yet.
     */
    public class BrandPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        public BrandPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * There is no bounds check, so the position must lie between 0 and size minus 1.
         */
        public BaseFragment getFragmentAt(int position) {
            return fragments.get(position);
        }
    }
}
