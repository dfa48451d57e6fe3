/*
 * Response wrapper whose data is a single PaySuccess object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.PaySuccess;

public class PaySuccessWrapper extends BaseWrapper {
    private PaySuccess data;

    public PaySuccess getData() {
        return data;
    }
}
