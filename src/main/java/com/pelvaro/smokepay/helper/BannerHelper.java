/*
 * Fills an AdBanner with one clickable image per Banner and handles taps on those images.
 * setBanners creates each ImageView, stores its Banner as the view tag and starts an asynchronous
 * image load with the shared display options. The shared click listener reads that tag back and
 * either opens a web page activity with share data or passes the banner's code and extra JSON to
 * openEvent.
 */
package com.pelvaro.smokepay.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydavio.library.utils.CollectionUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.bean.Banner;
import com.pelvaro.smokepay.bean.EventType;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.YesOrNoType;
import com.pelvaro.smokepay.widget.AdBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerHelper {

	/**
	 * One placeholder image is used while loading, for an empty URL and on failure. Images are
	 * cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four, with no
	 * alpha channel.
	 */
	public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_dis_pic).showImageForEmptyUri(R.mipmap.default_dis_pic)
			.showImageOnFail(R.mipmap.default_dis_pic).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();// 设置图片的解码类型

	public static final View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views without a Banner tag are ignored; the tag is set in setBanners.
			if (v.getTag() instanceof Banner) {
				Banner banner = (Banner) v.getTag();
				if (YesOrNoType.YES.getValue()==banner.isweb) {
					// A web banner with no path does nothing instead of opening an empty page.
					if (TextUtils.isEmpty(banner.path))
						return;
					Intent h5Intent = new Intent(v.getContext(),
							ProgressWebViewActivity.class);
					h5Intent.putExtra("extra:url", banner.path);
					h5Intent.putExtra("extra:title", banner.name);
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setShareContent(banner.name);
					shareInfo.setShareImgUrl("http://pic.example/share/banner.png");
					shareInfo.setShareTitle(banner.name);
					shareInfo.setShareUrl(banner.path);
					// ShareInfo travels as an intent extra, so it has to be Parcelable or
					// Serializable.
					h5Intent.putExtra("shareInfo", shareInfo);
					v.getContext().startActivity(h5Intent);
				} else {
					// Non-web banners pass their code text and their extra JSON to openEvent.
					openEvent(v.getContext(), banner.code, banner.appdeve);
				}
			}
		}
	};

	public static final void openEventByCode(Context ct, int eventCode,
			String extra) {
		// The int is turned into text only so that openEvent can parse it back, for example 7 to
		// "7" to 7.
		openEvent(ct, String.valueOf(eventCode), extra);
	}

	public static final void openEvent(Context ct, String eventCode,
			String extra) {
		// eventCode must be decimal integer text. Null or non-numeric text throws
		// NumberFormatException before anything else runs.
		EventType type = EventType.getCode(Integer.valueOf(eventCode));
		String id = "";
		int _type = 0;
		String name = "";
		if (!TextUtils.isEmpty(extra)) {
			// Each key is read only when present. A wrong value type, such as a non-integer type,
			// throws JSONException, which keeps the values read before it and leaves the defaults
			// for the rest.
			try {
				JSONObject obj = new JSONObject(extra);
				if (obj.has("id")) {
					id = obj.getString("id");
				}
				if (obj.has("type")) {
					_type = obj.getInt("type");
				}
				if (obj.has("name")) {
					name = obj.getString("name");
				}
			} catch (JSONException e) {
				// malformed extra is ignored
			}
		}
		Intent intent = null;
		switch (type) {
		default:
			break;
		}
		if (intent != null)
			ct.startActivity(intent);
	}
	
 	public static final void setBanners(AdBanner banner,
			ArrayList<Banner> banners) {
		List<View> views = new ArrayList<View>();
		// When the list is empty, setViewPagerViews still receives an empty view list.
		if (!CollectionUtils.isEmpty(banners))
			for (Banner b : banners) {
				ImageView imageView = new ImageView(banner.getContext());
				// FIT_XY stretches each image to fill the page, whatever its aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The tag lets the shared listener recover this Banner on click.
				imageView.setTag(b);
				imageView.setOnClickListener(bannerClickListener);
				ImageLoader.getInstance().displayImage(b.image, imageView,
						displayOptions);
				views.add(imageView);
			}
		banner.setViewPagerViews(views);
	}
}
