/*
 * Demonstrates a pull-to-refresh list backed by an in-memory string list that starts with twenty
 * test entries. Pulling to refresh or loading more each starts a background task that sleeps two
 * seconds. The task then appends entries on the UI thread and notifies the adapter, so the list
 * only grows. A scroll listener shows a back-to-top bar once the scroll offset passes 400, and
 * tapping the bar scrolls back to the origin. All setup happens in initContentView, and the other
 * two hooks are empty.
 */
package com.pelvaro.smokepay.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.widget.PullToRefreshView;
import com.pelvaro.smokepay.widget.UnScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SSActivity extends BaseActivity{
	private PullToRefreshView pullToRefreshView;
	private UnScrollListView listView;

	private TextView topView;

	private View topLayout;

	private ArrayAdapter<String> adapter;

	/**
	 * Shared by the adapter and both loaders; entries are added only on the UI thread, during
	 * setup and in onPostExecute.
	 */
	List<String> items;

	@Override
	public void initContentView(Bundle b, String bName) {
		setContentView(R.layout.ss_activty);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		listView = (UnScrollListView) findViewById(R.id.lv);
		topView = (TextView) findViewById(R.id.top);
		topLayout = findViewById(R.id.llTop);

		pullToRefreshView.prepare();
		pullToRefreshView.setScrollViewListener(new PullToRefreshView.ScrollViewListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldL, int oldT) {
				// The test is strictly greater: an offset of 401 shows the bar, and 400 or less
				// hides it.
				if(t > 400){
					topLayout.setVisibility(View.VISIBLE);
				} else {
					topLayout.setVisibility(View.GONE);
				}
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				super.onRefresh();
				// AsyncTask exists from API level 3 onward; below that level a refresh starts no
				// task.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
					new AsyncTask<Integer, Integer, Integer>() {

						/**
						 * 这里的Integer参数对应AsyncTask中的第一个参数
						 * 这里的Integer返回值对应AsyncTask的第三个参数
						 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
						 * 但是可以调用publishProgress方法触发onProgressUpdate对UI进行操作
						 */
						@Override
						protected Integer doInBackground(Integer... params) {
							return sleepTwoSeconds(params);
						}

						/**
						 * 这里的Integer参数对应AsyncTask的第三个参数（也就是接收doInBackground的返回值）
						 * 在doInBackground方法执行结束之后在运行，并且运行在UI线程当中 可以对UI空间进行设置
						 */
						@Override
						protected void onPostExecute(Integer integer) {
							reloadData(integer);
						}

						/**
						 * 用于模拟线程执行，停两秒执行
						 */
						protected Integer sleepTwoSeconds(Integer... params) {
							try {
								// An interrupt is printed, and the task ends early with the same
								// null result.
								Thread.sleep(2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The null result reaches onPostExecute and is ignored by reloadData.
							return null;
						}

						/**
						 * 加载数据
						 */
						protected void reloadData(Integer integer) {
							// Appends another twenty entries rather than replacing the list, so a
							// refresh from 20 items leaves 40.
							loadTestData();
							adapter.notifyDataSetChanged();
						}
					}.execute();
				}
			}
		});

		pullToRefreshView.setOnLoadListener(new PullToRefreshView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
					new AsyncTask<Integer, Integer, Integer>() {

						/**
						 * 这里的Integer参数对应AsyncTask中的第一个参数
						 * 这里的Integer返回值对应AsyncTask的第三个参数
						 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
						 * 但是可以调用publishProgress方法触发onProgressUpdate对UI进行操作
						 */
						@Override
						protected Integer doInBackground(Integer... params) {
							return sleepTwoSeconds(params);
						}

						/**
						 * 这里的Integer参数对应AsyncTask的第三个参数（也就是接收doInBackground的返回值）
						 * 在doInBackground方法执行结束之后在运行，并且运行在UI线程当中 可以对UI空间进行设置
						 */
						@Override
						protected void onPostExecute(Integer integer) {
							reloadData(integer);
						}

						/**
						 * 用于模拟线程执行，停两秒执行
						 */
						protected Integer sleepTwoSeconds(Integer... params) {
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						/**
						 * 加载数据
						 */
						protected void reloadData(Integer integer) {
							// One load adds 26 entries: these six, then twenty more from
							// loadTestData after the notify. Starting from 20 items, this gives
							// 46.
							items.add("sssssssssss");
							items.add("sssss22ssssss");
							items.add("sssssss333sssss");
							items.add("sssssss12ssss");
							items.add("ssssss2sssss");
							items.add("ssssssss22sss");
							adapter.notifyDataSetChanged();
							loadTestData();
						}
					}.execute();
				}
				// execute returns at once, so this super call runs right after the task starts,
				// not after the data arrives.
				super.onLoad();
			}
		});

		// The listeners above only touch items and adapter inside their callbacks, which is why
		// these can be created after the listeners are attached.
		items = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, items);
		listView.setAdapter(adapter);
		loadTestData();
		adapter.notifyDataSetInvalidated();

		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls the pull-to-refresh container itself back to x 0, y 0.
				pullToRefreshView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 加载测试数据
	 */
	private void loadTestData() {
		items.add("测试数据1");
		items.add("测试数据2");
		items.add("测试数据3");
		items.add("测试数据4");
		items.add("测试数据1");
		items.add("测试数据2");
		items.add("测试数据3");
		items.add("测试数据4");
		items.add("测试数据1");
		items.add("测试数据2");
		items.add("测试数据3");
		items.add("测试数据4");
		items.add("测试数据1");
		items.add("测试数据2");
		items.add("测试数据3");
		items.add("测试数据4");
		items.add("测试数据1");
		items.add("测试数据2");
		items.add("测试数据3");
		items.add("测试数据4");
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}


}
