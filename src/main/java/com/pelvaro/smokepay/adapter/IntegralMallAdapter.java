/*
 * Renders Integral items as points-mall rows. Each row has an icon, type label and price line
 * chosen by goods type, plus the name, required points and exchange count. Type "1" rows show the
 * ticket icon and the item price. Type "2" rows show the coupon icon and the coupon condition in
 * the price line. Views are recycled through a tag-stored holder.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Integral;

public class IntegralMallAdapter extends BaseListAdapter<Integral> {
    Context context;

    public IntegralMallAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntegralMallHolder holder;
        Integral integral = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so the row root's layout parameters from the XML are
            // not applied.
            convertView = mInflater.inflate(R.layout.lvitem_integral_mall, null, false);
            holder = new IntegralMallHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.typeText = (TextView) convertView.findViewById(R.id.tvCouponsType);
            holder.integralText = (TextView) convertView.findViewById(R.id.tvIntegral);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvIntegralName);
            holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.tvExchangeNum);
            holder.divider = convertView.findViewById(R.id.vDivdier);
            convertView.setTag(holder);
        } else {
            holder = (IntegralMallHolder) convertView.getTag();
        }
        // Only the first row hides its divider: with four rows, positions 1 to 3 show it. The else
        // branch restores the divider on views recycled from position 0.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Goods type "1" is a movie ticket, "2" is a coupon
        if (integral.getGoodsType().equals("1")) {
            holder.icon.setImageResource(R.mipmap.cinema_ticket_seat);
            holder.typeText.setText("电影票");
            holder.priceText.setText(String.format(mContext.getString(R.string.integral_price), integral.getPrice()));
        } else if (integral.getGoodsType().equals("2")) {
            holder.icon.setImageResource(R.mipmap.coupons);
            holder.typeText.setText("优惠券");
            holder.priceText.setText(String.format(mContext.getString(R.string.coupon_condition), integral.getCouponCondition()));
        }

        holder.nameText.setText(integral.getGoodsName());
        // Points are shown as the getNeedIntegral value followed by a fixed suffix string.
        holder.integralText.setText(integral.getNeedIntegral() + "积分");
        // The exchange count goes through a format resource, unlike the points line, which is
        // built by concatenation.
        holder.exchangeText.setText(String.format(mContext.getString(R.string.integral_exchange_num), integral.getExchangeNum()));

        return convertView;
    }

    static class IntegralMallHolder {
        private ImageView icon;
        private TextView typeText;
        private TextView integralText;
        private TextView nameText;
        private TextView priceText;
        private TextView exchangeText;
        private View divider;
    }
}
