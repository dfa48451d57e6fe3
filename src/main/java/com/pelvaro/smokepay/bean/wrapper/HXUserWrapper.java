/*
 * Response wrapper whose data is a list of HXUser entries beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.HXUser;
import java.util.ArrayList;

public class HXUserWrapper extends BaseWrapper {
    private ArrayList<HXUser> data;

    public ArrayList<HXUser> getData() {
        return data;
    }
}
