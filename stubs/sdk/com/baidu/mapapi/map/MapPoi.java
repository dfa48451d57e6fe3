// Stand-in for the Baidu map SDK (a renderer): a point of interest on the map; a plain view shows none.
package com.baidu.mapapi.map;

public class MapPoi {
}
