/*
 * Backs an alphabetically grouped brand list. Each row shows a brand's Chinese name, and a letter
 * header appears only on the first row whose sort letters start with that letter. getView asks
 * getSectionForPosition for the row's letter code and getPositionForSection for the first row with
 * that code, and shows the header when the two agree. The list is held by reference, so it must
 * already keep brands with the same first letter together.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Brand;

import java.util.List;

public class BrandAdapter extends BaseAdapter implements SectionIndexer {
	private List<Brand> brands = null;
	private Context context = null;
	public BrandAdapter(Context mContext, List<Brand> brands) {
		this.context = mContext;
		this.brands = brands;
	}


	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrandViewHolder viewHolder;
		Brand mContent=brands.get(position);
		if (convertView == null) {
			viewHolder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lvitem_cigarette_company, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.divider = (TextView) convertView.findViewById(R.id.tvDiver);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BrandViewHolder) convertView.getTag();
		}
		// The divider is hidden above the first row. Later rows show it here, but the section
		// check below may hide it again.
		if(position==0){
			viewHolder.divider.setVisibility(View.GONE);
		} else {
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		int section = getSectionForPosition(position);

		// Example: sort letters "A", "A", "B" give headers at positions 0 and 2, and position 1
		// gets neither a header nor a divider.
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(mContent.getSortLetters());
		} else {
			// 同一首字的相邻条目分割线也隐藏
			viewHolder.catalog.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);
		}
		viewHolder.title.setText(this.brands.get(position).getCnName());
		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, so "B..." gives 66. The sort
		// letters must be non-empty.
		return brands.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top, so the first matching row wins. Returns -1 when no row starts with
		// that code.
		for (int i = 0; i < getCount(); i++) {
			String psortStr = brands.get(i).getSortLetters();
			char firstChar = psortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	final static class BrandViewHolder {
		TextView title;
		TextView catalog;
		TextView divider;
	}
}
