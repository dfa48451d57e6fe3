/*
 * Shows a list of image address strings as grid cells. Each item is passed to the shared image
 * loader, which fills the cell's ImageView and uses the default picture as placeholder. Cells are
 * reused through a holder kept in the view's tag.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.utils.CommonUtil;

public class DisplayPicAdapter extends BaseListAdapter<String> {

	Context context;

	/**
	 * Built once in the constructor and reused for every bind, instead of being created per cell.
	 */
	private final DisplayImageOptions defaultOptions;

	public DisplayPicAdapter(Context context) {
		super(context);
		this.context = context;
		defaultOptions = CommonUtil.getDisplayImageOptions(
				R.mipmap.default_dis_pics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String bean = getItem(position);
		DisplayPicViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.gvitem_dis_pic, parent,
					false);
			holder = new DisplayPicViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.ivItem);
			convertView.setTag(holder);
		} else {
			holder = (DisplayPicViewHolder) convertView.getTag();
		}
		// The String item itself is the image source handed to the loader.
		ImageLoader.getInstance().displayImage(bean,
				holder.logo, defaultOptions);
		return convertView;
	}

	static class DisplayPicViewHolder {
		ImageView logo;
	}
}
