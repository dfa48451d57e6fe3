/*
 * Renders search results as a plain list of brand Chinese names, inflating the row layout only for
 * new views and caching its TextView in a ViewHolder stored in the view's tag.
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
 * 品牌搜索Adapter
 */
public class BrandSearchAdapter2 extends BaseListAdapter<Brand> {
    Context context;

    public BrandSearchAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Brand brand = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means the list has no row to reuse, so the layout is inflated and a
        // holder attached; otherwise the holder from the earlier inflation is read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_brand_search, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.tvBrand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.brandName.setText(brand.getCnName());
        return convertView;
    }

    static class ViewHolder {
        TextView brandName;
    }
}
