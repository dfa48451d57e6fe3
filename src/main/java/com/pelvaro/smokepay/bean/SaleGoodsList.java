/*
 * Serializable wrapper around a single list of SaleGoods. The list is null until setMyGoodsList is
 * called, and the getter returns the stored instance itself, so changes made through it affect
 * this object.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleGoodsList implements Serializable {

    private ArrayList<SaleGoods> myGoodsList;

    public ArrayList<SaleGoods> getMyGoodsList() {
        return myGoodsList;
    }

    public void setMyGoodsList(ArrayList<SaleGoods> myGoodsList) {
        this.myGoodsList = myGoodsList;
    }
}
