/*
 * Brand page response whose data, the nested Brands type, bundles three separate lists in one
 * payload: hot brands and all brands as Brand entries, and featured goods as MainGoods entries.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.MainGoods;

import java.util.ArrayList;

public class BrandWrapper extends BaseWrapper {
    private Brands data;

    public Brands getData() {
        return data;
    }

    public static class Brands {
        private ArrayList<Brand> hostBrandList;// 热门品牌
        private ArrayList<Brand> brandList;// 全部品牌
        private ArrayList<MainGoods> mainGoodsChartList;// 主打商品

        public ArrayList<Brand> getHostBrandList() {
            return hostBrandList;
        }

        public ArrayList<Brand> getBrandList() {
            return brandList;
        }

        public ArrayList<MainGoods> getMainGoodsChartList() {
            return mainGoodsChartList;
        }
    }
}
