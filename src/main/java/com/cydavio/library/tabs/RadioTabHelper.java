package com.cydavio.library.tabs;

import android.app.Activity;

/**
 * Radio tabs over a ViewPager of fragments: the TabPageIndicator under the name its callers use.
 */
public class RadioTabHelper extends TabPageIndicator {

	public RadioTabHelper(Activity activity) {
		super(activity);
	}
}
