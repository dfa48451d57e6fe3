/*
 * Renders History entries as goods grid cells showing a picture, name and per-package price, and
 * recycles views through a holder kept in each view's tag. Pictures load through the shared
 * ImageLoader with placeholder options built once in the constructor. Each bind hides the close
 * icon.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.History;
import com.pelvaro.smokepay.utils.CommonUtil;

public class HistoryAdapter extends BaseListAdapter<History> implements View.OnClickListener {
    private DisplayImageOptions defaultOptions;
    /**
     * Public so callers can toggle it directly; it starts as false.
     */
    public boolean editable = false;

    public HistoryAdapter(Context context) {
        super(context);
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.defalut_goods_120_200);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder;
        if (convertView == null) {
            holder = new HistoryHolder();
            convertView = mInflater.inflate(R.layout.pulltorefresh_gridview_adapter, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.tobacco_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_grid_view);
            holder.closeIcon = (ImageView) convertView.findViewById(R.id.ic_close);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }
        History history = getItem(position);
        // The goods picture list value is passed to displayImage as the image URI, as returned.
        ImageLoader.getInstance().displayImage(history.getGoodsPicList(), holder.logo, defaultOptions);
        holder.nameText.setText(history.getGoodsName());
        // Hidden on every bind, so a recycled cell never shows the close icon, whatever state it
        // was in before.
        holder.closeIcon.setVisibility(View.GONE);
        // Fills the per-package price resource string with the goods price through String.format.
        holder.priceText.setText(String.format(mContext.getString(R.string.price_package),history.getGoodsPrice()));
        return convertView;
    }

    public class HistoryHolder {
        public ImageView logo;
        public TextView nameText;
        public TextView priceText;
        public RelativeLayout itemLayout;
        public ImageView closeIcon;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
