/*
 * Response wrapper whose data is a list of Advertisement entries, beside the inherited status
 * fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Advertisement;
import java.util.ArrayList;

public class AdvertisementWrapper extends BaseWrapper {
    private ArrayList<Advertisement> data;

    public ArrayList<Advertisement> getData() {
        return data;
    }
}
