// Stand-in for the Baidu map SDK (a renderer): the position and icon of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType { grow }

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    // A plain view neither stacks, drags nor animates its markers.
    public MarkerOptions zIndex(int zIndex) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions animateType(MarkerAnimateType type) { return this; }
}
