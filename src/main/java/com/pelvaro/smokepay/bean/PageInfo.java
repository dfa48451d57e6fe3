/*
 * Wraps one page of results of any type T with a total count, page count and next-page flag.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页数据
 */
public class PageInfo<T> implements Serializable {

    private String totalCount;
    private String totalPages;
    /**
     * Text, not a boolean, so callers compare its value themselves; this class defines no meaning
     * for it.
     */
    private String hasNext;
    private ArrayList<T> result;

    public String getTotalCount() {
        return totalCount;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getHasNext() {
        return hasNext;
    }

    public ArrayList<T> getResult() {
        return result;
    }
}
