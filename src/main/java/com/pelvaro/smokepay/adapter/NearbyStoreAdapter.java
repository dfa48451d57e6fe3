/*
 * Binds each Store in a list of nearby shops: logo, name, star rating and score from the average
 * level, distance in metres or kilometres, and badges for the delivery and flagship flags. Tapping
 * the distance opens NearbyShopsActivity with the store's latitude and longitude as extras. Rows
 * are reused through a ViewHolder in the view's tag, and every bind sets each badge, text and
 * listener, so a recycled row carries nothing from the previous store.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.store.NearbyShopsActivity;
import com.pelvaro.smokepay.bean.Store;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.text.DecimalFormat;

/**
 * 附近小店List适配器
 */
public class NearbyStoreAdapter extends BaseListAdapter<Store> {

    private DisplayImageOptions displayOptions;

    public NearbyStoreAdapter(Context context) {
        super(context);
        this.mContext = context;
        displayOptions = CommonUtil
                .getDisplayImageOptions(R.mipmap.default_store);
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.lvitem_stores_home, null);
            viewHolder.storeLogo = (ImageView) convertView
                    .findViewById(R.id.ivStoreIcon);
            viewHolder.officialBadge = (ImageView) convertView
                    .findViewById(R.id.ivOfficial);
            viewHolder.deliveryBadge = (ImageView) convertView
                    .findViewById(R.id.ivDelivery);
            viewHolder.storeName = (TextView) convertView
                    .findViewById(R.id.tvStoreName);
            viewHolder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratB);
            viewHolder.scoreText = (TextView) convertView
                    .findViewById(R.id.tvScore);
            viewHolder.distanceText = (TextView) convertView
                    .findViewById(R.id.tvDistance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Store store = getItem(position);
        // The same average-level string feeds the rating bar, parsed as a float, and the score
        // text, shown unchanged; a non-numeric value makes parseFloat throw.
        viewHolder.ratingBar.setRating(Float.parseFloat(store.getAvgLevel()));
        viewHolder.scoreText.setText(String.format(mContext.getString(R.string.score), store.getAvgLevel()));
        // Distance is an integer string in metres; 1534 is shown as "1.53" through the kilometre
        // string, while 999 is shown as is through the metre string.
        int distance = Integer.parseInt(store.getDistance());
        if (distance >= 1000) {//大于1000时，按公里计算
            DecimalFormat df = new DecimalFormat("0.00");
            String distanceNumber = df.format(distance / 1000.0f);
            viewHolder.distanceText.setText(String.format(mContext.getString(R.string.distance_k), distanceNumber));
        } else {//距离按米计算
            viewHolder.distanceText
                    .setText(String.format(mContext.getString(R.string.distance), store.getDistance()));
        }
        // Only the exact string "1" shows a badge; empty or other values hide it as INVISIBLE,
        // which keeps its space in the row layout.
        if (!TextUtils.isEmpty(store.getDeliveryFlag())
                && store.getDeliveryFlag().equals("1")) {
            viewHolder.deliveryBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deliveryBadge.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(store.getFlagShipFlag())
                && store.getFlagShipFlag().equals("1")) {
            viewHolder.officialBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.officialBadge.setVisibility(View.INVISIBLE);
        }
        // The listener looks up the store by position when tapped, so it reads whatever the list
        // holds at that index at tap time rather than the store bound here.
        viewHolder.distanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NearbyShopsActivity.class);
                intent.putExtra("latitude", getItem(position).getLatitude());
                intent.putExtra("longitude", getItem(position).getLongitude());
                mContext.startActivity(intent);
            }
        });
        viewHolder.storeName.setText(store.getName());
        ImageLoader.getInstance().displayImage(store.getStorePhoto(), viewHolder.storeLogo, displayOptions);

        return convertView;
    }

    private class ViewHolder {
        private ImageView storeLogo;
        private ImageView deliveryBadge;
        private ImageView officialBadge;
        private TextView storeName;
        private RatingBar ratingBar;
        private TextView scoreText;
        private TextView distanceText;
    }

}
