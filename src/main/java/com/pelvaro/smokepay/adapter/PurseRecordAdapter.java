/*
 * Shows wallet records as list rows. A pattern of "1" gives a fixed top-up label, a "+" amount and
 * the main color. Any other pattern gives a fixed spending label, a "-" amount and gray. Amounts
 * are rounded half up to two decimals, dates are cut to ten characters, and the last row hides its
 * divider.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.PurseRecord;

import java.math.BigDecimal;

/**
 * 钱包的adapter
 * 
 */
public class PurseRecordAdapter extends BaseListAdapter<PurseRecord> {

	Context context;

	public PurseRecordAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PurseRecord bean = getItem(position);
		PurseRecordViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_purse, parent,
					false);
			holder = new PurseRecordViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.tvType);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.num = (TextView) convertView.findViewById(R.id.tvNum);
			holder.divider = convertView.findViewById(R.id.v_h);
			convertView.setTag(holder);
		} else {
			holder = (PurseRecordViewHolder) convertView.getTag();
		}
		// The pattern is compared by calling equals on it directly, with no emptiness check, so it
		// must be non-null here.
		if (bean.getPattern().equals("1")) {
			// The type text is a fixed label chosen by the pattern, not a field of the record.
			holder.type.setText("充值米币");
			setAmountText(holder.num, bean.getChangeAmount(), true);
			holder.num.setTextColor(mContext.getResources().getColor(
					R.color.main_color));
		} else {
			holder.type.setText("消费米币");
			setAmountText(holder.num, bean.getChangeAmount(), false);
			holder.num.setTextColor(mContext.getResources().getColor(
					R.color.text_gray));
		}
		// The date is set only when the time is non-empty; it is cut to its first ten characters,
		// so yyyy-MM-dd HH:mm becomes yyyy-MM-dd.
		if (!TextUtils.isEmpty(bean.getTime())) {
			holder.date.setText(bean.getTime().substring(0, 10));
		}
		// no divider below the last row
		if (position==mList.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setAmountText(TextView textView, String amountStr,
			boolean isAdd) {
		// The string is parsed once and scaled in the chosen branch with half-up rounding. For
		// example, "0.5" shows as +0.50 and "100.005" shows as +100.01. A string that is not a
		// number makes the BigDecimal constructor throw NumberFormatException.
		BigDecimal b = new BigDecimal(amountStr);
		if (isAdd) {
			textView.setText("+" + b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		} else {
			textView.setText("-" + b.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		}
	}

	static class PurseRecordViewHolder {
		private TextView type;
		private TextView date;
		private TextView num;
		private View divider;
	}
}
