/*
 * Shows ItemName entries as list rows with each entry's name. The row's selected state is set from
 * the item's select flag, so selection-dependent styling marks chosen entries. Rows are recycled
 * with a holder stored in the view's tag.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.ItemName;

public class PersonalDialogListAdapter extends BaseListAdapter<ItemName> {
	Context context;

	public PersonalDialogListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemName bean = getItem(position);
		PersonalDialogListViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lvitem_personal_dialog,
					parent, false);
			holder = new PersonalDialogListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvItemName);
			convertView.setTag(holder);
		} else {
			holder = (PersonalDialogListViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).getName());
		// Set on every bind, so a reused row drops the selected state left by its previous item.
		holder.name.setSelected(getItem(position).isSelect());
		return convertView;
	}

	/**
	 * Caches the single TextView per inflated row.
	 */
	private class PersonalDialogListViewHolder {
		TextView name;
	}
}
