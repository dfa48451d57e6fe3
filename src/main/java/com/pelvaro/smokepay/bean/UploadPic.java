package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 上传图片
 */
public class UploadPic implements Serializable {
}
