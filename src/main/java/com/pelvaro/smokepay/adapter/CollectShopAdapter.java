/*
 * Binds the user's collected shops to rows that show the shop name, a formatted sale count and one
 * of two prompts, chosen by whether that count is above zero. The public editMode flag switches
 * each row between a dimmed background with a visible close icon and the normal background with
 * the icon hidden. Tapping the close icon opens a confirmation dialog. Confirming calls
 * CollectionApi.deleteCollection, and only its success callback drops the shop from the backing
 * list and redraws.
 */
package com.pelvaro.smokepay.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.bean.CollectShop;

public class CollectShopAdapter extends BaseListAdapter<CollectShop> {
    /**
     * Read only while a row is bound in getView, so a change shows only as rows are next bound,
     * for example after notifyDataSetChanged.
     */
    public boolean editMode = false;

    public CollectShopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollectShop item = (CollectShop) getItem(position);
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its child views are looked up once, then
        // the holder kept in the row's tag is reused for later items.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shop_collection_list_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            viewHolder.promptText = (TextView) convertView.findViewById(R.id.tvPrompt);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_view);
            viewHolder.closeIcon = (ImageView) convertView.findViewById(R.id.ic_close);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.shopName.setText(item.getShopName());

        viewHolder.count.setText(String.format(mContext.getString(R.string.tobacco_count), item.getSaleCount()));

        // getSaleCount is a String, so parseInt throws NumberFormatException if it is null, empty
        // or not a whole number; zero or a negative count selects the second prompt.
        if(Integer.parseInt(item.getSaleCount()) > 0) {
            viewHolder.promptText.setText("店内有烟");
        } else {
            viewHolder.promptText.setText("店内无烟");
        }

        if(editMode) {
            viewHolder.rootLayout.setBackgroundResource(R.color.half_transparent);
            // Alpha runs from 0 to 255, so 100 makes the edit-mode background about 39% opaque.
            viewHolder.rootLayout.getBackground().setAlpha(100);
            viewHolder.closeIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.home_buy_item_bg);
            // Set back to full opacity so a row leaving edit mode is not left dimmed.
            viewHolder.rootLayout.getBackground().setAlpha(255);
            viewHolder.closeIcon.setVisibility(View.GONE);
        }

        // A fresh listener is attached on every bind and captures this bind's item, so a recycled
        // row's icon acts on the shop it currently shows.
        viewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("您要取消收藏此店铺吗?");
                builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The request is asynchronous and the list changes only in onSuccess, so a
                        // failed delete leaves the row in place and just shows the server's
                        // message as a toast.
                        new CollectionApi().deleteCollection(item.getCollectionId(), "1", new HttpCallback2() {
                            @Override
                            public void onSuccess(String msg, int code, int flag) {
                                dialog.dismiss();
                                // Removes the shop that was bound to this row.
                                mList.remove(item);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg, int code, int flag) {
                                ToastUtils.show(mContext, msg);
                            }
                        });
                    }
                });

                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        TextView shopName;
        TextView count;
        TextView promptText;
        public RelativeLayout rootLayout;
        public ImageView closeIcon;
    }
}
