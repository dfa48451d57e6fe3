/*
 * Renders ItemName entries as selectable tags whose look follows each item's select flag. Selected
 * items get white text and the view's selected state; others get gray text. A tag-stored holder
 * lets recycled cells reuse their text view.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.ItemName;

public class EvaluateItemAdapter extends BaseListAdapter<ItemName> {
    Context context;

    public EvaluateItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateItemHolder holder = null;
        ItemName item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gvitem_evaluate_store, parent, false);
            holder = new EvaluateItemHolder();
            holder.itemText = (TextView) convertView.findViewById(R.id.tvItem);
            convertView.setTag(holder);
        } else {
            holder = (EvaluateItemHolder) convertView.getTag();
        }
        // Both colour branches are set explicitly because a recycled cell may still carry the
        // previous item's colour.
        if (item.isSelect()){
            holder.itemText.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
        // Copies the flag into the view's selected state, so state-dependent drawables follow the
        // same item as the text colour.
        holder.itemText.setSelected(item.isSelect());
        holder.itemText.setText(getItem(position).getName());

        return convertView;
    }

    private class EvaluateItemHolder {
        TextView itemText;

    }
}
