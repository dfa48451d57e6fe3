/*
 * Renders plain strings as message rows with one text view per row. Views are recycled through a
 * tag-stored holder, so each bind only sets the text.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;

public class MsgListAdapter extends BaseListAdapter<String> {

    public MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String msg = getItem(position);
        MsgListHolder holder;

        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row's XML layout
            // parameters; the list attaches the view itself.
            convertView = mInflater.inflate(R.layout.menu_msg_list_item, parent, false);
            holder = new MsgListHolder();
            holder.msgText = (TextView) convertView.findViewById(R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (MsgListHolder) convertView.getTag();
        }
        holder.msgText.setText(msg);
        return convertView;
    }

    static class MsgListHolder {
        TextView msgText;
    }
}
