/*
 * Response wrapper whose data is a single PointsAll object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.PointsAll;

public class PointsRecordsWrapper extends BaseWrapper {
    private PointsAll data;

    public PointsAll getData() {
        return data;
    }
}
