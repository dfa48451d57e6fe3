/*
 * Lets the user rate a store for one order. The star count on a RatingBar picks one of five tag
 * lists for a grid, where the user toggles tags, sets an anonymous switch and writes a remark. The
 * confirm button sends these, with the order and store ids from the launching Intent, through
 * StoreApi. On success it posts an "updateOrderList" event on EventBus and closes. It also listens
 * for "unReadMessage" events to light the message icon. initViews must run before initData,
 * because initData writes into the views and adapter that initViews creates.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.EvaluateItemAdapter;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ItemName;
import com.pelvaro.smokepay.api.StoreApi;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class EvaluateStoreActivity extends Activity implements View.OnClickListener {
	private TextView storeNameView;
	private ImageView msgIcon;
	private TextView anonymousView;
	private TextView evaluationHintView;
	private RatingBar ratingBar;
	private EditText remarkEdit;
	private TextView confirmView;
	private EvaluateItemAdapter itemAdapter;

	/**
	 * anonymousFlag is set only at submit time, from the selected state of anonymousView: "1" when
	 * selected, otherwise "0".
	 */
	private String orderId, storeId, anonymousFlag;
	private Context context;

	/**
	 * Five tag lists, one per star count from five down to one; initItemNames fills them and the
	 * rating listener swaps them into the adapter.
	 */
	private ArrayList<ItemName> excellentItems = new ArrayList<ItemName>(); //非常好评
	private ArrayList<ItemName> goodItems = new ArrayList<ItemName>(); //好评
	private ArrayList<ItemName> averageItems = new ArrayList<ItemName>(); //中评
	private ArrayList<ItemName> poorItems = new ArrayList<ItemName>(); //差评
	private ArrayList<ItemName> badItems = new ArrayList<ItemName>(); //极差评
	/**
	 * A new dialog is created on each confirm tap and dismissed in whichever HTTP callback runs.
	 */
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_store);
		initViews();
		initData();
	}

	public void initViews() {
		context = this;
		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		// Registering here lets onEventMainThread receive unread-message events once msgIcon is
		// found; onDestroy unregisters to match.
		EventBus.getDefault().register(this);
		storeNameView = (TextView) findViewById(R.id.tvStoreName);
		anonymousView = (TextView) findViewById(R.id.tvAnonymousEva);
		evaluationHintView = (TextView) findViewById(R.id.tvEvaluationClassHint);
		ratingBar = (RatingBar) findViewById(R.id.ratB);
		remarkEdit = (EditText) findViewById(R.id.etRemark);
		confirmView = (TextView) findViewById(R.id.tvConfirm);
		UnScrollGridView evaItemGrid = (UnScrollGridView) findViewById(R.id.gv);
		itemAdapter = new EvaluateItemAdapter(context);
		// The value shown on the confirm button comes from cached CommonInfo; when that is null or
		// its value is empty, "10" is used, so the format string always gets an argument.
		CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
		if (commonInfo != null && !TextUtils.isEmpty(commonInfo.getEvaluateValue())) {
			confirmView.setText(String.format(getString(R.string.evaluate_store_confirm),
					commonInfo.getEvaluateValue()));
		} else {
			confirmView.setText(String.format(getString(R.string.evaluate_store_confirm), "10"));
		}
		evaItemGrid.setAdapter(itemAdapter);
		confirmView.setOnClickListener(this);
		anonymousView.setOnClickListener(this);
		//评分改变时回调方法，根据分数显示不同评价
		//5分：非常好评  4分：好评   3分：中评   2分：差评  1分：极差
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// A rating of 0 is forced back to 1; setRating(1) fires this listener again with
				// rating 1, and that second call loads the one-star tags, while this call matches
				// no branch below.
				if (rating == 0) {	//当滑动零星时，设置最小值为1星
					ratingBar.setRating(1);
				}
				// Exact float comparison means only whole values 1 to 5 change the grid and hints;
				// ratings 1 to 3 share eva_bad_hint and 4 to 5 share eva_good_hint.
				if (rating == 1) {
					itemAdapter.setData(badItems);
					evaluationHintView.setText("很不满意，特别失望"); //极差
					remarkEdit.setHint(getResources().getString(R.string.eva_bad_hint));
				} else if (rating == 2) {
					itemAdapter.setData(poorItems);
					evaluationHintView.setText("不满意，有点失望"); //差
					remarkEdit.setHint(getResources().getString(R.string.eva_bad_hint));;
				} else if (rating == 3) {
					itemAdapter.setData(averageItems);
					evaluationHintView.setText("一般，普普通通"); //中
					remarkEdit.setHint(getResources().getString(R.string.eva_bad_hint));
				} else if (rating == 4) {
					itemAdapter.setData(goodItems);
					evaluationHintView.setText("比较满意，仍可改善"); //好
					remarkEdit.setHint(getResources().getString(R.string.eva_good_hint));
				} else if (rating == 5) {
					itemAdapter.setData(excellentItems);
					evaluationHintView.setText("非常满意，堪称完美"); //非常好
					remarkEdit.setHint(getResources().getString(R.string.eva_good_hint));
				}
			}
		});
		evaItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The position indexes the adapter's current list, so the tap flips the select flag of
			// the tag shown there, and notifyDataSetChanged redraws its state.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//切换当前标签的选中状态
				itemAdapter.getData().get(position).setSelect(!itemAdapter.getData().get(position).isSelect());
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The ids read here are sent unchanged with the evaluation; the five-star tags fill the grid
	 * before any rating change.
	 */
	public void initData() {
		orderId = getIntent().getStringExtra("orderId");
		storeId = getIntent().getStringExtra("storeId");
		String storeName = getIntent().getStringExtra("storeName");
		storeNameView.setText(storeName);
		//添加templet选项
		initItemNames();

		//默认是好评
		itemAdapter.setData(excellentItems);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Selected tag names are joined with commas and the trailing comma is cut, e.g. tags
			// "A" and "B" build "A,B," and then "A,B"; with none selected an empty string is sent.
			// The cast to int truncates, so 4.5 stars would send 4.
			case R.id.tvConfirm: //立即评价
				loadingDialog = CommonUtil.createLoadingDialog(context);
				loadingDialog.show();
				int starsCount = (int) ratingBar.getRating();//选中的星星数
				List<ItemName> items = itemAdapter.getData();
				StringBuffer selectStatus = new StringBuffer(); //选中的标签
				for (ItemName item : items) {
					if (item.isSelect()) {
						selectStatus.append(item.getName() + ",");
					}
				}
				if (!TextUtils.isEmpty(selectStatus.toString())) {
					selectStatus.deleteCharAt(selectStatus.length() - 1);	//去除最后一个逗号
				}

				if (anonymousView.isSelected()) {
					anonymousFlag = "1";
				} else {
					anonymousFlag = "0";
				}

				// The star count is sent as a string, e.g. "4", along with the remark text, ids,
				// flag and tag string.
				new StoreApi().submitEvaluate(remarkEdit.getText().toString(), starsCount + "", orderId, storeId, anonymousFlag,
						selectStatus.toString(), new HttpCallback2() {
							@Override
							public void onSuccess(String content, int onSuccess, int none) {
								ToastUtils.show(context, "评价成功");
								EventBusEntity entity = new EventBusEntity();
								entity.setName("updateOrderList");
								EventBus.getDefault().post(entity);
								loadingDialog.dismiss();
								finish();
							}

							@Override
							public void onFailure(String onSuccessContent, int code, int id) {
								ToastUtils.show(context, onSuccessContent);
								loadingDialog.dismiss();
							}
						});
				break;
			// Each tap flips the selected state together with its icon and text colour; submit
			// reads only the selected state.
			case R.id.tvAnonymousEva: //是，不公开评价
				if (anonymousView.isSelected()) {
					Drawable img_off = getResources().getDrawable(R.mipmap.anonymous_n);
					anonymousView.setCompoundDrawablesWithIntrinsicBounds(img_off, null, null, null);
					anonymousView.setTextColor(getResources().getColor(R.color.text_gray));
					anonymousView.setSelected(false);
				} else {
					Drawable img_on = getResources().getDrawable(R.mipmap.anonymous_p);
					anonymousView.setCompoundDrawablesWithIntrinsicBounds(img_on, null, null, null);
					anonymousView.setTextColor(getResources().getColor(R.color.main_color));
					anonymousView.setSelected(true);
				}
				break;
		}
	}

	/**
	 * EventBus delivers this on the main thread. Only "unReadMessage" events are handled, and
	 * their body must be a Boolean, which sets the icon's selected state.
	 */
	public void onEventMainThread(EventBusEntity entity) {
		if (entity.getName().equals("unReadMessage")) {
			if ((Boolean) entity.getBody()) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Each time the screen returns to the front, the icon is resynced from the stored unread
		// flag, which covers events missed while it was hidden.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}

	/**
	 * The (View) signature fits an android:onClick handler; the notices screen opens only for a
	 * logged-in user, otherwise the tap does nothing.
	 */
	public void msg(View view) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, NoticesActivity.class));
		}
	}

	/**
	 * The five-star and four-star lists get six tags each, and the three-, two- and one-star lists
	 * get five each. Every call appends new objects, so a second call would duplicate the tags;
	 * initData calls it once.
	 */
	public void initItemNames() {
		ItemName itemName = new ItemName();
		itemName.setName("包装完好");
		excellentItems.add(itemName);
		ItemName itemName1 = new ItemName();
		itemName1.setName("货源充足");
		excellentItems.add(itemName1);
		ItemName itemName2 = new ItemName();
		itemName2.setName("服务周到");
		excellentItems.add(itemName2);
		ItemName itemName3 = new ItemName();
		itemName3.setName("老板热情");
		excellentItems.add(itemName3);
		ItemName itemName4 = new ItemName();
		itemName4.setName("派送神速");
		excellentItems.add(itemName4);
		ItemName itemName5 = new ItemName();
		itemName5.setName("送货上门");
		excellentItems.add(itemName5);

		ItemName itemName6 = new ItemName();
		itemName6.setName("包装完好");
		goodItems.add(itemName6);
		ItemName itemName7 = new ItemName();
		itemName7.setName("货源充足");
		goodItems.add(itemName7);
		ItemName itemName8 = new ItemName();
		itemName8.setName("服务还行");
		goodItems.add(itemName8);
		ItemName itemName9 = new ItemName();
		itemName9.setName("态度不错");
		goodItems.add(itemName9);
		ItemName itemName10 = new ItemName();
		itemName10.setName("派送及时");
		goodItems.add(itemName10);
		ItemName itemName11 = new ItemName();
		itemName11.setName("送货上门");
		goodItems.add(itemName11);

		ItemName itemName12 = new ItemName();
		itemName12.setName("包装还行");
		averageItems.add(itemName12);
		ItemName itemName13 = new ItemName();
		itemName13.setName("货源较充足");
		averageItems.add(itemName13);
		ItemName itemName14 = new ItemName();
		itemName14.setName("服务一般");
		averageItems.add(itemName14);
		ItemName itemName15 = new ItemName();
		itemName15.setName("态度一般");
		averageItems.add(itemName15);
		ItemName itemName16 = new ItemName();
		itemName16.setName("有派送");
		averageItems.add(itemName16);

		ItemName itemName17 = new ItemName();
		itemName17.setName("包装破损");
		poorItems.add(itemName17);
		ItemName itemName18 = new ItemName();
		itemName18.setName("货源不足");
		poorItems.add(itemName18);
		ItemName itemName19 = new ItemName();
		itemName19.setName("服务一般");
		poorItems.add(itemName19);
		ItemName itemName20 = new ItemName();
		itemName20.setName("态度较差");
		poorItems.add(itemName20);
		ItemName itemName21 = new ItemName();
		itemName21.setName("未派送");
		poorItems.add(itemName21);

		ItemName itemName22 = new ItemName();
		itemName22.setName("包装破损");
		badItems.add(itemName22);
		ItemName itemName23 = new ItemName();
		itemName23.setName("货源短缺");
		badItems.add(itemName23);
		ItemName itemName24 = new ItemName();
		itemName24.setName("服务较差");
		badItems.add(itemName24);
		ItemName itemName25 = new ItemName();
		itemName25.setName("态度恶劣");
		badItems.add(itemName25);
		ItemName itemName26 = new ItemName();
		itemName26.setName("虚假派送");
		badItems.add(itemName26);
	}

	/**
	 * The (View) signature fits an android:onClick handler; it closes the screen without
	 * submitting anything.
	 */
	public void actionFinish(View view) {
		finish();
	}
}
