/*
 * Response wrapper whose data is a single LocationList object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.LocationList;

public class LocationListWrraper extends BaseWrapper {
    private LocationList data;

    public LocationList getData() {
        return data;
    }
}
