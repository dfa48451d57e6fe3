/*
 * Response wrapper whose data is a single PurseAll object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.PurseAll;

public class PurseRecordsWrapper extends BaseWrapper {
    private PurseAll data;

    public PurseAll getData() {
        return data;
    }
}
