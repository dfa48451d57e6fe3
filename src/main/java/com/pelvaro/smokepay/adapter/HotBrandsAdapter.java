/*
 * Renders HotBrands items as hot-search cells that show only each brand's Chinese name. Views are
 * recycled through a holder stored in the view's tag, so the text view is looked up once per
 * inflation.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.HotBrands;

public class HotBrandsAdapter extends BaseListAdapter<HotBrands> {
    Context context;

    public HotBrandsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotBrandsHolder holder;
        HotBrands brands = getItem(position);
        if (convertView == null) {
            // Inflated against the parent without attaching, so the layout's own size parameters
            // apply inside the grid.
            convertView = mInflater.inflate(R.layout.gvitem_hot_search, parent, false);
            holder = new HotBrandsHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (HotBrandsHolder) convertView.getTag();
        }
        holder.nameText.setText(brands.getCnName());

        return convertView;
    }

    private class HotBrandsHolder {
        private TextView nameText;
    }
}
