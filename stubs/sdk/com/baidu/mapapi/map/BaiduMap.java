// Stand-in for the Baidu map SDK (a renderer): keeps the map's status, markers and info window in its plain MapView and tells its listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChangeStart(MapStatus status, int reason);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<View> markerViews = new ArrayList<View>();
    private MapStatus status;
    private View infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    public MapStatus getMapStatus() { return status; }
    public UiSettings getUiSettings() { return uiSettings; }

    public void setMapStatus(MapStatusUpdate update) { move(update); }
    public void animateMapStatus(MapStatusUpdate update) { move(update); }

    // A move that changes the centre or zoom of a map that has a centre is reported to the listener once it is
    // done, as after an animation.
    private void move(MapStatusUpdate update) {
        final MapStatus next = update.applyTo(status);
        boolean same = next.zoom == status.zoom && (next.target == null ? status.target == null : next.target.equals(status.target));
        status = next;
        if (!same && next.target != null) {
            // The real map calls onMapStatusChange many times during an animation; here a move
            // gives one start, one change and one finish.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        statusListener.onMapStatusChangeStart(next);
                        statusListener.onMapStatusChange(next);
                        statusListener.onMapStatusChangeFinish(next);
                    }
                }
            });
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { clickListener = listener; }

    void clickAt(LatLng point) {
        if (clickListener != null) {
            clickListener.onMapClick(point);
        }
    }

    /**
     * The real map draws each marker at its position and takes any overlay options; here the image
     * sits at the view's top-left, and non-marker options throw.
     */
    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        final Marker marker = new Marker(markerOptions.position);
        ImageView image = new ImageView(view.getContext());
        if (markerOptions.icon != null) {
            markerOptions.icon.showIn(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerListener != null) {
                    markerListener.onMarkerClick(marker);
                }
            }
        });
        markerViews.add(image);
        view.addView(image);
        return marker;
    }

    /**
     * The window also sits at the top-left, not at the position and offset the real map uses.
     */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window.view;
        view.addView(infoWindow);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public void clear() {
        for (View marker : markerViews) {
            view.removeView(marker);
        }
        markerViews.clear();
        hideInfoWindow();
    }

    // A plain view draws no position of its own.
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { }
    public void setMyLocationData(MyLocationData data) { }
    public void setMyLocationEnabled(boolean enabled) { }
}
