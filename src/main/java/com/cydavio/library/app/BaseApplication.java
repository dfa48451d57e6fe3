/*
 * Application base class that, on startup, configures the shared image loader, initializes logging
 * with the subclass's debug flag and then calls the subclass's initViews hook. It also keeps a
 * stack of live activities that subclasses register and unregister, so exit can run the onAppExit
 * hook and then finish every registered activity, newest first.
 */
package com.cydavio.library.app;

import android.app.Activity;
import android.app.Application;

import com.cydavio.library.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Stack;

public abstract class BaseApplication extends Application {
	/**
	 * Activities in registration order; the same instance appears more than once if it is added
	 * more than once.
	 */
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
		// The disk cache lives in the app cache directory, and LIFO ordering loads the most
		// recently queued image tasks first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(getApplicationContext()))).threadPriority(3).tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(300).build();
		ImageLoader.getInstance().init(config);
	}

	public void addActivity(Activity activity) {
		this.activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Only the first occurrence is removed; an activity that was never added is ignored.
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
