/*
 * Groups a SmokeDetail, a SaleGoods record, a list of ProofSmoke entries and two string flags into
 * one Serializable object. Java serialization follows every non-transient field, so writing this
 * object succeeds only if SmokeDetail and each ProofSmoke instance are serializable too.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SmokeDetailALL implements Serializable {

    private SmokeDetail goodsDetailDTO;
    /**
     * Reuses the SaleGoods bean, so its getAmount fallback to "0" also applies to the record
     * reached through this field.
     */
    private SaleGoods storeGoodsDTO;
    private ArrayList<ProofSmoke> proofSmokeList;
    /**
     * Both flags are plain strings with no default. StoreInfo uses letters for its own favourite
     * flag, but nothing here fixes which values are valid.
     */
    private String favoriteFlag;
    private String likeFlag;

    public SaleGoods getStoreGoodsDTO() {
        return storeGoodsDTO;
    }

    public void setStoreGoodsDTO(SaleGoods storeGoodsDTO) {
        this.storeGoodsDTO = storeGoodsDTO;
    }

    public SmokeDetail getGoodsDetailDTO() {

        return goodsDetailDTO;
    }

    public ArrayList<ProofSmoke> getProofSmokeList() {
        return proofSmokeList;
    }

    public void setProofSmokeList(ArrayList<ProofSmoke> proofSmokeList) {
        this.proofSmokeList = proofSmokeList;
    }

    public void setGoodsDetailDTO(SmokeDetail goodsDetailDTO) {
        this.goodsDetailDTO = goodsDetailDTO;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(String likeFlag) {
        this.likeFlag = likeFlag;
    }
}
