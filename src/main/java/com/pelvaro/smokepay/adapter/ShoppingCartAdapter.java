/*
 * Shows cart lines as rows that scroll sideways: each row is a HorizontalScrollView whose item
 * layout is set to the full screen width, and a left swipe scrolls it to reveal more, such as the
 * delete text. The pack and carton add/minus buttons look up the line in the static
 * SelectSmokeActivity.cartGoods by the position tag, work out new totals and check stock. They
 * report the results through QuantityChangeListener, and the adapter then redraws. Unit and carton
 * prices depend on the sales type, the tobacco flag and whether the stored VIP status is valid.
 * One SwipeTouchListener is shared by all rows and, with the public scrollView field, remembers
 * the open row so the next touch closes it.
 */
package com.pelvaro.smokepay.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.session.AppPrefs;

import java.math.BigDecimal;

public class ShoppingCartAdapter extends BaseListAdapter<SaleGoods> {

    /**
     * The row currently swiped open, or null; set by a left swipe and cleared by the next touch
     * down on any row.
     */
    public HorizontalScrollView scrollView;
    /**
     * Set to true when a touch down closed an open row instead of starting a new gesture.
     */
    public boolean swipeOpened = false;

    private final boolean editable;
    /**
     * Measured once in the constructor, which casts the context to Activity and so throws
     * ClassCastException for any other context.
     */
    private int screenWidth;
    private SaleGoods currentItem;
    private QuantityChangeListener quantityListener;
    /**
     * One LayoutParams instance is shared by every row's item layout, giving each the screen width
     * and the parent's height.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private SwipeTouchListener touchListener;

    public ShoppingCartAdapter(Context context, boolean editable, QuantityChangeListener quantityListener) {
        super(context);
        this.mContext = context;

        this.editable = editable;
        this.quantityListener = quantityListener;

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        itemLayoutParams = new LinearLayout.LayoutParams(
                screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        touchListener = new SwipeTouchListener();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A field, overwritten on every bind and used only to fill this row.
        currentItem = (SaleGoods) getItem(position);
        ShoppingCartAdapter.CartViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.lvitem_shopping_cart, parent, false);
            viewHolder = new ShoppingCartAdapter.CartViewHolder();

            // The inflated root itself must be a HorizontalScrollView, as this cast assumes.
            viewHolder.scrollView = (HorizontalScrollView) convertView;
            viewHolder.scrollView.setOnTouchListener(touchListener);
            viewHolder.scrollView.setTag(position);

            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.rlItem);
            viewHolder.itemLayout.setLayoutParams(itemLayoutParams);

            viewHolder.addButton = (ImageView) convertView.findViewById(R.id.ivAdd);
            viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.ivMinus);

            viewHolder.name = (TextView) convertView.findViewById(R.id.tvSmokeName);
            viewHolder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);

            viewHolder.price = (TextView) convertView.findViewById(R.id.tvSmokePrice);

            viewHolder.addDozenButton = (ImageView) convertView.findViewById(R.id.ivAdd_dozen);
            viewHolder.minusDozenButton = (ImageView) convertView.findViewById(R.id.ivMinus_dozen);
            viewHolder.packCount = (TextView) convertView.findViewById(R.id.tvSomkeNum);
            viewHolder.cartonCount = (TextView) convertView.findViewById(R.id.tvSomkeNum_dozen);

            viewHolder.dozenPrice = (TextView) convertView.findViewById(R.id.tvSmokePriceDozen);
            viewHolder.dozenLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dozen);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShoppingCartAdapter.CartViewHolder) convertView.getTag();
        }

        // Tags are set again on every bind because rows are recycled; each click handler reads its
        // position back from the tag.
        viewHolder.addButton.setTag(position);
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Changes are computed from the static cart list by position, so that list and
                // this adapter's list must keep the same order.
                SaleGoods item = SelectSmokeActivity.cartGoods.get(position);

                // A single add raises both the total pack count and the single count by one. When
                // stock is set it caps the total: with stock 10 and amount 10, the new 11 is
                // refused with a toast. The listener gets -1 for the carton count, which this
                // handler does not change.
                int amount = Integer.parseInt(item.getAmount());
                int singleAmount = Integer.parseInt(item.getSingleAmount());

                amount++;
                singleAmount++;
                if (!TextUtils.isEmpty(item.getStock()) && amount > Integer.parseInt(item.getStock())) {
                    ToastUtils.show(mContext, "库存不足");
                } else {
                    quantityListener.onQuantityChanged(position, amount, singleAmount, -1);
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.addDozenButton.setTag(position);
        viewHolder.addDozenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                SaleGoods item = SelectSmokeActivity.cartGoods.get(position);

                int amount = Integer.parseInt(item.getAmount());
                int dozenNum = Integer.parseInt(item.getDozenNum());
                int dozenAmount = Integer.parseInt(item.getDozenAmount());

                // A carton adds dozenNum packs to the total: amount 3 with dozenNum 10 becomes 13,
                // which is refused if stock is 12.
                amount = amount + dozenNum;
                dozenAmount++;
                if (!TextUtils.isEmpty(item.getStock()) && amount > Integer.parseInt(item.getStock())) {
                    ToastUtils.show(mContext, "库存不足");
                } else {
                    quantityListener.onQuantityChanged(position, amount, -1, dozenAmount);
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.minusButton.setTag(position);
        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                SaleGoods item = SelectSmokeActivity.cartGoods.get(position);
                // Does nothing when the single count is already 0. When the total reaches zero, as
                // with amount 1 and single 1, the row is first removed from this adapter's list,
                // and the listener then still gets (position, 0, 0, -1).
                int newQuantity = Integer.parseInt(item.getAmount()) - 1;
                int newSingle = Integer.parseInt(item.getSingleAmount());
                if (newSingle != 0) {
                    if (newQuantity == 0) {
                        removeItem(getItem(position));
                    }
                    newSingle = newSingle - 1;
                    quantityListener.onQuantityChanged(position, newQuantity, newSingle, -1);
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.minusDozenButton.setTag(position);
        viewHolder.minusDozenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                SaleGoods item = SelectSmokeActivity.cartGoods.get(position);
                // The total drops by one carton's dozenNum packs, so amount 13 with dozenNum 10
                // gives 3; nothing happens when the carton count is already 0.
                int newQuantity = Integer.parseInt(item.getAmount()) - Integer.parseInt(item.getDozenNum());
                int newDozen = Integer.parseInt(item.getDozenAmount());
                if (newDozen != 0) {
                    if (newQuantity == 0) {
                        removeItem(getItem(position));
                    }
                    newDozen = newDozen - 1;
                    quantityListener.onQuantityChanged(position, newQuantity, -1, newDozen);
                    notifyDataSetChanged();
                }
            }
        });
        // The pack count shows the single amount only when the total amount is non-empty;
        // otherwise it shows "0".
        viewHolder.cartonCount.setText(currentItem.getDozenAmount());
        if (!TextUtils.isEmpty(currentItem.getAmount())) {
            viewHolder.packCount.setText(currentItem.getSingleAmount());
        } else {
            viewHolder.packCount.setText("0");
        }
        viewHolder.name.setText(currentItem.getGoodsName());

        // This parse runs for every line, not just tobacco ones, so dozenNum must be a
        // whole-number string on all items.
        int dozenNum = Integer.parseInt(currentItem.getDozenNum());
        if (currentItem.getIsTobacco().equals("1")) {
            viewHolder.dozenPrice.setVisibility(View.VISIBLE);
            viewHolder.dozenLayout.setVisibility(View.VISIBLE);
            // The pack price is the special price for sales type "21", otherwise the VIP price
            // when VIP is valid and a VIP price is present, otherwise the goods price. The carton
            // price multiplies it by dozenNum with BigDecimal so the decimal string is exact:
            // "16.5" times 10 gives 165.0.
            if (currentItem.getSalesType().equals("21")) {
                viewHolder.price.setText(String.format("￥%s/包", currentItem.getSpecialPrice()));
                BigDecimal bigDecimal = new BigDecimal(currentItem.getSpecialPrice());
                bigDecimal = bigDecimal.multiply(new BigDecimal(dozenNum));
                viewHolder.dozenPrice.setText(String.format("￥%s/条", bigDecimal));
            } else {
                if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(currentItem.getVipPrice())) {
                    viewHolder.price.setText(String.format("￥%s/包", currentItem.getVipPrice()));
                    BigDecimal bigDecimal = new BigDecimal(currentItem.getVipPrice());
                    bigDecimal = bigDecimal.multiply(new BigDecimal(dozenNum));
                    viewHolder.dozenPrice.setText(String.format("￥%s/条", bigDecimal));
                } else {
                    viewHolder.price.setText(String.format("￥%s/包", currentItem.getGoodsPrice()));
                    BigDecimal bigDecimal = new BigDecimal(currentItem.getGoodsPrice());
                    bigDecimal = bigDecimal.multiply(new BigDecimal(dozenNum));
                    viewHolder.dozenPrice.setText(String.format("￥%s/条", bigDecimal));
                }
            }
        } else {
            // Non-tobacco lines hide the carton price and controls and show one price in the
            // shared rmb_price format.
            viewHolder.dozenPrice.setVisibility(View.GONE);
            viewHolder.dozenLayout.setVisibility(View.GONE);
            if (currentItem.getSalesType().equals("21")) {
                viewHolder.price.setText(String.format(mContext.getString(R.string.rmb_price), currentItem.getSpecialPrice()));
            } else {
                if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(currentItem.getVipPrice())) {
                    viewHolder.price.setText(String.format(mContext.getString(R.string.rmb_price), currentItem.getVipPrice()));
                } else {
                    viewHolder.price.setText(String.format(mContext.getString(R.string.rmb_price), currentItem.getGoodsPrice()));
                }
            }
        }

        viewHolder.deleteText.setTag(viewHolder);
        // Delete reports all-zero counts first and then removes the line from the adapter, using
        // the position captured when the row was bound.
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quantityListener.onQuantityChanged(position, 0, 0, 0);
                removeItem(getItem(position));
                notifyDataSetChanged();
            }
        });

        // Recycled rows are scrolled back to the start so a row left open for one item does not
        // appear open for another.
        viewHolder.scrollView.scrollTo(0, 0);

        return convertView;
    }

    /**
     * Posted to the view's queue so the scroll runs after the current touch is handled; pageScroll
     * moves by one view width, where FOCUS_RIGHT opens a row and FOCUS_LEFT closes it.
     */
    public void scrollItem(final HorizontalScrollView scrollView, final int horizontalFocus) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.pageScroll(horizontalFocus);
            }
        });
    }

    /**
     * Removes by object equality from this adapter's list only, not from
     * SelectSmokeActivity.cartGoods.
     */
    private void removeItem(Object object) {
        mList.remove(object);
        notifyDataSetChanged();
    }

    /**
     * One instance serves all rows, so downX is shared between rows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class SwipeTouchListener implements View.OnTouchListener {

        private float downX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // a touch while an item is swiped open only closes that item
                    if (scrollView != null) {
                        scrollItem(scrollView, HorizontalScrollView.FOCUS_LEFT);
                        // Clearing the open row and returning true consumes this down event, so
                        // the scroll view does not start a gesture from it.
                        scrollView = null;
                        swipeOpened = true;
                        return true;
                    }
                    // Records the start x for the swipe test on ACTION_UP.
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    HorizontalScrollView scrolledView = (HorizontalScrollView) view;
                    float upX = event.getX();
                    // A leftward move of more than 50 px opens the row. With down at 300 and up at
                    // 200, 300 > 250, so the row opens and becomes the open row. With up at 260,
                    // 300 > 310 is false and the row snaps closed.
                    if (downX > upX + 50) {
                        downX = 0;
                        scrollItem(scrolledView, HorizontalScrollView.FOCUS_RIGHT);
                        scrollView = scrolledView;
                    } else {
                        scrollItem(scrolledView, HorizontalScrollView.FOCUS_LEFT);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the HorizontalScrollView handle the event too, so it still
            // follows the finger.
            return false;
        }
    }

    class CartViewHolder {
        HorizontalScrollView scrollView;
        LinearLayout itemLayout;
        TextView name;
        TextView deleteText;
        ImageView addButton;
        ImageView minusButton;
        ImageView addDozenButton;
        ImageView minusDozenButton;
        TextView packCount;
        TextView cartonCount;
        TextView price;
        TextView dozenPrice;
        RelativeLayout dozenLayout;
    }

    /**
     * Receives the new total pack count, single count and carton count for the line at position.
     * Callers pass -1 for whichever of single or carton they did not compute, and all zeros on
     * delete.
     */
    public interface QuantityChangeListener {
        void onQuantityChanged(int position, int newQuantity, int newSingle, int newDozen);
    }

}
