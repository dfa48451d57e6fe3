/*
 * Holds shops in two separately stored ShopMap lists, storeList and storeHideList. Both are null
 * until set, and nothing here moves entries between them or keeps them disjoint.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Shops implements Serializable {

    private ArrayList<ShopMap> storeHideList;
    private ArrayList<ShopMap> storeList;


    public ArrayList<ShopMap> getStoreHideList() {
        return storeHideList;
    }

    public void setStoreHideList(ArrayList<ShopMap> storeHideList) {
        this.storeHideList = storeHideList;
    }

    public ArrayList<ShopMap> getStoreList() {
        return storeList;
    }

    public void setStoreList(ArrayList<ShopMap> storeList) {
        this.storeList = storeList;
    }
}
