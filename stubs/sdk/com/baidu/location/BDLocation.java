// Stand-in for the Baidu location SDK (a device): one fix, as LocationClient reports it; no fix has latitude Double.MIN_VALUE.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNone = 62;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String[] address; // province, city, district, street, street number; null when not asked for
    private final int locType;
    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());

    BDLocation(double latitude, double longitude, String[] address, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.locType = locType;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return part(0); }
    public String getCity() { return part(1); }
    public String getDistrict() { return part(2); }
    public String getStreet() { return part(3); }
    public String getStreetNumber() { return part(4); }

    public String getAddrStr() {
        return address == null ? null : part(0) + part(1) + part(2) + part(3) + part(4);
    }

    public int getLocType() { return locType; }
    public String getTime() { return time; }
    // The fix that the setting gives is exact and at rest.
    public float getRadius() { return 0f; }
    public float getSpeed() { return 0f; }
    public int getSatelliteNumber() { return 0; }
    public float getDirection() { return 0f; }
    public int getOperators() { return 0; }

    private String part(int i) {
        return address == null ? null : address[i];
    }
}
