/*
 * Orders SaleGoods items by sort letter with the same rule as the brand list: equal letters return
 * 0, "@" comes first, "#" comes last, and anything else falls back to String.compareTo. For a =
 * "#" and b = "@", the first test fails and the second returns 1.
 */
package com.pelvaro.smokepay.sortpinyin;

import com.pelvaro.smokepay.bean.SaleGoods;

import java.util.Comparator;

/**
 * 在售商品品牌列表按照首拼音基本排序
 */
@SuppressWarnings("rawtypes")
public class SaleGoodsComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        SaleGoods a = (SaleGoods) o1;
        SaleGoods b = (SaleGoods) o2;
        return compareGoods(a, b);
    }

    public int compareGoods(SaleGoods a, SaleGoods b) {
        if (a.getSortLetters().equals(b.getSortLetters())) {
            return 0;
        }
        if (a.getSortLetters().equals("@") || b.getSortLetters().equals("#")) {
            return -1;
        } else if (a.getSortLetters().equals("#") || b.getSortLetters().equals("@")) {
            return 1;
        }
        return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
