/*
 * Response wrapper whose data is a PageInfo of Order entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Order;
import com.pelvaro.smokepay.bean.PageInfo;

public class OrderListWrapper extends BaseWrapper {
    private PageInfo<Order> data;

    public PageInfo<Order> getData() {
        return data;
    }
}
