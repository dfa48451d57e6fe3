/*
 * A response envelope extending BaseWrapper, whose data field holds one UploadPic.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.UploadPic;

public class UploadPicWrapper  extends BaseWrapper{
    private UploadPic data;

    public UploadPic getData() {
        return data;
    }

    public void setData(UploadPic data) {
        this.data = data;
    }
}
