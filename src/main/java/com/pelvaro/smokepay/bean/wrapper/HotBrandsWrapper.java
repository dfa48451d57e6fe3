/*
 * Response wrapper whose data is a list of HotBrands entries beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.HotBrands;
import java.util.ArrayList;

public class HotBrandsWrapper extends BaseWrapper {
    private ArrayList<HotBrands> data;

    public ArrayList<HotBrands> getData() {
        return data;
    }
}
