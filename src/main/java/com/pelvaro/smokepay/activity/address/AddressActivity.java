/*
 * Collects a delivery address (region, house number, receiver, phone and map coordinates) and
 * sends it to the server as a new entry, or as an edit when an address id arrives in the intent.
 * Region and coordinates come from three paths: a one-shot location fix in LocationReceiver, the
 * region picker returned through onActivityResult, and Baidu geocoding. Moving the map makes
 * onMapStatusChangeFinish reverse-geocode the centre, and a typed house number is geocoded so that
 * the map moves there. The province, city and district names, their codes and latitude/longitude
 * are shared state: all three paths write them and submitAddress reads them. editMode decides
 * whether a lookup may overwrite the typed house number, and the selected state of confirmButton
 * marks a pending save that the next reverse-geocode result completes.
 */
package com.pelvaro.smokepay.activity.address;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.RequestCallback;
import com.cydavio.library.utils.ToastUtil;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.api.AddressApi;
import com.pelvaro.smokepay.bean.CityModel;
import com.pelvaro.smokepay.bean.DistrictModel;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ProvinceModel;
import com.pelvaro.smokepay.bean.wrapper.GetDeliveryAddressWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.AddressXmlHandler;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    MapView mapView = null;
    GeoCoder geoCoder = null;//地理编码检索实例
    LocationReceiver locationReceiver = new LocationReceiver();
    LocationClient locationClient;//定位sdk的核心类,通过该类进行定位
    BaiduMap baiduMap;
    /**
     * Last known region names. They are written by the location fix (city only), by reverse
     * geocoding and by the picker. city also scopes forward geocoding, and while it is empty,
     * leaving the house-number field starts no lookup.
     */
    String province;
    String city;
    String district;
    LinearLayout innerLayout;
    /**
     * Region codes start empty. They are replaced only when findZipCodes matches all three names
     * or when the picker returns codes, so a save may send empty strings.
     */
    String provinceCode = "";
    String cityCode = "";
    String districtCode = "";
    /**
     * Codes from the last findZipCodes call, in province, city, district order. The callers use
     * them only when exactly three were found.
     */
    List<String> zipCodes;
    List<ProvinceModel> provinceList = null;
    List<CityModel> cityList = null;
    List<DistrictModel> districtList = null;
    /**
     * Taken from the intent. A non-empty value means an existing address is being edited: it picks
     * editAddress over saveAddress and makes the first finished map move skip its reverse geocode.
     */
    private String memberAddressId;
    /**
     * Sent as text through string concatenation, for example 39.91 becomes "39.91". Both stay 0.0
     * until a location fix or a reverse geocode sets them, because the coordinates loaded for an
     * edit only move the map.
     */
    private double latitude;
    private double longitude;
    private Dialog loadingDialog;
    private RelativeLayout addressLayout;
    private ClearEditText receiverEdit;
    private ClearEditText addressEdit;
    private TextView addressText;
    private ClearEditText phoneEdit;
    /**
     * Either "1" or "0", taken from the selected state of the default-address row just before a
     * save.
     */
    private String defaultFlag;
    private RelativeLayout defaultAddressLayout;
    private ScrollView scrollView;
    /**
     * True means the house-number text is the user's own. Lookups then leave it alone, and a save
     * geocodes it first. It is set by initData when editing, by leaving the house-number field and
     * by a picker result. It is cleared by the location button and by map moves while no save is
     * pending.
     */
    private boolean editMode;
    private LinearLayout editAddressLayout;
    private TextView deleteButton;
    private TextView titleText;
    private ImageView defaultAddressIcon;
    private boolean isDefault;
    private ImageView locationButton;
    private TextView saveButton;
    /**
     * Consumed by the first finished map move in edit mode, which is the animation to the loaded
     * coordinates.
     */
    private boolean firstMapStatus = true;
    /**
     * Its selected state is the pending-save flag, even though the button itself is hidden in edit
     * mode. It is set when a save starts, cleared by submitAddress and cleared on any geocode
     * failure.
     */
    private Button confirmButton;
    private TextView locationPopup;
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle bundle, String title) {
        // Runs before setContentView because the layout inflates the MapView, which needs the SDK
        // initialised.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_address);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);
        // The map sits inside the ScrollView. While a finger is down on the map surface, the
        // scroll view is told not to intercept, so drags pan the map instead of scrolling the
        // form. ACTION_UP hands control back, and returning false leaves the event to the map.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        baiduMap = mapView.getMap();
        // Starts at zoom 19, the same zoom the location fix animates to.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(19.0f).build()));
        baiduMap.getUiSettings().setScrollGesturesEnabled(true);
        // 初始化地理编码检索实例
        geoCoder = GeoCoder.newInstance();
        // 设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(this);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // In edit mode the first move to finish is the animation to the saved coordinates.
                // Skipping its reverse geocode keeps the address loaded from the server. Every
                // later move clears editMode (unless a submit is pending) and reverse-geocodes the
                // new map centre.
                if (!TextUtils.isEmpty(memberAddressId) && firstMapStatus) {
                    firstMapStatus = false;
                } else {
                    if (!confirmButton.isSelected()) {
                        editMode = false;
                    }
                    // Reads the map's current target rather than the status passed in, so the
                    // lookup uses where the map settled.
                    LatLng mapCenter = baiduMap.getMapStatus().target;
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapCenter));
                }
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
    }

    @Override
    public void initView() {
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        // Registration lets onEventMainThread receive unread-message events. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The client is only created here. It starts in initData for a new address or from the
        // location button, and LocationReceiver stops it after each callback.
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationReceiver);
        scrollView = (ScrollView) this.findViewById(R.id.set_info_scrollview);
        innerLayout = (LinearLayout) findViewById(R.id.scroll_inner_view);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        addressText = (TextView) findViewById(R.id.address);
        phoneEdit = (ClearEditText) findViewById(R.id.etPhone);
        receiverEdit = (ClearEditText) findViewById(R.id.cetReceiverName);
        addressEdit = (ClearEditText) findViewById(R.id.cetAddress);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        locationButton = (ImageView) findViewById(R.id.location);
        defaultAddressLayout = (RelativeLayout) findViewById(R.id.llDefaultAddress);
        defaultAddressIcon = (ImageView) findViewById(R.id.ivDefaultAddress);
        editAddressLayout = (LinearLayout) findViewById(R.id.llEditAddr);
        deleteButton = (TextView) findViewById(R.id.tvDeleteAddress);
        locationPopup = (TextView) findViewById(R.id.tvLocationPop);
        saveButton = (TextView) findViewById(R.id.tvSaveAddress);
        titleText = (TextView) findViewById(R.id.tvTitle);
        confirmButton.setOnClickListener(AddressActivity.this);
        addressLayout.setOnClickListener(AddressActivity.this);
        locationButton.setOnClickListener(AddressActivity.this);
        locationPopup.setOnClickListener(AddressActivity.this);
        deleteButton.setOnClickListener(AddressActivity.this);
        saveButton.setOnClickListener(AddressActivity.this);
        defaultAddressLayout.setOnClickListener(AddressActivity.this);
        // Options are set here, before initData can call start.
        setupLocationClient();
    }

    @Override
    public void initData() {
        memberAddressId = getIntent().getStringExtra("memberAddressId");
        isDefault = getIntent().getBooleanExtra("default", false);
        if (isDefault) {
            defaultAddressLayout.setSelected(true);
            defaultAddressIcon.setImageResource(R.mipmap.icon_gou_p);
        }
        // Edit branch: no location fix starts, so the map position comes from the coordinates
        // stored on the server.
        if (!TextUtils.isEmpty(memberAddressId)) {
            editMode = true;
            titleText.setText(R.string.edit_addr);
            editAddressLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            loadingDialog = CommonUtil.createLoadingDialog(context);
            loadingDialog.show();
            new AddressApi().getAddressById(memberAddressId, new RequestCallback() {
                @Override
                public void onSuccess(String t, int method, int requestCode) {
                    loadingDialog.dismiss();
                    GetDeliveryAddressWrapper wrapper = new Gson().fromJson(t, GetDeliveryAddressWrapper.class);
                    addressText.setText(wrapper.getData().getAddress());
                    receiverEdit.setText(wrapper.getData().getReceiver());
                    phoneEdit.setText(wrapper.getData().getPhoneNum());
                    addressEdit.setText(wrapper.getData().getHouseNum());
                    // Only the city is kept from the loaded record. province, district and the
                    // codes stay null or empty until the picker or a reverse geocode fills them,
                    // so a save without either sends them that way.
                    city = wrapper.getData().getCityName();
                    // Latitude and longitude arrive as strings and are parsed with Double.valueOf.
                    // The resulting animation is the first map move, which onMapStatusChangeFinish
                    // skips so that the loaded text survives.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(Double.valueOf(wrapper.getData().getLatitude()), Double.valueOf(wrapper.getData().getLongitude())));
                    baiduMap.animateMapStatus(mapStatusUpdate);
                }

                @Override
                public void onFailure(String t, int requestCode, int statusCode) {
                    loadingDialog.dismiss();
                    ToastUtil.show(context, t);
                }
            });
        } else {
            // New address: ask for one location fix to prefill region, house number and map
            // position.
            locationClient.start();
            editAddressLayout.setVisibility(View.GONE);
            titleText.setText(R.string.add_addr);
        }
        // Leaving the house-number field marks the text as the user's own and geocodes it within
        // the current city. The map then moves to the result, and the reverse lookup fills region
        // and coordinates without replacing the typed text.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    editMode = true;
                    if (!TextUtils.isEmpty(city)) {
                        geoCoder.geocode(new GeoCodeOption().city(AddressActivity.this.city).address(addressEdit.getText().toString()));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restarts the fix and lets its street result, and that of the following map move,
            // overwrite the house number again.
            case R.id.location:
                locationClient.start();
                editMode = false;
                break;
            case R.id.rl_address:
                openAddressPicker();
                break;
            // The icon is picked from the state before the flip: an unselected row shows the
            // ticked icon and then becomes selected.
            case R.id.llDefaultAddress:
                if (!defaultAddressLayout.isSelected()) {
                    defaultAddressIcon.setImageResource(R.mipmap.icon_gou_p);
                } else {
                    defaultAddressIcon.setImageResource(R.mipmap.icon_gou_n);
                }
                defaultAddressLayout.setSelected(defaultAddressLayout.isSelected() ? false : true);
                break;
            case R.id.confirm_btn:
            // Both save controls share this path, confirm_btn when adding and tvSaveAddress in the
            // edit layout. Checks run in order (house number, receiver, then a phone of exactly 11
            // characters), and the first failure toasts and stops. For example, a 10-character
            // phone "1381234567" passes the first two checks and gets the phone toast.
            case R.id.tvSaveAddress:
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    ToastUtil.show(context, "请输入详细地址");
                    break;
                }
                if (TextUtils.isEmpty(receiverEdit.getText().toString())) {
                    ToastUtil.show(context, "请输入联系人姓名");
                    break;
                }
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() == 11) {
                    if (defaultAddressLayout.isSelected()) {
                        defaultFlag = "1";
                    } else {
                        defaultFlag = "0";
                    }
                    loadingDialog = CommonUtil.createLoadingDialog(context);
                    loadingDialog.show();
                    // Marks the save as pending. The reverse-geocode handler then submits, and map
                    // moves keep editMode unchanged.
                    confirmButton.setSelected(true);
                    if (editMode == true) {
                        // A typed house number is looked up first; the reverse lookup of the place
                        // found then submits.
                        geoCoder.geocode(new GeoCodeOption().city(city).address(addressEdit.getText().toString()));
                    } else {
                        // Without editMode, region and coordinates already come from the map or
                        // the location fix, so they are sent as they are.
                        submitAddress();
                    }
                } else {
                    ToastUtil.show(context, "请输入正确的手机号");
                }
                break;
            case R.id.tvDeleteAddress:
                loadingDialog = CommonUtil.createLoadingDialog(context);
                loadingDialog.show();
                // Deletes by memberAddressId. The delete control is only visible in the edit
                // layout, where that id is set. On success the screen closes.
                new AddressApi().deleteAddress(memberAddressId, new RequestCallback() {
                    @Override
                    public void onSuccess(String t, int method, int requestCode) {
                        loadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailure(String t, int requestCode, int statusCode) {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, t);
                    }
                });
                break;
        }
    }

    /**
     * A non-empty memberAddressId calls editAddress with that id, otherwise saveAddress without
     * one. Both post "updateAddressList" on success before closing.
     */
    private void submitAddress() {
        // Cleared first, so a reverse-geocode result arriving later cannot submit a second time.
        confirmButton.setSelected(false);
        if (!TextUtils.isEmpty(memberAddressId)) {
            // Names, codes and coordinates are whatever the shared fields hold now. Codes may be
            // empty and names null.
            new AddressApi().editAddress(memberAddressId, addressText.getText().toString(), addressEdit.getText().toString(), defaultFlag, latitude + "", longitude + "", phoneEdit.getText().toString(), receiverEdit.getText().toString(), province, provinceCode, city, cityCode, district, districtCode, new RequestCallback() {
                @Override
                public void onSuccess(String t, int method, int requestCode) {
                    loadingDialog.dismiss();
                    EventBusEntity eventBusEntity = new EventBusEntity();
                    eventBusEntity.setName("updateAddressList");
                    EventBus.getDefault().post(eventBusEntity);
                    finish();
                }

                @Override
                public void onFailure(String t, int requestCode, int statusCode) {
                    loadingDialog.dismiss();
                    ToastUtil.show(context, t);
                }
            });
        } else {
            new AddressApi().saveAddress(addressText.getText().toString(), addressEdit.getText().toString(), defaultFlag, latitude + "", longitude + "", phoneEdit.getText().toString(), receiverEdit.getText().toString(), province, provinceCode, city, cityCode, district, districtCode, new RequestCallback() {
                @Override
                public void onSuccess(String t, int method, int requestCode) {
                    loadingDialog.dismiss();
                    EventBusEntity eventBusEntity = new EventBusEntity();
                    eventBusEntity.setName("updateAddressList");
                    EventBus.getDefault().post(eventBusEntity);
                    finish();
                }

                @Override
                public void onFailure(String t, int requestCode, int statusCode) {
                    loadingDialog.dismiss();
                    ToastUtil.show(context, t);
                }
            });
        }
    }

    /**
     * 选择省市区
     */
    private void openAddressPicker() {
        Intent intent = new Intent(context, AddrSelectActivity.class);
        intent.putExtra("extra:province", province);
        intent.putExtra("extra:city", city);
        intent.putExtra("extra:district", district);
        // Request code 4 is the one onActivityResult matches to read the chosen region back.
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 4 changes state, so cancelling the picker keeps the earlier
        // region.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 4:
                        province = data.getStringExtra("extra:province");
                        city = data.getStringExtra("extra:city");
                        district = data.getStringExtra("extra:district");
                        provinceCode = data.getStringExtra("extra:provinceCode");
                        cityCode = data.getStringExtra("extra:cityCode");
                        districtCode = data.getStringExtra("extra:districtCode");
                        // The names are joined without separators, e.g. province, city and
                        // district shown as one string. Setting editMode makes the next save
                        // geocode the house number inside the newly picked city and keeps lookups
                        // from replacing the typed text.
                        addressText.setText(province + city + district);
                        editMode = true;
                        break;
                }
        }
    }

    private void handleLocation(BDLocation location) {
        // A null fix, or a latitude of Double.MIN_VALUE, counts as a failed fix. The dialog's
        // confirm opens this app's system settings page so location permission can be granted. The
        // receiver still goes on after the dialog is shown.
        if (null == location || location.getLatitude() == Double.MIN_VALUE) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    Uri packageURI = Uri.parse("package:com.pelvaro.smokepay");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                }
            }, "请检查是否打开定位权限：权限管理->定位");
            confirmDialog.show();
        }
    }

    /**
     * A successful geocode moves the map. When the move finishes, onMapStatusChangeFinish
     * reverse-geocodes the new centre (at once when the map is already there).
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result != null && result.getLocation() != null) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(result.getLocation());
            // A map already at the place found does not move, so its reverse lookup is asked here.
            if (result.getLocation().equals(baiduMap.getMapStatus().target)) {
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
            }
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
        // On failure, the pending save ends and its loading dialog closes, so the user can try
        // again.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，未能找到该地址", Toast.LENGTH_LONG).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            confirmButton.setSelected(false);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed reverse lookup also ends any pending save without sending it.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，未能找到该地址", Toast.LENGTH_LONG).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            confirmButton.setSelected(false);
        } else {
            // Removes map overlays and centres the map on the point the lookup resolved.
            baiduMap.clear();//清除图层覆盖物 点、线、面等要素
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            if (result != null && result.getAddressDetail() != null) {
                if (result.getAddressDetail().province != null) {
                    // While a submit is pending, a reverse-geocoded district that differs from the
                    // stored one aborts the submit instead of sending it. A loaded address stores
                    // no district (only its city), so an edit whose region was not picked again is
                    // not compared.
                    if (confirmButton.isSelected() && district != null && (!result.getAddressDetail().district.equals(district))) {
                        Toast.makeText(context, "抱歉，地址错误", Toast.LENGTH_LONG).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        confirmButton.setSelected(false);
                        return;
                    }
                    // The region line is rebuilt from the lookup. The house number is replaced
                    // only when the text is not the user's own.
                    addressText.setText(result.getAddressDetail().province + result.getAddressDetail().city + result.getAddressDetail().district);
                    if (!editMode) {
                        addressEdit.setText(result.getAddressDetail().street + result.getAddressDetail().streetNumber);
                    }
                    // The codes change only on a full three-name match, so a partial match leaves
                    // the earlier codes in place.
                    zipCodes = findZipCodes(result.getAddressDetail().province, result.getAddressDetail().city, result.getAddressDetail().district);
                    if (zipCodes.size() == 3) {
                        provinceCode = zipCodes.get(0);
                        cityCode = zipCodes.get(1);
                        districtCode = zipCodes.get(2);
                    }
                }
                // Names and coordinates are stored even when no province came back. This is the
                // state that submitAddress sends.
                province = result.getAddressDetail().province;
                city = result.getAddressDetail().city;
                district = result.getAddressDetail().district;
                latitude = result.getLocation().latitude;
                longitude = result.getLocation().longitude;
            }
            // A save waiting on this lookup is completed now with the fresh region and
            // coordinates.
            if (confirmButton.isSelected()) {
                submitAddress();
            }
        }
    }

    /**
     * High accuracy, bd09ll coordinates (the system the map draws in), a 5000 ms request interval
     * and address details. Because the receiver stops the client after its first callback, each
     * start yields one fix.
     */
    private void setupLocationClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 5000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置需要地址信息
        locationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the EventBus registration, the location listener, the geocoder and the map view
        // in turn.
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationReceiver);
            locationClient.stop();
        }
        baiduMap.clear();//清除图层覆盖物 点、线、面等要素
        baiduMap.setMyLocationEnabled(false);
        geoCoder.destroy();
        mapView.onDestroy();
        if (mapView != null) {
            mapView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView lifecycle is forwarded, and the unread-message icon is refreshed from
        // preferences each time the screen returns.
        mapView.onResume();
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key closes the screen, and repeats are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the bundled province_data.xml on every call and walks it by exact name: province,
     * then its cities, then that city's districts. Each match appends its code, so a repeated name
     * adds more than one, and a missed level leaves the list shorter. For example, if the province
     * matches but the city does not, the list has one entry and callers ignore it. Any exception
     * is caught, and the list built so far is returned.
     */
    private List<String> findZipCodes(String province, String city, String district) {
        List<String> zipCodes = new ArrayList<>();
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AddressXmlHandler xmlHandler = new AddressXmlHandler();
            parser.parse(inputStream, xmlHandler);
            inputStream.close();
            // 获取解析出来的数据
            provinceList = xmlHandler.getProvinceList();
            // Every province whose name matches adds its code, and the last match supplies the
            // city list searched next.
            for (int i = 0; i < provinceList.size(); i++) {
                if (provinceList.get(i).getName().equals(province)) {
                    zipCodes.add(provinceList.get(i).getZipcode());
                    cityList = provinceList.get(i).getCityList();
                }
            }
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getName().equals(city)) {
                    zipCodes.add(cityList.get(i).getZipcode());
                    districtList = cityList.get(i).getDistrictList();
                }
            }
            for (int i = 0; i < districtList.size(); i++) {
                if (districtList.get(i).getName().equals(district)) {
                    zipCodes.add(districtList.get(i).getZipcode());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return zipCodes;
    }

    /**
     * Delivered on the main thread by EventBus. Only "unReadMessage" is handled, and its body is
     * cast to a boolean that drives the message icon.
     */
    public void onEventMainThread(EventBusEntity eventBusEntity) {
        if (eventBusEntity.getName().equals("unReadMessage")) {
            if ((boolean) eventBusEntity.getBody()) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    /**
     * Opens the notices screen only for a logged-in user. Otherwise the tap does nothing.
     */
    public void msg(View v) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NoticesActivity.class));
        }
    }

    /**
     * Receives location fixes. Each callback checks for failure, stops the client, then fills the
     * form and moves the map.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // The failure dialog comes first, and the client is stopped even for a null fix, so a
            // failed fix is not retried until the user asks again.
            handleLocation(bdLocation);

            locationClient.stop();

            if (bdLocation == null) {
                return;
            }

            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(bdLocation.getTime());
            sb.append("\nerror code : ");
            sb.append(bdLocation.getLocType());
            sb.append("\nlatitude : ");
            sb.append(bdLocation.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(bdLocation.getLongitude());
            sb.append("\nradius : ");
            sb.append(bdLocation.getRadius());
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(bdLocation.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(bdLocation.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                sb.append(bdLocation.getDirection());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(bdLocation.getOperators());
            }
            // Coordinates are stored even when no address details came with the fix.
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            // A non-null city means address details are present. Only the city field is updated
            // here, and province and district keep their earlier values until the following
            // reverse geocode.
            if (bdLocation.getCity() != null) {
                addressText.setText(bdLocation.getProvince() + bdLocation.getCity() + bdLocation.getDistrict());
                if (!editMode) {
                    addressEdit.setText(bdLocation.getStreet() + bdLocation.getStreetNumber());
                }
                zipCodes = findZipCodes(bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict());
                if (zipCodes.size() == 3) {
                    provinceCode = zipCodes.get(0);
                    cityCode = zipCodes.get(1);
                    districtCode = zipCodes.get(2);
                }
                city = bdLocation.getCity();
            }
            // When this animation finishes, onMapStatusChangeFinish reverse-geocodes the centre,
            // and that result overwrites the region fields and coordinates again.
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll).zoom(19.0f).build());
            baiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

}
