/*
 * Shows ItemName entries as grid cells containing each entry's name. The cell's selected state is
 * taken from the item's select flag, so selection-dependent styling in the layout marks chosen
 * entries. Views are reused through a holder in the tag.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.ItemName;

public class PersonalDialogGridAdapter extends BaseListAdapter<ItemName> {
	Context context;

	public PersonalDialogGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemName bean = getItem(position);
		PersonalDialogGridViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gvitem_personal_dialog,
					parent, false);
			holder = new PersonalDialogGridViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvItemName);
			convertView.setTag(holder);
		} else {
			holder = (PersonalDialogGridViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).getName());
		// Selection is applied on every bind because a recycled cell would otherwise keep the
		// selected state of the item it showed before.
		holder.name.setSelected(getItem(position).isSelect());
		return convertView;
	}

	/**
	 * Caches the single TextView so recycled cells skip findViewById.
	 */
	private class PersonalDialogGridViewHolder {
		TextView name;
	}
}
