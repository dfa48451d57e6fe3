/*
 * Pairs a label string with a selected flag. As in SaleGoods, the accessors are isSelect and
 * setSelect, and a new instance starts unselected because boolean fields default to false.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 香烟搜索结果类
 */

public class SortSearch implements Serializable {

    private String sortName;//(局部搜索标签类型)
    private boolean isSelect;//是否选中

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
