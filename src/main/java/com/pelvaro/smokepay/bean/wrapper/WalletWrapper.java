/*
 * A response envelope extending BaseWrapper, whose data field holds one Wallet.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Wallet;

public class WalletWrapper extends BaseWrapper {
    private Wallet data;

    public Wallet getData() {
        return data;
    }

    public void setData(Wallet data) {
        this.data = data;
    }
}
