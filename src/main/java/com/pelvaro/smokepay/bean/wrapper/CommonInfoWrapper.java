/*
 * Response wrapper whose data is a single CommonInfo object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CommonInfo;

public class CommonInfoWrapper extends BaseWrapper {
    private CommonInfo data;

    public CommonInfo getData() {
        return data;
    }
}
