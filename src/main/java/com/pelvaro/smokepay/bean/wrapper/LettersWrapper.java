/*
 * Response wrapper whose data is a list of Letter entries beside the status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Letter;
import java.util.ArrayList;

public class LettersWrapper extends BaseWrapper {
    private ArrayList<Letter> data;

    public ArrayList<Letter> getData() {
        return data;
    }
}
