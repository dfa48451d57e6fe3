// Stand-in for the Baidu search service: the address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The class never sets its location or address; both start null.
 */
public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    LatLng location;
    AddressComponent address;

    public LatLng getLocation() { return location; }
    public AddressComponent getAddressDetail() { return address; }
}
