/*
 * Response wrapper whose data is a single Version object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Version;

public class VersionWrapper extends BaseWrapper {
    private Version data;

    public Version getData() {
        return data;
    }
}
