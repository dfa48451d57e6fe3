/*
 * Response wrapper whose data is a single NewLetters object beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.NewLetters;

public class NewLettersWrapper extends BaseWrapper {
    private NewLetters data;

    public NewLetters getData() {
        return data;
    }
}
