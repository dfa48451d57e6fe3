// Stand-in for the Baidu location SDK (a device): the listener that a LocationClient reports each fix to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
