// Stand-in for the Baidu map SDK (a renderer): a plain view that holds the map surface, the marker images and the info window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private BaiduMap map;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new MapStatus(null, 12f));
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        init(options.status != null ? new MapStatus(options.status.target,
                Float.isNaN(options.status.zoom) ? 12f : options.status.zoom) : new MapStatus(null, 12f));
    }

    private void init(MapStatus status) {
        map = new BaiduMap(this, status);
        View surface = new View(getContext());
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickAt(map.getMapStatus().target);
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() { return map; }

    // A plain view has no zoom buttons, and nothing to start, pause or free.
    public void showZoomControls(boolean show) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
}
