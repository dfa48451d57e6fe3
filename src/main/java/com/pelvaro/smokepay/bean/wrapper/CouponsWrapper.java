/*
 * Response wrapper whose data is a PageInfo of Coupons entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Coupons;
import com.pelvaro.smokepay.bean.PageInfo;

public class CouponsWrapper extends BaseWrapper {
    private PageInfo<Coupons> data;

    public PageInfo<Coupons> getData() {
        return data;
    }
}
