/*
 * Brand goods response whose data, the nested BrandGoods, splits the brand's SaleGoods into two
 * separate lists, one for goods on sale and one for goods not on sale.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.SaleGoods;

import java.util.ArrayList;

public class BrandSmokeWrapper extends BaseWrapper {
    private BrandGoods data;

    public BrandGoods getData() {
        return data;
    }

    public static class BrandGoods {
        private ArrayList<SaleGoods> saleGoodsList;// 在售
        private ArrayList<SaleGoods> unsaleGoodsList;// 未售

        public ArrayList<SaleGoods> getSaleGoodsList() {
            return saleGoodsList;
        }

        public ArrayList<SaleGoods> getUnsaleGoodsList() {
            return unsaleGoodsList;
        }
    }
}
