/*
 * Binds one store's goods to rows grouped under sort-letter headers, showing image, name, price,
 * optional agent price, stock and pack/carton quantity controls. Cart state is not kept here: each
 * bind searches the static SelectSmokeActivity.cartGoods list for the item's id. Items not in the
 * cart show zero counts and a show button. Items in the cart show their pack and carton counts
 * with the add/minus controls open. All quantity buttons carry the row position in their tag and
 * share the listener given to the constructor, which makes the cart change itself. Tapping a row
 * opens TobaccoDetailActivity with the goods id and this adapter's store details.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.activity.tobacco.TobaccoDetailActivity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

public class SelectSmokeAdapter extends BaseListAdapter<SaleGoods> {

    private boolean deliveryFlag;
    /**
     * Set by isSelectedGoods as a side effect, to the matching cart entry or to null; getView
     * reads it right after that call, so the two steps must stay together.
     */
    private SaleGoods selectedGoods;
    private String storeId;
    private String storeName;

    /**
     * Shared by every quantity button of every row; it receives the clicked button, whose default
     * tag holds the row position.
     */
    private View.OnClickListener quantityListener;

    public SelectSmokeAdapter(Context context, String storeId, String storeName, boolean deliveryFlag, View.OnClickListener quantityListener) {
        super(context);
        this.mContext = context;
        this.deliveryFlag = deliveryFlag;
        this.quantityListener = quantityListener;
        this.storeId = storeId;
        this.storeName = storeName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SaleGoods item = (SaleGoods) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_select_smoke, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.logo = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
            viewHolder.guessLayout = (RelativeLayout) convertView.findViewById(R.id.rlGuessYouLike);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvSmokeName);
            viewHolder.stock = (TextView) convertView.findViewById(R.id.tvStock);
            viewHolder.price = (TextView) convertView.findViewById(R.id.tvSmokePrice);
            viewHolder.agentPrice = (TextView) convertView.findViewById(R.id.tvAngentPrice);
            viewHolder.catalogText = (TextView) convertView.findViewById(R.id.catalog);

            viewHolder.showButton = (ImageView) convertView.findViewById(R.id.iv_show_button);
            viewHolder.addMinusLayout = (LinearLayout) convertView.findViewById(R.id.add_minus_ll);
            viewHolder.addButton = (ImageView) convertView.findViewById(R.id.ivAdd);
            viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.ivMinus);
            viewHolder.addDozenButton = (ImageView) convertView.findViewById(R.id.ivAdd_dozen);
            viewHolder.minusDozenButton = (ImageView) convertView.findViewById(R.id.ivMinus_dozen);
            viewHolder.packCount = (TextView) convertView.findViewById(R.id.tvSomkeNum);
            viewHolder.cartonCount = (TextView) convertView.findViewById(R.id.tvSomkeNum_dozen);

            viewHolder.specialPrice = (TextView) convertView.findViewById(R.id.specialPriceShow);
            viewHolder.addMinusDozenLayout = (RelativeLayout) convertView.findViewById(R.id.rlAddMinusDozen);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The header letter shows only on the first row of its group. The section is the char code
        // of the first sort letter, so "B" gives 66. getPositionForSection returns the first index
        // starting with that letter, and only that row matches position.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(item.getSortLetters());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        // Loads the image from getGoodsPicList into the logo, using display options built around
        // the default_goods image.
        ImageLoader.getInstance().displayImage(item.getGoodsPicList(),
                viewHolder.logo, CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));

        viewHolder.name.setText(item.getGoodsName());

        // Sales type "21" shows the special-price marker and the special price; any other value
        // hides the marker and shows the market price. A null sales type would throw here.
        if (item.getSalesType().equals("21")) {
            viewHolder.specialPrice.setVisibility(View.VISIBLE);
            viewHolder.price.setText(String.format(mContext.getString(R.string.rmb_price), item.getSpecialPrice()));
        } else {
            viewHolder.specialPrice.setVisibility(View.GONE);
            viewHolder.price.setText(String.format(mContext.getString(R.string.rmb_price), item.getMarketPrice()));
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the agent price
        // line.
        if (!TextUtils.isEmpty(item.getVipPrice())) {
            viewHolder.agentPrice.setVisibility(View.VISIBLE);
            viewHolder.agentPrice.setText(String.format(mContext.getString(R.string.agent_price), item.getVipPrice()));
        } else {
            viewHolder.agentPrice.setVisibility(View.GONE);
        }

        // Passes the item's id together with the store id, store name and delivery flag given at
        // construction.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(mContext, TobaccoDetailActivity.class);
                detailIntent.putExtra("id", getItem(position).getId());
                detailIntent.putExtra("storeId", storeId);
                detailIntent.putExtra("storeName", storeName);
                detailIntent.putExtra("deliveryFlag", deliveryFlag);
                mContext.startActivity(detailIntent);
            }
        });

        // The final copy lets the listener reach this row's views; pressing show only reveals the
        // add/minus controls and does not change the cart.
        final ViewHolder clickHolder = viewHolder;
        viewHolder.showButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickHolder.showButton.setVisibility(View.GONE);
                clickHolder.addMinusLayout.setVisibility(View.VISIBLE);
            }
        });

        // isSelectedGoods also fills selectedGoods, which the else branch reads. Tobacco items
        // (isTobacco "1") format the pack count with the pack string, and other items show the
        // bare number.
        if (!isSelectedGoods(item.getId())) {
            if (item.getIsTobacco().equals("1")) {
                viewHolder.packCount.setText(String.format(mContext.getString(R.string.pack), "0"));
            } else {
                viewHolder.packCount.setText(String.format("0"));
            }
            viewHolder.cartonCount.setText(String.format(mContext.getString(R.string.carton), "0"));
            selectedGoods = null;
            viewHolder.showButton.setVisibility(View.VISIBLE);
            viewHolder.addMinusLayout.setVisibility(View.GONE);
        } else {
            if (item.getIsTobacco().equals("1")) {
                viewHolder.packCount.setText(String.format(mContext.getString(R.string.pack), selectedGoods.getSingleAmount()));
            } else {
                viewHolder.packCount.setText(selectedGoods.getSingleAmount());
            }
            viewHolder.cartonCount.setText(String.format(mContext.getString(R.string.carton), selectedGoods.getDozenAmount()));
            viewHolder.showButton.setVisibility(View.GONE);
            viewHolder.addMinusLayout.setVisibility(View.VISIBLE);
        }

        // A stock of "0" hides the show button even for an item already in the cart, but an
        // add/minus layout opened above stays visible.
        if (item.getStock().equals("0")) {
            viewHolder.showButton.setVisibility(View.GONE);
        }

        // The default tag holds the row position and the R.id.view tag a button reference; both
        // are set again on every bind because rows are recycled.
        viewHolder.addButton.setTag(position);
        viewHolder.addButton.setTag(R.id.view, viewHolder.addButton);
        viewHolder.minusButton.setTag(position);
        viewHolder.minusButton.setTag(R.id.view, viewHolder.minusButton);
        viewHolder.addButton.setOnClickListener(quantityListener);
        viewHolder.minusButton.setOnClickListener(quantityListener);

        viewHolder.addDozenButton.setTag(position);
        viewHolder.addDozenButton.setTag(R.id.view, viewHolder.addButton);

        viewHolder.minusDozenButton.setTag(position);
        viewHolder.minusDozenButton.setTag(R.id.view, viewHolder.minusButton);
        viewHolder.addDozenButton.setOnClickListener(quantityListener);
        viewHolder.minusDozenButton.setOnClickListener(quantityListener);

        // Only isTobacco "0" hides the carton controls; any other value shows them.
        if (item.getIsTobacco().equals("0")) {
            viewHolder.addMinusDozenLayout.setVisibility(View.GONE);
        } else {
            viewHolder.addMinusDozenLayout.setVisibility(View.VISIBLE);
        }

        // The guess-you-like header is shown only on the item flagged as first of that group.
        if (item.isGuessYouLikeFirst()) {
            viewHolder.guessLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.guessLayout.setVisibility(View.GONE);
        }

        // Stock is formatted as given, with no parsing.
        viewHolder.stock.setText(String.format(mContext.getString(R.string.stock), item.getStock()));

        return convertView;
    }

    /**
     * Scans the static cart for the first entry with this goods id, stores it in selectedGoods and
     * returns true. A null or empty cart, or no match, leaves selectedGoods null and returns
     * false. goodsId must not be null, since equals is called on it.
     */
    private boolean isSelectedGoods(String goodsId) {
        selectedGoods = null;
        if (SelectSmokeActivity.cartGoods != null && !SelectSmokeActivity.cartGoods.isEmpty()) {
            for (int i = 0; i < SelectSmokeActivity.cartGoods.size(); i++) {
                if (goodsId.equals(SelectSmokeActivity.cartGoods.get(i).getId())) {
                    selectedGoods = SelectSmokeActivity.cartGoods.get(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the char code of the first sort letter at position, or 0 when there is no data; an
     * empty sort string throws StringIndexOutOfBoundsException.
     */
    public int getSectionForPosition(int position) {
        if (getData() != null && !getData().isEmpty()) {
            return ((SaleGoods) getData().get(position)).getSortLetters().charAt(0);
        }
        return 0;
    }

    /**
     * Returns the first index whose upper-cased first sort letter equals section, or -1 when
     * nothing matches or there is no data; with sort letters A, B, B, C, section 66 returns 1.
     */
    public int getPositionForSection(int section) {
        if (getData() != null && !getData().isEmpty()) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = ((SaleGoods) getData().get(i)).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Caches a row's child views so they are looked up only when the row is inflated.
     */
    static class ViewHolder {
        ImageView logo;
        RelativeLayout guessLayout;
        TextView name;
        TextView stock;
        TextView price;
        TextView specialPrice;
        TextView agentPrice;
        TextView catalogText;

        ImageView showButton;
        LinearLayout addMinusLayout;

        ImageView addButton;
        ImageView minusButton;
        ImageView addDozenButton;
        ImageView minusDozenButton;

        TextView packCount;
        TextView cartonCount;
        RelativeLayout addMinusDozenLayout;
    }
}
