// Stand-in for the Baidu location SDK (a device): the client's settings; only the address, GPS and scan span ones change what it reports.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    public enum LocationMode { Hight_Accuracy }

    boolean openGps;
    boolean needAddress;
    int scanSpan;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setAddrType(String addrType) { needAddress = "all".equals(addrType); }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    // The fix is given in bd09ll, from the setting, whatever the source, cache or mode asked for.
    public void setCoorType(String coorType) { }
    public void setServiceName(String serviceName) { }
    public void setPriority(int priority) { }
    public void disableCache(boolean disable) { }
    public void setLocationMode(LocationMode mode) { }
}
