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
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.SaleGoods;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * Renders SaleGoods items as grid cells with a picture, a name and a per-package price. After a
 * confirm dialog, an item can be taken out of the adapter's inherited mList. The public editMode
 * flag is read on every getView and switches cells between a dimmed look with a close icon and the
 * normal look. Confirming a removal edits mList and then calls notifyDataSetChanged, so the grid
 * rebinds with one cell fewer.
 */
public class SaleGoodsGridAdapter extends BaseListAdapter<SaleGoods> implements View.OnClickListener{

	/**
	 * Created once in the constructor with the home item placeholder and reused for every cell.
	 */
	private DisplayImageOptions defaultOptions;

	/**
	 * Only getView reads this flag, so cells show a change only when the grid binds them again.
	 */
	public boolean editMode = false;
	
	public SaleGoodsGridAdapter(Context context) {
		super(context);

		defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.home_item_default_ic);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SaleGoodsViewHolder saleGoodsViewHolder = null;
		if (convertView == null) {
			saleGoodsViewHolder = new SaleGoodsViewHolder();
			convertView = mInflater.inflate(R.layout.pulltorefresh_gridview_adapter, null);

			saleGoodsViewHolder.logo = (ImageView) convertView.findViewById(R.id.logo_iv);

			saleGoodsViewHolder.name = (TextView) convertView.findViewById(R.id.tobacco_name);
			
			saleGoodsViewHolder.price = (TextView) convertView.findViewById(R.id.price_tv);
			
			saleGoodsViewHolder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_grid_view);
			
			saleGoodsViewHolder.closeIcon = (ImageView)convertView.findViewById(R.id.ic_close);
			
			convertView.setTag(saleGoodsViewHolder);
		} else {
			saleGoodsViewHolder = (SaleGoodsViewHolder) convertView.getTag();
		}

		SaleGoods bean = getItem(position);
		// The goods picture field is loaded into the logo with the shared options.
		ImageLoader.getInstance().displayImage(bean.getGoodsPicList(), saleGoodsViewHolder.logo,
				defaultOptions);
		saleGoodsViewHolder.name.setText(bean.getGoodsName());
		saleGoodsViewHolder.price.setText(String.format(mContext.getString(R.string.price_package), bean.getGoodsPrice()));
		
		// Each branch sets background, alpha and icon visibility, because a recycled cell would
		// otherwise keep the previous item's look. Edit mode uses the half-transparent color at
		// alpha 100 and shows the close icon. Normal mode uses the cell background at alpha 255
		// and removes the icon.
		if(editMode){
			saleGoodsViewHolder.rootLayout.setBackgroundResource(R.color.half_transparent);
			saleGoodsViewHolder.rootLayout.getBackground().setAlpha(100);
			saleGoodsViewHolder.closeIcon.setVisibility(View.VISIBLE);
		}else{
			saleGoodsViewHolder.rootLayout.setBackgroundResource(R.drawable.home_buy_item_bg);
			saleGoodsViewHolder.rootLayout.getBackground().setAlpha(255);
			saleGoodsViewHolder.closeIcon.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind, so the captured position matches the item this
		// cell shows now.
		saleGoodsViewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您要取消收藏此香烟吗?");

				builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes the item at the captured position and refreshes the grid. With 4
						// items, confirming on position 0 leaves 3, and the former items 1 to 3
						// become 0 to 2.
						mList.remove(position);
						notifyDataSetChanged();
					}
				});

				// The negative choice just dismisses the dialog and keeps the item.
				builder.setNegativeButton("返回",
						new android.content.DialogInterface.OnClickListener() {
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
		v.getId();
	}
	
	/**
	 * Holds the cell's five views, found once when the cell is inflated.
	 */
	public class SaleGoodsViewHolder {
		public ImageView logo;
		public ImageView closeIcon;
		public TextView name;
		public TextView price;
		public RelativeLayout rootLayout;
	}
}
