/*
 * Renders Brand items as grid cells with a logo and the brand's Chinese name, and reuses views
 * through a holder kept in each view's tag. Logos load through the shared ImageLoader, using
 * display options built once in the constructor with the default brand image as placeholder.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.utils.CommonUtil;

public class BrandAdapter2 extends BaseListAdapter<Brand> {
    private final DisplayImageOptions defaultOptions;
    Context context;

    public BrandAdapter2(Context context) {
        super(context);
        this.context = context;
        // Built once here and shared by every cell, so getView does not rebuild the options on
        // each bind.
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.default_brand);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandHolder holder;
        if (convertView == null) {
            holder = new BrandHolder();
            convertView = mInflater.inflate(R.layout.gvitem_head, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (BrandHolder) convertView.getTag();
        }
        holder.titleText.setText(getItem(position).getCnName());
        // Called on every bind, recycled or not, so the image view is pointed at the current
        // position's logo.
        ImageLoader.getInstance().displayImage(getItem(position).getLogo(), holder.logo, defaultOptions);
        return convertView;
    }

    private class BrandHolder {
        public ImageView logo;
        public TextView titleText;
    }
}
