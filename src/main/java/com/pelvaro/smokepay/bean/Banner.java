package com.pelvaro.smokepay.bean;

/**
 * 轮播图
 */
public class Banner {

    public String name;// 标题
    public String image;// 图片地址
    public String path;// 网页地址
    public int isweb;// 1：打开网页
    public String code;// 事件编码（EventType）
    public String appdeve;// 事件参数（JSON）
}
