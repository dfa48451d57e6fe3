// Stand-in for the Baidu map SDK (a renderer): the map's gesture settings; a plain view has no gestures.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
