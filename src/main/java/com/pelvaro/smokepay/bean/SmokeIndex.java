/*
 * Holds three independent SaleGoods lists, each null until set and returned as the same instance
 * it was set with. Every list uses the full SaleGoods type, so its entries carry prices, amounts
 * and flags as well as names.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页对象类
 */
public class SmokeIndex implements Serializable {

    private ArrayList<SaleGoods> localGoodsChart;//本地口碑好货榜
    private ArrayList<SaleGoods> allGoodsChart;//全网热销榜
    private ArrayList<SaleGoods> latentGoodsChart;//最有潜力榜

    public ArrayList<SaleGoods> getLocalGoodsChart() {
        return localGoodsChart;
    }

    public void setLocalGoodsChart(ArrayList<SaleGoods> localGoodsChart) {
        this.localGoodsChart = localGoodsChart;
    }

    public ArrayList<SaleGoods> getAllGoodsChart() {
        return allGoodsChart;
    }

    public void setAllGoodsChart(ArrayList<SaleGoods> allGoodsChart) {
        this.allGoodsChart = allGoodsChart;
    }

    public ArrayList<SaleGoods> getLatentGoodsChart() {
        return latentGoodsChart;
    }

    public void setLatentGoodsChart(ArrayList<SaleGoods> latentGoodsChart) {
        this.latentGoodsChart = latentGoodsChart;
    }
}
