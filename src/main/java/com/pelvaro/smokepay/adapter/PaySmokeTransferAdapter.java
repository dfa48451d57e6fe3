/*
 * Shows PaySmokeTransfer items as rows with a picture, a name, the market price, and the counts of
 * single packs and cartons. Counts arrive as strings. A count of "0" hides its label. The carton
 * label is considered only for items whose tobacco flag is "1".
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.PaySmokeTransfer;
import com.pelvaro.smokepay.utils.CommonUtil;

public class PaySmokeTransferAdapter extends BaseListAdapter<PaySmokeTransfer> {

	Context context;

	public PaySmokeTransferAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaySmokeTransfer bean = getItem(position);
		PaySmokeTransferViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_select_paytype, null, false);
			holder = new PaySmokeTransferViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
			holder.name = (TextView) convertView.findViewById(R.id.tvSmokeName);
			holder.price = (TextView) convertView.findViewById(R.id.tvSmokePrice);
			holder.num = (TextView) convertView.findViewById(R.id.tvNum);
			holder.numDozen = (TextView) convertView.findViewById(R.id.tvNumDozen);
			convertView.setTag(holder);
		} else {
			holder = (PaySmokeTransferViewHolder) convertView.getTag();
		}
		// Display options are built again on every bind here, with the default goods image as
		// placeholder.
		ImageLoader.getInstance().displayImage(bean.getGoodsPic(), holder.logo,
				CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));
		holder.name.setText(bean.getGoodsName());
		// The market price string is shown as is, with no formatting.
		holder.price.setText(bean.getMarketPrice());
		// A pack count of "0" removes the label with GONE, so it takes no room. Any other count is
		// put into the pack format string, for example "2" gives the pack text for two.
		if (!"0".equals(bean.getSingleAmount())) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(String.format(mContext.getString(R.string.pack),
					bean.getSingleAmount()));
		} else {
			holder.num.setVisibility(View.GONE);
		}
		// Every hidden case of the carton label uses INVISIBLE rather than GONE, so the label
		// keeps its space and the row layout stays the same. For example, tobacco flag "1" with
		// carton count "3" shows the carton text. Flag "1" with count "0", or any other flag,
		// hides it.
		if (bean.getIsTobacco().equals("1")) {
			if (!"0".equals(bean.getDozenAmount())) {
				holder.numDozen.setVisibility(View.VISIBLE);
				holder.numDozen.setText(String.format(
						mContext.getString(R.string.carton),
						bean.getDozenAmount()));
			} else {
				holder.numDozen.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.numDozen.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class PaySmokeTransferViewHolder {
		ImageView logo;
		TextView name;
		TextView price;
		TextView num;
		TextView numDozen;
	}
}
