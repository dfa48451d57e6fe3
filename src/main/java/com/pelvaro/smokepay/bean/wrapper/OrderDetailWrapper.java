/*
 * Response wrapper whose data is a single OrderDetail object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.OrderDetail;

public class OrderDetailWrapper extends BaseWrapper {
    private OrderDetail data;

    public OrderDetail getData() {
        return data;
    }
}
