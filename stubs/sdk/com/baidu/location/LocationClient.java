// Stand-in for the Baidu location SDK (a device): reports to its listeners the fix that the system property "baidu.location" gives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** "lat,lng[,province,city,district,street,number]" per place, ';' between; the first is where the phone is. */
    public static final String SETTING = "baidu.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    // One fix per start, then one per scan span (1 s or more) while started.
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = fix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(fix);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
    public void unRegisterLocationListener(BDLocationListener listener) { listeners.remove(listener); }
    public void setLocOption(LocationClientOption option) { this.option = option; }
    public boolean isStarted() { return started; }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /**
     * Unlike the real client, which locates the device, each report rereads the "baidu.location"
     * property, so changing it moves the phone from the next report on.
     */
    private BDLocation fix() {
        List<BDLocation> places = places();
        if (places.isEmpty()) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, BDLocation.TypeNone);
        }
        BDLocation here = places.get(0);
        String[] address = option.needAddress ? new String[]{here.getProvince(), here.getCity(),
                here.getDistrict(), here.getStreet(), here.getStreetNumber()} : null;
        // Here the type follows only the option, GPS whenever openGps is set; the real client
        // reports the source that actually answered.
        return new BDLocation(here.getLatitude(), here.getLongitude(), address,
                option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
    }

    /** The places that the setting names, with their addresses (empty parts when it gives none). */
    public static List<BDLocation> places() {
        List<BDLocation> places = new ArrayList<BDLocation>();
        String setting = System.getProperty(SETTING, "").trim();
        for (String place : setting.isEmpty() ? new String[0] : setting.split(";")) {
            String[] parts = place.split(",", -1);
            String[] address = new String[5];
            for (int i = 0; i < 5; i++) {
                address[i] = parts.length > i + 2 ? parts[i + 2].trim() : "";
            }
            places.add(new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    address, BDLocation.TypeNetWorkLocation));
        }
        return places;
    }
}
