/*
 * Response wrapper whose data is a single SignTimeList object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SignTimeList;

public class SignTimeListWrapper extends BaseWrapper {
    private SignTimeList data;

    public SignTimeList getData() {
        return data;
    }
}
