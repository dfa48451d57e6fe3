/*
 * Serves a fixed array of fragments to a ViewPager: the page position indexes the array and the
 * page count is its length, so pages keep the constructor's argument order.
 */
package com.cydavio.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One page per fragment, in the given order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public TabPagerAdapter(FragmentManager fm, Fragment... fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
