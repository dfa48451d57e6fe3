/*
 * Renders each Brand as a grid cell showing its Chinese name, with a highlighted background when
 * the brand is marked selected and a white one otherwise. Rows are recycled through a ViewHolder
 * kept in the view's tag, so each bind resets both the text and the background.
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
 * 品牌列表Adapter
 */
public class BrandGridAdapter extends BaseListAdapter<Brand> {
    Context context;

    public BrandGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Brand brand = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gvitem_brand, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.tvBrand);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.brandName.setText(brand.getCnName());

        // Both branches set the background because a recycled cell may still carry the previous
        // brand's highlight; dropping the else would leave stale highlights while scrolling.
        if (brand.isSelect()) {
            viewHolder.brandName.setBackgroundResource(R.drawable.sending_cancel);
        } else {
            viewHolder.brandName.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView brandName;
    }
}
