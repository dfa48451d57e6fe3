/*
 * Response wrapper whose data is a single IsCollect object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.IsCollect;

public class IsCollectWrapper extends BaseWrapper {
    private IsCollect data;

    public IsCollect getData() {
        return data;
    }
}
