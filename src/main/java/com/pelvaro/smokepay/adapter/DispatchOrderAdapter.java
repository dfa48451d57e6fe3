/*
 * Renders DispatchOrder items as order cards. Each card shows the store name, delivery status,
 * goods count, total and delivery prices, and a nested non-scrolling list of goods fed by a fresh
 * SaleGoodsDrawerAdapter. Tapping the store name opens StoreInfoActivity with the order's storeId.
 * Tapping the card or any goods row opens DispatchOrderDetailActivity with the order's id. Views
 * are recycled through a tag-stored holder, so listeners and visibilities are reassigned on every
 * bind.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.DispatchOrderDetailActivity;
import com.pelvaro.smokepay.activity.store.StoreInfoActivity;
import com.pelvaro.smokepay.bean.DispatchOrder;
import com.pelvaro.smokepay.widget.UnScrollListView;

public class DispatchOrderAdapter extends BaseListAdapter<DispatchOrder> {
    private Context context;

    public DispatchOrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DispatchOrderHolder holder;
        // Fetched once for binding; the click listeners call getItem(position) again when tapped,
        // using the captured final position.
        final DispatchOrder dispatchOrder = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_dispath_order, parent, false);
            holder = new DispatchOrderHolder();
            holder.shopName = (TextView) convertView.findViewById(R.id.tvShopName);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvOrderStatues);
            holder.goodsList = (UnScrollListView) convertView.findViewById(R.id.mListView);
            holder.deliveryPriceText = (TextView) convertView.findViewById(R.id.tvDeliveryPriceT);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.tvTotalPrice);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.llRoot);
            holder.totalAmountText = (TextView) convertView.findViewById(R.id.tvTotalAmount);
            holder.divider = convertView.findViewById(R.id.vDivdier);
            convertView.setTag(holder);
        } else {
            holder = (DispatchOrderHolder) convertView.getTag();
        }

        holder.shopName.setText(dispatchOrder.getStoreName());

        // The listener is replaced on each bind, so a recycled row never opens the store of the
        // order it showed before.
        holder.shopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StoreInfoActivity.class);
                intent.putExtra("storeId", getItem(position).getStoreId());
                mContext.startActivity(intent);
            }
        });
        // An empty or null store name hides the header instead of showing a blank line.
        if (!TextUtils.isEmpty(dispatchOrder.getStoreName())) {
            holder.shopName.setVisibility(View.VISIBLE);
        } else {
            holder.shopName.setVisibility(View.GONE);
        }

        // Hide the divider below the last order
        if (position == mList.size() - 1) {
            // With three orders, only position 2 hides its divider; the else branch restores the
            // divider on views recycled from the last row.
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.statusText.setText(dispatchOrder.getDeliveryStatusDesc());
        // The goods count is the size of the order's goods list, passed as a string to the format
        // resource.
        holder.totalAmountText.setText(String.format(mContext.getString(R.string.total_amount), "" + dispatchOrder.getGoodsList().size()));
        holder.totalPriceText.setText(String.format(mContext.getString(R.string.price), dispatchOrder.getTotalPrice()));
        holder.deliveryPriceText.setText(String.format(mContext.getString(R.string.delivery_price_k), dispatchOrder.getDeliverPrice()));
        // Highlight the delivery price, which starts after the five-character label
        SpannableString spannableString = new SpannableString(holder.deliveryPriceText.getText());
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
        // The span starts at index 5 and covers as many characters as the raw delivery price
        // string: a price "12.50" colours indices 5 to 9, since the end index 10 is exclusive.
        spannableString.setSpan(span, 5, 5 + dispatchOrder.getDeliverPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting the spannable replaces the plain formatted text set above, which only served as
        // its source.
        holder.deliveryPriceText.setText(spannableString);
        // A fresh goods adapter on each bind means the nested list never shows a recycled row's
        // previous goods.
        SaleGoodsDrawerAdapter goodsAdapter = new SaleGoodsDrawerAdapter(mContext);
        holder.goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setData(dispatchOrder.getGoodsList());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DispatchOrderDetailActivity.class);
                intent.putExtra("id", getItem(position).getId());
                mContext.startActivity(intent);
            }
        });
        // Any goods row opens the parent order's detail, whichever goods row was tapped.
        holder.goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                Intent intent = new Intent(mContext, DispatchOrderDetailActivity.class);
                intent.putExtra("id", getItem(position).getId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    static class DispatchOrderHolder {
        private TextView shopName;
        private TextView statusText;
        private UnScrollListView goodsList;
        private TextView deliveryPriceText;
        private TextView totalPriceText;
        private TextView totalAmountText;
        private View divider;
        private LinearLayout rootLayout;
    }
}
