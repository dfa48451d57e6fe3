/*
 * Wraps one Store with a favourite flag, a list of ItemName labels and a list of Notice entries.
 * Every field starts as null and is passed by reference, not copied.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreInfo implements Serializable {

	/**
	 * This flag uses letters, unlike the 1/0 numbers of YesOrNoType. Passing it to
	 * YesOrNoType.isYes(String) would make Integer.valueOf throw NumberFormatException on "Y" or
	 * "N".
	 */
	private String favoriteFlag;//是否已收藏本店（Y：收藏，N：未收藏）
	private ArrayList<ItemName> labelCount;//标签列表
	private Store store;
	private ArrayList<Notice> storeNoticeList;

	public String getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(String favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public ArrayList<ItemName> getLabelCount() {
		return labelCount;
	}

	public void setLabelCount(ArrayList<ItemName> labelCount) {
		this.labelCount = labelCount;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public ArrayList<Notice> getStoreNoticeList() {
		return storeNoticeList;
	}

	public void setStoreNoticeList(ArrayList<Notice> storeNoticeList) {
		this.storeNoticeList = storeNoticeList;
	}
}
