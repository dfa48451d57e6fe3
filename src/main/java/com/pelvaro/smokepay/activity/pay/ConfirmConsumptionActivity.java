/*
 * Shows the order-confirmation screen for the goods in SelectSmokeActivity.cartGoods and computes
 * the amount payable. initData chains three server calls: point info for the original total, then
 * the best member coupon, then the default delivery address; recalculateTotal then rebuilds the
 * displayed total from cart prices, delivery fee, point deduction and coupon. Clicks switch
 * between door delivery and store payment, toggle point use, and open the coupon, address, login
 * or upgrade screens. Their results come back through onActivityResult, and EventBus messages can
 * refresh, close or update the page. A device location is taken once and passed on with the order
 * to SendingOrderActivity.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.AddressListActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.adapter.CartGoodsAdapter;
import com.pelvaro.smokepay.api.AddressApi;
import com.pelvaro.smokepay.api.CouponApi;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.Consumption;
import com.pelvaro.smokepay.bean.CouponPrice;
import com.pelvaro.smokepay.bean.DeliveryAddress;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.wrapper.CouponWrapper;
import com.pelvaro.smokepay.bean.wrapper.GetDeliveryAddressWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.UnScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmConsumptionActivity extends BaseActivity implements View.OnClickListener {
	private UnScrollListView goodsListView;
	private TextView receiverText;
	private TextView phoneText;
	private TextView receiverAddrText;
	private RelativeLayout addAddrLayout;
	private RelativeLayout addrLayout;
	private RelativeLayout upToAgentLayout;
	private ImageView deliveryPriceIcon;
	private Intent pageIntent;
	private ImageView otherPriceIcon;
	private TextView otherPriceText;
	private TextView deliveryPriceText;
	private TextView deliveryPriceTitle;
	private RelativeLayout deliveryPriceLayout;
	private TextView totalPriceText;
	private TextView confirmOrderButton;
	private TextView totalAmountText;
	/**
	 * Running payable amount. recalculateTotal rebuilds it from scratch, and the delivery-mode
	 * clicks adjust it by the delivery fee.
	 */
	private BigDecimal payableTotal = new BigDecimal("0.0");
	private BigDecimal discountTotal = new BigDecimal("0.0");
	private View allLayout;
	private View storePaymentLayout;
	private View doorDeliveryLayout;
	private ImageView doorDeliveryCheck;
	private ImageView storePaymentCheck;
	private DeliveryAddress deliveryAddress;
	private String totalAmount;
	private Dialog loadingDialog;
	private String remark = "";
	private String longitude;
	private String latitude;
	private EditText remarkEdit;
	private ImageView msgIcon;
	private String storeId;
	private RelativeLayout couponsLayout;
	private TextView couponsPriceText;
	private TextView couponNameText;
	private ArrayList<CouponPrice> coupons;

	private RelativeLayout usePointLayout;
	private TextView usePointMessageLabel;
	private TextView usePointMessage;
	private ImageView usePointCheck;
	private String myPoint;
	/**
	 * Money value of all the user's points: point count times the point rate. It is subtracted
	 * only while the use-point check is selected.
	 */
	private BigDecimal pointDeduction = new BigDecimal(0);
	private CouponPrice coupon;
	/**
	 * Amount of the current coupon, or zero when none has been applied.
	 */
	private BigDecimal couponAmount = new BigDecimal(0);
	/**
	 * Cart total passed in by the caller. It is sent unchanged to the point and coupon lookups and
	 * to the coupon picker.
	 */
	private BigDecimal originalTotal = new BigDecimal(0);
	private int couponIndex;
	/**
	 * Set once the user picks an address from the list. It stops later default-address loads from
	 * overwriting that choice, and it is cleared when that address is deleted.
	 */
	private boolean addressPicked;
	
	/**
	 * Registers this activity with EventBus so onEventMainThread receives messages. The matching
	 * unregister is in onDestroy.
	 */
	@Override
	public void initContentView(Bundle savedInstanceState, String pageName) {
		setContentView(R.layout.activity_confirm_consumption);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void initView() {
		couponNameText = (TextView) findViewById(R.id.tvContent);
		upToAgentLayout = (RelativeLayout) findViewById(R.id.rlUpToAgent);
		usePointLayout = (RelativeLayout) findViewById(R.id.rlUsePoint);
		usePointMessageLabel = (TextView) findViewById(R.id.tvUsePointMessageP);
		usePointMessage = (TextView) findViewById(R.id.tvUsePointMessage);
		usePointCheck = (ImageView) findViewById(R.id.ivUsePoint);
		
		couponsLayout = (RelativeLayout) findViewById(R.id.rlCouponsSelect);
		couponsPriceText = (TextView) findViewById(R.id.tvCouponsPrice);
		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		addAddrLayout = (RelativeLayout) findViewById(R.id.rlAddAddr);
		deliveryPriceLayout = (RelativeLayout) findViewById(R.id.rlDeliveryPrice);
		addrLayout = (RelativeLayout) findViewById(R.id.rlAddr);
		receiverText = (TextView) findViewById(R.id.tvReceiver);
		phoneText = (TextView) findViewById(R.id.tvPhone);
		receiverAddrText = (TextView) findViewById(R.id.tvReceiverAddr);
		goodsListView = (UnScrollListView) findViewById(R.id.mListView);
		otherPriceIcon = (ImageView) findViewById(R.id.ivOtherPrice);
		otherPriceText = (TextView) findViewById(R.id.tvOtherPrice);
		deliveryPriceIcon = (ImageView) findViewById(R.id.ivDeliveryPrice);
		deliveryPriceText = (TextView) findViewById(R.id.tvDeliveryPrice);
		deliveryPriceTitle = (TextView) findViewById(R.id.tvDeliveryPriceT);
		totalPriceText = (TextView) findViewById(R.id.tvTotalPrice);
		confirmOrderButton = (TextView) findViewById(R.id.tvConfirmOrder);
		totalAmountText = (TextView) findViewById(R.id.tvTotalAmount);
		allLayout = findViewById(R.id.llAll);
		doorDeliveryLayout = findViewById(R.id.rlToDoorDelivery);
		storePaymentLayout = findViewById(R.id.rlToStorePayment);
		doorDeliveryCheck = (ImageView) findViewById(R.id.ivToDoorDelivery);
		storePaymentCheck = (ImageView) findViewById(R.id.ivToStorePayment);
		remarkEdit = (EditText) findViewById(R.id.etRemark);
		
		upToAgentLayout.setOnClickListener(this);
		usePointLayout.setOnClickListener(this);
		addAddrLayout.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		confirmOrderButton.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		storePaymentLayout.setOnClickListener(this);
		storePaymentLayout.setOnClickListener(this);
		doorDeliveryLayout.setOnClickListener(this);
		otherPriceIcon.setOnClickListener(this);
		// Starts a location request only while no longitude is stored. It shows a loading dialog
		// that the point-info callbacks in initData dismiss.
		if (TextUtils.isEmpty(longitude)) {
			locationListener = new LocationListener();
			locationClient = new LocationClient(this);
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
			// The client is stopped again in LocationListener after the first fix arrives.
			locationClient.start();
			loadingDialog = CommonUtil.createLoadingDialog(context);
			loadingDialog.show();
		}
	}
	
	/**
	 * Reloads the default address when returning, since it may have been changed on another
	 * screen. An address picked from the list is kept.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadDeliveryAddress();
	}
	
	/**
	 * Fetches the user's default address and updates the address rows. With store payment
	 * selected, both rows stay hidden even when an address exists.
	 */
	private void loadDeliveryAddress() {
		AddressApi addressApi = new AddressApi();
		addressApi.getDefaultAddress(new HttpCallback2() {
			public void onSuccess(String t, int code, int flag) {
				// An address chosen in AddressListActivity takes precedence, so the server default
				// is ignored.
				if (addressPicked)
					return;
				GetDeliveryAddressWrapper receiver = new Gson().fromJson(t, GetDeliveryAddressWrapper.class);
				deliveryAddress = receiver.getData();
				if (deliveryAddress != null && !TextUtils.isEmpty(deliveryAddress.getId())) {
					if (storePaymentCheck.isSelected()) {
						addrLayout.setVisibility(View.GONE);
						addAddrLayout.setVisibility(View.GONE);
					} else {
						addrLayout.setVisibility(View.VISIBLE);
						addAddrLayout.setVisibility(View.GONE);
					}
					receiverText.setText(deliveryAddress.getReceiver());
					phoneText.setText(deliveryAddress.getPhoneNum());
					receiverAddrText.setText(deliveryAddress.getAddress());
				} else if (deliveryAddress != null && TextUtils.isEmpty(deliveryAddress.getId())) {
					addAddrLayout.setVisibility(View.VISIBLE);
					addrLayout.setVisibility(View.GONE);
				}
			}
			
			public void onFailure(String t, int errorNo, int flag) {
				ToastUtils.show(context, t);
			}
		});
	};
	
	@Override
	public void initData() {
		if (SelectSmokeActivity.cartGoods.isEmpty())
			finish();
		// "totalPrice" must be a numeric string. new BigDecimal throws on a null or non-numeric
		// extra.
		totalAmount = getIntent().getStringExtra("totalAmount");
		storeId = getIntent().getStringExtra("storeId");
		originalTotal = new BigDecimal(getIntent().getStringExtra("totalPrice"));
		// Without a store id, the delivery-fee row is hidden, but the fee is still added by
		// recalculateTotal when door delivery is selected.
		if (TextUtils.isEmpty(storeId)) {
			deliveryPriceLayout.setVisibility(View.GONE);
		}
		CartGoodsAdapter adapter = new CartGoodsAdapter(context);
		goodsListView.setAdapter(adapter);
		adapter.setData(SelectSmokeActivity.cartGoods);
		commonInfo = new Gson().fromJson(AppPrefs.getInstance().getCommonInfoJson(), CommonInfo.class);
		deliveryPriceText.setText("￥" + commonInfo.getDeliverPrice());
		// Defaults: points are used and door delivery is chosen, so the first total includes the
		// delivery fee and subtracts the point deduction.
		usePointCheck.setSelected(true);
		doorDeliveryCheck.setSelected(true);
		storePaymentCheck.setSelected(false);

		OrderApi ordApi = new OrderApi();
		// Until this call returns, couponsLayout has no click listener, so the coupon picker
		// cannot open before points and coupon are known.
		ordApi.getPointInfoByPrice(originalTotal.toString(), new HttpCallback2() {
			
			@Override
			public void onSuccess(String t, int errorNo, int flag) {
				loadingDialog.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(t);
					// Reads data.myPoint from the response. A missing key throws JSONException and
					// falls to the catch branch below.
					myPoint = json.getJSONObject("data").getString("myPoint");
					showUsePoint(myPoint, AppPrefs.getInstance().getCommonInfo().getPointRate());
					couponsLayout.setOnClickListener(ConfirmConsumptionActivity.this);
					CouponApi couApi = new CouponApi();
					// The coupon lookup is chained after the point lookup, and the address load
					// after the coupon lookup. If the coupon request fails, the address and totals
					// are still loaded, without a coupon.
					couApi.getMaxMemberCoupon(originalTotal.toString(), buildGoodsAmountMap(), new HttpCallback2() {
						
						@Override
						public void onSuccess(String t, int errorNo, int flag) {
							loadDeliveryAddress();
							CouponWrapper couponWrapper = new Gson().fromJson(t, CouponWrapper.class);
							coupon = couponWrapper.getData();
							// A null coupon hides the coupon row entirely. couponAmount then keeps
							// its previous value, which is zero on first load.
							if (coupon != null) {
								couponsPriceText.setText(String.format(getString(R.string.reduction_price), coupon.getAmount()));
								couponAmount = new BigDecimal(coupon.getAmount());
								couponNameText.setText(String.format(getString(R.string.coupon_name), coupon.getAmount(), coupon.getName()));
							} else {
								couponsPriceText.setText("");
								couponsLayout.setVisibility(View.GONE);
							}
							recalculateTotal();
							onPriceChanged();
						}
						
						@Override
						public void onFailure(String t, int errorNo, int flag) {
							ToastUtils.show(context, t);
							loadDeliveryAddress();
							recalculateTotal();
							onPriceChanged();
						}
					});
					
				} catch (JSONException e) {
					// On a malformed point response, the address and totals still load, but no
					// coupon is fetched and pointDeduction stays at its earlier value.
					e.printStackTrace();
					loadDeliveryAddress();
					recalculateTotal();
				}
			}
			
			@Override
			public void onFailure(String t, int errorNo, int flag) {
				// On failure, only the dialog is dismissed. No address or total is loaded on this
				// path.
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds a JSON object mapping goods id to amount, e.g. {"g1":2,"g2":1}. A repeated id keeps
	 * the last amount, and a non-numeric amount throws NumberFormatException.
	 */
	private String buildGoodsAmountMap() {
		HashMap<String, BigDecimal> map = new HashMap<String, BigDecimal>();
		for (SaleGoods saleGoods : SelectSmokeActivity.cartGoods) {
			map.put(saleGoods.getId(), new BigDecimal(saleGoods.getAmount()));
		}
		return new Gson().toJson(map);
	}
	
	/**
	 * Example: point "100" with rate "0.01" gives 1.00, because BigDecimal multiply adds the
	 * scales (0 + 2). The message shows both the point count and that value.
	 */
	private void showUsePoint(String point, String pointRate) {
		pointDeduction = new BigDecimal(point);
		pointDeduction = pointDeduction.multiply(new BigDecimal(pointRate));
		usePointMessage.setText(String.format(getString(R.string.use_point_price), point, "" + pointDeduction));
	}
	
	private void onPriceChanged() {
		
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.rlAddr:
		case R.id.rlAddAddr:
			pageIntent = new Intent(context, AddressListActivity.class);
			pageIntent.putExtra("form", "ConfirmConsumptionActivity");
			startActivityForResult(pageIntent, 4114);
			break;
		case R.id.rlToDoorDelivery:
			// Moving from store payment back to door delivery adds the fee once. Example: shown
			// total 20 with fee 5 becomes 25. The display is floored at 0.01 through max.
			if (storePaymentCheck.isSelected() && !TextUtils.isEmpty(commonInfo.getDeliverPrice())) {
				payableTotal = payableTotal.add(new BigDecimal(commonInfo.getDeliverPrice()));
				showPrice(totalPriceText, payableTotal.max(new BigDecimal("0.01")));
			}
			doorDeliveryCheck.setSelected(true);
			storePaymentCheck.setSelected(false);
			if (null != deliveryAddress && !TextUtils.isEmpty(deliveryAddress.getId())) {
				addrLayout.setVisibility(View.VISIBLE);
				addAddrLayout.setVisibility(View.GONE);
			} else {
				addrLayout.setVisibility(View.GONE);
				addAddrLayout.setVisibility(View.VISIBLE);
			}
			onPriceChanged();
			break;
		case R.id.rlToStorePayment:
			// Moving from door delivery to store payment removes the fee once, e.g. 25 back to 20.
			// The address rows are hidden in this mode.
			if (doorDeliveryCheck.isSelected() && !TextUtils.isEmpty(commonInfo.getDeliverPrice())) {
				payableTotal = payableTotal.subtract(new BigDecimal(commonInfo.getDeliverPrice()));
				showPrice(totalPriceText, payableTotal.max(new BigDecimal("0.01")));
			}
			doorDeliveryCheck.setSelected(false);
			storePaymentCheck.setSelected(true);
			addrLayout.setVisibility(View.GONE);
			addAddrLayout.setVisibility(View.GONE);
			onPriceChanged();
			break;
		case R.id.ivOtherPrice:
			new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
				@Override
				public void onCancel() {
				}
				
				@Override
				public void onConfirm() {
				}
			}, "其他金额：建议零售价与实际市场售价之间的差价").show();
			break;
		case R.id.rlUpToAgent:
		case R.id.rlCouponsSelect:
			// Both the upgrade row and the coupon row need a logged-in user. Otherwise, login
			// opens with request code 35, and that result is not handled in onActivityResult.
			if (!AppPrefs.getInstance().isLoggedIn()) {
				ToastUtils.show(context, getString(R.string.please_login));
				it = new Intent(this, LoginSmsModeActivity.class);
				it.putExtra("startActivityForResult", true);
				startActivityForResult(it, 35);
				return;
			}
			// The currently applied coupon id is passed so the picker can mark it. The choice
			// comes back under request code 9.
			if (v.getId() == R.id.rlCouponsSelect) {
				it = new Intent(this, CouponByOrderActivity.class);
				it.putExtra("orderPrice", originalTotal.toString());
				it.putExtra("goodsMap", buildGoodsAmountMap());
				if (coupon != null)
					it.putExtra("couponId", coupon.getId());
				startActivityForResult(it, 9);
				break;
			}
			it = new Intent(this, PurseAgentMsgActivity.class);
			it.putExtra("fromActivity", "ConfirmConsumptionActivity");
			startActivity(it);
			break;
		case R.id.rlUsePoint:
			// Flips point use. recalculateTotal then applies or drops pointDeduction.
			usePointCheck.setSelected(!usePointCheck.isSelected() ? true : false);
			recalculateTotal();
			break;
		case R.id.tvConfirmOrder:
			confirmOrder();
			break;
		default: 
			break;
		}
	}
	
	private void confirmOrder() {
		// The address row's visibility decides the path. When it is hidden, as it is with no
		// address or with store payment selected, the address list opens with request code 4114
		// instead of submitting.
		if (addrLayout.getVisibility() != View.VISIBLE) {
			ToastUtils.show(context, "请选择地址");
			pageIntent = new Intent(context, AddressListActivity.class);
			pageIntent.putExtra("form", "ConfirmConsumptionActivity");
			startActivityForResult(pageIntent, 4114);
		} else {
			pageIntent = new Intent(context, SendingOrderActivity.class);
			// Reaching this branch requires a visible address row, which is only shown once
			// deliveryAddress has been set. Location values may still be null if no fix has
			// arrived.
			pageIntent.putExtra("deliveryAddressId", deliveryAddress.getId());
			pageIntent.putExtra("getSmokeList", buildConsumptionJson());
			pageIntent.putExtra("remark", remarkEdit.getText().toString());
			pageIntent.putExtra("latitude", latitude);
			pageIntent.putExtra("longitude", longitude);
			pageIntent.putExtra("storeId", storeId);
			startActivity(pageIntent);
		}
	}
	
	/**
	 * Serialises one Consumption per cart line, copying id, amount, single and dozen amounts.
	 */
	private String buildConsumptionJson() {
		ArrayList<Consumption> consumptions = new ArrayList<Consumption>();
		for (SaleGoods saleGoods : SelectSmokeActivity.cartGoods) {
			Consumption consumption = new Consumption();
			consumption.setAmount(saleGoods.getAmount());
			consumption.setId(saleGoods.getId());
			consumption.setSingleAmount(saleGoods.getSingleAmount());
			consumption.setDozenAmount(saleGoods.getDozenAmount());
			consumptions.add(consumption);
		}
		return new Gson().toJson(consumptions);
	}
	
	/**
	 * Shows the total reduction as a negative figure. Example: 3.456 rounds half-up to 3.46 and is
	 * shown as -3.46.
	 */
	private void showOtherPrice(TextView txt, BigDecimal price) {
		BigDecimal b = price.setScale(2, BigDecimal.ROUND_HALF_UP);
		txt.setText(String.format(getString(R.string.other_price_k), b.multiply(new BigDecimal(-1)).toString()));
	}
	
	/**
	 * Rounds to two decimals half-up before formatting, so 19.995 is shown as 20.00.
	 */
	private void showPrice(TextView txt, BigDecimal price) {
		BigDecimal b = price.setScale(2, BigDecimal.ROUND_HALF_UP);
		txt.setText(String.format(getString(R.string.rmb_price), b));
	}
	
	/**
	 * Rebuilds the total from each cart line's unit price times amount, plus the delivery fee,
	 * minus the selected reductions. Example: 2 items at 10 and 1 at 5 give 25, plus fee 5 gives
	 * 30, minus points 3 and coupon 2 gives 25.
	 */
	private void recalculateTotal() {
		payableTotal = new BigDecimal(0);
		discountTotal = new BigDecimal(0);
		int totalCount = 0;
		for (SaleGoods saleGoods : SelectSmokeActivity.cartGoods) {
			totalCount += Integer.parseInt(saleGoods.getAmount());
			// Unit price choice: sales type "21" uses the special price, otherwise a valid VIP
			// with a VIP price uses that price, otherwise the market price. discountTotal sums the
			// chosen price minus goodsPrice per unit.
			if (saleGoods.getSalesType().equals("21")) {
				BigDecimal b = new BigDecimal(saleGoods.getSpecialPrice()).subtract(new BigDecimal(saleGoods.getGoodsPrice()));
				discountTotal = discountTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(b));
				payableTotal = payableTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(new BigDecimal(saleGoods.getSpecialPrice())));
			} else if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(saleGoods.getVipPrice())) {
				BigDecimal b = new BigDecimal(saleGoods.getVipPrice()).subtract(new BigDecimal(saleGoods.getGoodsPrice()));
				discountTotal = discountTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(b));
				payableTotal = payableTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(new BigDecimal(saleGoods.getVipPrice())));
			} else {
				BigDecimal b = new BigDecimal(saleGoods.getMarketPrice()).subtract(new BigDecimal(saleGoods.getGoodsPrice()));
				discountTotal = discountTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(b));
				payableTotal = payableTotal.add(new BigDecimal(saleGoods.getAmount()).multiply(new BigDecimal(saleGoods.getMarketPrice())));
			}
		}
		// The fee is added only for door delivery and only when the common info carries a fee.
		if (!TextUtils.isEmpty(commonInfo.getDeliverPrice()) && doorDeliveryCheck.isSelected()) {
			payableTotal = payableTotal.add(new BigDecimal(commonInfo.getDeliverPrice()));
		}
		totalAmount = totalCount + "";
		// The label counts distinct cart lines, not units. The unit sum goes to totalAmount
		// instead.
		if (!SelectSmokeActivity.cartGoods.isEmpty())
			totalAmountText.setText(String.format(getString(R.string.total_amount), SelectSmokeActivity.cartGoods.size() + ""));
		else
			totalAmountText.setText(String.format(getString(R.string.total_amount), "0"));
		// The other-price label shows the combined reduction: points plus coupon when points are
		// used, else the coupon alone.
		if (usePointCheck.isSelected()) {
			payableTotal =  payableTotal.subtract(pointDeduction).subtract(couponAmount);
			showOtherPrice(otherPriceText, pointDeduction.add(couponAmount));
		} else {
			payableTotal = payableTotal.subtract(couponAmount);
			showOtherPrice(otherPriceText, couponAmount);
		}
		
		// The payable total shown is never below 0.01
		if (payableTotal.compareTo(BigDecimal.ZERO) <= 0)
			showPrice(totalPriceText, new BigDecimal("0.01"));
		else
			showPrice(totalPriceText, payableTotal);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				// The picker returns the full coupon list and the chosen index. The index defaults
				// to 0 when it is absent.
				coupons = (ArrayList<CouponPrice>) data.getSerializableExtra("coupons");
				couponIndex = data.getIntExtra("index", 0);
				coupon = coupons.get(couponIndex);
				couponsPriceText.setText(String.format(getString(R.string.reduction_price), coupon.getAmount()));
				couponAmount = new BigDecimal(coupon.getAmount());
				couponNameText.setText(String.format(getString(R.string.coupon_name), coupon.getAmount(), coupon.getName()));
				recalculateTotal();
				break;
			default: {
				// Request code 4115 re-runs confirmOrder when that screen returns OK.
				if (requestCode == 4115) {
					confirmOrder();
					return;
				}
				// A picked address is kept over later default loads. Unlike the default load, its
				// text appends the house number.
				if (requestCode == 4114) {
					deliveryAddress = (DeliveryAddress) data.getSerializableExtra("deliveryAddress");
					if (deliveryAddress != null) {
						addressPicked = true;
						addrLayout.setVisibility(View.VISIBLE);
						addAddrLayout.setVisibility(View.GONE);
						receiverText.setText(deliveryAddress.getReceiver());
						phoneText.setText(deliveryAddress.getPhoneNum());
						receiverAddrText.setText(deliveryAddress.getAddress() + deliveryAddress.getHouseNum());
					}
				}
			}
				break;
			}
		}
	}
	
	private LocationListener locationListener;
	private LocationClient locationClient;
	private CommonInfo commonInfo;

	@Override
	protected void onDestroy() {
		// Stops location updates and removes the listener before leaving, so no callback runs
		// after destruction.
		if (locationClient != null)
			locationClient.stop();
		if (locationClient != null && locationListener != null)
			locationClient.unRegisterLocationListener(locationListener);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread for EventBus posts. "refreshPayList" repeats the whole initData
	 * chain, while "pay" and "consumption" close the screen.
	 */
	public void onEventMainThread(EventBusEntity message) {
		if (message.getName().equals("refreshPayList"))
			initData();
		else if (message.getName().equals("pay"))
			finish();
		else if (message.getName().equals("deleteId")) {
			// Clears the address only when the deleted id matches the current one, and allows
			// default loads to fill it again.
			String deleteId = (String) message.getBody();
			if (deliveryAddress != null && deliveryAddress.getId().equals(deleteId)) {
				deliveryAddress = null;
				addressPicked = false;
				addAddrLayout.setVisibility(View.VISIBLE);
				addrLayout.setVisibility(View.GONE);
			}
		} else if (message.getName().equals("unReadMessage")) {
			boolean isUnreadMessage = (Boolean) message.getBody();
			if (isUnreadMessage)
				msgIcon.setSelected(true);
			else
				msgIcon.setSelected(false);
		} else if (message.getName().equals("consumption"))
			finish();
	}
	
	/**
	 * Receives the location fix and stores latitude and longitude as strings for confirmOrder.
	 */
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping on the first callback limits the request to one fix. A null location leaves
			// the old values in place.
			locationClient.stop();
			if (location == null) {
				return;
			}
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
		}
	}
	
	@Override
	protected void onResume() {
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());

		// The upgrade row is shown only to users without a valid VIP status. It is re-checked on
		// each resume.
		if (AppPrefs.getInstance().isVipValid()) {
			upToAgentLayout.setVisibility(View.GONE);
		} else {
			upToAgentLayout.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}
	
	/**
	 * Opens the notices screen for logged-in users. Otherwise nothing happens.
	 */
	public void msg(View view) {
		if (AppPrefs.getInstance().isLoggedIn()) {
			Intent it = new Intent(this, NoticesActivity.class);
			startActivity(it);
		}
	}
}
