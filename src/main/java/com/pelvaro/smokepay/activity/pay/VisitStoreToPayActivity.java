/*
 * Builds the in-store checkout for a cart: it totals the goods, lets the user add or subtract an
 * adjustment amount, applies a coupon and points, and pays through Alipay, WeChat or the wallet.
 * initView binds the views and registers for EventBus. initData reads the intent's pay data,
 * computes totals and fires three requests (points, wallet, best coupon) whose callbacks fill
 * shared fields. refreshTotal recomputes payTotal from orderPrice, the adjustment input,
 * couponAmount and pointAmount whenever one of them changes. commitOrder reads that state and
 * creates the order; SDK callbacks or the "wxpay" event then end in goToPaySuccess or cancelOrder.
 */
package com.pelvaro.smokepay.activity.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CartGoodsAdapter;
import com.pelvaro.smokepay.activity.easeui.HXChatFragmentActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.activity.purse.RechargeActivity;
import com.pelvaro.smokepay.alipay.AlipayHelper;
import com.pelvaro.smokepay.api.CouponApi;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.api.WalletApi;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.CouponPrice;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.PaySmoke;
import com.pelvaro.smokepay.bean.PaySuccess;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.Wallet;
import com.pelvaro.smokepay.bean.wrapper.CommitOrderWrapper;
import com.pelvaro.smokepay.bean.wrapper.CouponWrapper;
import com.pelvaro.smokepay.bean.wrapper.PaySuccessWrapper;
import com.pelvaro.smokepay.bean.wrapper.WalletWrapper;
import com.pelvaro.smokepay.dao.HxUserDao;
import com.pelvaro.smokepay.dao.PayAbnormalMessageDao;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.ConfirmDialog;
import com.pelvaro.smokepay.widget.PasswordDialog;
import com.pelvaro.smokepay.widget.UnScrollListView;
import com.pelvaro.smokepay.activity.CaptureActivity;
import com.pelvaro.smokepay.wxpay.WxPayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//到店支付--商品计算
public class VisitStoreToPayActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	@Override
	public void initContentView(Bundle savedInstanceState, String str) {
		setContentView(R.layout.adjustable_item);
	}

	private View purseLayout, zhifubaoLayout, weixinLayout;
	private ImageView zhifubaoSelectIcon, purseSelectIcon, weixinSelectIcon;
	private EditText otherCostInput;
	private TextView totalPriceView, otherPriceView, otherPriceHintView,
			deliveryPriceView, totalAmountView, buyersNoteView,
			deliveryPriceHintView, buyersNoteHintView, orderStatusView,
			usePointMessage, usePointMessageLabel, couponContentView;
	private ImageView otherPriceIcon, plusOrMinusIcon, usePointIcon;
	private RelativeLayout deliveryLayout, couponsItemLayout,
			couponsSelectLayout, usePointLayout;
	private View payMethodLayout;
	/**
	 * marketTotal sums quantity times the VIP or market price, and savedAmount sums quantity times
	 * that price minus goods price; calculateTotals sets both.
	 */
	private BigDecimal marketTotal, savedAmount;
	/**
	 * payTotal is the amount to charge and is sent as payAmount. otherCostAmount is the parsed
	 * adjustment input, couponAmount is the selected coupon's amount and pointAmount is the points
	 * value from showUsePoint.
	 */
	private BigDecimal otherCostAmount = new BigDecimal(0), payTotal = new BigDecimal(0),
			couponAmount = new BigDecimal(0), pointAmount = new BigDecimal(0);
	private TextView contactMerchantView, couponsPriceView, deleteView;
	private Wallet wallet;
	/**
	 * orderPrice is the fixed base of every refreshTotal calculation, set in initData to the
	 * rounded market total.
	 */
	private BigDecimal orderPrice = new BigDecimal(0);
	private Button payButton;
	private VisitStoreToPayData payData;
	private ArrayList<SaleGoods> goodsList;
	private UnScrollListView goodsListView;
	private ArrayList<CouponPrice> couponList;
	private CouponPrice selectedCoupon;
	private ImageView arrowIcon, selectIcon;
	/**
	 * couponIndex is the position of the chosen coupon in couponList, as returned by the coupon
	 * picker; the delete action uses it to unselect that coupon.
	 */
	private int couponIndex;
	// 接口
	private OrderApi payApi;
	/**
	 * commitOrder holds the last created order; the "wxpay" event handler reads its order id to
	 * confirm or cancel it.
	 */
	private CommitOrderWrapper commitOrder;
	private Dialog progressDialog;
	private PaySuccess paySuccess;
	private PayAbnormalMessageDao orderDao; // 异常订单数据库
	private String discountAmount, payPoints, payAmount, shippingFee,
			couponId, orderSource;
	private boolean buyAgain, canSubmit = true;
	private String storeId, goodsJson, pointsToUse, myPoint;
	private CommonInfo commonInfo;
	private ImageView msgIcon;
	private boolean fullyPaidByCoupon;

	@Override
	public void initView() {
		msgIcon = (ImageView) findViewById(R.id.ivMsg);
		// Pairs with the unregister in onDestroy; from here on onEventMainThread receives bus
		// events.
		EventBus.getDefault().register(this);
		orderStatusView = (TextView) findViewById(R.id.tvOrderStatues);
		deliveryLayout = (RelativeLayout) findViewById(R.id.rlToDoorDelivery);
		goodsListView = (UnScrollListView) findViewById(R.id.mListView);
		buyersNoteHintView = (TextView) findViewById(R.id.tvBuyersNoteHint);
		buyersNoteView = (TextView) findViewById(R.id.tvBuyersNote);
		otherPriceHintView = (TextView) findViewById(R.id.tvOtherPriceHint);
		otherPriceIcon = (ImageView) findViewById(R.id.ivOtherPrice);
		otherPriceView = (TextView) findViewById(R.id.tvOtherPrice);
		deliveryPriceHintView = (TextView) findViewById(R.id.tvDeliveryPriceHint);
		otherCostInput = (EditText) findViewById(R.id.other_cost);
		totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
		deliveryPriceView = (TextView) findViewById(R.id.tvDeliveryPriceT);
		totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
		contactMerchantView = (TextView) findViewById(R.id.tvContactMerchant);
		payButton = (Button) findViewById(R.id.btnPay);
		payMethodLayout = findViewById(R.id.llPayMethod);
		purseLayout = findViewById(R.id.rlPurse);
		zhifubaoLayout = findViewById(R.id.rlZhifubao);
		weixinLayout = findViewById(R.id.rlWeixin);
		zhifubaoSelectIcon = (ImageView) findViewById(R.id.ivZhifubaoSelect);
		purseSelectIcon = (ImageView) findViewById(R.id.ivPurseSelect);
		weixinSelectIcon = (ImageView) findViewById(R.id.ivWeixinSelect);
		couponsSelectLayout = (RelativeLayout) findViewById(R.id.rlCouponsSelect);
		couponsPriceView = (TextView) findViewById(R.id.tvCouponsPrice);
		arrowIcon = (ImageView) findViewById(R.id.ivArrow);
		couponsItemLayout = (RelativeLayout) findViewById(R.id.rlCouponsItem);
		selectIcon = (ImageView) findViewById(R.id.ivSelect);
		selectIcon = (ImageView) findViewById(R.id.ivSelect);
		plusOrMinusIcon = (ImageView) findViewById(R.id.ivPlusOrMinus);
		deleteView = (TextView) findViewById(R.id.tvDelete);
		usePointLayout=(RelativeLayout) findViewById(R.id.rlUsePoint);
		usePointMessageLabel=(TextView) findViewById(R.id.tvUsePointMessageP);
		usePointMessage=(TextView) findViewById(R.id.tvUsePointMessage);
		usePointIcon=(ImageView) findViewById(R.id.ivUsePoint);
		payMethodLayout.setVisibility(View.VISIBLE);
		couponContentView=(TextView) findViewById(R.id.tvContent);

		// A text change in either view runs onTextChanged, which ends in refreshTotal unless it
		// rewrites the input first.
		otherCostInput.addTextChangedListener(this);
		contactMerchantView.addTextChangedListener(this);

		weixinLayout.setOnClickListener(this);
		purseLayout.setOnClickListener(this);
		zhifubaoLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		usePointLayout.setOnClickListener(this);
		otherPriceIcon.setOnClickListener(this);
		plusOrMinusIcon.setOnClickListener(this);

		// commitOrder tests the Alipay icon before the others, so Alipay is the method used while
		// its check mark is visible.
		zhifubaoSelectIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		progressDialog = CommonUtil.createLoadingDialog(context);
		// Only the wallet request's callbacks dismiss this dialog.
		progressDialog.show();
		buyAgain = getIntent().getBooleanExtra("buyAgain", false);
		payData = (VisitStoreToPayData) getIntent().getSerializableExtra(
				"visitStoreToPayData");
		// goodsList is kept when already set, so a rerun of initData from the "refreshPayList"
		// event keeps the first cart while payData is read again.
		if (goodsList == null) {
			goodsList = payData.getShoppingCartGoodses();
		}
		// calculateTotals overwrites payData's total price with the market total, so payTotal and
		// orderPrice start from it. For example, 2 items at market 25.00 and goods price 23.00
		// give a total of "50.00" and an adjustment of 4.00.
		calculateTotals();
		payTotal=new BigDecimal(payData.getTotalPrice());
		// refreshTotal replaces payTotal with new objects and never reassigns orderPrice, so
		// orderPrice stays the base.
		orderPrice=payTotal;
		CartGoodsAdapter adapter = new CartGoodsAdapter(context);
		goodsListView.setAdapter(adapter);
		adapter.setData(goodsList);

		couponsSelectLayout.setOnClickListener(this);

		// 异常订单
		orderDao = PayAbnormalMessageDao.getInstance();
		commonInfo = new Gson().fromJson(AppPrefs.getInstance()
				.getCommonInfoJson(), CommonInfo.class);
		// On success data.myPoint is converted to a money value by showUsePoint; on failure
		// myPoint stays unset and pointAmount keeps its earlier value.
		new OrderApi().getPointInfoByPrice(payTotal.toString(), new HttpCallback2() {
			
			@Override
			public void onSuccess(String arg0, int arg1, int arg2) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					myPoint = jsonObject.getJSONObject("data").getString("myPoint");
					showUsePoint(myPoint,AppPrefs.getInstance().getCommonInfo().getPointRate());
					couponsSelectLayout.setOnClickListener(VisitStoreToPayActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String arg0, int arg1, int arg2) {
				
			}
		});
		// On failure wallet stays null, and a wallet payment in commitOrder is then refused with a
		// toast.
		new WalletApi().queryWallet(new HttpCallback2() {
			@Override
			public void onSuccess(String arg0, int arg1, int arg2) {
				progressDialog.dismiss();
				WalletWrapper wrapper = new Gson().fromJson(arg0,
						WalletWrapper.class);
				wallet = wrapper.getData();

			}

			@Override
			public void onFailure(String arg0, int arg1, int arg2) {
				progressDialog.dismiss();
				ToastUtils.show(context, arg0);
			}
		});
		// 获取使用的最大的优惠券（初始化优惠券）
		new CouponApi().getMaxMemberCoupon(payData.getTotalPrice(),
				buildGoodsMap(), new HttpCallback2() {
					@Override
					public void onSuccess(String arg0, int arg1, int arg2) {
						CouponWrapper couponWrapper = new Gson().fromJson(arg0,
								CouponWrapper.class);
						// Null data means no coupon applies. Otherwise the coupon's amount becomes
						// couponAmount, and refreshTotal subtracts it.
						selectedCoupon = couponWrapper.getData();
						if (selectedCoupon != null) {
							couponsPriceView.setText(String.format(
									getString(R.string.reduction_price),
									selectedCoupon.getAmount()));
							couponsItemLayout.setVisibility(View.VISIBLE);
							couponAmount=new BigDecimal(selectedCoupon.getAmount());
							arrowIcon.setVisibility(View.GONE);
							couponContentView.setText(String.format(
									getString(R.string.coupon_name),
									selectedCoupon.getAmount(),
									selectedCoupon.getName()));
							
							refreshTotal();
						}else{
							// The no-coupon path shows the picker arrow and leaves couponAmount
							// unchanged.
							couponsPriceView.setText("");
							couponsItemLayout.setVisibility(View.GONE);
							arrowIcon.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(String arg0, int arg1, int arg2) {
					}
				});
	}
	private void calculateTotals() {
		// For each line the price is vipPrice when VIP is valid and the item has one, and
		// marketPrice otherwise. For example, amount 3, vip 10.00 and goods 9.50 add 30.00 to
		// marketTotal and 1.50 to savedAmount.
		marketTotal = new BigDecimal(0);
		savedAmount = new BigDecimal(0);
		int totalAmount = 0;
		for (SaleGoods saleGoods : goodsList) {
			// Integer.parseInt needs a whole-number string; anything else throws
			// NumberFormatException.
			totalAmount += Integer.parseInt(saleGoods.getAmount());
			if(AppPrefs.getInstance().isVipValid()&&!TextUtils.isEmpty(saleGoods.getVipPrice())){
				BigDecimal sb = new BigDecimal(saleGoods.getVipPrice())
				.subtract(new BigDecimal(saleGoods.getGoodsPrice()));
				savedAmount = savedAmount.add(new BigDecimal(saleGoods.getAmount())
				.multiply(sb));
				marketTotal = marketTotal.add(new BigDecimal(saleGoods.getAmount())
				.multiply(new BigDecimal(saleGoods.getVipPrice())));
			}else{
				BigDecimal sb = new BigDecimal(saleGoods.getMarketPrice())
				.subtract(new BigDecimal(saleGoods.getGoodsPrice()));
				savedAmount = savedAmount.add(new BigDecimal(saleGoods.getAmount())
				.multiply(sb));
				marketTotal = marketTotal.add(new BigDecimal(saleGoods.getAmount())
				.multiply(new BigDecimal(saleGoods.getMarketPrice())));
			}
		}
		setPriceText(totalPriceView, marketTotal);
		setPriceText(otherPriceView, savedAmount);
		// Both values are stored rounded to two places HALF_UP, so 12.345 becomes "12.35".
		payData.setOtherPrice(savedAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		payData.setTotalPrice(marketTotal
				.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		payData.setTotalAmount(totalAmount + "");
		totalAmountView.setText(String.format(
				getString(R.string.total_amount), payData.getTotalAmount()));
	}
	
	private void setPriceText(TextView textView, BigDecimal price) {
		// Rounds to two places and appends the yuan suffix, so 7.5 is shown as "7.50元".
		textView.setText(price.setScale(2, BigDecimal.ROUND_HALF_UP).toString()
				+ "元");
	}
	
	private void showUsePoint(String point,String rate){
		// pointAmount is points times rate, so "200" and "0.01" give 2.00. Both strings must parse
		// as BigDecimal. The message shows the raw point string and the unrounded product.
		pointAmount=new BigDecimal(point);
		pointAmount=pointAmount.multiply(new BigDecimal(rate));
		usePointMessage.setText(String.format(
				getString(R.string.use_point_price),
				 point,""+pointAmount));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// 控制小数点后的位数
		if (s.toString().contains(".")) {
			// More than two digits after the point are cut, so "3.456" becomes "3.45". setText
			// runs this listener again with the shorter text.
			if (s.length() - 1 - s.toString().indexOf(".") > 2) {
				s = s.toString().subSequence(0,
						s.toString().indexOf(".") + 3);
				otherCostInput.setText(s);
				otherCostInput.setSelection(s.length());
			}
		}
		// A lone "." becomes "0." with the cursor after the point.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			otherCostInput.setText(s);
			otherCostInput.setSelection(2);
		}
		// A leading zero followed by anything but "." is cut to "0", so "05" becomes "0". The
		// return skips refreshTotal here because setText runs this listener again, and that run
		// refreshes.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1) {
			if (!s.toString().substring(1, 2).equals(".")) {
				otherCostInput.setText(s.subSequence(0, 1));
				otherCostInput.setSelection(1);
				return;
			}
		}
		refreshTotal();
	}
	
	private void refreshTotal(){
		// Empty input, "0" or "0." all give an adjustment of 0.
		if (TextUtils.isEmpty(otherCostInput.getText().toString())
				|| Double.parseDouble(otherCostInput
						.getText().toString()) == 0) {
			otherCostAmount = new BigDecimal(0);
		} else {
			otherCostAmount = new BigDecimal(otherCostInput.getText()
					.toString());
		}
		// While the icon is unselected the adjustment is added. For example, orderPrice 50,
		// adjustment 5, coupon 10 and points 2 selected give 43.
		if (!plusOrMinusIcon.isSelected()) {// 是否不优惠
			if (usePointIcon.isSelected()) {
				payTotal=orderPrice.add(
						otherCostAmount).subtract(pointAmount).subtract(couponAmount);
			} else {
				payTotal=orderPrice.add(
						otherCostAmount).subtract(couponAmount);
			}
		} else {
			// While the icon is selected the adjustment is subtracted. For example, 50 − 5 = 45,
			// then the coupon makes 35, then points make 33.
			payTotal=orderPrice.subtract(
					otherCostAmount);
			// 金额有误金额为负数
			if(payTotal.compareTo(BigDecimal.ZERO) <= 0){
				totalPriceView.setText(String.format(
						getString(R.string.price), payTotal));
				return;
			}
			payTotal =  payTotal.subtract(couponAmount);
			// Records whether the coupon alone brings the total to zero or below, before points
			// are taken off.
			if(payTotal.compareTo(BigDecimal.ZERO) <= 0){
				fullyPaidByCoupon = true;
			}else{
				fullyPaidByCoupon = false;
			}
			if (usePointIcon.isSelected()) {
				payTotal=payTotal.subtract(pointAmount);
			}
		}
		// A total at or below zero is raised to 0.01 in both payTotal and the displayed text.
		// commitOrder sends payTotal as payAmount.
		if(payTotal.compareTo(BigDecimal.ZERO) <= 0){
			payTotal = new BigDecimal("0.01");
			totalPriceView.setText(String.format(
					getString(R.string.price), "0.01"));
		}else{
			totalPriceView.setText(String.format(
					getString(R.string.price), payTotal));
		}
	
	}
	

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 将购物车中每种商品的id和数量放入map中
	private String buildGoodsMap() {
		// Maps goods id to quantity as a JSON object for the coupon requests; a repeated id keeps
		// the last quantity.
		Map<String, BigDecimal> map = new HashMap<String, BigDecimal>();
		for (SaleGoods mSaleGoods : goodsList) {
			map.put(mSaleGoods.getId(),
					new BigDecimal(mSaleGoods.getAmount()));
		}
		return new Gson().toJson(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picker uses request code 9, and onActivityResult reads back "coupons" and "index".
		// If the coupon row is visible but selectedCoupon is null, only "coupons" is sent.
		case R.id.rlCouponsSelect:
			// 选择优惠券，传递优惠券id
			Intent intent = new Intent(context, CouponByOrderActivity.class);
			// 判断是否有选中优惠券
			if (couponsItemLayout.getVisibility() == View.VISIBLE) {
				if (selectedCoupon != null) {
					intent.putExtra("couponId", selectedCoupon.getId());
					intent.putExtra("goodsMap", buildGoodsMap());
					intent.putExtra("orderPrice", orderPrice
							+ "");
				}
			} else {
				intent.putExtra("orderPrice", orderPrice
						+ "");
				intent.putExtra("goodsMap", buildGoodsMap());
			}
			// couponList is null until the picker has returned once.
			intent.putExtra("coupons", couponList);
			startActivityForResult(intent, 9);
			break;
		case R.id.rlUsePoint:
			// Toggles point use; refreshTotal subtracts pointAmount only while this icon is
			// selected.
			usePointIcon.setSelected(usePointIcon.isSelected()?false:true);
			refreshTotal();
			break;
		case R.id.ivOtherPrice:
			new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
				@Override
				public void onConfirm() {
					
				}
				@Override
				public void onCancel() {
					
				}
			}, "市场调整金额：建议零售价与实际市场售价之间的差价", true).show();
			break;
		case R.id.tvContactMerchant:// 商家
			HXUser user = new HXUser();
			user.setNick(payData.getStoreName());
			// The chat id is the merchant phone plus the "merchant" suffix. It is saved in
			// HxUserDao with the store name as nick.
			user.setUsername(payData.getBuinourPhone() + "merchant");
			HxUserDao.getInstance().saveUser(user);
			intent = new Intent(context, HXChatFragmentActivity.class);
			intent.putExtra("hxId", payData.getBuinourPhone() + "merchant");
			intent.putExtra("nickname", payData.getStoreName());
			startActivity(intent);
			break;
		case R.id.rlZhifubao:// 支付宝
			// Choosing a method only changes which check icon is visible; commitOrder reads these
			// icons to choose the payment path.
			weixinSelectIcon.setVisibility(View.GONE);
			zhifubaoSelectIcon.setVisibility(View.VISIBLE);
			purseSelectIcon.setVisibility(View.GONE);
			break;
		case R.id.rlWeixin:// 微信
			weixinSelectIcon.setVisibility(View.VISIBLE);
			zhifubaoSelectIcon.setVisibility(View.GONE);
			purseSelectIcon.setVisibility(View.GONE);
			break;
		case R.id.rlPurse:// 钱包
			weixinSelectIcon.setVisibility(View.GONE);
			zhifubaoSelectIcon.setVisibility(View.GONE);
			purseSelectIcon.setVisibility(View.VISIBLE);
			break;
		case R.id.ivPlusOrMinus:
			// Toggles whether the adjustment is added to or subtracted from the total.
			plusOrMinusIcon.setSelected(plusOrMinusIcon.isSelected()?false:true);
			refreshTotal();
			break;
		case R.id.btnPay:// 提交订单并跳转到支付界面
			commitOrder();
			break;
		case R.id.tvDelete:// 删除
			// 删除成功，清空优惠券选择
			couponsItemLayout.setVisibility(View.GONE);
			arrowIcon.setVisibility(View.VISIBLE);
			couponsPriceView.setText("");
			// When the coupon came from initData's best-coupon request and not the picker,
			// couponList is null and only the screen state is cleared.
			if(couponList!=null){
				couponList.get(couponIndex).setSelect(false);
			}
			selectedCoupon=null;
			couponAmount = new BigDecimal(0);
			refreshTotal();
			break;
		}
	}

	/**
	 * canSubmit turns false once an online order is created, or an Alipay order is submitted. A
	 * failed Alipay submit or a successful cancelOrder sets it back to true.
	 */
	private void commitOrder() {
		if (!canSubmit) {
			ToastUtils.show(context, "订单正在处理...");
			return;
		} else if (totalPriceView.getText().toString().contains("-")) {
			ToastUtils.show(context, "订单金额有误");
			return;
		}
		// payAmount is payTotal as text, for example "43.00" or the floor value "0.01".
		payAmount = payTotal + "";
		// The password check and the balance check below both test the wallet select icon.
		if (purseSelectIcon.getVisibility() == View.VISIBLE
				&& wallet != null
				&& wallet.getIsPass().equals(
						"1")
				&& !wallet.getHasPassword().equals("1"))
		{
			// Reached when the wallet has isPass "1" but hasPassword is not "1"; the user is sent
			// to set a password before paying.
			ToastUtils.show(context, "密码未设置，请先设置密码");
			openActivity(SetPayPswActivity.class);
			return;
		}
		// 如果用钱包支付，就判断余额是否够
		if (purseSelectIcon.getVisibility() == View.VISIBLE
				&& wallet != null
				&& Double.parseDouble(payAmount) > Double
						.parseDouble(wallet.getAvailableAmount())) {
			// Balance and amount are compared as doubles; a shortfall offers a recharge.
			new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
				@Override
				public void onConfirm() {
					openActivity(RechargeActivity.class);
				}

				@Override
				public void onCancel() {

				}
			}, "您的钱包余额不足，是否充值", "取消", "去充值").show();
			return;
		}
		if (TextUtils.isEmpty(payData.getStoreId())) {// 扫码支付
			// An empty storeId starts the scanner with request code 0x1017. onActivityResult then
			// calls commitOrder again with the payData that comes back.
			Intent intent = new Intent(context, CaptureActivity.class);
			intent.putExtra("visitStoreToPayData", payData);
			startActivityForResult(intent, 0x1017);
			return;
		}

		payApi = new OrderApi();
		storeId = payData.getStoreId();
		goodsJson = buildGoodsJson();
		// payPoints and shippingFee are always "0" here; points are sent through pointsToUse.
		payPoints = "0";
		if (couponsItemLayout.getVisibility() == View.VISIBLE) {
			// The coupon row is visible only after a coupon was set, so selectedCoupon is expected
			// to be non-null here.
			couponId = selectedCoupon.getId();
		} else {
			couponId = "";
		}
		shippingFee = "0";
		if (!usePointIcon.isSelected()) {
			pointsToUse = "";
		}else{
			pointsToUse = myPoint;
		}
		
		// The discount is "0" when the input is empty, and gets a "-" prefix in subtract mode, so
		// "5" becomes "-5".
		if(TextUtils.isEmpty(otherCostInput.getText().toString())){
			discountAmount="0";
		}else if(plusOrMinusIcon.isSelected()){
			discountAmount="-"+otherCostInput.getText().toString();
		}else{
			discountAmount=otherCostInput.getText().toString();
		}
		if (buyAgain) {
			orderSource = "buyAgain";
		} else {
			orderSource = "InStore";
		}

		// The payment method is chosen by which select icon is visible.
		if (zhifubaoSelectIcon.getVisibility() == View.VISIBLE) { // 支付宝
			progressDialog.show();
			canSubmit = false;
			payApi.createOrder(storeId, goodsJson,
					discountAmount, payAmount, shippingFee, payPoints, "",
					"ALI_APP_NEW", "", payData.getStoreId(), couponId,
					pointsToUse, orderSource, new HttpCallback2() {
						@Override
						public void onSuccess(String arg0, int arg1, int arg2) {
							canSubmit = false;
							commitOrder = new Gson().fromJson(arg0, CommitOrderWrapper.class);
							// 添加异常订单记录
							orderDao.saveOrderId(commitOrder.getData().getOrderId());
							progressDialog.dismiss();
							startAliPay(commitOrder);
						}

						@Override
						public void onFailure(String arg0, int arg1, int arg2) {
							progressDialog.dismiss();
							canSubmit = true;
							ToastUtils.show(context, arg0);
						}
					});
		} else if (weixinSelectIcon.getVisibility() == View.VISIBLE) { // 微信
			progressDialog.show();
			// This branch leaves canSubmit true until the order is created. The progress dialog
			// stays open until the "wxpay" event dismisses it.
			payApi.createOrder(storeId, goodsJson,
					discountAmount, payAmount, shippingFee, payPoints, "",
					"APP", "", payData.getStoreId(),
					couponId, pointsToUse, orderSource,
					new HttpCallback2() {
						@Override
						public void onSuccess(String arg0, int arg1, int arg2) {
							canSubmit = false;
							commitOrder = new Gson().fromJson(arg0, CommitOrderWrapper.class);
							// 添加异常订单记录
							orderDao.saveOrderId(commitOrder.getData().getOrderId());
							startWechatPay(commitOrder);
						}

						@Override
						public void onFailure(String arg0, int arg1, int arg2) {
							if (!isFinishing()) {
								progressDialog.dismiss();
							}
							ToastUtils.show(context, arg0);
						}
					});
		} else if (purseSelectIcon.getVisibility() == View.VISIBLE) {
			if (wallet == null) {
				ToastUtils.show(context, "钱包信息获取失败");
				return;
			}
			// isPass "0" creates the order without a password. Otherwise PasswordDialog collects
			// one, and createOrderWithKey sends it.
			if (wallet.getIsPass().equals("0"))
			{
				progressDialog.show();
				payApi.createOrder(storeId, goodsJson,
						discountAmount, payAmount, shippingFee, payPoints,
						"", "WALLET", "", payData.getStoreId(),
						couponId, pointsToUse, orderSource, new HttpCallback2() {
							@Override
							public void onSuccess(String arg0, int arg1, int arg2) {
								progressDialog.dismiss();
								PaySuccessWrapper paySuccessWrapper = new Gson()
										.fromJson(arg0,
												PaySuccessWrapper.class);
								paySuccess = paySuccessWrapper.getData();
								// A wallet order comes back already paid, so success goes straight
								// to goToPaySuccess.
								goToPaySuccess(paySuccess.getOrderId());
							}

							@Override
							public void onFailure(String arg0, int arg1, int arg2) {
								progressDialog.dismiss();
								ToastUtils.show(context, arg0);
							}
						});
			} else {
				new PasswordDialog(this,
						new PasswordDialog.PasswordDialogListener() {
							@Override
							public void onPasswordEntered(String str) {
								progressDialog.show();
								payApi.createOrderWithKey(
										storeId,
										goodsJson,
										discountAmount,
										payAmount,
										shippingFee,
										payPoints,
										"WALLET",
										"",
										payData.getStoreId(),
										couponId,
										pointsToUse, orderSource,str,
										new HttpCallback2() {
											@Override
											public void onSuccess(String arg0,
													int arg1, int arg2) {
												progressDialog.dismiss();
												PaySuccessWrapper paySuccessWrapper = new Gson()
														.fromJson(
																arg0,
																PaySuccessWrapper.class);
												paySuccess = paySuccessWrapper.getData();
												goToPaySuccess(paySuccess
														.getOrderId());
											}

											@Override
											public void onFailure(String arg0,
													int arg1, int arg2) {
												progressDialog.dismiss();
												ToastUtils.show(context, arg0);
											}
										});
							}
						}).show();
			}
		} else {
			ToastUtils.show(context, "请选择支付方式");
		}
	}

	private String buildGoodsJson() {
		// Builds a JSON list of id and amount pairs in cart order. Unlike buildGoodsMap, repeated
		// ids stay as separate entries.
		ArrayList<PaySmoke> shoppingList = new ArrayList<PaySmoke>();
		for (int i = 0; i < goodsList.size(); i++) {
			PaySmoke smoke = new PaySmoke();
			smoke.setAmount(goodsList.get(i).getAmount());
			smoke.setId(goodsList.get(i).getId());
			shoppingList.add(smoke);
		}
		return new Gson().toJson(shoppingList);
	}

	private void startWechatPay(final CommitOrderWrapper commitOrder) {
		/**
		 * 调用微信支付
		 */
		PayReq req = new PayReq();
		// Every PayReq field is copied from the wechatData the server returned with the order.
		req.appId = commitOrder.getData().getWechatData()
				.getAppid();
		req.partnerId = commitOrder.getData().getWechatData()
				.getPartnerid();
		req.prepayId = commitOrder.getData().getWechatData()
				.getPrepayid();
		req.packageValue = commitOrder.getData().getWechatData()
				.getPackages();
		req.nonceStr = commitOrder.getData().getWechatData()
				.getNoncestr();

		req.timeStamp = commitOrder.getData().getWechatData()
				.getTimestamp();
		req.sign = commitOrder.getData().getWechatData()
				.getSign();
		new WxPayHelper(context, req, new WxPayHelper.WxPayCallback() {

			@Override
			public void onResult(String msg) {
				// This callback only shows a message; onEventMainThread's "wxpay" case is where
				// the order is confirmed or cancelled.
				ToastUtils.show(VisitStoreToPayActivity.this, msg);
			}
		});

	}

	private void startAliPay(final CommitOrderWrapper commitOrder) {
		new AlipayHelper(new AlipayHelper.AliPayCallback() {
			@Override
			public void onSuccess(String msg) {
				progressDialog.show();
				canSubmit = false;
				paySuccess = new PaySuccess();
				// Sends the SDK result from AlipayHelper's static resultInfo and resultStatus
				// fields to the server. Confirmation clears the abnormal record and opens the
				// success screen.
				new OrderApi().alipayPayCallback(commitOrder.getData().getOrderId(),
						AlipayHelper.resultInfo, AlipayHelper.resultStatus,
						new HttpCallback2() {
							@Override
							public void onSuccess(String arg0, int arg1, int arg2) {
								progressDialog.dismiss();
								PaySuccessWrapper paySuccessWrapper = new Gson()
										.fromJson(arg0,
												PaySuccessWrapper.class);
								paySuccess = paySuccessWrapper.getData();
								// 更改异常订单状态
								orderDao.deleteByOrderId(commitOrder.getData().getOrderId());
								goToPaySuccess(paySuccess.getOrderId());
							}

							@Override
							public void onFailure(String arg0, int arg1, int arg2) {
								progressDialog.dismiss();
								ToastUtils.show(context, arg0);
							}
						});
			}

			@Override
			public void onFailure(String msg) {
				// A failed payment cancels the order; cancelOrder's success restores canSubmit.
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, msg);
			}

		}, this).pay(commitOrder.getData().getAlipayData());

	}

	private void goToPaySuccess(String orderId) {
		EventBusEntity event = new EventBusEntity();
		// The "pay" event also reaches this activity's own handler, which finishes it. paySuccess
		// must already be set before this call.
		event.setName("pay");
		event.setBody("success");
		EventBus.getDefault().post(event);
		Intent intent = new Intent(context, PaySuccessActivity.class);
		paySuccess.setOrderId(orderId);
		intent.putExtra("paySuccess", paySuccess);
		startActivity(intent);
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled picker or scanner leaves the state
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				// 选择优惠券后返回
				couponList = (ArrayList<CouponPrice>) data
						.getSerializableExtra("coupons");
				// 获取选中优惠券的位置
				couponIndex = data.getIntExtra("index", 0);
				// 获取选中优惠券的信息
				selectedCoupon = couponList.get(couponIndex);
				couponsPriceView.setText(String.format(
						getString(R.string.reduction_price),
						selectedCoupon.getAmount()));
				couponsItemLayout.setVisibility(View.VISIBLE);
				couponAmount=new BigDecimal(selectedCoupon.getAmount());
				arrowIcon.setVisibility(View.GONE);
				couponContentView.setText(String.format(
						getString(R.string.coupon_name),
						selectedCoupon.getAmount(),
						selectedCoupon.getName()));
				//重新计算总金额
				refreshTotal();
				break;
			// The scanner's returned payData replaces the current one, and the order is submitted
			// again.
			case 0x1017:
				payData = (VisitStoreToPayData) data
						.getSerializableExtra("visitStoreToPayData");
				commitOrder();
				break;
			}
		}
	}

	/**
	 * 更改订单状态
	 * 
	 * @param orderId
	 */
	private void cancelOrder(String orderId) {

		// The abnormal record is deleted before the server call, whatever the result. canSubmit
		// comes back only when the cancel succeeds.
		progressDialog.show();
		// 更改异常订单状态
		orderDao.deleteByOrderId(orderId);
		new OrderApi().cancelOrder(orderId, new HttpCallback2() {

			@Override
			public void onSuccess(String arg0, int arg1, int arg2) {
				progressDialog.dismiss();
				canSubmit = true;
			}

			@Override
			public void onFailure(String arg0, int arg1, int arg2) {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * 处理 EventBus 事件
	 */
	public void onEventMainThread(EventBusEntity eventBusEntity) {
		// "refreshPayList" reruns initData, which shows the loading dialog again and resends all
		// three requests.
		if (eventBusEntity.getName().equals("refreshPayList")) {
			initData();
		} else if (eventBusEntity.getName().equals("unReadMessage")) {
			if ((Boolean) eventBusEntity.getBody()) {
				msgIcon.setSelected(true);
			} else {
				msgIcon.setSelected(false);
			}
		} else if (eventBusEntity.getName().equals("pay")) {
			// "pay" finishes the screen, including the event this activity posts itself in
			// goToPaySuccess.
			finish();
		} else if (eventBusEntity.getName().equals("wxpay")) {
			// The body must be an Integer. 0 takes the confirmation path; every other value
			// cancels the current order.
			int result = (Integer) eventBusEntity.getBody();
			if (!isFinishing())
				progressDialog.dismiss();
			switch (result) {
			case 0:
				canSubmit = false;
				paySuccess = new PaySuccess();
				// The record is cleared before the server confirms payment. wechatPayCallback then
				// supplies the data for the success screen.
				orderDao.deleteByOrderId(commitOrder.getData().getOrderId());
				new OrderApi().wechatPayCallback(commitOrder.getData()
						.getOrderId(), new HttpCallback2() {
					@Override
					public void onSuccess(String arg0, int arg1, int arg2) {
						PaySuccessWrapper paySuccessWrapper = new Gson()
								.fromJson(arg0, PaySuccessWrapper.class);
						paySuccess = paySuccessWrapper.getData();
						goToPaySuccess(commitOrder.getData()
								.getOrderId());
					}

					@Override
					public void onFailure(String arg0, int arg1, int arg2) {
						ToastUtils.show(context, arg0);
					}
				});
				break;
			case -1:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付失败");
				break;
			case -2:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付取消");
				break;
			case -3:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付失败");
				break;
			case -4:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付失败");
				break;
			case -5:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付失败");
				break;
			default:
				cancelOrder(commitOrder.getData().getOrderId());
				ToastUtils.show(VisitStoreToPayActivity.this, "支付失败");
				break;
			}
		} else if (eventBusEntity.getName().equals("VIST_STORE_TO_PAY")) {
			// Replaces payData with the event body and submits at once.
			payData = (VisitStoreToPayData) eventBusEntity.getBody();
			ToastUtils.show(context, "VIST_STORE_TO_PAY");
			commitOrder();
		}
	}

	@Override
	protected void onResume() {
		// Syncs the message icon with the stored unread flag each time the screen returns.
		msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
		super.onResume();
	}
	public void msg(View view){
		// Opens notices only for a logged-in user; otherwise the tap does nothing.
		if(AppPrefs.getInstance().isLoggedIn()){
			startActivity(new Intent(this, NoticesActivity.class));
		}
	}

}
