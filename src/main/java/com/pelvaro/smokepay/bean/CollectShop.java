/*
 * Read-only record of a saved shop with two separate ids, collectionId and id, next to the shop's
 * name and sale count, all strings.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 收藏的店铺
 */
public class CollectShop implements Serializable {

    private String collectionId;
    private String id;
    private String shopName;
    private String saleCount;

    public String getCollectionId() {
        return collectionId;
    }

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getSaleCount() {
        return saleCount;
    }
}
