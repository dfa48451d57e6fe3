// Stand-in for the Baidu map SDK (a renderer): the status a MapView made in code starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus status;

    public BaiduMapOptions mapStatus(MapStatus status) { this.status = status; return this; }
}
