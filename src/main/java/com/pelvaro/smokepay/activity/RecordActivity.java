/*
 * Shows three record pages in one pager (a dispatch order list, consumption records and
 * consumption statistics), switched by three title labels that map left, middle and right to pages
 * 0, 1 and 2. A label tap highlights that label and moves the pager. Any page change comes back
 * through onPageSelected, which sets the same highlights, so both paths agree. Bus events update
 * the unread-message icon and pass the login state into all three fragments. The bus registration
 * made while building views is undone in onDestroy.
 */
package com.pelvaro.smokepay.activity;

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
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.fragment.ConsumptionRecordsFragment;
import com.pelvaro.smokepay.fragment.ConsumptionStatisticalFragment;
import com.pelvaro.smokepay.fragment.DispathOrderListFragment;
import com.pelvaro.smokepay.widget.NoSrollViewPager;

public class RecordActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ImageView msgIcon;
	private TextView titleLeftView,titleMiddleView, titleRightView;
	private NoSrollViewPager pagerView;

	/**
	 * The fragment references are kept so that login events can reach each page directly, not only
	 * through the adapter.
	 */
	private DispathOrderListFragment orderListFragment;
	private ConsumptionRecordsFragment recordsFragment;
	private ConsumptionStatisticalFragment statisticalFragment;
	@Override
	public void initContentView(Bundle b, String bName) {
		setContentView(R.layout.main_record_fragment);

	}

	@Override
	public void initView() {
		titleLeftView = (TextView) findViewById(R.id.tvTitleLeft);
        titleMiddleView = (TextView) findViewById(R.id.tvTitleMiddle);
		titleRightView = (TextView) findViewById(R.id.tvTitleRight);
		pagerView = (NoSrollViewPager) findViewById(R.id.pager_view);
		msgIcon = (ImageView)findViewById(R.id.ivMsg);
		// This registration must be matched by the unregister in onDestroy, or the bus keeps
		// referencing the destroyed activity.
		EventBus.getDefault().register(this);

		// The left label starts selected because the pager opens on page 0.
		titleLeftView.setSelected(true);
		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
        titleMiddleView.setOnClickListener(this);
		orderListFragment = new DispathOrderListFragment();

		recordsFragment =  new ConsumptionRecordsFragment();
		statisticalFragment = new ConsumptionStatisticalFragment();
		// The adapter's page order fixes the index mapping used by onClick and onPageSelected:
		// orders 0, records 1, statistics 2.
		pagerView.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),orderListFragment, recordsFragment, statisticalFragment));
		pagerView.setOnPageChangeListener(this);
		// With three pages and a limit of five, every page stays within range of the current one,
		// so no fragment is torn down when switching.
		pagerView.setOffscreenPageLimit(5);



	}

	@Override
	public void initData() {

	}

	@Override
	public void onDestroy(){
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch clears the other two labels before moving the pager, so exactly one label
		// stays selected.
		switch (v.getId()) {
			case R.id.tvTitleLeft:
				titleLeftView.setSelected(true);
				titleRightView.setSelected(false);
                titleMiddleView.setSelected(false);
				pagerView.setCurrentItem(0);
				break;
			case R.id.tvTitleRight:
				titleLeftView.setSelected(false);
                titleMiddleView.setSelected(false);
				titleRightView.setSelected(true);
				pagerView.setCurrentItem(2);
				break;
                case R.id.tvTitleMiddle:
                    titleLeftView.setSelected(false);
                    titleRightView.setSelected(false);
                    titleMiddleView.setSelected(true);
                    pagerView.setCurrentItem(1);
                    break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Index 0 selects left and 1 selects middle; any other index, which is 2 with three pages,
		// selects right.
		if(arg0 == 0) {
			titleLeftView.setSelected(true);
			titleRightView.setSelected(false);
            titleMiddleView.setSelected(false);
		}else if(arg0 == 1) {
		    titleLeftView.setSelected(false);
            titleRightView.setSelected(false);
            titleMiddleView.setSelected(true);
        } else {
			titleLeftView.setSelected(false);
            titleRightView.setSelected(true);
            titleMiddleView.setSelected(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * The bus calls this on the main thread for every posted entity. For both names the body must
	 * be a non-null Boolean, or the cast or unboxing throws.
	 */
	public void onEventMainThread(EventBusEntity busEntity){
		if(busEntity.getName().equals("unReadMessage")) {
			if((Boolean) busEntity.getBody()){
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		} else if(busEntity.getName().equals("login")) {
			boolean isLogin = (Boolean) busEntity.getBody();
			recordsFragment.setLoginState(isLogin);
			statisticalFragment.setLoginState(isLogin);
			orderListFragment.updateLoginState(isLogin);
		}
	}

	@Override
	public void onResume(){
		// Re-reads the stored unread flag each time the screen returns, so the icon matches it
		// even when no event was received.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	public void msg(View v){
		// When logged out, a tap does nothing.
		if(AppPrefs.getInstance().isLoggedIn()){
			startActivity(new Intent(RecordActivity.this,NoticesActivity.class));
		}
	}
}
