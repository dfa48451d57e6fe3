/*
 * Renders MainGoods items as grid cells with a goods picture and name, and recycles views through
 * a holder kept in each view's tag. The picture loads through the shared ImageLoader from the
 * item's goods picture list value, with placeholder options built once in the constructor.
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
import com.pelvaro.smokepay.bean.MainGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

public class MainGoodsAdapter extends BaseListAdapter<MainGoods> {
    private final DisplayImageOptions defaultOptions;
    Context context;

    public MainGoodsAdapter(Context context) {
        super(context);
        this.context = context;
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.home_item_default_ic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainGoodsHolder holder;
        if (convertView == null) {
            holder = new MainGoodsHolder();
            // Inflated with a null parent, so the cell root's layout parameters from the XML are
            // not applied.
            convertView = mInflater.inflate(R.layout.gvitem_mian_goods, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (MainGoodsHolder) convertView.getTag();
        }
        holder.nameText.setText(getItem(position).getGoodsName());
        // getItem is called again for the picture instead of being stored in a local; both calls
        // read the same position.
        ImageLoader.getInstance().displayImage(getItem(position).getGoodsPicList(), holder.logo, defaultOptions);
        return convertView;
    }

    private class MainGoodsHolder {
        public ImageView logo;
        public TextView nameText;
    }
}
