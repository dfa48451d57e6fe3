/*
 * Response wrapper whose data is a list of Brand entries beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Brand;
import java.util.ArrayList;

public class BrandListWrapper extends BaseWrapper {
    private ArrayList<Brand> data;

    public ArrayList<Brand> getData() {
        return data;
    }
}
