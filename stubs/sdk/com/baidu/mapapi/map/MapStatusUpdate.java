// Stand-in for the Baidu map SDK (a renderer): a move of the map; a part that it leaves unset stays as it is.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    private final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(change.target != null ? change.target : status.target, Float.isNaN(change.zoom) ? status.zoom : change.zoom);
    }
}
