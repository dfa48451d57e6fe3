/*
 * Response wrapper whose data is a single DeliveryAddress object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.DeliveryAddress;

public class GetDeliveryAddressWrapper extends BaseWrapper {
    private DeliveryAddress data;

    public DeliveryAddress getData() {
        return data;
    }
}
