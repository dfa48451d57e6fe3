/*
 * A splash screen that fades in a background image and then routes onward. First login opens the
 * guide, a missing stored city opens the location screen, and otherwise the main screen opens. The
 * splash finishes itself after routing, and it also finishes at once when its intent says it was
 * brought to the front. Push statistics calls are paired in onResume and onPause.
 */
package com.pelvaro.smokepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.LocationActivity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity{
	private ImageView backgroundView;

	private AlphaAnimation fadeAnimation;

	@Override
	public void initContentView(Bundle b, String bName) {
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature must be requested before content is set; Android throws if it is
		// requested afterwards.
		setContentView(R.layout.welcome_activity);
		MobclickAgent.setCatchUncaughtExceptions(true);
		int flags = getIntent().getFlags(); //注意是getFlags()方法
		//如果当前Activity是被带到前台的，则finish
		if((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// The flag is set when the launch brought an existing activity to the front rather
			// than creating a fresh one, and in that case this screen closes.
			finish();
		}
	}

	@Override
	public void initView() {
		backgroundView = (ImageView) findViewById(R.id.bg);
		backgroundView.setImageResource(R.mipmap.loading);
		// Fades from 30% to full opacity over 1.5 seconds, and fillAfter keeps the image opaque
		// once the fade is done.
		fadeAnimation = new AlphaAnimation(0.3F, 1.0F);
		fadeAnimation.setDuration(1500L);
		fadeAnimation.setFillAfter(true);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if(AppPrefs.getInstance().isFirstLogin()) {
					openActivity(GuideActivity.class);
				} else {
					// isEmpty treats both null and "" as no city, which opens the location screen
					// with this extra set to true.
					if(TextUtils.isEmpty(AppPrefs.getInstance().getCity())) {
						Intent intent = new Intent(context, LocationActivity.class);
						intent.putExtra("city is null", true);
						startActivity(intent);
					} else {
						openActivity(MainActivity.class);
					}
				}
				// Finishing after routing removes the splash from the back stack, so Back from the
				// next screen does not return here.
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		backgroundView.startAnimation(fadeAnimation);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		//极光推送统计
		JPushInterface.onResume(context);
		super.onResume();
	}

	@Override
	protected void onPause() {
		//极光推送统计
		JPushInterface.onPause(context);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
