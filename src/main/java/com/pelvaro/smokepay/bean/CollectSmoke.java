/*
 * Read-only record of a saved item: collectionId next to the goods id, name, picture and price.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 收藏的香烟
 */
public class CollectSmoke implements Serializable {

    private String collectionId;
    private String goodsId;
    private String goodsName;
    private String goodsPic;
    /**
     * The price is kept as a String; no number parsing happens in this class.
     */
    private String goodsPrice;

    public String getCollectionId() {
        return collectionId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }
}
