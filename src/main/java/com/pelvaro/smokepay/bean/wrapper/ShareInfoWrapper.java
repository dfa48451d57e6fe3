/*
 * Response wrapper whose data is a single ShareInfo object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.ShareInfo;

public class ShareInfoWrapper extends BaseWrapper {
    private ShareInfo data;

    public ShareInfo getData() {
        return data;
    }
}
