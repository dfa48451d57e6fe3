/*
 * Barcode lookup response: exists flags a match as a string, and data holds the SaleGoods found.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SaleGoods;

public class BracodeWrapper extends BaseWrapper {
    private String exists;// 1：条码对应的烟品存在
    private SaleGoods data;

    public String getExists() {
        return exists;
    }

    public SaleGoods getData() {
        return data;
    }
}
