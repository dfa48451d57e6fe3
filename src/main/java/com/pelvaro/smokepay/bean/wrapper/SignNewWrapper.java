/*
 * Response wrapper whose data is a single Sign object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Sign;

public class SignNewWrapper extends BaseWrapper {
    private Sign data;

    public Sign getData() {
        return data;
    }
}
