// Stand-in for the Baidu map SDK (a renderer): a marker image, from a resource or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    void showIn(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resId);
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
