/*
 * Renders CompanySmoke items as grid cells with a picture, a name and a per-package price. The
 * user can drop an item from the adapter's list after confirming in a dialog. The public editMode
 * flag decides, on every getView, whether cells show a dimmed background and a close icon. Removal
 * edits the inherited mList directly and then calls notifyDataSetChanged so the grid redraws.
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
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.CompanySmoke;
import com.pelvaro.smokepay.utils.CommonUtil;

public class CompanySmokeGridAdapter extends BaseListAdapter<CompanySmoke> implements View.OnClickListener{

	/**
	 * Built once in the constructor, with the home item image as placeholder, and shared by every
	 * cell.
	 */
	private DisplayImageOptions defaultOptions;

	/**
	 * Read only inside getView, so a new value reaches the screen only when cells are bound again,
	 * for example after notifyDataSetChanged.
	 */
	public boolean editMode = false;
	
	public CompanySmokeGridAdapter(Context context) {
		super(context);

		defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.home_item_default_ic);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CompanySmokeViewHolder companySmokeViewHolder = null;
		if (convertView == null) {
			companySmokeViewHolder = new CompanySmokeViewHolder();
			convertView = mInflater.inflate(R.layout.pulltorefresh_gridview_adapter, null);

			companySmokeViewHolder.logo = (ImageView) convertView.findViewById(R.id.logo_iv);

			companySmokeViewHolder.name = (TextView) convertView.findViewById(R.id.tobacco_name);
			
			companySmokeViewHolder.price = (TextView) convertView.findViewById(R.id.price_tv);
			
			companySmokeViewHolder.rootLayout = (RelativeLayout)convertView.findViewById(R.id.rl_grid_view);
			
			companySmokeViewHolder.closeIcon = (ImageView)convertView.findViewById(R.id.ic_close);
			
			convertView.setTag(companySmokeViewHolder);
		} else {
			companySmokeViewHolder = (CompanySmokeViewHolder) convertView.getTag();
		}

		CompanySmoke bean = getItem(position);
		// The image loader fills the logo from the goods picture field using the shared options.
		ImageLoader.getInstance().displayImage(bean.getGoodsPicList(), companySmokeViewHolder.logo,
				defaultOptions);
		companySmokeViewHolder.name.setText(bean.getGoodsName());
		// The price is inserted into the price_package format string rather than shown raw.
		companySmokeViewHolder.price.setText(String.format(mContext.getString(R.string.price_package), bean.getGoodsPrice()));
		
		// Both branches set background, alpha and icon visibility, because a recycled cell keeps
		// whatever the previous item left. Edit mode draws the half-transparent color at alpha 100
		// of 255 and shows the close icon. Normal mode restores the cell background at full alpha
		// 255 and removes the icon with GONE.
		if(editMode){
			companySmokeViewHolder.rootLayout.setBackgroundResource(R.color.half_transparent);
			companySmokeViewHolder.rootLayout.getBackground().setAlpha(100);
			companySmokeViewHolder.closeIcon.setVisibility(View.VISIBLE);
		}else{
			companySmokeViewHolder.rootLayout.setBackgroundResource(R.drawable.home_buy_item_bg);
			companySmokeViewHolder.rootLayout.getBackground().setAlpha(255);
			companySmokeViewHolder.closeIcon.setVisibility(View.GONE);
		}
		
		// A fresh listener is attached on each bind and replaces the one from the cell's earlier
		// item. Its captured position is therefore the one bound last.
		companySmokeViewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您要取消收藏此香烟吗?");

				builder.setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes by the position captured at bind time, then notifies the grid.
						// For example, confirming on cell 2 of 5 leaves 4 items, and the former
						// items 3 and 4 move to 2 and 3.
						mList.remove(position);
						notifyDataSetChanged();
					}
				});

				// The negative button only closes the dialog and leaves the list unchanged.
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
	 * Holds the five views found once per inflated cell, so rebinding a recycled cell needs no
	 * lookups.
	 */
	public class CompanySmokeViewHolder {
		public ImageView logo;
		public ImageView closeIcon;
		public TextView name;
		public TextView price;
		public RelativeLayout rootLayout;
	}
}
