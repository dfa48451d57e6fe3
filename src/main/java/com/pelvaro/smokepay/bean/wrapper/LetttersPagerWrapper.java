/*
 * Response wrapper whose data is a PageInfo of Letter entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.bean.PageInfo;

public class LetttersPagerWrapper extends BaseWrapper {
    private PageInfo<Letter> data;

    public PageInfo<Letter> getData() {
        return data;
    }
}
