/*
 * Response wrapper whose data is a list of CouponPrice entries beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CouponPrice;
import java.util.ArrayList;

public class CouponPriceWrapper extends BaseWrapper {
    private ArrayList<CouponPrice> data;

    public ArrayList<CouponPrice> getData() {
        return data;
    }
}
