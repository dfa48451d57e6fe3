// Stand-in for the Baidu map SDK (a renderer): how the phone's own position is drawn; a plain view draws none.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
    }
}
