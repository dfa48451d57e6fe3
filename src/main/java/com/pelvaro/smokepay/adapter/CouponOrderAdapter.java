/*
 * Lists coupons for an order. A check icon shows on each coupon marked selected, and the label is
 * formatted from the coupon's amount and name.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.CouponPrice;

public class CouponOrderAdapter extends BaseListAdapter<CouponPrice> {

	Context mContext;

	public CouponOrderAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponPrice couponPrice = getItem(position);
		CouponOrderViewHolder viewHolder;

		if (convertView == null) {
			convertView = super.mInflater.inflate(R.layout.lvitem_coupon_order, parent, false);
			viewHolder = new CouponOrderViewHolder();
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
			viewHolder.conditionText = (TextView) convertView.findViewById(R.id.tvCouponCondition);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponOrderViewHolder) convertView.getTag();
		}
		// Both branches set visibility, because recycled rows carry over the previous item's icon.
		// Selection lives in each CouponPrice, so changing it needs notifyDataSetChanged before it
		// shows.
		if (couponPrice.isSelect()) {
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectIcon.setVisibility(View.GONE);
		}
		viewHolder.conditionText
				.setText(String.format(mContext.getString(R.string.coupon_name), couponPrice.getAmount(), couponPrice.getName()));
		return convertView;
	}

	static class CouponOrderViewHolder {
		ImageView selectIcon;
		TextView conditionText;
	}
}
