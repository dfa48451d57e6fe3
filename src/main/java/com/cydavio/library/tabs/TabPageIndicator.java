/*
 * Keeps a group of radio-button tabs, a ViewPager of fragments and an optional cursor image in
 * step. bindTabs must run first to register the tab buttons in page order. setupWithFragments then
 * attaches the pager, checks the first tab and sizes each tab as an equal share of the screen
 * width. Selecting a page checks its tab and animates the cursor, and checking a tab moves the
 * pager to the matching page. Every page event is also forwarded to an optional listener.
 */
package com.cydavio.library.tabs;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydavio.library.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPageIndicator implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	private Activity activity;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * Tab buttons in page order; index i belongs to page i.
	 */
	private List<RadioButton> tabs = new ArrayList<>();
	private ImageView cursor;
	private int tabWidth = 0;
	private boolean useScrollMode = false;
	private List<View> tabViews = new ArrayList<>();
	/**
	 * Index of the tab the cursor last moved to, used as the start of the next cursor animation.
	 */
	private int currentIndex = 0;
	HorizontalScrollView scrollView;

	public TabPageIndicator(Activity activity) {
		this.activity = activity;
	}

	public void bindTabs(RadioGroup tabGroup, Integer... resIds) {
		tabGroup.setOnCheckedChangeListener(this);
		useScrollMode = false;
		for (Integer resId : resIds) {
			RadioButton tab = (RadioButton) activity.findViewById(resId);
			// A resource id that resolves to an already bound button is rejected, which keeps each
			// tab mapped to one page.
			if (tabs.contains(tab))
				throw new IllegalArgumentException("the same to tag for resId");

			tabs.add(tab);
			tabViews.add(tab);
		}
	}

	public void setupWithFragments(FragmentManager fm, ViewPager viewPager, Fragment... fragments) {
		this.viewPager = viewPager;
		useScrollMode = false;
		if (tabs.size() == 0)
			throw new IllegalArgumentException("build views fail, please checked!");

		this.viewPager.setAdapter(new TabPagerAdapter(fm, fragments));
		this.viewPager.setOnPageChangeListener(this);
		this.tabs.get(0).setChecked(true);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen with four fragments gives tabWidth 270; a call
		// with no fragments divides by zero and throws ArithmeticException.
		tabWidth = dm.widthPixels / fragments.length;

		Matrix matrix = new Matrix();
		matrix.postTranslate(tabWidth, 0);
		if (cursor != null)
			cursor.setImageMatrix(matrix);
	}

	public void setCursor(ImageView cursor) {
		this.cursor = cursor;
	}

	public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (this.pageListener != null)
			this.pageListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (this.pageListener != null)
			this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		if (this.pageListener != null)
			this.pageListener.onPageSelected(position);

		// The pager's position is used directly as a tab index, so there must be at least as many
		// bound tabs as pages.
		this.tabs.get(position).setChecked(true);

		if (this.useScrollMode)
			scrollToTab(position);
		else
			moveCursor(position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A linear search finds the page of the checked button; an id that matches no bound tab
		// leaves the pager where it is.
		for (int i = 0; i < this.tabs.size(); i++) {
			if (this.tabs.get(i).getId() == checkedId) {
				this.viewPager.setCurrentItem(i, true);
				break;
			}
		}
	}

	/**
	 * The parameter shadows the field: this.currentIndex is the previous tab, which gives the
	 * animation's start, and the parameter is the target.
	 */
	private void moveCursor(int currentIndex) {
		if (cursor == null)
			return;

		TranslateAnimation animation;
		if (currentIndex == 0) {
			// Returning to the first tab always ends the cursor at x 0 rather than at that tab's
			// left edge.
			animation = new TranslateAnimation(this.tabViews.get(this.currentIndex).getLeft(), 0.0F, 0.0F, 0.0F);
		} else {
			if (currentIndex == this.tabViews.size() - 1) {
				animation = new TranslateAnimation(this.tabViews.get(this.currentIndex).getLeft(), this.tabViews.get(currentIndex).getLeft(), 0.0F, 0.0F);
			} else {
				animation = new TranslateAnimation(this.tabViews.get(this.currentIndex).getLeft(), this.tabViews.get(currentIndex).getLeft(), 0.0F, 0.0F);
			}

		}

		this.currentIndex = currentIndex;

		// Fill-after keeps the cursor at its end position, so the next animation, which starts
		// from the old tab's left edge, lines up with it.
		animation.setFillAfter(true);
		animation.setDuration(250L);
		cursor.startAnimation(animation);
	}

	private void scrollToTab(int currentIndex) {
		if (cursor == null) return;

		TranslateAnimation animation;
		if (currentIndex == 0) {
			scrollView.smoothScrollTo(tabs.get(currentIndex).getLeft(), 0);
			animation = new TranslateAnimation(this.tabs.get(this.currentIndex).getLeft(), 0.0F, 0.0F, 0.0F);
		} else if (currentIndex == this.tabs.size() - 1) {
			scrollView.smoothScrollTo(tabs.get(currentIndex).getRight(), 0);
			animation = new TranslateAnimation(this.tabs.get(this.currentIndex).getLeft(), this.tabs.get(currentIndex).getLeft(), 0.0F, 0.0F);
		} else {
			if (currentIndex < 2) {
				scrollView.smoothScrollTo(tabs.get(0).getLeft(), 0);
			} else {
				// From the third tab on, this scrolls so the view starts halfway into the tab two
				// places back; for example, index 3 with tabWidth 270 scrolls to tab 1's left edge
				// plus 135 pixels.
				scrollView.smoothScrollTo(tabs.get(currentIndex - 2).getLeft() + tabWidth / 2, 0);
			}
			animation = new TranslateAnimation(this.tabs.get(this.currentIndex).getLeft(), this.tabs.get(currentIndex).getLeft(), 0.0F, 0.0F);

		}

		this.currentIndex = currentIndex;

		animation.setFillAfter(true);
		animation.setDuration(250L);
		cursor.startAnimation(animation);
	}
}
