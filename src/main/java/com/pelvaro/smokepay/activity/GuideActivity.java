/*
 * Runs a guide of three full-screen images in a ViewPager with a row of indicator dots. Opening
 * the guide clears the first-login flag. initView wires the buttons and reads the pager's edge
 * effects by reflection. initData builds one ImageView per entry in guideImages, sets the adapter
 * and then calls initIndicators. Page changes move the disabled dot and swap the skip button for
 * the enter button on the last page, and any click leaves the guide, going to location setup when
 * no city is stored and to the main screen otherwise.
 */
package com.pelvaro.smokepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydavio.library.adapter.ViewPagerAdapter;
import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.session.AppPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	/**
	 * Drawables shown in order. Its length sets the page count, the indicator count and the range
	 * setCurrentPage accepts.
	 */
	private static final int[] guideImages = { R.drawable.one_b,
												R.drawable.two_b,
												R.drawable.three_b };
	
	private ViewPager viewPager;
	private List<View> pageViews;
	private ViewPagerAdapter pagerAdapter;


	private ImageView[] indicators;	
	/**
	 * Index of the page whose indicator is disabled. It is shared between initIndicators and
	 * setCurrentPage.
	 */
	private int currentIndex;
	
	private ImageView passButton;
	private ImageView inButton;

	@Override
	public void initContentView(Bundle savedInstanceState, String title) {
		setContentView(R.layout.guide_activity);

        // The flag is cleared as soon as the layout is set, before the user finishes or skips the
        // guide.
        AppPrefs.getInstance().setFirstLogin(false);
	}


	@Override
	public void initView() {
		inButton = (ImageView) findViewById(R.id.iv_in);
		passButton = (ImageView) findViewById(R.id.iv_pass);
		inButton.setOnClickListener(this);
		passButton.setOnClickListener(this);
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The enter button starts hidden because the first page shows the skip button instead.
		inButton.setVisibility(View.GONE);

		// 利用反射获取ViewPager的边缘效果对象
		try {
			// getDeclaredField throws when the field is absent, and the catch then leaves leftEdge
			// and rightEdge null.
			Field field_left = viewPager.getClass().getDeclaredField("mLeftEdge");
			Field field_right = viewPager.getClass().getDeclaredField("mRightEdge");
			if (field_left != null && field_right != null) {
				field_left.setAccessible(true);
				field_right.setAccessible(true);
				leftEdge = (EdgeEffectCompat) field_left.get(viewPager);
				rightEdge = (EdgeEffectCompat) field_right.get(viewPager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initIndicators() {
		LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.ll);
		indicators = new ImageView[guideImages.length];
		for (int i = 0; i < guideImages.length; i++) {
			// Takes the first three children of the indicator layout. The layout needs at least
			// that many ImageView children, or this line fails.
			indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(i);
		}
		currentIndex = 0;
		// A disabled dot marks the current page, so dot 0 starts disabled and the rest enabled.
		indicators[currentIndex].setEnabled(false);
	}

	@Override
	public void initData() {
		pageViews = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(guideImages[i]);
			pageViews.add(imageView);
		}

		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		initIndicators();
    }

	private void setCurrentPage(int position) {
		// Ignores out-of-range positions and the page already current, so a single dot is never
		// both enabled and disabled in one call.
		if (position < 0 || position > guideImages.length - 1
				|| currentIndex == position) {
			return;
		}
		indicators[position].setEnabled(false);
		indicators[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	@Override
	public void onClick(View v) {
		// Both buttons and every indicator dot route here, so tapping a dot also leaves the guide.
		// finish then removes the guide from the back stack.
		if (TextUtils.isEmpty(AppPrefs.getInstance().getCity())) {
			Intent intent = new Intent(context, LocationActivity.class);
			intent.putExtra("city is null", true);
			startActivity(intent);
		} else {
			openActivity(MainActivity.class);
		}
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPage(position);
		switch (position) {
		// Position 2 is the last of the three pages, so only there does the enter button replace
		// skip.
		case 2:
			inButton.setVisibility(View.VISIBLE);
			passButton.setVisibility(View.GONE);
			break;
		default:
			inButton.setVisibility(View.GONE);
			passButton.setVisibility(View.VISIBLE);
			break;
		}


	}
	
	private EdgeEffectCompat leftEdge;
	private EdgeEffectCompat rightEdge;

}
