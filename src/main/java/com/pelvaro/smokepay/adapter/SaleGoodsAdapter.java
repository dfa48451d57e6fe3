/*
 * Renders SaleGoods items as home grid cells with a goods picture, name and per-package price, and
 * recycles views through a holder kept in each view's tag. Pictures load through the shared
 * ImageLoader with placeholder options built once in the constructor. Every bind resets all three
 * views, so recycled cells carry nothing over from their previous item.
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
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

public class SaleGoodsAdapter extends BaseListAdapter<SaleGoods> {
    private DisplayImageOptions defaultOptions;
    Context context;

    public SaleGoodsAdapter(Context context) {
        super(context);
        this.context = context;
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.defalut_goods_120_200);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleGoodsHolder holder;
        SaleGoods goods = getItem(position);
        if (convertView == null) {
            // Inflated against the parent without attaching, so the cell's XML layout parameters
            // apply inside the grid.
            convertView = mInflater.inflate(R.layout.gvitem_home, parent, false);
            holder = new SaleGoodsHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.ivSmoke);
            holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvSmoke);
            convertView.setTag(holder);
        } else {
            holder = (SaleGoodsHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(goods.getGoodsPicList(), holder.picture, defaultOptions);
        holder.nameText.setText(goods.getGoodsName());
        // Fills the per-package price resource string with the goods price through String.format.
        holder.priceText.setText(String.format(mContext.getString(R.string.price_package), goods.getGoodsPrice()));

        return convertView;
    }

    static class SaleGoodsHolder {
        ImageView picture;
        TextView priceText;
        TextView nameText;
    }
}
