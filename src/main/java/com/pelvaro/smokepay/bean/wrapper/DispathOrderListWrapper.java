/*
 * Response wrapper whose data is a PageInfo of DispatchOrder entries, beside the inherited status
 * fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.DispatchOrder;
import com.pelvaro.smokepay.bean.PageInfo;

public class DispathOrderListWrapper extends BaseWrapper {
    private PageInfo<DispatchOrder> data;

    public PageInfo<DispatchOrder> getData() {
        return data;
    }
}
