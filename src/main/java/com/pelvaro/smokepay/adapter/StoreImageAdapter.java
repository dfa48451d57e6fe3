/*
 * Shows store image URLs in two columns, fixing each image's width to half of the screen width
 * minus 48 and, once the bitmap loads, setting the height so the image keeps its aspect ratio. The
 * width is set before loading so the view has its column size while the image is fetched.
 */
package com.pelvaro.smokepay.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.utils.CommonUtil;

public class StoreImageAdapter extends BaseListAdapter<String> {

    private DisplayImageOptions displayOptions = CommonUtil
            .getDisplayImageOptions(R.mipmap.default_store);
    private int columnWidth;

    public StoreImageAdapter(Activity activity, Context context) {
        super(context);
        // Computed once per adapter; a screen width of 1080 gives (1080 - 48) / 2 = 516.
        this.columnWidth = (CommonUtil.getScreenWidth(activity) - 48) / 2;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lvitem_store_view, null);
            viewHoder.storeImage = (ImageView) convertView
                    .findViewById(R.id.ivStoreIcon);
            viewHoder.root = convertView.findViewById(R.id.root);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder) convertView.getTag();
        }
        // Only the width is applied here; the height stays as the recycled view had it until the
        // new image finishes loading.
        android.view.ViewGroup.LayoutParams layoutParams = viewHoder.storeImage
                .getLayoutParams();
        layoutParams.width = columnWidth;
        viewHoder.storeImage.setLayoutParams(layoutParams);

        // The holder is copied into a final local so the anonymous listener can reach the
        // ImageView after loading completes.
        final ViewHolder holderRef = viewHoder;
        // once loaded, scale the image height to keep its aspect ratio at the column width
       ImageLoader.getInstance().displayImage(getItem(position),viewHoder.storeImage,displayOptions,new ImageLoadingListener() {
			
			// The failure, start and cancel callbacks do nothing, so a failed load keeps the
			// layout set before loading.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Height is column width times bitmap height over bitmap width; a 516 column with
				// an 800 by 600 bitmap gives 387.
				int imageHeight = (int) (columnWidth * 1.0
                      / loadedImage.getWidth() * loadedImage.getHeight());
              android.view.ViewGroup.LayoutParams layoutParams = holderRef.storeImage
                      .getLayoutParams();
              layoutParams.width = columnWidth;
              layoutParams.height = imageHeight;
              holderRef.storeImage.setLayoutParams(layoutParams);
				
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

        return convertView;
    }

    private class ViewHolder {
        private ImageView storeImage;
        private View root;
    }
}
