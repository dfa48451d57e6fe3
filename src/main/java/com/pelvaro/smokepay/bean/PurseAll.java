/*
 * Pairs a Wallet with a PageInfo page of PurseRecord entries. The page is held in the capitalised
 * field WalletRecordList, which setWalletRecordList assigns without "this." because the parameter
 * name differs in case.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class PurseAll implements Serializable {
    public PageInfo<PurseRecord> getWalletRecordList() {
        return WalletRecordList;
    }

    public void setWalletRecordList(PageInfo<PurseRecord> walletRecordList) {
        WalletRecordList = walletRecordList;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    private PageInfo<PurseRecord> WalletRecordList;

    private Wallet wallet;

}
