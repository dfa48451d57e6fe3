/*
 * Response wrapper whose data is a single IntegralGoodsDetail object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.IntegralGoodsDetail;

public class IntegralGoodsDetailWrapper extends BaseWrapper {
    private IntegralGoodsDetail data;

    public IntegralGoodsDetail getData() {
        return data;
    }
}
