/*
 * Response wrapper whose data is a PageInfo of SaleGoods entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.SaleGoods;

public class SelectSmokeWrapper extends BaseWrapper {
    private PageInfo<SaleGoods> data;

    public PageInfo<SaleGoods> getData() {
        return data;
    }
}
