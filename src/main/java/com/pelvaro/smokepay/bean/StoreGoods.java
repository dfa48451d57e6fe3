/*
 * Holds three separate CompanySmoke lists for one store. Each list is returned as the same
 * instance it was set with and is null until then. Nothing here keeps the lists disjoint, so one
 * item can appear in more than one.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

// 商家香烟品类
public class StoreGoods implements Serializable{


	private ArrayList<CompanySmoke> newGoodList;//新品
	private ArrayList<CompanySmoke> promotionGoodList;//促销
	private ArrayList<CompanySmoke> storeGoodList;//单品

	public ArrayList<CompanySmoke> getNewGoodList() {
		return newGoodList;
	}

	public void setNewGoodList(ArrayList<CompanySmoke> newGoodList) {
		this.newGoodList = newGoodList;
	}

	public ArrayList<CompanySmoke> getPromotionGoodList() {
		return promotionGoodList;
	}

	public void setPromotionGoodList(ArrayList<CompanySmoke> promotionGoodList) {
		this.promotionGoodList = promotionGoodList;
	}

	public ArrayList<CompanySmoke> getStoreGoodList() {
		return storeGoodList;
	}

	public void setStoreGoodList(ArrayList<CompanySmoke> storeGoodList) {
		this.storeGoodList = storeGoodList;
	}
}
