/*
 * Response wrapper whose data is a PageInfo of Integral entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Integral;
import com.pelvaro.smokepay.bean.PageInfo;

public class IntegralWapper extends BaseWrapper {
    private PageInfo<Integral> data;

    public PageInfo<Integral> getData() {
        return data;
    }
}
