/*
 * Carries a favoritesId and a flag string as a serializable pair. This class gives flag no fixed
 * values, so callers decide what each string means.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class IsCollect implements Serializable {


    private String  favoritesId;

    private  String flag;

    public String getFavoritesId() {
        return favoritesId;
    }

    public void setFavoritesId(String favoritesId) {
        this.favoritesId = favoritesId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
