// Stand-in for the Baidu map SDK (a renderer): makes moves of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) { return new MapStatusUpdate(status); }
    public static MapStatusUpdate newLatLng(LatLng target) { return new MapStatusUpdate(new MapStatus(target, Float.NaN)); }
    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(new MapStatus(null, zoom)); }
}
