/*
 * Shows the user's coupons with the amount in yuan, the spending condition, the validity date and
 * the usable scope. Each card is styled by its use state. State "1" shows as unused and "4" as
 * expiring soon, both on the normal background with no seal. State "3" (used) and state "2"
 * (expired) use the failed background with a matching seal image.
 */
package com.pelvaro.smokepay.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Coupons;

public class CouponAdapter extends BaseListAdapter<Coupons> {

	Context mContext;

	public CouponAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * setBackground(Drawable) needs API 16, which is why the TargetApi mark is there.
	 * getDrawable(int) is deprecated on newer APIs, which is why the warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupons coupons = getItem(position);
		CouponViewHolder viewHolder;
		if (convertView == null) {
			convertView = super.mInflater.inflate(R.layout.lvitem_coupon, parent, false);
			viewHolder = new CouponViewHolder();
			viewHolder.root = (LinearLayout) convertView.findViewById(R.id.llRoot);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewHolder.condition = (TextView) convertView.findViewById(R.id.tvCouponCondition);
			viewHolder.useButton = (TextView) convertView.findViewById(R.id.tvUse);
			viewHolder.outTime = (TextView) convertView.findViewById(R.id.tvOutTime);
			viewHolder.scope = (TextView) convertView.findViewById(R.id.tvUseRange);
			viewHolder.sealImage = (ImageView) convertView.findViewById(R.id.seal_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		// getUseState must be non-null. A state other than 1 to 4 sets nothing here, so a recycled
		// card keeps the previous coupon's background, label and seal.
		if (coupons.getUseState().equals("1")) {
			viewHolder.root.setBackgroundResource(R.mipmap.coupon);
			viewHolder.useButton.setText("未使用");
			viewHolder.sealImage.setVisibility(View.GONE);
		} else if (coupons.getUseState().equals("3")) {
			viewHolder.root.setBackgroundResource(R.mipmap.coupon_failure);
			viewHolder.useButton.setText("已使用");
			viewHolder.sealImage.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_coupon_used));
			viewHolder.sealImage.setVisibility(View.VISIBLE);
		} else if (coupons.getUseState().equals("2")) {
			viewHolder.root.setBackgroundResource(R.mipmap.coupon_failure);
			viewHolder.useButton.setText("已过期");
			viewHolder.sealImage.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_coupon_expired));
			viewHolder.sealImage.setVisibility(View.VISIBLE);
		} else if (coupons.getUseState().equals("4")) {
			viewHolder.root.setBackgroundResource(R.mipmap.coupon);
			viewHolder.useButton.setText("即将到期");
			viewHolder.sealImage.setVisibility(View.GONE);
		}
		// The amount is shown with 元 appended, so "10" displays as "10元".
		viewHolder.amount.setText(coupons.getAmount() + "元");
		viewHolder.condition.setText(String.format(mContext.getString(R.string.manjian), coupons.getCouponCondition()));
		viewHolder.outTime.setText(String.format(mContext.getString(R.string.validity), coupons.getOutTime()));
		viewHolder.scope.setText(String.format(mContext.getString(R.string.coupon_scope), coupons.getScopeOfCoupon()));
		return convertView;
	}

	class CouponViewHolder {
		private LinearLayout root;
		private TextView amount;
		private TextView condition;
		private TextView useButton;
		private TextView outTime;
		private TextView scope;
		private ImageView sealImage;
	}

}
