/*
 * Builds order list rows showing the store, creation time, price, a payment status label and a
 * single-row grid of the order's goods pictures. getView reuses or inflates a row and makes three
 * areas of it open OrderDetailActivity for that order's id. It then calls bindGoodsList, which
 * gives the inner grid a new GoodsAdapter. The grid is widened to one 100dp column per goods item.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.OrderDetailActivity;
import com.pelvaro.smokepay.bean.Order;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.UnScrollGridView;

/**
 * 订单列表adapter
 */
public class OrderAdapter extends BaseListAdapter<Order> {

    Context context;

    public OrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Order order = getItem(position);
        final OrderViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_order, null);
            viewHolder = new OrderViewHolder();
            viewHolder.shopNameView = (TextView) convertView.findViewById(R.id.tvShopName);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.payStatusView = (TextView) convertView.findViewById(R.id.tvPayStatues);
            viewHolder.dividerView = convertView.findViewById(R.id.vDivdier);
            viewHolder.rootView = convertView.findViewById(R.id.root);
            viewHolder.scrollView = convertView.findViewById(R.id.hsv);
            viewHolder.rightView = convertView.findViewById(R.id.right);
            viewHolder.goodsGridView = (UnScrollGridView) convertView.findViewById(R.id.gv_pic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }

        // The last row hides its divider. Both branches are needed so that a recycled row does not
        // keep the previous setting.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // The root, the right area and the horizontal scroll view each get the same handler. A tap
        // on any of the three opens the detail screen with the order id captured at bind time.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                mContext.startActivity(intent);
            }
        });

        viewHolder.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                mContext.startActivity(intent);
            }
        });

        viewHolder.scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", order.getOrderId());
                mContext.startActivity(intent);
            }
        });

        // A fresh inner adapter is created on every bind, including when the row view is recycled.
        bindGoodsList(viewHolder.goodsGridView, order);

        viewHolder.shopNameView.setText(order.getStoreName());
        viewHolder.timeView.setText(order.getCreateTime());
        // The price text comes from formatting the price string resource with getDealPrice as its
        // single argument.
        viewHolder.priceView.setText(String.format(mContext.getString(R.string.price), order.getDealPrice()));
        // "40" and "50" both show as success and "10" as awaiting payment. Any other status clears
        // the text.
        if (order.getOrderStatus().equals("40") || order.getOrderStatus().equals("50")) {
            viewHolder.payStatusView.setText("交易成功");
        } else if (order.getOrderStatus().equals("10")) {
            viewHolder.payStatusView.setText("等待支付");
        } else {
            viewHolder.payStatusView.setText("");
        }
        return convertView;
    }

    class OrderViewHolder {
        private TextView shopNameView;
        private TextView timeView;
        private TextView payStatusView;
        private TextView priceView;
        private View dividerView;
        private View rootView;
        private View scrollView;
        private View rightView;
        private UnScrollGridView goodsGridView;
    }


    /**
     * Replaces the grid's adapter and sizes the grid so that every goods item fits in one row, and
     * only then hands over the data. For example, 3 goods give a width of 3 × dpToPx(100) pixels
     * and 3 columns. An empty list gives width 0 and a column count of 0.
     */
    private void bindGoodsList(UnScrollGridView gv, Order order) {
        // getGoodsList must be non-null. Its size drives both the grid width and the column count.
        int goodsSize = order.getGoodsList().size();
        GoodsAdapter goodsAdapter = new GoodsAdapter(context);
        gv.setAdapter(goodsAdapter);

        // 单行显示，每个商品占100dp宽
        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
        // The width is one 100dp cell converted to pixels for this screen, multiplied by the goods
        // count. It is written back through setLayoutParams so the new size takes effect.
        layoutParams.width = CommonUtil.dpToPx(mContext, 100.0F) * goodsSize;
        gv.setLayoutParams(layoutParams);
        gv.setType(1);
        int col = goodsSize;
        gv.setNumColumns(col);

        // The data is set last, after the columns and width match its size.
        goodsAdapter.setData(order.getGoodsList());
    }
}
