// Stand-in for the Baidu map SDK (a renderer): a move of the map; a part that it leaves unset stays as it is.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
    }
}
