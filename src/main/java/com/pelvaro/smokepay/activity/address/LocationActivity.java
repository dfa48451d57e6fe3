/*
 * City picker that loads hot cities, the user's city history and the full city list through
 * MemberAreaApi, and fills the list header with the city reported by a location client. City
 * regions are copied into Brand objects, tagged with a pinyin initial and sorted, so a SideBar can
 * jump to each letter. A search box swaps the sorted list for substring matches. Every pick path
 * (hot grid, history grid, sorted list, search result, located city) follows the same steps. It
 * saves the name and code in AppPrefs, records history on the server when a user id exists, and
 * posts "updateCommonInfo" if the city differs from the one saved at start. It then finishes,
 * opening MainActivity first when started with "city is null" true.
 */
package com.pelvaro.smokepay.activity.address;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.AreaLocationAdapter;
import com.pelvaro.smokepay.adapter.BrandAdapter;
import com.pelvaro.smokepay.adapter.BrandSearchAdapter;
import com.pelvaro.smokepay.activity.MainActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.api.MemberAreaApi;
import com.pelvaro.smokepay.bean.AreaLocation;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.wrapper.LocationListWrraper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.sortpinyin.BrandComparator;
import com.pelvaro.smokepay.sortpinyin.CharacterParser;
import com.pelvaro.smokepay.sortpinyin.SideBar;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {

	private ListView sortListView;// 小写字母右边莫个的listview
	private SideBar sideBar;// 小写字母
	private TextView dialogText;// 放大的盒子内容 如:A字母

	/**
	 * headView is added as the first row of sortListView and holds the located-city text and both
	 * grids, which shifts every city row down by one.
	 */
	private View headView, lastCityLayout;// ListView的头部
	private UnScrollGridView hostCityGrid, lastCityGrid;// 热门城市
	private TextView locationText;// 快速定位点击显示的位置
	private View sortLayout;// 小写字母右边莫个的listview容器

	private BrandAdapter brandAdapter;// 品牌适配器
	private CharacterParser characterParser;// 拼音转换器
	private BrandComparator pinyinComparator;// 拼音比较器
	/**
	 * Stays null until the area response arrives; the side bar, located-city tap and search all
	 * check for null first.
	 */
	private ArrayList<Brand> brands;// 品牌集合

	private ClearEditText searchEdit;// 搜索栏
	private ListView searchListView;// 搜索结果的ListView
	/**
	 * Refilled in place by filterBrands; this same instance is handed to searchAdapter.
	 */
	private ArrayList<Brand> searchResults;// 搜索结果的集合
	private BrandSearchAdapter searchAdapter;// 搜索的Adapter

	private AreaLocationAdapter hostCityAdapter, lastCityAdapter;
	private ArrayList<AreaLocation> memberAreaHistory,  hotAreas;

	private ImageView msgIcon;
	private ImageButton backButton;
	private Dialog loadingDialog;

	/**
	 * Holds the value of getUserId(), not an area id; it is passed as the first argument to
	 * getAreaHistory and saveAreaHistory.
	 */
	private String areaId;// 用户areaid

	private MemberAreaApi cityRequest;
	/**
	 * Read from the "city is null" extra; true hides the back button and makes each pick open
	 * MainActivity before finishing.
	 */
	private boolean cityIsNull;

	/**
	 * City saved before this screen opened; a pick posts an update only when this is non-empty and
	 * differs from the chosen name.
	 */
	private String currentCity;

	@Override
	public void initContentView(Bundle savedInstanceState, String action) {
		setContentView(R.layout.activity_location);

	}

	@Override
	public void initView() {

		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		EventBus.getDefault().register(this);
		searchEdit = (ClearEditText) findViewById(R.id.etSearch);
		sortListView = (ListView) findViewById(R.id.sortlist);
		searchListView = (ListView) findViewById(R.id.lvSearch);
		dialogText = (TextView) findViewById(R.id.dialog);
		headView = getLayoutInflater()
				.inflate(R.layout.location_head, null);
		lastCityGrid = (UnScrollGridView) headView
				.findViewById(R.id.gvLastCity);
		hostCityGrid = (UnScrollGridView) headView
				.findViewById(R.id.gvHostCity);
		locationText = (TextView) headView.findViewById(R.id.tvLocation);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sortLayout = findViewById(R.id.flSort);
		lastCityLayout = headView.findViewById(R.id.llLastCity);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		// Stays hidden until the city list loads in the getAreaHistory success callback.
		sideBar.setVisibility(View.GONE);// 初始隐藏
		searchAdapter = new BrandSearchAdapter(context);

		// The header is added before any adapter is set, which older Android versions require for
		// ListView headers.
		sortListView.addHeaderView(headView);
		locationText.setOnClickListener(this);

		// Without a login token the history grid and its container are hidden; the same check runs
		// again after loading.
		if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
			lastCityGrid.setVisibility(View.GONE);
			lastCityLayout.setVisibility(View.GONE);
		}

		// 热门城市监听
		hostCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppPrefs.getInstance().saveCity(
						hotAreas.get(position).getName());
				AppPrefs.getInstance().saveCityCode(
						hotAreas.get(position).getCode());

				// Server-side history is recorded only when a user id exists; its result is
				// ignored and the pick continues either way.
				if (!TextUtils.isEmpty(areaId)) {
					requestCityArea(hotAreas.get(position)
							.getFkAreaId());
				}
				// With no saved city, as on first launch, no update event is posted.
				if (!TextUtils.isEmpty(currentCity)) {
					if (!currentCity.equals(hotAreas.get(
							position).getName())) {
						postCommonInfoUpdate();// 通知首页，个人目录改变
					}

				}
				// Both branches finish; the first also opens MainActivity because the caller had
				// no city to return to.
				if (cityIsNull) {
					openActivity(MainActivity.class);
					finish();
				} else {
					finish();
				}

			}
		});

		// 历史浏览城市监听
		lastCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pick steps as the hot-city grid, reading from the history list.
				AppPrefs.getInstance().saveCity(
						memberAreaHistory.get(position).getName());
				AppPrefs.getInstance().saveCityCode(
						memberAreaHistory.get(position).getCode());

				if (!TextUtils.isEmpty(areaId)) {
					requestCityArea(memberAreaHistory
							.get(position).getFkAreaId());
				}
				if (!TextUtils.isEmpty(currentCity)) {
					if (!currentCity.equals(memberAreaHistory.get(
							position).getName())) {
						postCommonInfoUpdate();// 通知首页，个人目录改变
					}

				}
				if (cityIsNull) {
					openActivity(MainActivity.class);
					finish();
				} else {
					finish();
				}

			}
		});

		// 名称列表点击监听
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so row positions are one ahead of brands indexes:
				// position 3 reads brands.get(2), and header taps do nothing.
				if (position != 0) {
					AppPrefs.getInstance().saveCity(
							brands.get(position - 1).getCnName());
					AppPrefs.getInstance().saveCityCode(
							brands.get(position - 1).getAreaCode());
					if (!TextUtils.isEmpty(areaId)) {
						requestCityArea(brands.get(position - 1)
								.getFkAreaId());
					}
					if (!TextUtils.isEmpty(currentCity)) {
						if (!currentCity.equals(brands.get(position - 1).getCnName())) {
							postCommonInfoUpdate();// 通知首页，个人目录改变
						}

					}
					if (cityIsNull) {
						openActivity(MainActivity.class);
						finish();
					} else {
						finish();
					}

				}
			}
		});
		// 搜索结果列表点击监听
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The search list has no header, so positions index searchResults directly.
				AppPrefs.getInstance().saveCity(
						searchResults.get(position).getCnName());
				AppPrefs.getInstance().saveCityCode(
						searchResults.get(position).getAreaCode());
				if (!TextUtils.isEmpty(areaId)) {
					requestCityArea(searchResults.get(position)
							.getFkAreaId());
				}
				if (!TextUtils.isEmpty(currentCity)) {
					if (!currentCity.equals(searchResults.get(position)
							.getCnName())) {
						postCommonInfoUpdate();// 通知首页，个人目录改变
					}
				}

				if (cityIsNull) {
					openActivity(MainActivity.class);
					finish();
				} else {
					finish();
				}

			}
		});
		// The activity itself is the TextWatcher; only onTextChanged does work.
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void initData() {

		currentCity = AppPrefs.getInstance().getCity();
		loadingDialog = CommonUtil.createLoadingDialog(context);
		loadingDialog.show();

		// Defaults to false when the extra is absent.
		cityIsNull = getIntent().getBooleanExtra("city is null", false);
		if (cityIsNull) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}

		searchResults = new ArrayList<Brand>();
		// 百度定位客户端
		locationClient = new LocationClient(this);
		searchListView.setAdapter(searchAdapter);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setPriority(2);
		option.setPriority(1);

		option.disableCache(true);
		locationClient.setLocOption(option);
		locationClient.start();

		hostCityAdapter = new AreaLocationAdapter(context);
		lastCityAdapter = new AreaLocationAdapter(context);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new BrandComparator();
		sideBar.setTextView(dialogText);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (brands != null) {
					// "★" scrolls to the header. For a letter, getPositionForSection gives the
					// first adapter index with that section and 1 is added for the header, so a
					// first "B" city at index 4 selects row 5. A result of -1 means no city has
					// that letter and nothing scrolls.
					if (s.equals("★")) {
						sortListView.setSelection(0);
					} else {
						int position = brandAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position + 1);
						}
					}
				}
			}
		});

		areaId = AppPrefs.getInstance().getUserId();
		cityRequest = new MemberAreaApi();
		cityRequest.getAreaHistory(areaId, new HttpCallback2() {
			@Override
			public void onSuccess(String t, int arg1, int arg2) {
				loadingDialog.dismiss();
				// The response is parsed with Gson and the hot, history and region lists are taken
				// from its data object.
				LocationListWrraper wrraper = new Gson().fromJson(t, LocationListWrraper.class);
				memberAreaHistory = wrraper.getData().getMemberAreaHistoryList();
				hotAreas = wrraper.getData().getSysHotAreaList();

				brands = new ArrayList<Brand>();

				// Each city region is copied into a Brand, carrying its name, id, code and
				// fkAreaId, so the sorted list and search can share one type.
				for (int i = 0; i < wrraper.getData().getCityRegionList().size(); i++) {
					Brand brand = new Brand();
					brand.setCnName(((AreaLocation) wrraper.getData().getCityRegionList().get(i)).getName());
					brand.setId(((AreaLocation) wrraper.getData().getCityRegionList().get(i)).getId());
					brand.setAreaCode(((AreaLocation) wrraper.getData().getCityRegionList().get(i)).getCode());
					brand.setFkAreaId(((AreaLocation) wrraper.getData().getCityRegionList().get(i)).getFkAreaId());
					brands.add(brand);
				}

				// 根据a-z进行排序源数据
				sortBrands(brands);

				// 根据a-z进行排序
				Collections.sort(brands, pinyinComparator);
				// The adapter is built after sorting so its row order matches the brands indexes
				// the click listener uses.
				brandAdapter = new BrandAdapter(context, brands);
				hostCityAdapter.setData(hotAreas);
				lastCityAdapter.setData(memberAreaHistory);

				hostCityGrid.setAdapter(hostCityAdapter);
				lastCityGrid.setAdapter(lastCityAdapter);
				sortListView.setAdapter(brandAdapter);
				sideBar.setVisibility(View.VISIBLE);

				if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
					lastCityGrid.setVisibility(View.GONE);
					lastCityLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String t, int arg1, int arg2) {
				loadingDialog.dismiss();
				// On failure brands stays null, so the side bar stays hidden and search and the
				// located-city tap do nothing.
				ToastUtils.showToast(context, t);
			}
		});

	}

	/**
	 * 根据a-z进行排序源数据
	 *
	 * @param brands
	 */
	private List<Brand> sortBrands(List<Brand> brands) {
		// Tags each entry with the upper-cased first letter of its pinyin name; a name whose
		// pinyin starts with "shang" gets "S", and a first character outside A–Z gets "#". The
		// same list is modified and returned.
		for (int i = 0; i < brands.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(brands.get(i).getCnName());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				brands.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				brands.get(i).setSortLetters("#");
			}
		}
		return brands;
	}

	LocationClient locationClient;

	/**
	 * Kept in a field so the same listener object can be unregistered in onDestroy.
	 */
	public LocationReceiver locationListener = new LocationReceiver();

	/**
	 * The parameter shadows the field: this.areaId is the user id and areaId is the picked city's
	 * fkAreaId. Both callbacks are empty, so failures go unnoticed.
	 */
	private void requestCityArea(String areaId) {
		cityRequest.saveAreaHistory(this.areaId, areaId, new HttpCallback2() {

			@Override
			public void onSuccess(String t, int arg1, int arg2) {

			}

			@Override
			public void onFailure(String t, int arg1, int arg2) {

			}
		});

	}

	public class LocationReceiver implements BDLocationListener {
		/**
		 * 定位结果回调
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or an empty city shows a dialog suggesting the user check the
			// location permission; confirming opens this app's details page in system settings.
			String city = location == null ? null : location.getCity();
			if (!TextUtils.isEmpty(city)) {
				locationText.setText(location.getCity());
			} else {
				new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {

					@Override
					public void onConfirm() {
						Uri packageURI = Uri.parse("package:"
								+ "com.pelvaro.smokepay");
						Intent intent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								packageURI);
						startActivity(intent);
					}

					@Override
					public void onCancel() {

					}
				}, "建议查看是否打开定位权限：权限管理->定位").show();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLocation: {
			// Taps are ignored while the text still shows the "locating" string, or before the
			// city list has loaded.
			String locationCity = locationText.getText().toString().trim();
			if(locationCity.equals(getString(R.string.locating))) {
				break;
			}
			// 城市列表尚未加载
			if (brands == null) {
				break;
			}
			for(Brand brand : brands) {
				// Only an exact match between the located name and a list name counts; a match
				// runs the same pick steps as the other lists.
				if(locationCity.equals(brand.getCnName())) {
					AppPrefs.getInstance().saveCity(locationCity);
					AppPrefs.getInstance().saveCityCode(
							brand.getAreaCode());
					if (!TextUtils.isEmpty(areaId)) {
						requestCityArea(brand.getFkAreaId());
					}
					if (!TextUtils.isEmpty(currentCity)) {
						if (!currentCity.equals(locationCity)) {
							postCommonInfoUpdate();// 通知首页，个人目录改变
						}
					}

					if (cityIsNull) {
						openActivity(MainActivity.class);
						finish();
					} else {
						finish();
					}

					// Returning skips the "not yet served" toast shown after the loop when no city
					// matches.
					return;
				}
			}
			ToastUtils.showToast(context, "您所在的城市尚未开通服务");
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Other EventBus subscribers listening for "updateCommonInfo" refresh when the chosen city
	 * changes.
	 */
	private void postCommonInfoUpdate() {
		EventBusEntity entity = new EventBusEntity();
		entity.setName("updateCommonInfo");
		EventBus.getDefault().post(entity);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 根据搜索内容切换城市列表和搜索结果
		if (TextUtils.isEmpty(searchEdit.getText().toString())) {
			sortLayout.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
		} else {
			sortLayout.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			// Before the city list loads, searchResults stays empty, so the result list shows
			// nothing.
			if (brands != null) {
				filterBrands(searchEdit.getText().toString());
			}

			searchAdapter.setData(searchResults);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 根据输入框中的值来过滤数据
	 *
	 * @param filterStr
	 */
	private void filterBrands(String filterStr) {
		// Cleared first so results reflect only the current text; matching is a plain substring
		// test on the Chinese name, with no pinyin matching.
		searchResults.clear();

		for (Brand brand : brands) {
			String name = brand.getCnName();
			if (name.contains(filterStr)) {
				searchResults.add(brand);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, even when the back button is hidden because cityIsNull is true;
		// false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		// 停止定位
		locationClient.stop();
		locationClient.unRegisterLocationListener(locationListener);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 消息处理
	public void onEventMainThread(EventBusEntity entity) {

		if (entity.getName().equals("unReadMessage")) {
			// The event body is cast to Boolean and drives the icon's selected state.
			Boolean hasUnReadMessage = (Boolean) entity.getBody();
			if (hasUnReadMessage) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		}
	}

	@Override
	protected void onResume() {
		// The unread flag is re-read from AppPrefs on each resume; when logged out the icon is
		// hidden.
		if (AppPrefs.getInstance().isLoggedIn()) {
			boolean hasUnReadMessage = AppPrefs.getInstance()
					.hasUnReadMessage();
			msgIcon.setSelected(hasUnReadMessage);
			msgIcon.setVisibility(View.VISIBLE);
		} else {
			msgIcon.setVisibility(View.GONE);
		}
		super.onResume();
	}

	public void msg(View view) {
		// Opens notices only when logged in; otherwise the tap does nothing.
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, NoticesActivity.class));
		}

	}

}
