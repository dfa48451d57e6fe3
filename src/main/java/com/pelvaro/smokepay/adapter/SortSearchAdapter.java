/*
 * Shows sub-category entries as grid cells with each entry's sort name. Each cell's selected state
 * is set from the entry, so the chosen category is marked by the layout's selection styling. Cells
 * are recycled through a holder stored in the tag.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.SortSearch;

/**
 * 子分类的adapter
 * 
 */
public class SortSearchAdapter extends BaseListAdapter<SortSearch> {

	Context context;

	public SortSearchAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SortSearch bean = getItem(position);
		SortSearchViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gvitem_child_sort,
					parent, false);
			holder = new SortSearchViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (SortSearchViewHolder) convertView.getTag();
		}
		holder.name.setText(bean.getSortName());
		// Applied on every bind, because a reused cell would otherwise carry over the selected
		// state of the entry it showed before.
		holder.name.setSelected(bean.isSelect());
		return convertView;
	}

	/**
	 * Caches the name TextView per inflated cell.
	 */
	private class SortSearchViewHolder {
		private TextView name;
	}
}
