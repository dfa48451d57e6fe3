/*
 * Lists the user's orders as cards. Each card shows the store name, the status, the goods in a
 * nested non-scrolling list, the item count, the total price and the delivery price. Status "40"
 * or "50" counts as a finished trade and may offer an evaluate button; every other status is
 * treated as awaiting payment and shows a pay button. Tapping the card or a goods row opens
 * OrderDetailNewActivity by order id, the store name opens StoreInfoActivity, and the evaluate
 * button opens EvaluateStoreActivity.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.EvaluateStoreActivity;
import com.pelvaro.smokepay.activity.pay.OrderDetailNewActivity;
import com.pelvaro.smokepay.activity.pay.VisitStoreToPayActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.api.OrderApi;
import com.pelvaro.smokepay.bean.ConsumptionRecord;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.bean.VisitStoreToPayData;
import com.pelvaro.smokepay.bean.wrapper.PayAgainGoodsListWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.UnScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ConsumptionRecordAdapter extends BaseListAdapter<ConsumptionRecord> {
	private Context mContext;
	public ConsumptionRecordAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConsumptionRecord consumptionRecord = getItem(position);
		ConsumptionRecordViewHolder viewHolder;
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the layout's own parameters
			// apply.
			convertView = super.mInflater.inflate(R.layout.lvitem_consumption_records, parent,false);
			viewHolder = new ConsumptionRecordViewHolder();
			viewHolder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatues);
			viewHolder.goodsListView = (UnScrollListView) convertView.findViewById(R.id.mListView);
			viewHolder.deliveryPrice = (TextView) convertView.findViewById(R.id.tvDeliveryPriceT);
			viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);
			viewHolder.rightButton = (TextView) convertView.findViewById(R.id.tvRight);
			viewHolder.leftButton = (TextView) convertView.findViewById(R.id.tvLeft);
			viewHolder.root = (LinearLayout) convertView.findViewById(R.id.llRoot);
			viewHolder.totalAmount = (TextView) convertView.findViewById(R.id.tvTotalAmount);
			viewHolder.divider = convertView.findViewById(R.id.vDivdier);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ConsumptionRecordViewHolder) convertView.getTag();
		}

		viewHolder.shopName.setText(consumptionRecord.getStoreName());

		// Listeners are set on every bind and call getItem(position) at click time, so a recycled
		// card always acts on the order it currently shows.
		viewHolder.shopName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startStoreInfoIntent = new Intent(mContext, StoreInfoActivity.class);
				startStoreInfoIntent.putExtra("storeId", getItem(position).getStoreId());
				mContext.startActivity(startStoreInfoIntent);		
			}
		});

		// getOrderStatus must be non-null here. A finished order hides the right button and offers
		// evaluation only while isEvaluate is "0". Every other status shows the pay button and
		// hides the left one. Each branch sets both buttons because views are recycled.
		if (consumptionRecord.getOrderStatus().equals("40") || consumptionRecord.getOrderStatus().equals("50")) {
			viewHolder.orderStatus.setText("交易成功");
			viewHolder.rightButton.setText("再次购买");
			viewHolder.rightButton.setVisibility(View.GONE);					
			if (consumptionRecord.getIsEvaluate().equals("0")) {
				viewHolder.leftButton.setText("去评价");
				viewHolder.leftButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.leftButton.setVisibility(View.GONE);			
			}
		} else {				
			viewHolder.rightButton.setVisibility(View.VISIBLE);			
			viewHolder.orderStatus.setText("等待支付");
			viewHolder.rightButton.setText("去付款");
			viewHolder.leftButton.setVisibility(View.GONE);
		}
		// Only the last order drops the divider under its card.
		if (position == mList.size() - 1) {
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		// The count is the number of goods entries in the order, not the sum of their amounts.
		viewHolder.totalAmount.setText(String.format(mContext.getString(R.string.total_amount), "" + consumptionRecord.getGoodsList().size()));
		viewHolder.totalPrice.setText(String.format(mContext.getString(R.string.price), consumptionRecord.getTotalPrice()));
		viewHolder.deliveryPrice.setText(String.format(mContext.getString(R.string.delivery_price_k), consumptionRecord.getDeliverPrice()));

		// Wraps the formatted delivery text so the price can be drawn in the main color. The span
		// starts at index 5 and is as long as the price string, so "6.00" colors indices 5 to 9.
		// The formatted text must reach that far, or setSpan throws.
		SpannableString sP = new SpannableString(viewHolder.deliveryPrice.getText());
		sP.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color)), 5, 5+consumptionRecord.getDeliverPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.deliveryPrice.setText(sP);

		// A fresh SaleGoodsDrawerAdapter is made on each bind, so the nested list shows only this
		// order's goods.
		SaleGoodsDrawerAdapter saleGoodsAdapter = new SaleGoodsDrawerAdapter(mContext);
		viewHolder.goodsListView.setAdapter(saleGoodsAdapter);
		saleGoodsAdapter.setData(consumptionRecord.getGoodsList());

		viewHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailNewActivity.class);
				intent.putExtra("orderId", getItem(position).getId());
				mContext.startActivity(intent);
			}
		});
		// Any tap on a nested goods row opens the whole order's detail. position1 is ignored, and
		// the outer position picks the order.
		viewHolder.goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position1, long id) {
				Intent intent = new Intent(mContext,OrderDetailNewActivity.class);				
				intent.putExtra("orderId",getItem(position).getId());
				mContext.startActivity(intent);
			}
		});
		viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is checked again at click time, using the current item.
				final ConsumptionRecord consumptionRecord = getItem(position);
				if (consumptionRecord.getOrderStatus().equals("40") || consumptionRecord.getOrderStatus().equals("50")) {
					OrderApi orderApi = new OrderApi();
					orderApi.getAgainBuyOrderItems(consumptionRecord.getId(), new HttpCallback2() {

						@Override
						public void onSuccess(String result, int page, int pageSize) {
							Gson gson = new Gson();
							// Parses the response through PayAgainGoodsListWrapper to get the
							// goods list for a repeat purchase.
							ArrayList<SaleGoods> shoppingCartGoodses = gson.fromJson(result, PayAgainGoodsListWrapper.class).getData().getMyGoodsList();
							BigDecimal vPrice = new BigDecimal(0);
							BigDecimal tPrice = new BigDecimal(0);
							int totalAmount = 0;
							// For each goods line, the unit price is the VIP price when the VIP
							// status is valid and a VIP price exists, and the market price
							// otherwise. tPrice adds amount × unit price, and vPrice adds amount ×
							// (unit price − goods price). For example, amount 2, unit 20 and goods
							// price 22 add 40 to tPrice and −4 to vPrice. Amounts must be integer
							// strings and prices numeric, or parsing throws.
							for (SaleGoods cartGoods : shoppingCartGoodses) {
								totalAmount += Integer.parseInt(cartGoods.getAmount());	
								if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(cartGoods.getVipPrice())) {
									BigDecimal oneVPrice = new BigDecimal(cartGoods.getVipPrice()).subtract(new BigDecimal(cartGoods.getGoodsPrice()));
									vPrice = vPrice.add(new BigDecimal(cartGoods.getAmount()).multiply(oneVPrice));
									tPrice = tPrice.add(new BigDecimal(cartGoods.getAmount()).multiply(new BigDecimal(cartGoods.getVipPrice())));
								} else {
									BigDecimal oneVPrice = new BigDecimal(cartGoods.getMarketPrice()).subtract(new BigDecimal(cartGoods.getGoodsPrice()));
									vPrice = vPrice.add(new BigDecimal(cartGoods.getAmount()).multiply(oneVPrice));
									tPrice = tPrice.add(new BigDecimal(cartGoods.getAmount()).multiply(new BigDecimal(cartGoods.getMarketPrice())));	
								}							
							}
							Intent buyIntent = new Intent(mContext,VisitStoreToPayActivity.class);
							VisitStoreToPayData visitStoreToPayData = new VisitStoreToPayData();
							visitStoreToPayData.setShoppingCartGoodses(shoppingCartGoodses);
							// Both sums are rounded half-up to two decimals before being stored as
							// strings.
							visitStoreToPayData.setOtherPrice(vPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
							visitStoreToPayData.setTotalPrice(tPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
							visitStoreToPayData.setStoreId(consumptionRecord.getStoreId());
							visitStoreToPayData.setTotalAmount(""+totalAmount);
							buyIntent.putExtra("visitStoreToPayData", visitStoreToPayData);
							buyIntent.putExtra("buyAgain", true);
							mContext.startActivity(buyIntent);								
						}

						@Override
						public void onFailure(String errMessage, int errCode, int page) {
							ToastUtils.show(mContext, errMessage);
						}
					});					

				} else {

					// Any other status opens the order detail instead.
					Intent intent = new Intent(mContext, OrderDetailNewActivity.class);
					intent.putExtra("orderId", getItem(position).getId());
					mContext.startActivity(intent);
				}
			}
		});
		viewHolder.leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ConsumptionRecord consumptionRecord = getItem(position);

				// Passes the order id, the store id and the store name to the evaluation screen.
				Intent intent = new Intent(mContext, EvaluateStoreActivity.class);
				intent.putExtra("orderId", consumptionRecord.getId());
				intent.putExtra("storeId", consumptionRecord.getStoreId());
				intent.putExtra("storeName", consumptionRecord.getStoreName());
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	static class ConsumptionRecordViewHolder {
		private TextView shopName;
		private TextView orderStatus;
		private UnScrollListView goodsListView;
		private TextView deliveryPrice;
		private TextView totalPrice;
		private TextView rightButton;
		TextView leftButton;
		private LinearLayout root;
		private TextView totalAmount;
		private View divider;
	}
}
