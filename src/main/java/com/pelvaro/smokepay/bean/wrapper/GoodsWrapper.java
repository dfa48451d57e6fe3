/*
 * Response wrapper whose data is a plain string, not a goods object.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class GoodsWrapper extends BaseWrapper {
    private String data;

    public String getData() {
        return data;
    }
}
