// Stand-in for the Baidu navigation SDK: the start and end of a route to hand to the Baidu Maps app.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {
    LatLng start;
    LatLng end;
    String startName;
    String endName;

    public NaviParaOption startPoint(LatLng start) { this.start = start; return this; }
    public NaviParaOption endPoint(LatLng end) { this.end = end; return this; }
    public NaviParaOption startName(String startName) { this.startName = startName; return this; }
    public NaviParaOption endName(String endName) { this.endName = endName; return this; }
}
