/*
 * Shows each Brand as one list row by inflating a single-text layout and putting the brand's
 * Chinese-name field into it. Rows are recycled: the first bind of a row stores a view holder in
 * the view's tag, and later binds read it back.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Brand;

/**
 * 品牌的adapter
 * 
 */
public class BrandSearchAdapter extends BaseListAdapter<Brand> {

	Context context;

	public BrandSearchAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Brand bean = getItem(position);
		BrandViewHolder holder;
		// A row is inflated only when the list offers no recycled view. Keeping the looked-up
		// TextView in the tag means reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_search_location,
					parent, false);
			holder = new BrandViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvItem);
			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		holder.name.setText(bean.getCnName());
		return convertView;
	}

	static class BrandViewHolder {
		private TextView name;
	}
}
