package com.cydavio.library.tabs;

import android.app.Activity;

/**
 * Radio tabs over a ViewPager of fragments: the TabPageIndicator under the name its callers use.
 */
public class TabPagerHelper extends TabPageIndicator {

	public TabPagerHelper(Activity activity) {
		super(activity);
	}
}
