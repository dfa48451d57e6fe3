/*
 * Response wrapper whose data is a single SmokeDetailALL object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SmokeDetailALL;

public class SmokeDetailWrapper extends BaseWrapper {
    private SmokeDetailALL data;

    public SmokeDetailALL getData() {
        return data;
    }
}
