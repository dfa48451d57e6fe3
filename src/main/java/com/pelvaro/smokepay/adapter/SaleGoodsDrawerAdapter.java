package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * Shows SaleGoods items as drawer rows with a picture, a name, a price in the rmb format, and the
 * counts of single packs and cartons. Counts arrive as strings. A count of "0" hides its label,
 * and the carton label is considered only for items whose tobacco flag is "1". Rows are recycled
 * through a holder kept in the view's tag.
 */
public class SaleGoodsDrawerAdapter extends BaseListAdapter<SaleGoods> {

	Context context;

	public SaleGoodsDrawerAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SaleGoods bean = getItem(position);
		SaleGoodsViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_drawer, parent, false);
			holder = new SaleGoodsViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
			holder.name = (TextView) convertView.findViewById(R.id.tvSmokeName);
			holder.price = (TextView) convertView.findViewById(R.id.tvSmokePrice);
			holder.num = (TextView) convertView.findViewById(R.id.tvNum);
			holder.numDozen = (TextView) convertView.findViewById(R.id.tvNumDozen);
			convertView.setTag(holder);
		} else {
			holder = (SaleGoodsViewHolder) convertView.getTag();
		}
		// The picture field is the image source. Options are created again on each bind, with the
		// default goods image as placeholder.
		ImageLoader.getInstance().displayImage(bean.getGoodsPicList(), holder.logo,
				CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));
		holder.name.setText(bean.getGoodsName());
		// The goods price is inserted into the rmb_price format string instead of being shown raw.
		holder.price.setText(String.format(mContext.getString(R.string.rmb_price),
				bean.getGoodsPrice()));
		// A pack count of "0" hides the label with GONE, so it takes no space. Other values are
		// put into the pack format string.
		if (!"0".equals(bean.getSingleAmount())) {
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(String.format(mContext.getString(R.string.pack),
					bean.getSingleAmount()));
		} else {
			holder.num.setVisibility(View.GONE);
		}
		// Both hidden carton cases use INVISIBLE, so the label keeps its space. For example, flag
		// "1" with count "2" shows the carton text, while count "0" or a flag other than "1"
		// leaves a blank slot.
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

	static class SaleGoodsViewHolder {
		ImageView logo;
		TextView name;
		TextView price;
		TextView num;
		TextView numDozen;
	}
}
