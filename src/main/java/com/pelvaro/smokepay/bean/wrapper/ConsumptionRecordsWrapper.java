/*
 * Response wrapper whose data is a PageInfo of ConsumptionRecord entries, beside the inherited
 * status fields.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.ConsumptionRecord;
import com.pelvaro.smokepay.bean.PageInfo;

public class ConsumptionRecordsWrapper extends BaseWrapper {
    private PageInfo<ConsumptionRecord> data;

    public PageInfo<ConsumptionRecord> getData() {
        return data;
    }
}
