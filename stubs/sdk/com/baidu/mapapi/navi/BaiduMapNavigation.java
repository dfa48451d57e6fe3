// Stand-in for the Baidu navigation SDK: opens the route in an installed app that takes "baidumap://map/direction", else throws.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption option, Context context) throws BaiduMapAppNotSupportNaviException {
        Uri uri = Uri.parse("baidumap://map/direction?origin=name:" + option.startName + "|latlng:"
                + option.start.latitude + "," + option.start.longitude + "&destination=name:" + option.endName
                + "|latlng:" + option.end.latitude + "," + option.end.longitude + "&mode=driving");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any app that opens this scheme passes here; the real SDK checks for the Baidu Maps app
        // itself.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no app for " + uri.getScheme());
        }
        context.startActivity(intent);
    }
}
