package com.cydavio.library.app;

import android.app.Activity;
import android.app.Application;

import com.cydavio.library.utils.LogUtils;
import com.cydavio.library.utils.imageloader.a.a.a.b;
import com.cydavio.library.utils.imageloader.b.StorageUtils;
import com.cydavio.library.utils.imageloader.core.ImageLoader;
import com.cydavio.library.utils.imageloader.core.ImageLoaderConfiguration;
import com.cydavio.library.utils.imageloader.core.assist.QueueProcessingType;

import java.util.Stack;

public abstract class BaseApplication extends Application {
	private Stack<Activity> activityStack = new Stack<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader();
		LogUtils.init(isDebugMode(),"Vendor");
		initViews();
	}

	protected abstract boolean isDebugMode();

	protected abstract void initViews();

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).a(new b(StorageUtils.a(getApplicationContext()))).a(3).tasksProcessingOrder(QueueProcessingType.LIFO).b(50 * 1024 * 1024).c(300).build();
		ImageLoader.getInstance().init(config);
	}

	public void addActivity(Activity activity) {
		this.activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		int pos = this.activityStack.indexOf(activity);
		if (pos != -1) {
			this.activityStack.remove(pos);
		}
	}

	private void finishAllActivities() {
		if (this.activityStack != null) {
			while (!this.activityStack.isEmpty()) {
				Activity activity = this.activityStack.remove(this.activityStack.size() - 1);
				activity.finish();
			}
		}
	}

	public void exit() {
		onAppExit();
		finishAllActivities();
	}

	protected abstract void onAppExit();
}
