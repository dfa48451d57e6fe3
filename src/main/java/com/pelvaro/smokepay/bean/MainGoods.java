/*
 * Holds one featured product's id, name and picture list text; nothing here splits the picture
 * string into separate entries.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 品牌主打商品
 */
public class MainGoods implements Serializable {

    private String id;
    private String goodsName;
    private String goodsPicList;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }
}
