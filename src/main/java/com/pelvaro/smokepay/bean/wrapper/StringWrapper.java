/*
 * Response wrapper whose data is a plain string beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class StringWrapper extends BaseWrapper {
    private String data;

    public String getData() {
        return data;
    }
}
