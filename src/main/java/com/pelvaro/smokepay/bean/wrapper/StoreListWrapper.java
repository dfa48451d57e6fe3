/*
 * Response wrapper whose data is a list of Store entries beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Store;
import java.util.ArrayList;

public class StoreListWrapper extends BaseWrapper {
    private ArrayList<Store> data;

    public ArrayList<Store> getData() {
        return data;
    }
}
