/*
 * Response wrapper whose data is a single Store object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Store;

public class SelfStoreWrapper extends BaseWrapper {
    private Store data;

    public Store getData() {
        return data;
    }
}
