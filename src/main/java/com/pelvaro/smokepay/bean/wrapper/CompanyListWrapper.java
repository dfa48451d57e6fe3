/*
 * Response wrapper whose data is a list of Company entries beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Company;
import java.util.ArrayList;

public class CompanyListWrapper extends BaseWrapper {
    private ArrayList<Company> data;

    public ArrayList<Company> getData() {
        return data;
    }
}
