/*
 * Holds a brand's Chinese name and logo as read-only text; no method here assigns either field.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 企业品牌
 */
public class CompanyBrand implements Serializable {

    private String cnName;
    private String cnLogo;

    public String getCnName() {
        return cnName;
    }

    public String getCnLogo() {
        return cnLogo;
    }
}
