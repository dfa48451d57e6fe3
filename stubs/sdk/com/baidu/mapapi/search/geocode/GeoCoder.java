// Stand-in for the Baidu search service: finds addresses among the places that the location setting ("baidu.location") names, and answers through its listener.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

public class GeoCoder {
    /** A point this close to a known place, in metres, has its address. */
    private static final double NEAR = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    // A place matches when it is in the city asked for and the address names its street.
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        for (BDLocation place : LocationClient.places()) {
            if ((option.city == null || option.city.equals(place.getCity())) && option.address != null
                    && !place.getStreet().isEmpty() && option.address.contains(place.getStreet())) {
                result.location = new LatLng(place.getLatitude(), place.getLongitude());
                result.error = SearchResult.ERRORNO.NO_ERROR;
                break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    // The nearest known place within NEAR metres gives the address of the point.
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        double best = NEAR;
        for (BDLocation place : option.location == null ? new ArrayList<BDLocation>() : LocationClient.places()) {
            double d = DistanceUtil.getDistance(option.location, new LatLng(place.getLatitude(), place.getLongitude()));
            if (d <= best) {
                best = d;
                result.address = new ReverseGeoCodeResult.AddressComponent();
                result.address.province = place.getProvince();
                result.address.city = place.getCity();
                result.address.district = place.getDistrict();
                result.address.street = place.getStreet();
                result.address.streetNumber = place.getStreetNumber();
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
