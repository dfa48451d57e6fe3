/*
 * Response wrapper whose data is a single SaleGoodsList object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SaleGoodsList;

public class PayAgainGoodsListWrapper extends BaseWrapper {
    private SaleGoodsList data;

    public SaleGoodsList getData() {
        return data;
    }
}
