/*
 * Shows points records as list rows with a description, a date and a signed amount. When the
 * pattern field is "1", the amount gets a "+" and the main color; otherwise it gets a "-" and
 * gray. Amounts are rounded half up to two decimals. The divider is hidden under the last row.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.PointsRecord;

import java.math.BigDecimal;

public class PointsRecordAdapter extends BaseListAdapter<PointsRecord> {

	Context context;

	public PointsRecordAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PointsRecord bean = getItem(position);
		PointsRecordViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_purse, parent,
					false);
			holder = new PointsRecordViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.tvType);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.num = (TextView) convertView.findViewById(R.id.tvNum);
			holder.divider = convertView.findViewById(R.id.v_h);
			convertView.setTag(holder);
		} else {
			holder = (PointsRecordViewHolder) convertView.getTag();
		}
		// The isEmpty test comes first, so a null or empty pattern falls to the minus branch
		// instead of reaching equals.
		if (!TextUtils.isEmpty(bean.getPattren()) && bean.getPattren().equals("1")) {
			setAmountText(holder.num, bean.getNum(), true);
			holder.num.setTextColor(mContext.getResources().getColor(R.color.main_color));
		} else {
			setAmountText(holder.num, bean.getNum(), false);
			holder.num.setTextColor(mContext.getResources().getColor(R.color.text_gray));
		}
		// The description text comes straight from the record's content field.
		holder.type.setText(bean.getContent());
		// Only the first ten characters of the operation time are kept; a value shaped like
		// yyyy-MM-dd HH:mm:ss shows just its yyyy-MM-dd part.
		if (!TextUtils.isEmpty(bean.getOperTime())) {
			holder.date.setText(bean.getOperTime().substring(0, 10));
		}
		// no divider below the last row
		if (position == mList.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setAmountText(TextView textView, String amountStr,
			boolean isAdd) {
		// Parses the amount string and rounds half up to two places. For example, "12.345" becomes
		// 12.35 and "5" becomes 5.00. The sign comes from isAdd, not from the value.
		BigDecimal b = new BigDecimal(amountStr).setScale(2, BigDecimal.ROUND_HALF_UP);
		if (isAdd) {
			textView.setText("+" + b.toString());
		} else {
			textView.setText("-" + b.toString());
		}
	}

	static class PointsRecordViewHolder {
		private TextView type;
		private TextView date;
		private TextView num;
		private View divider;
	}
}
