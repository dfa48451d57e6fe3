package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 商品规格
 */
public class Attrs implements Serializable {
}
