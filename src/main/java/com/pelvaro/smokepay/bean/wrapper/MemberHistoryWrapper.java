/*
 * Response wrapper whose data is a PageInfo of History entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.History;
import com.pelvaro.smokepay.bean.PageInfo;

public class MemberHistoryWrapper extends BaseWrapper {
    private PageInfo<History> data;

    public PageInfo<History> getData() {
        return data;
    }
}
