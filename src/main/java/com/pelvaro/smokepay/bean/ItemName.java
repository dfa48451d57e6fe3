/*
 * Holds a tag's name and count plus a selection flag; name and flag have setters, while count is
 * read-only.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class ItemName implements Serializable {

    private String name;
    private String counts;
    /**
     * False on a new instance until setSelect(true) is called.
     */
    private boolean isSelect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCounts() {
        return counts;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
