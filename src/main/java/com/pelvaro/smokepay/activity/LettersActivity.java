package com.pelvaro.smokepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseFragmentActivity;
import com.cydavio.library.tabs.TabPageIndicator;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.fragment.DistinguishLettersFragment;
import com.pelvaro.smokepay.fragment.SmokeLettersFragment;

/**
 * Two-tab screen: radio buttons and a cursor image drive a ViewPager of two letters fragments.
 */
public class LettersActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener {

    private RelativeLayout radioGroupLayout;
    private RadioGroup radioGroup;
    private RadioButton yxkbRadio;
    private RadioButton zwjbRadio;
    private LinearLayout cursorLayout;
    private ImageView cursorImage;
    private TextView lineText;
    private ViewPager viewPager;
    private TabPageIndicator tabSwitcher;
	private ImageView msgIcon;

    @Override
    public void initContentView(Bundle savedInstanceState, String activityTitle) {
        setContentView(R.layout.activity_letters);
    }

    @Override
    public void initView() {
    	msgIcon = (ImageView) findViewById(R.id.ivMsg);
    	EventBus.getDefault().register(this);
        radioGroupLayout = (RelativeLayout) findViewById(R.id.radio_group_layout);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        yxkbRadio = (RadioButton) findViewById(R.id.rbYXKB);
        zwjbRadio = (RadioButton) findViewById(R.id.rbZWJB);
        cursorLayout = (LinearLayout) findViewById(R.id.cursor_ll);
        cursorImage = (ImageView) findViewById(R.id.cursor_iv);
        lineText = (TextView) findViewById(R.id.line_tv);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        SmokeLettersFragment yxkbFragment = new SmokeLettersFragment();
        DistinguishLettersFragment zwjbFragment = new DistinguishLettersFragment();

        // Keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        tabSwitcher = new TabPageIndicator(this);
        // Button order must match fragment order: rbYXKB goes with the first page and rbZWJB with
        // the second.
        tabSwitcher.bindTabs((RadioGroup) findViewById(R.id.radio_group),
                R.id.rbYXKB, R.id.rbZWJB);
        tabSwitcher.setCursor((ImageView) findViewById(R.id.cursor_iv));
        tabSwitcher.setupWithFragments(getSupportFragmentManager(), viewPager,
                yxkbFragment, zwjbFragment);
        tabSwitcher.setPageListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

	/**
	 * Only "unReadMessage" events are handled. Their body is unboxed to a boolean for the icon
	 * state.
	 */
	public void onEventMainThread(EventBusEntity params) {
        if (params.getName().equals("unReadMessage")) {
            if ((boolean) params.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Icon shown only when logged in, and selected when there are unread messages.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        } else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }
    
    /**
     * Opens notices only for logged-in users; otherwise the tap is ignored.
     */
    public void msg(View v) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			Intent intent = new Intent(this, NoticesActivity.class);
			startActivity(intent);
		}
	}
}
