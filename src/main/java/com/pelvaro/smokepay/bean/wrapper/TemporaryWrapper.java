/*
 * A response envelope extending BaseWrapper, whose data field holds one Temporary.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Temporary;

public class TemporaryWrapper extends BaseWrapper {
    private Temporary data;

    public Temporary getData() {
        return data;
    }

    public void setData(Temporary data) {
        this.data = data;
    }
}
