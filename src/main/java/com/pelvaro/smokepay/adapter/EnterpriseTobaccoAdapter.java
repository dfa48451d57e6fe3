/*
 * Renders CompanyBrand items as cells with a logo and Chinese name, and recycles views through a
 * tag-stored holder. The shared ImageLoader loads the logo from the item's Chinese logo URL, using
 * options built once with the home default icon as placeholder.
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
import com.pelvaro.smokepay.bean.CompanyBrand;
import com.pelvaro.smokepay.utils.CommonUtil;

public class EnterpriseTobaccoAdapter extends BaseListAdapter<CompanyBrand> {
    private DisplayImageOptions logoOptions;
    Context context;

    public EnterpriseTobaccoAdapter(Context context) {
        super(context);
        this.context = context;
        // Created once per adapter, so every bind reuses the same placeholder configuration.
        logoOptions = CommonUtil.getDisplayImageOptions(R.mipmap.home_item_default_ic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnterpriseTobaccoHolder holder;
        CompanyBrand store = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.enterprise_tobacco_item, parent, false);
            holder = new EnterpriseTobaccoHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvSmokeName);
            convertView.setTag(holder);
        } else {
            holder = (EnterpriseTobaccoHolder) convertView.getTag();
        }
        // Runs on every bind, so a recycled cell is pointed at the current item's logo URL rather
        // than keeping the old image.
        ImageLoader.getInstance().displayImage(store.getCnLogo(), holder.logo, logoOptions);
        holder.nameText.setText(store.getCnName());

        return convertView;
    }

    static class EnterpriseTobaccoHolder {
        ImageView logo;
        TextView nameText;
    }
}
