/*
 * Offers a translucent chooser dialog to pick a photo from the gallery or take one with the
 * camera, launching the matching system intent for a result. Results go to onActivityResult of the
 * fragment if one is held, otherwise of the activity, with request code 1 for the gallery and 3
 * for the camera. The camera writes its image to temp.jpg in the external storage root, where the
 * caller must read it. Each showPicker call builds a fresh dialog and refreshes the title views.
 */
package com.pelvaro.smokepay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.utils.StorageUtils;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;

import java.io.File;

public class PhotoPicker {
	/**
	 * When non-null, takes precedence over activity both for hosting the dialog and for receiving
	 * results.
	 */
	private BaseFragment fragment;
	private Activity activity;
	private TextView titleView;
	private LinearLayout titleLayout;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
	}

	public void showPicker(boolean hasTitle, String title) {
		// Stops with a toast when a card is present and StorageUtils reports less than 30
		// available, in its own units; with no card the check is skipped.
		if (StorageUtils.hasSdCard() && StorageUtils.getAvailableSize() < 30L) {
			ToastUtils.show(activity, "您的SDcard内存不足，请清理后重试！");
			return;
		}
		
		Dialog dialog;
		View view;
		
		if(null != fragment){
			dialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			view = fragment.getActivity().getLayoutInflater().inflate(R.layout.person_photo_dialog, null);
		}
		else{
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			view = activity.getLayoutInflater().inflate(R.layout.person_photo_dialog, null);
		}
		
        this.titleView = (TextView) view.findViewById(R.id.title_tv);
        this.titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		// With hasTitle false the whole title row is hidden and title is ignored.
		if(hasTitle){
			this.titleView.setText(title);
			this.titleLayout.setVisibility(View.VISIBLE);
		}
		else{
			this.titleLayout.setVisibility(View.GONE);
		}

		// The final copy lets the anonymous listeners dismiss this dialog.
		final Dialog dialogHolder = dialog;
		view.findViewById(R.id.local_phone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.PICK");
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				if (null != fragment) {
					// Request code 1 marks a gallery pick for the result handler.
					fragment.startActivityForResult(intent, 1);
				} else {
					activity.startActivityForResult(intent, 1);
				}
				dialogHolder.dismiss();
			}

		});

		view.findViewById(R.id.take_phone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// "output" is the camera intent's extra naming the file to write, so the captured
				// image ends up in temp.jpg.
				intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				if (null != fragment) {
					// Request code 3 marks a camera capture.
					fragment.startActivityForResult(intent, 3);
				} else {
					activity.startActivityForResult(intent, 3);
				}
				dialogHolder.dismiss();
			}
		});

		view.findViewById(R.id.take_phone_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogHolder.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
}
