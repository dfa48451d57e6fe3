/*
 * Lists the goods shown in the cart drawer with image, name and price, reusing rows through a
 * ViewHolder kept in the view's tag. Images load through the shared ImageLoader with display
 * options built from the default_goods resource on each bind.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 购物车Drawer显示的已选商品
 */
public class DrawerGoodsAdapter extends BaseListAdapter<SaleGoods> {
    Context context;

    public DrawerGoodsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleGoods saleGoods = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_drawer, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvSmokeName);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tvSmokePrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance()
                .displayImage(saleGoods.getGoodsPicList(), viewHolder.goodsImage,
                        CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));
        viewHolder.nameText.setText(saleGoods.getGoodsName());
        // The price is shown as the raw string from getGoodsPrice, with no currency format and no
        // special-price choice, unlike the cart row adapter.
        viewHolder.priceText.setText(saleGoods.getGoodsPrice());
        return convertView;
    }

    static class ViewHolder {
        ImageView goodsImage;
        TextView priceText;
        TextView nameText;
    }
}
