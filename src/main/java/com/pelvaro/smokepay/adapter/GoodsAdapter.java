/*
 * Shows each goods item of an order as a cell with a picture and a name. getView inflates or
 * reuses a cell, loads the picture through Universal Image Loader with options built once in the
 * constructor, and then sets the goods name.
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

/**
 * 订单商品adapter
 */
public class GoodsAdapter extends BaseListAdapter<SaleGoods> {

    Context context;
    private DisplayImageOptions displayOptions;

    public GoodsAdapter(Context context) {
        super(context);
        this.context = context;
        // The display options are created once and shared by every cell, built from a default
        // goods image resource.
        displayOptions = CommonUtil.getDisplayImageOptions(R.mipmap.defalut_goods_120_200);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleGoods goods = getItem(position);
        GoodsViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gvitem_order_child, parent, false);
            viewHolder = new GoodsViewHolder();
            viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.ivSmoke);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.tvSmoke);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GoodsViewHolder) convertView.getTag();
        }
        // The value from getGoodsPicList is passed straight to the loader as the image URI,
        // together with the shared options. The loader then fills the recycled ImageView.
        ImageLoader.getInstance().displayImage(goods.getGoodsPicList(), viewHolder.goodsImage, displayOptions);
        viewHolder.goodsName.setText(goods.getGoodsName());
        return convertView;
    }

    /**
     * Holds a cell's image and name views, kept in the cell's tag so recycled cells skip
     * findViewById.
     */
    static class GoodsViewHolder {
        ImageView goodsImage;
        TextView goodsName;
    }
}
