/*
 * Renders comment category headers as a name plus a count in parentheses, so counts 12 shows
 * "(12)". The selected header gets the main color and a selected container state, and the others
 * are gray.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.ItemName;

public class ItemNameAdapter extends BaseListAdapter<ItemName> {

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected ItemNameAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemName item = getItem(position);
        ItemNameViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gvitem_comments_header, parent, false);
            viewHolder = new ItemNameViewHolder();
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.tvEvaTypeName);
            viewHolder.typeCount = (TextView) convertView.findViewById(R.id.tvEvaTypeNum);
            viewHolder.typeLayout = (LinearLayout) convertView.findViewById(R.id.llEvaType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemNameViewHolder) convertView.getTag();
        }
        viewHolder.typeName.setText(getItem(position).getName());
        viewHolder.typeCount.setText("(" + getItem(position).getCounts() + ")");
        // The selected flag on the container and the text colors are set in every case, so a
        // recycled header never shows a previous item's highlight.
        viewHolder.typeLayout.setSelected(getItem(position).isSelect());

        if (getItem(position).isSelect()) {
            viewHolder.typeName.setTextColor(mContext.getResources().getColor(R.color.main_color));
            viewHolder.typeCount.setTextColor(mContext.getResources().getColor(R.color.main_color));
        } else {
            viewHolder.typeName.setTextColor(mContext.getResources().getColor(R.color.text_gray));
            viewHolder.typeCount.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
        return convertView;
    }

    private class ItemNameViewHolder {
        TextView typeName;
        TextView typeCount;
        LinearLayout typeLayout;
    }
}
