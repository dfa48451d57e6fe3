/*
 * Binds brand goods to rows showing an image, the name, a price prefixed with ￥, and feature,
 * mouth feel and best buys lines, each filled into a format string resource. The image options are
 * built once in the constructor and shared by all rows.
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

public class SmokeBrandAdapter extends BaseListAdapter<SaleGoods> {
    /**
     * Built once around the default_goods image and reused on every bind.
     */
    private final DisplayImageOptions displayOptions;
    Context context;

    public SmokeBrandAdapter(Context context) {
        super(context);
        this.context = context;
        displayOptions = CommonUtil.getDisplayImageOptions(R.mipmap.default_goods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SaleGoods item = (SaleGoods) getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled: views are looked up once on inflation and then read back from the
        // holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_smoke_brand,
                    parent, false);
            viewHolder = new ViewHolder();

            viewHolder.picture = (ImageView) convertView.findViewById(R.id.ivSmoke);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvSmokeName);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tvSmokePrice);
            viewHolder.featureText = (TextView) convertView.findViewById(R.id.tvFeature);
            viewHolder.mouthFeelText = (TextView) convertView.findViewById(R.id.tvMouthFeel);
            viewHolder.bestBuysText = (TextView) convertView.findViewById(R.id.tvBestBuys);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // ImageLoader loads the picture list URL into this row's image with the shared options.
        ImageLoader.getInstance().displayImage(item.getGoodsPicList(),
        		viewHolder.picture, displayOptions);
        viewHolder.nameText.setText(item.getGoodsName());
        // Concatenated as-is with no number formatting, so a null price would print as "null".
        viewHolder.priceText.setText("￥" + item.getGoodsPrice());
        viewHolder.featureText.setText(String.format(mContext.getString(R.string.feature),
                item.getFeature()));
        viewHolder.mouthFeelText.setText(String.format(mContext.getString(R.string.mouth_feel),
                item.getMouthFeel()));
        viewHolder.bestBuysText.setText(String.format(mContext.getString(R.string.best_buys),
                item.getBestBuys()));

        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up only when the row is inflated.
     */
    static class ViewHolder {
        private ImageView picture;
        private TextView nameText;
        private TextView priceText;
        private TextView featureText;
        private TextView mouthFeelText;
        private TextView bestBuysText;
    }
}
