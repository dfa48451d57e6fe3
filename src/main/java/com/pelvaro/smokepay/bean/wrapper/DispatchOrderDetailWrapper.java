/*
 * Response wrapper whose data is a single DispatchOrderDetail object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.DispatchOrderDetail;

public class DispatchOrderDetailWrapper extends BaseWrapper {
    private DispatchOrderDetail data;

    public DispatchOrderDetail getData() {
        return data;
    }
}
