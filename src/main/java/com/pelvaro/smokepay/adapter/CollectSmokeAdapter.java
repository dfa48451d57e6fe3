/*
 * Shows the user's collected cigarettes in a grid, each cell with a picture, a name and a per-pack
 * price, and lets the user remove one from the collection. The public editMode flag switches every
 * cell between a normal look and an edit look with a close icon. Tapping the icon asks for
 * confirmation and calls CollectionApi.deleteCollection. On success the item is dropped from the
 * inherited list and the grid refreshes; on failure the server's error message is only shown as a
 * toast.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.CollectionApi;
import com.pelvaro.smokepay.bean.CollectSmoke;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 收藏 香烟 Adapter
 */
public class CollectSmokeAdapter extends BaseListAdapter<CollectSmoke> implements View.OnClickListener {
    /**
     * Built once in the constructor with the default goods placeholder and shared by every image
     * load.
     */
    private DisplayImageOptions displayOptions;

    /**
     * getView reads this on every bind. After changing it, the caller needs notifyDataSetChanged
     * so that cells already on screen are bound again.
     */
    public boolean editMode = false;

    public CollectSmokeAdapter(Context context) {
        super(context);
        displayOptions = CommonUtil.getDisplayImageOptions(R.mipmap.defalut_goods_120_200);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectSmokeViewHolder holder = null;
        if (convertView == null) {
            holder = new CollectSmokeViewHolder();
            convertView = mInflater.inflate(R.layout.pulltorefresh_gridview_adapter, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo_iv);
            holder.name = (TextView) convertView.findViewById(R.id.tobacco_name);
            holder.price = (TextView) convertView.findViewById(R.id.price_tv);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_grid_view);
            holder.closeIcon = (ImageView) convertView.findViewById(R.id.ic_close);
            convertView.setTag(holder);
        } else {
            holder = (CollectSmokeViewHolder) convertView.getTag();
        }
        CollectSmoke collectSmoke = getItem(position);
        // ImageLoader fills the logo asynchronously and shows the placeholder from displayOptions
        // until the image arrives.
        ImageLoader.getInstance().displayImage(collectSmoke.getGoodsPic(), holder.logo,
                displayOptions);
        holder.name.setText(collectSmoke.getGoodsName());
        holder.price.setText(String.format(mContext.getString(R.string.price_package), collectSmoke.getGoodsPrice()));

        // Both branches set the background, the alpha and the icon visibility, because a recycled
        // cell keeps whatever the previous item left. In edit mode the half-transparent background
        // is drawn at alpha 100 of 255.
        if (editMode) {
            holder.container.setBackgroundResource(R.color.half_transparent);
            holder.container.getBackground().setAlpha(100);
            holder.closeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackgroundResource(R.drawable.home_buy_item_bg);
            holder.container.getBackground().setAlpha(255);
            holder.closeIcon.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so it always captures this cell's current
        // position.
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("您要取消收藏此香烟吗?");
                builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CollectionApi collectionApi = new CollectionApi();
                        // The item is fetched when the user confirms and kept as a reference, so
                        // onSuccess removes that exact object from the list.
                        final CollectSmoke item = getItem(position);
                        collectionApi.deleteCollection(item.getCollectionId(), "0", new HttpCallback2() {
                            @Override
                            public void onSuccess(String result, int page, int pageSize) {
                                dialog.dismiss();
                                // Removing the item from the backing list and then calling
                                // notifyDataSetChanged redraws the grid without it.
                                mList.remove(item);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String errMessage, int errCode, int page) {
                                ToastUtils.show(mContext, errMessage);
                            }
                        });
                    }
                });
                // The negative button only closes the dialog, and no request is sent.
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

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }

    }

    public class CollectSmokeViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView price;
        public RelativeLayout container;
        public ImageView closeIcon;

    }


}
