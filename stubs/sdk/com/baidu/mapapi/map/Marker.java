// Stand-in for the Baidu map SDK (a renderer): a marker on the map, shown as a clickable image in the MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng position;
    private String title;
    private Bundle extraInfo;

    Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Bundle getExtraInfo() { return extraInfo; }
    public void setExtraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; }
}
