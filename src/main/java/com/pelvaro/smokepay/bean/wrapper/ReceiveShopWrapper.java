/*
 * Response wrapper whose data is a single ReceiveShop object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.ReceiveShop;

public class ReceiveShopWrapper extends BaseWrapper {
    private ReceiveShop data;

    public ReceiveShop getData() {
        return data;
    }
}
