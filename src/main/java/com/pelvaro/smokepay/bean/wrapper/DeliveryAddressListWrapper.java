/*
 * Response wrapper whose data is a list of DeliveryAddress entries, beside the inherited status
 * fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.DeliveryAddress;
import java.util.ArrayList;

public class DeliveryAddressListWrapper extends BaseWrapper {
    private ArrayList<DeliveryAddress> data;

    public ArrayList<DeliveryAddress> getData() {
        return data;
    }
}
