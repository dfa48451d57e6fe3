/*
 * Binds a list of AreaLocation items to grid cells, and each cell shows only the location's name
 * in one text view. Cells are recycled through a holder stored in the view's tag, so the text view
 * is looked up once per inflated view.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.AreaLocation;

public class AreaLocationAdapter extends BaseListAdapter<AreaLocation> {
    Context context;

    public AreaLocationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built only when no recycled view is offered; otherwise the one stored in
        // the view's tag is reused.
        AreaLocationHolder holder = null;

        if (convertView == null) {
            holder = new AreaLocationHolder();
            convertView = mInflater.inflate(R.layout.gvitem_location_head, null);
            holder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
            convertView.setTag(holder);
        } else {
            holder = (AreaLocationHolder) convertView.getTag();
        }
        holder.locationText.setText(getItem(position).getName());
        return convertView;
    }

    private class AreaLocationHolder {
        public TextView locationText;
    }
}
