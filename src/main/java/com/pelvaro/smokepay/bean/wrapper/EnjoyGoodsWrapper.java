/*
 * Response wrapper whose data is a list of SaleGoods entries beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SaleGoods;
import java.util.ArrayList;

public class EnjoyGoodsWrapper extends BaseWrapper {
    private ArrayList<SaleGoods> data;

    public ArrayList<SaleGoods> getData() {
        return data;
    }
}
