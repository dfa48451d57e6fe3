// Stand-in for the Baidu map SDK (a renderer): its start-up, which has nothing to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
