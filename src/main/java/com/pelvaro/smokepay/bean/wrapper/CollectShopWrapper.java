/*
 * Response wrapper whose data is a PageInfo of CollectShop entries, beside the inherited status
 * fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CollectShop;
import com.pelvaro.smokepay.bean.PageInfo;

public class CollectShopWrapper extends BaseWrapper {
    private PageInfo<CollectShop> data;

    public PageInfo<CollectShop> getData() {
        return data;
    }
}
