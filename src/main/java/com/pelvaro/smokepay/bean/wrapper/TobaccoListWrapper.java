/*
 * A response envelope extending BaseWrapper, whose data field holds a PageInfo page of
 * CompanySmoke entries.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.CompanySmoke;
import com.pelvaro.smokepay.bean.PageInfo;

public class TobaccoListWrapper extends BaseWrapper {
    private PageInfo<CompanySmoke> data;

    public PageInfo<CompanySmoke> getData() {
        return data;
    }

    public void setData(PageInfo<CompanySmoke> data) {
        this.data = data;
    }
}
