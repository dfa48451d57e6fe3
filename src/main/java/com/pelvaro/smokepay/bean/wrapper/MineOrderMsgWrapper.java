/*
 * Response wrapper whose data is a single MyOrderMsg object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.MyOrderMsg;

public class MineOrderMsgWrapper extends BaseWrapper {
    private MyOrderMsg data;

    public MyOrderMsg getData() {
        return data;
    }
}
