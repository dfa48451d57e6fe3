/*
 * Binds each selected goods item as a row with image, name, price, optional VIP price and counters
 * for single packs and cartons, and lets four plus and minus buttons change those counters in
 * place. Each goods keeps three string counters: amount is the total in single units, singleAmount
 * counts packs added one by one, and dozenAmount counts cartons, each carton adding getDozenNum
 * units to amount. Every change calls notifyDataSetChanged and posts a "refreshPayList" event on
 * the default EventBus, and removing an item edits the static SelectSmokeActivity.cartGoods list
 * at this row's position.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.pay.SelectSmokeActivity;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 已选烟适配器
 */
public class CartGoodsAdapter extends BaseListAdapter<SaleGoods> {
    Context context;

    public CartGoodsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SaleGoods goods = getItem(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.visit_store_list_item, parent, false);
            holder = new ViewHolder();
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.ivSmokeLogo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvSmokeName);
            holder.priceText = (TextView) convertView.findViewById(R.id.tvSmokePrice);
            holder.vipPriceText = (TextView) convertView.findViewById(R.id.vipPrice);
            holder.quantityText = (TextView) convertView.findViewById(R.id.tvSomkeNum);
            holder.addButton = (ImageView) convertView.findViewById(R.id.ivAdd);
            holder.minusButton = (ImageView) convertView.findViewById(R.id.ivMinus);
            holder.addDozenButton = (ImageView) convertView.findViewById(R.id.ivAdd_dozen);
            holder.minusDozenButton = (ImageView) convertView.findViewById(R.id.ivMinus_dozen);
            holder.dozenQuantityText = (TextView) convertView.findViewById(R.id.tvSomkeNum_dozen);
            holder.dozenLayout = (RelativeLayout) convertView.findViewById(R.id.rlAddMinusDozen);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance()
                .displayImage(goods.getGoodsPicList(), holder.goodsImage,
                        CommonUtil.getDisplayImageOptions(R.mipmap.default_goods));
        // The VIP price shows only when AppPrefs reports a valid VIP and the goods has a non-empty
        // VIP price; otherwise it is hidden so a recycled row does not keep the previous item's
        // value.
        if (AppPrefs.getInstance().isVipValid() && !TextUtils.isEmpty(goods.getVipPrice())) {
            holder.vipPriceText.setVisibility(View.VISIBLE);
            holder.vipPriceText.setText(String.format(mContext.getString(R.string.agent_price), goods.getVipPrice()));
        } else {
            holder.vipPriceText.setVisibility(View.GONE);
        }
        // A tobacco flag of "1" shows the pack count through the pack string and the carton
        // controls; other goods show the raw single amount and hide the carton controls.
        if (goods.getIsTobacco().equals("1")) {// 是卷烟
            holder.quantityText.setText(String.format(mContext.getString(R.string.pack), goods.getSingleAmount()));
            holder.dozenLayout.setVisibility(View.VISIBLE);
        } else {// 不是卷烟
            holder.quantityText.setText(goods.getSingleAmount());
            holder.dozenLayout.setVisibility(View.GONE);
        }
        // Sales type "21" shows the special price; every other type shows the regular goods price.
        if (goods.getSalesType().equals("21")) {
            holder.priceText.setText(String.format(mContext.getString(R.string.rmb_price), goods.getSpecialPrice()));
        } else {
            holder.priceText.setText(String.format(mContext.getString(R.string.rmb_price), goods.getGoodsPrice()));
        }
        holder.dozenQuantityText.setText(String.format(mContext.getString(R.string.carton), goods.getDozenAmount()));
        holder.nameText.setText(goods.getGoodsName());
        // Listeners are set again on each bind, so they capture this call's goods and position
        // rather than those of an earlier item shown in the recycled view.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stock is checked against the new total; with stock 10, amount 9 becomes 10 and
                // is accepted, while amount 10 would become 11 and shows the out-of-stock toast.
                // An empty stock string means no limit.
                int amount = Integer.parseInt(goods.getAmount()) + 1;
                int singleNum = Integer.parseInt(goods.getSingleAmount()) + 1;
                if (!TextUtils.isEmpty(goods.getStock()) && amount > Integer.parseInt(goods.getStock())) {
                    ToastUtils.show(mContext, "库存不足");
                } else {
                    goods.setAmount("" + amount);
                    goods.setSingleAmount("" + singleNum);
                    notifyDataSetChanged();
                    // 通知EventBus更新
                    EventBusEntity eventBusEntity = new EventBusEntity();
                    eventBusEntity.setName("refreshPayList");
                    EventBus.getDefault().post(eventBusEntity);
                }
            }
        });
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // When singleAmount is already 0, the item is removed only if cartons are 0 too;
                // otherwise nothing changes, since cartons come off only through the carton minus
                // button.
                int num = Integer.parseInt(goods.getAmount()) - 1;
                int singleNum = Integer.parseInt(goods.getSingleAmount());
                if (singleNum==0) {
                    if (Integer.parseInt(goods.getDozenAmount()) == 0) {
                        goods.setDozenAmount("0");
                        SelectSmokeActivity.cartGoods.remove(position);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    } else {
                        // 什么都不做
                    }
                }else {
                    singleNum--;
                    // A new total of 0 removes the item; amount 1 with singleAmount 1 gives 0 and
                    // removal, while amount 3 with singleAmount 1 keeps the item with amount 2 and
                    // singleAmount 0.
                    if (num == 0) {
                        goods.setAmount("0");
                        goods.setSingleAmount("0");
                        SelectSmokeActivity.cartGoods.remove(position);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    } else {
                        goods.setAmount("" + num);
                        goods.setSingleAmount("" + singleNum);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    }

                }

            }
        });
        holder.addDozenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // One carton adds getDozenNum units to the total; with dozenNum 10 and amount 2
                // the new total is 12, which is checked against stock.
                int goodsAmount = Integer.parseInt(goods.getDozenNum()) + Integer.parseInt(goods.getAmount());
                int dozenNum = Integer.parseInt(goods.getDozenAmount()) + 1;
                if (!TextUtils.isEmpty(goods.getStock()) && goodsAmount > Integer.parseInt(goods.getStock())) {
                    ToastUtils.show(mContext, "库存不足");
                } else {
                    goods.setAmount("" + goodsAmount);
                    goods.setDozenAmount("" + dozenNum);
                    notifyDataSetChanged();
                    // 通知EventBus更新
                    EventBusEntity eventBusEntity = new EventBusEntity();
                    eventBusEntity.setName("refreshPayList");
                    EventBus.getDefault().post(eventBusEntity);
                }
            }
        });
        holder.minusDozenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taking off a carton subtracts getDozenNum units from the total; with no cartons
                // left it mirrors the pack branch, removing the item only when singles are 0 as
                // well.
                int goodsAmount = Integer.parseInt(goods.getAmount()) - Integer.parseInt(goods.getDozenNum());
                int dozenNum = Integer.parseInt(goods.getDozenAmount());
                if (dozenNum == 0) {
                    if (Integer.parseInt(goods.getSingleAmount()) == 0) {
                        goods.setSingleAmount("0");
                        SelectSmokeActivity.cartGoods.remove(position);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    } else {
                        // 什么都不做
                    }
                } else {
                    // A total at or below 0 removes the item; amount 10 with dozenNum 10 gives 0
                    // and removal, while amount 25 gives 15 and one carton fewer.
                    if (goodsAmount <= 0) {
                        goods.setAmount("0");
                        goods.setDozenAmount("0");
                        SelectSmokeActivity.cartGoods.remove(position);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    } else {
                        dozenNum--;
                        goods.setAmount("" + goodsAmount);
                        goods.setDozenAmount("" + dozenNum);
                        notifyDataSetChanged();
                        // 通知EventBus更新
                        EventBusEntity eventBusEntity = new EventBusEntity();
                        eventBusEntity.setName("refreshPayList");
                        EventBus.getDefault().post(eventBusEntity);
                    }

                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView goodsImage;
        TextView priceText;
        TextView nameText;
        TextView vipPriceText;
        ImageView addButton;
        ImageView minusButton;
        ImageView addDozenButton;
        ImageView minusDozenButton;
        TextView quantityText;
        TextView dozenQuantityText;
        RelativeLayout dozenLayout;
    }

}
