/*
 * Response wrapper whose data is a single Shops object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Shops;

public class ShopMapWrapper extends BaseWrapper {
    private Shops data;

    public Shops getData() {
        return data;
    }
}
