/*
 * Response wrapper whose data is a PageInfo of CollectSmoke entries, beside the inherited status
 * fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CollectSmoke;
import com.pelvaro.smokepay.bean.PageInfo;

public class CollectSmokeWrapper extends BaseWrapper {
    private PageInfo<CollectSmoke> data;

    public PageInfo<CollectSmoke> getData() {
        return data;
    }
}
