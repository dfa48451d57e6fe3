/*
 * Holds one tobacco company's id, name, picture and sign as read-only text; no method here assigns
 * them, so a default instance returns null from every getter.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

/**
 * 烟草企业
 */
public class Company implements Serializable {

    private String id;
    private String name;
    private String pic;
    private String sign;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSign() {
        return sign;
    }
}
