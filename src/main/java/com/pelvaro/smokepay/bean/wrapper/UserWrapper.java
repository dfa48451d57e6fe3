/*
 * Response wrapper whose data is a single User object.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.User;

public class UserWrapper extends BaseWrapper {
    private User data;

    public User getData() {
        return data;
    }
}
