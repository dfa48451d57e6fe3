/*
 * Orders Brand objects by sort letter for an index list: equal letters tie, "@" sorts before
 * everything and "#" after everything, and other letters compare as strings, e.g. "B" before "C"
 * and "Z" before "#".
 */
package com.pelvaro.smokepay.sortpinyin;

import com.pelvaro.smokepay.bean.Brand;

import java.util.Comparator;

/**
 * 品牌列表按照首拼音基本排序
 */
@SuppressWarnings("rawtypes")
public class BrandComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        Brand a = (Brand) o1;
        Brand b = (Brand) o2;
        return compareBrands(a, b);
    }

    public int compareBrands(Brand a, Brand b) {
        if (a.getSortLetters().equals(b.getSortLetters())) {
            return 0;
        } else if (a.getSortLetters().equals("@") || b.getSortLetters().equals("#")) {
            return -1;
        } else if (a.getSortLetters().equals("#") || b.getSortLetters().equals("@")) {
            return 1;
        }
        return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
