/*
 * Response wrapper whose data is a single CouponPrice object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CouponPrice;

public class CouponWrapper extends BaseWrapper {
    private CouponPrice data;

    public CouponPrice getData() {
        return data;
    }
}
