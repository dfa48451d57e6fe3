/*
 * A response envelope extending BaseWrapper, whose data field holds one StoreInfo.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.StoreInfo;

public class StoreInfoWrapper extends BaseWrapper {
    private StoreInfo data;

    public StoreInfo getData() {
        return data;
    }

    public void setData(StoreInfo data) {
        this.data = data;
    }
}
