package com.cydavio.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cydavio.library.app.BaseApplication;

/**
 * Base of the app's screens. onCreate runs three steps in order: the layout, the views, the data.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		((BaseApplication) getApplication()).addActivity(this);
		initContentView(savedInstanceState, String.valueOf(getTitle()));
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	/** Sets the layout; title is the screen's label from the manifest. */
	public abstract void initContentView(Bundle savedInstanceState, String title);

	public abstract void initView();

	public abstract void initData();

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void openActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	/** Back button of the title bar (android:onClick in the layouts). */
	public void actionFinish(View view) {
		finish();
	}
}
