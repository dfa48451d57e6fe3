/*
 * Response wrapper whose data is a PageInfo of Message entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.bean.PageInfo;

public class NoticesWrapper extends BaseWrapper {
    private PageInfo<Message> data;

    public PageInfo<Message> getData() {
        return data;
    }
}
