/*
 * Response wrapper whose data is a single CompanyDetail object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CompanyDetail;

public class CompanyDetailWrapper extends BaseWrapper {
    private CompanyDetail data;

    public CompanyDetail getData() {
        return data;
    }
}
