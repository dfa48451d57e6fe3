/*
 * Shows a map of shops around the user's location, or around coordinates passed in the intent, and
 * lets the user act on a chosen shop. On the first location fix, or right away when target
 * coordinates are given, loadShopIcon builds the marker icon and then calls loadNearbyShops; that
 * method runs a server search, and loadMarkers draws available shops with the normal icon and
 * unavailable ones in gray. Tapping a marker goes through onMarkerClick to showShopInfo, which
 * sets the shared selectedShop and phone and queries the shop's saved state. The bottom panel's
 * shopping, chat, call and save actions then read that shared state.
 */
package com.pelvaro.smokepay.activity.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.api.StoreSearchApi;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.ShopMap;
import com.pelvaro.smokepay.bean.wrapper.IsCollectWrapper;
import com.pelvaro.smokepay.bean.wrapper.ShopMapWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.OrientationDetector;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.CustomWidget.BaiduPopupLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NearbyShopsActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {

	/**
	 * Makes the first fix move the camera and start the shop search; the receiver clears it after
	 * one use, and onResume sets it again when a failed fix was recorded.
	 */
	boolean firstLocate = true;
	/**
	 * Last fix coordinates, used as the start point in openNavigation. Both stay 0.0 until a fix
	 * arrives.
	 */
	double currentLatitude, currentLongitude;
	/**
	 * Same coordinates as currentLatitude, kept for the compass listener, which re-sends them with
	 * each new heading. The value Double.MIN_VALUE is read as a failed fix.
	 */
	private double myLatitude;
	private double myLongitude;
	/**
	 * Radius from the last fix, reused when the compass listener rebuilds the location data.
	 */
	private float accuracy;
	private int direction;
	/**
	 * 百度地图
	 */
	private MapView mapView; // 百度地图控件
	private BaiduMap baiduMap; // 百度地图
	public BaiduLocationReceiver locationListener = new BaiduLocationReceiver();
	/**
	 * Set on the first non-null fix; onStart uses it to restart tracking even when target
	 * coordinates were given.
	 */
	boolean located = false; // 标识是否已经定位成功

	/**
	 *
	 * 定位
	 */
	LocationClient locationClient;
	// 定位图标描述 ， 当前位置图标
	BitmapDescriptor myLocationIcon;
	BitmapDescriptor shopIcon;
	BitmapDescriptor grayShopIcon;
	/**
	 * One-shot flag set by the locate buttons, so that the next fix recenters the camera.
	 */
	boolean requestLocate = false; // 是否按下定位按钮
	private OrientationDetector compassHelper; // 方向感应器
	private TextView shopNameView;
	private TextView storeAbstractView;
	private RatingBar customStarBar;
	private RatingBar tobaccoStarBar;
	private View callLayout;
	private View collectLayout;
	private LinearLayout markerInfoLayout;
	private ImageView locateIcon;
	private ImageView locateIconB;
	private ImageView collectIcon;
	private TextView collectText;
	private ImageView msgIcon;
	/**
	 * Guards loadMarkers so markers are added only on its first call; later searches add no
	 * overlays.
	 */
	private boolean markersNotLoaded = true;
	TextView shoppingView;
	TextView chatView;
	private Intent intent;
	BaiduPopupLayout popupLayout;
	protected InfoWindow infoWindow;
	private Dialog progressDialog;
	private CollectionApi storeApi;
	private CommonInfo commonInfo;
	/**
	 * Search radius sent to searchAround, as a string. It falls back to "1000" when the stored
	 * setting is missing or empty.
	 */
	private String distance;
	/**
	 * Search centre as strings. It comes from the intent extras, or from the first fix when those
	 * are empty. loadMarkers also compares these strings with shop coordinates to pick the shop to
	 * open.
	 */
	private String longitude;
	private String latitude;
	private ShopMap selectedShop;
	/**
	 * Available shops from the last search; the shopping action also reads this list to work out
	 * isNearest.
	 */
	private ArrayList<ShopMap> shopList;
	private ArrayList<ShopMap> hideShopList;
	/**
	 * Phone number of the shop last shown by showShopInfo, read by the call dialog.
	 */
	private StringBuffer phone;

	@Override
	public void initContentView(Bundle savedInstanceState, String s) {
		// The map SDK is initialised before setContentView, because the layout inflates a MapView.
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.nearby_shops_activity);

		msgIcon = (ImageView) findViewById(R.id.ivMsg);

		locateIcon = (ImageView) findViewById(R.id.location);
		locateIconB = (ImageView) findViewById(R.id.locationB);
		locateIcon.setOnClickListener(this);
		locateIconB.setOnClickListener(this);

		/**
		 * 注册eventBus
		 */
		EventBus.getDefault().register(this);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent.hasExtra("x") && intent.hasExtra("y")) {
			Bundle bundle = intent.getExtras();
			// The extra "y" is read as latitude and "x" as longitude.
			LatLng targetLocation =new LatLng(bundle.getDouble("y"),bundle.getDouble("x"));
			MapStatus.Builder mapstatus= new MapStatus.Builder().target(targetLocation);
			BaiduMapOptions baiduOptions = new BaiduMapOptions().mapStatus(mapstatus.build());
			// A new MapView is built in code so it can start centred on the target. It takes the
			// layout map's index and layout params, so the screen layout stays the same, and the
			// layout's own map is destroyed.
			mapView = new MapView(this,baiduOptions);
			MapView layoutMapView = (MapView) findViewById(R.id.bmapView);
			ViewGroup mapParent = (ViewGroup) layoutMapView.getParent();
			int mapIndex = mapParent.indexOfChild(layoutMapView);
			mapParent.removeViewAt(mapIndex);
			layoutMapView.onDestroy();
			mapParent.addView(mapView, mapIndex, layoutMapView.getLayoutParams());
		} else {
			mapView = (MapView) findViewById(R.id.bmapView);  // 百度地图控件
		}
		markerInfoLayout = (LinearLayout) findViewById(R.id.id_marker_info);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		// Overridden by the zoom-19 status set in initData.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(16.5f);
		baiduMap.setMapStatus(mapStatusUpdate);
		shoppingView = (TextView) findViewById(R.id.shopping_tv);
		chatView = (TextView) findViewById(R.id.chat_to_tv);
		shopNameView= (TextView) findViewById(R.id.shop_name_tv);
		storeAbstractView= (TextView) findViewById(R.id.shop_msg);
		collectIcon= (ImageView) findViewById(R.id.ivCollect);
		collectText= (TextView) findViewById(R.id.tvCollect);
		customStarBar= (RatingBar) findViewById(R.id.custom_star);
		tobaccoStarBar= (RatingBar) findViewById(R.id.tobacco_star);
		callLayout = findViewById(R.id.llCall);
		collectLayout = findViewById(R.id.llCollect);
		chatView.setOnClickListener(this);
		shoppingView.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);

	}

	@Override
	public void initData() {
		progressDialog = CommonUtil.createLoadingDialog(context);
		grayShopIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_gray);
		latitude=getIntent().getStringExtra("latitude");
		longitude=getIntent().getStringExtra("longitude");
		// Any exception during setup, including a NumberFormatException from bad latitude or
		// longitude strings, is printed and ends the remaining steps.
		try {
			baiduMap.setOnMarkerClickListener(this);
			setMapClickListener();
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, myLocationIcon));
			//设置地图显示级别
			baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(19).build()));
			 // 设置可以滑动
			UiSettings settings = baiduMap.getUiSettings();
			settings.setScrollGesturesEnabled(true);
			//定位
			locationClient = new LocationClient(this); // 声明定位客户端
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 设置，打开Gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for a fix every 1000 ms while the client runs, so the receiver below is called
			// repeatedly, not once.
			option.setScanSpan(1000); //每隔1秒发送一次定位请求并返回定位信息
			locationClient.setLocOption(option);
			initCompass(); // 初始化指南针 ，注册方向感应器
			//指定位置
			if(!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)){
				LatLng ll=new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
				MapStatusUpdate mapStatusUpdate2= MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(mapStatusUpdate2);
				loadShopIcon();
				}else{
				// 首次定位尚未有定位信息,开启定位
				locateIcon.setVisibility(View.GONE);
				locateIconB.setVisibility(View.VISIBLE);
				locationClient.start();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * 给地图添加店铺覆盖物
	 */
	private void loadMarkers() {
		// Runs once: the flag is cleared before the loop, so even a partly failed pass won't run
		// again.
		if (markersNotLoaded) {
			markersNotLoaded = false;
			for (int i =0;i<shopList.size();i++) {
				try {
					// selectedShop is written on every pass. After the loop it holds the last shop
					// in shopList, even if the user has tapped nothing, and the shopping, chat and
					// save actions read it.
					selectedShop = shopList.get(i);
					OverlayOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(selectedShop.getLatitude()), Double.parseDouble(selectedShop.getLongitude()))).icon(shopIcon).zIndex(9).draggable(true);
					((MarkerOptions) options).animateType(
							MarkerOptions.MarkerAnimateType.grow);
					Marker marker = (Marker) baiduMap
							.addOverlay(options);
					marker.setTitle(selectedShop.getName());
					Bundle bundle = new Bundle();
					// The shop is stored in the marker's extra bundle under "shopMap";
					// showShopInfo reads it back from there. Available shops have no "hide" key,
					// so getBoolean("hide") gives false for them.
					bundle.putSerializable("shopMap", selectedShop);
					marker.setExtraInfo(bundle);
					//切换到指定的地点
					if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)&(selectedShop.getLatitude().equals(latitude)&&selectedShop.getLongitude().equals(longitude))) {
						markerInfoLayout.setVisibility(View.VISIBLE);
						locateIcon.setVisibility(View.VISIBLE);
						locateIconB.setVisibility(View.GONE);
						showShopInfo(marker,selectedShop.getName());
						queryCollectState(selectedShop.getId());
					}
				} catch (Exception e) {
				}
			}
			for (int b =0;b<hideShopList.size();b++) {
				try {
					OverlayOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(hideShopList.get(b).getLatitude()), Double.parseDouble(hideShopList.get(b).getLongitude()))).icon(grayShopIcon).zIndex(9).draggable(true);
							((MarkerOptions) options).animateType(
									MarkerOptions.MarkerAnimateType.grow);
							Marker marker = (Marker) baiduMap
									.addOverlay(options);
						marker.setTitle(hideShopList.get(b).getName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("shopMap", hideShopList.get(b));
					// Marks the gray, unavailable shop, so that onMarkerClick hides the action
					// panel for it.
					bundle.putBoolean("hide",true);
					marker.setExtraInfo(bundle);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 店铺图标
	 */
	private void loadShopIcon() {
		// Builds the marker icon from a remote image, resized to 40×40 dp. If the load fails, the
		// bundled icon is used. Both the complete and failed callbacks go on to loadNearbyShops.
		ImageLoader.getInstance().loadImage("http://images.example/icon_marka.png", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				// Sets the bundled icon early, so shopIcon is never null while the download is in
				// progress; this callback does not start the search.
				shopIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				shopIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
				loadNearbyShops();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = new ImageView(context);
				imageView.setImageBitmap(loadedImage);
				shopIcon = BitmapDescriptorFactory.fromBitmap(CommonUtil.getViewBitmap(imageView, CommonUtil.dpToPx(context, 40), CommonUtil.dpToPx(context, 40)));
				// The loaded bitmap can be recycled because getViewBitmap has already drawn it
				// into a new bitmap for the descriptor.
				loadedImage.recycle();
				loadNearbyShops();
			}
		});
	}

	/**
	 * 覆盖物点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Guests are sent to login with request code 1 and get false back. onActivityResult
		// handles only 4112, so nothing re-runs when that login returns.
		boolean result=true;
		if (AppPrefs.getInstance().isLoggedIn()){
			// Gray shops still get the info window, but the action panel is hidden and the locate
			// button switches back.
			if (!marker.getExtraInfo().getBoolean("hide")){
				markerInfoLayout.setVisibility(View.VISIBLE);
				locateIcon.setVisibility(View.VISIBLE);
				locateIconB.setVisibility(View.GONE);
			}else{
				markerInfoLayout.setVisibility(View.INVISIBLE);
				locateIcon.setVisibility(View.GONE);
				locateIconB.setVisibility(View.VISIBLE);
			}
			showShopInfo(marker,marker.getTitle());
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
		} else {
			ToastUtils.show(context, getString(R.string.please_login));
			intent = new Intent(context, LoginSmsModeActivity.class);
			intent.putExtra("startActivityForResult", true);
			startActivityForResult(intent, 1);
			result=false;
		}
		return result;
	}

	/**
	 * 显示商家信息
	 */
	private void showShopInfo(Marker marker,String title) {
		// The shop comes from the marker's bundle, not from shopList, so the hidden shops in the
		// gray list can be selected as well.
		selectedShop=(ShopMap) marker.getExtraInfo().getSerializable("shopMap");
		queryCollectState(selectedShop.getId());
		phone = new StringBuffer(selectedShop.getBuinourPhone());
		popupLayout = new BaiduPopupLayout(getApplicationContext());
		popupLayout.setTitle(title);
		popupLayout.setAddr(selectedShop.getAddr());
		shopNameView.setText(selectedShop.getName());
		popupLayout.navigationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNavigation();//路线导航
			}
		});
		storeAbstractView.setText(selectedShop.getStoreAbstract());
		// The previous window is hidden first, so only one popup shows at a time.
		baiduMap.hideInfoWindow();
		LatLng ll = marker.getPosition();
		// The popup is anchored at the marker with a vertical offset of minus 45 dp, converted to
		// pixels.
		infoWindow = new InfoWindow(popupLayout, ll, -CommonUtil.dpToPx(this, 45));
		baiduMap.showInfoWindow(infoWindow);//显示此InfoWindow
	}
	/**
	 * 地图点击事件
	 */
	private void setMapClickListener(){
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves map POI taps to the SDK's default handling.
				return  false;
			}
			@Override
			public void onMapClick(LatLng latLng) {
				locateIcon.setVisibility(View.GONE);
				locateIconB.setVisibility(View.VISIBLE);
				markerInfoLayout.setVisibility(View.INVISIBLE);
				baiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 百度地图定位信息监听 用来接收定位信息
	 *
	 */
	public class BaiduLocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive after onDestroy has cleared mapView are ignored.
			if (location == null || mapView == null) {
				return;
			}
			// 设置定位数据
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			if (!located) {
				located = true;
			}
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(direction).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			accuracy = location.getRadius();
			baiduMap.setMyLocationData(locData);
			// The compass is rebuilt and restarted on every fix, about once a second. initCompass
			// stops the old detector first, so only one listener is active at a time.
			initCompass(); // 初始化指南针 ，注册方向感应器
			compassHelper.start();
			// Recenters only on the first fix or after a locate-button press; routine fixes leave
			// the camera where the user put it.
			if (requestLocate || firstLocate) {
				requestLocate = false;
				MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory.newLatLng(
						new LatLng(location.getLatitude(), location.getLongitude()));
				baiduMap.animateMapStatus(mapStatusUpdate2);
			}
			if (firstLocate) {
				firstLocate = false;
				// Double.MIN_VALUE is treated as a failed fix: instead of searching, a dialog
				// offers the app's details settings so the user can check location permission.
				if (myLatitude == Double.MIN_VALUE) {
					new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
						@Override
						public void onConfirm() {
							Uri packageURI = Uri.parse("package:com.pelvaro.smokepay");
							Intent intent2 = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);//此处将进入应用管理界面
							startActivity(intent2);
						}

						@Override
						public void onCancel() {
						}
					}, "建议查看是否打开定位权限：权限管理->定位").show();
				} else if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
					// This distance is parsed from the stored JSON, but loadNearbyShops recomputes
					// it from AppPrefs.getCommonInfo before the request is sent.
					commonInfo = new Gson().fromJson(AppPrefs.getInstance().getCommonInfoJson(), CommonInfo.class);
					if (commonInfo != null && !TextUtils.isEmpty(commonInfo.getDistance())) {
						distance = commonInfo.getDistance();
					} else {
						distance = "1000";
					}
					progressDialog.show();
					// The fix becomes the search centre, as strings; for example 31.2304 becomes
					// "31.2304".
					latitude=""+location.getLatitude();
					longitude=""+location.getLongitude();
					loadShopIcon();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
		case R.id.locationB:
			if (locationClient != null) {
				requestLocate = true;
				// Restarting the client while requestLocate is true makes the next fix pan the
				// camera.
				locationClient.start();
				compassHelper.start();
			}
			break;
		case R.id.shopping_tv://到店购物
			if (selectedShop!=null){
				// Distance in metres, cut to an int, from the last stored position to the selected
				// shop. That position is read from AppPrefs, not from this screen's fix.
				int distance= (int) DistanceUtil.getDistance(new LatLng(Double.parseDouble(AppPrefs.getInstance().getLastLat()), Double.parseDouble(AppPrefs.getInstance().getLastLng())), new LatLng(Double.parseDouble(selectedShop.getLatitude()), Double.parseDouble(selectedShop.getLongitude())));
				boolean isNearest=true;
				// isNearest turns false if any available shop is strictly closer. For example,
				// with the selected shop at 300 m and others at 250 m and 400 m, it is false; a
				// tie keeps it true. Each shop's distance field is also overwritten here.
				for (int i=0; i<shopList.size();i++){
					shopList.get(i).setDistance((int)DistanceUtil.getDistance(new LatLng(Double.parseDouble(AppPrefs.getInstance().getLastLat()), Double.parseDouble(AppPrefs.getInstance().getLastLng())), new LatLng(Double.parseDouble(shopList.get(i).getLatitude()), Double.parseDouble(shopList.get(i).getLongitude()))));
					if (distance>shopList.get(i).getDistance()){
						isNearest=false;
					}
				}
				intent = new Intent(context, StoreInfoActivity.class);
				intent.putExtra("storeId", selectedShop.getId());
				intent.putExtra("distance", distance+"");
				intent.putExtra("isNearest", isNearest);
				intent.putExtra("nickname", selectedShop.getName());
				intent.putExtra("hxId", selectedShop.getImUserName());
				startActivity(intent);
			}
			break;
		case R.id.llCollect:
			if (this.selectedShop!=null){
				if (!AppPrefs.getInstance().isLoggedIn()) {
					ToastUtils.show(context, getString(R.string.please_login));
					intent = new Intent(context, LoginSmsModeActivity.class);
					intent.putExtra("unLogin", true);
					// Login uses request code 1, which onActivityResult does not handle, so the
					// saved state is refreshed by onResume instead.
					startActivityForResult(this.intent, 1);
				} else {
					// The icon's selected state holds the last known server state, so a tap sends
					// the opposite request.
					if (!collectIcon.isSelected()) {
						collectShop();
					} else {
						cancelCollect();
					}
				}
			}
			break;
		case R.id.llCall:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			// phone is set by showShopInfo, so the number comes from the most recently shown shop.
			builder.setMessage("是否要拨打 " + phone + " ?");
			builder.setIcon(R.drawable.ic_launcher);
			// 确定按钮
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_DIAL opens the dialer with the number filled in and needs no
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + String.valueOf(phone)));
					startActivity(intent);
				}
			});
			// 取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.chat_to_tv://与商家沟通
			if (selectedShop!=null){
				HashMap<String,String> map = new HashMap<String,String>();
				// Sends an analytics event tagged with the user id before the chat opens.
				map.put("userid", AppPrefs.getInstance().getUserId());
				MobclickAgent.onEvent(this, "chat_num" ,map);
				HXUser user = new HXUser();
				user.setNick(selectedShop.getName());
				user.setUsername(selectedShop.getImUserName());
				// The shop's chat account is saved with its display name, so the chat screen can
				// show the name.
				HxUserDao.getInstance().saveUser(user);

				intent = new Intent(context, HXChatFragmentActivity.class);
				intent.putExtra("hxId", selectedShop.getImUserName());
				intent.putExtra("nickname", selectedShop.getName());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Login started by queryCollectState uses this code; after a successful login the
				// saved state is checked again.
				case 4112:
					queryCollectState(selectedShop.getId());
					break;
				default:
					break;
			}
		}
	}

	private void openNavigation() {
		//构造导航参数
		NaviParaOption naviParaOption = new NaviParaOption();
		//设置起终点信息
		naviParaOption.startPoint(new LatLng(currentLatitude, currentLongitude));
		naviParaOption.startName("我的位置");
		naviParaOption.endPoint(new LatLng(Double.parseDouble(selectedShop.getLatitude()), Double.parseDouble(selectedShop.getLongitude())));
		naviParaOption.endName(selectedShop.getName());
		try {
			BaiduMapNavigation.openBaiduMapNavi(naviParaOption, this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	private void collectShop() {
		// storeApi is created on first use and shared by collectShop, cancelCollect and
		// queryCollectState.
		if (storeApi == null) {
			storeApi = new CollectionApi();
		}
		progressDialog.show();
		storeApi.addStoreCollection(selectedShop.getId(), new HttpCallback2() {
			@Override
			public void onSuccess(String result, int statusCode, int settingdefault) {
				progressDialog.dismiss();
				// The icon and label change only after the server confirms; on failure the old
				// state stays and the message is shown.
				collectIcon.setSelected(true);
				collectText.setText("取消收藏");
				}
			@Override
			public void onFailure(String message, int errorNo, int settingdefault) {
				progressDialog.dismiss();
				ToastUtils.show(context, message);
			}
		});
	}
	private void cancelCollect() {
		progressDialog.show();
		if (storeApi == null) {
			storeApi = new CollectionApi();
		}
		storeApi.deleteStoreCollection(selectedShop.getId(), new HttpCallback2() {
			@Override
			public void onSuccess(String result, int statusCode, int returnCode) {
				progressDialog.dismiss();
				// Mirrors collectShop: only a successful delete clears the icon and turns the
				// label back to "收藏".
				collectIcon.setSelected(false);
				collectText.setText("收藏");
			}

			@Override
			public void onFailure(String message, int errorNo, int returnCode) {
				progressDialog.dismiss();
				ToastUtils.show(context, message);
			}
		});
	}


	/**
	 * 判断店铺是否被收藏
	 */
	private void queryCollectState(String id) {
		if (storeApi == null) {
			storeApi = new CollectionApi();
		}
		storeApi.isCollectionStore(id, new HttpCallback2() {
			@Override
			public void onSuccess(String result, int statusCode, int returnCode) {
				IsCollectWrapper wrapper = new Gson().fromJson(result, IsCollectWrapper.class);
				// A flag of "1" means saved; any other value is shown as not saved.
				if (wrapper.getData().getFlag().equals("1")) {
					collectIcon.setSelected(true);
					collectText.setText("取消收藏");
				} else {
					collectIcon.setSelected(false);
					collectText.setText("收藏");
				}
			}

			@Override
			public void onFailure(String message, int errorNo, int returnCode) {
				// 未登录
				if (errorNo == 2) {
					// Login is started with 4112 so that onActivityResult queries again once it
					// succeeds. Other failures change nothing on screen.
					ToastUtils.show(context, getString(R.string.please_login));
					Intent intent = new Intent(context, LoginSmsModeActivity.class);
					intent.putExtra("startActivityForResult", true);
					startActivityForResult(intent, 4112);
				}
			}
		});
	}


	/**
	 * 加载附近店铺标记
	 */
	private void loadNearbyShops() {
		commonInfo = AppPrefs.getInstance().getCommonInfo();
		if (commonInfo != null && !TextUtils.isEmpty(commonInfo.getDistance())) {
			distance = commonInfo.getDistance();
		} else {
			distance = "1000";
		}
		progressDialog.show();
		StoreSearchApi searchApi = new StoreSearchApi();
		// The server returns two lists: available shops, and hidden shops drawn in gray.
		searchApi.searchAround(distance, latitude, longitude, new HttpCallback2() {
			@Override
			public void onSuccess(String result, int statusCode, int returnCode) {
				progressDialog.dismiss();
				ShopMapWrapper wrapper = new Gson().fromJson(result, ShopMapWrapper.class);
				shopList = wrapper.getData().getStoreList();//普通可用店铺列表
				hideShopList = wrapper.getData().getStoreHideList();//不可用店铺列表
				// Because of the markersNotLoaded guard, only the first successful search adds
				// markers.
				loadMarkers();
			}

			@Override
			public void onFailure(String message, int errorNo, int returnCode) {
				progressDialog.dismiss();
				ToastUtils.show(context, message);
			}
		});
	}

	/**
	 * 初始化指南针 ，注册方向感应器
	 */
	private void initCompass() {
		// 初始化指南针 ，注册方向感应器
		if (compassHelper != null) {
			// The old detector is stopped before it is replaced; otherwise two listeners would
			// keep pushing headings.
			compassHelper.stop();
		}
		compassHelper = new OrientationDetector(getApplicationContext());
		compassHelper.setOrientationListener(new OrientationDetector.OrientationListener() {
			@Override
			public void onOrientationChanged(float x) {
				// The heading is sent together with the last stored position and accuracy, so the
				// position on screen doesn't jump between fixes.
				direction = (int) x;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(accuracy)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(direction).latitude(myLatitude)
						.longitude(myLongitude).build();
				baiduMap.setMyLocationData(locData);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs its lifecycle calls forwarded from the activity.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppPrefs.getInstance().isLoggedIn()) {
			// The message icon shows only for logged-in users, and its selected state marks unread
			// messages.
			msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
			msgIcon.setVisibility(View.VISIBLE);
		} else {
			msgIcon.setVisibility(View.GONE);
		}
		if (selectedShop != null && AppPrefs.getInstance().isLoggedIn()) {
			// Refreshes the saved state after returning, for example from login or from the store
			// page.
			queryCollectState(selectedShop.getId());
		}
		mapView.onResume();
		// Only a failed earlier fix brings back first-fix handling on resume, so the search can
		// run when the fix succeeds.
		if (myLatitude == Double.MIN_VALUE) {
			firstLocate = true;
			locationClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mapView != null) {
			mapView.onDestroy();
			mapView=null;
		}
		// Releases the marker icon bitmaps held by the map SDK.
		if (shopIcon != null) {
			shopIcon.recycle();
			shopIcon=null;
		}
		if (grayShopIcon != null) {
			grayShopIcon.recycle();
			grayShopIcon=null;
		}
		// Stops tracking, so no more fixes are delivered after the map is destroyed.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
	}

	@Override
	protected void onStart() {
		// Tracking resumes when the activity has no target coordinates or has already had a fix,
		// and the client is not already running.
		if ((TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || located) && !locationClient.isStarted()) {
			locationClient.start();
		}
		// Re-enables the location layer that onStop turned off.
		baiduMap.setMyLocationEnabled(true);
		compassHelper.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// While hidden, the layer, location updates and compass are all stopped; onStart starts
		// them again.
		baiduMap.setMyLocationEnabled(false);
		locationClient.stop();
		compassHelper.stop();
		super.onStop();
	}

	/**
	 * 接收事件
	 *
	 * @param info
	 */
	public void onEventMainThread(EventBusEntity info) {
		// EventBus calls this on the main thread because of the onEventMainThread name; only the
		// "unReadMessage" event, carrying a Boolean, is handled.
		if (info.getName().equals("unReadMessage")) {
			if ((Boolean) info.getBody()) {//收到新消息，“我的”图标变红
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		}
	}

	public void msg(View view) {
		// Guests get no response; only logged-in users open the notices screen.
		if (AppPrefs.getInstance().isLoggedIn()) {
			startActivity(new Intent(NearbyShopsActivity.this, NoticesActivity.class));
		}
	}

}
