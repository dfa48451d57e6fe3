/*
 * Holds one goods entry with its shop details, a chosen quantity and a map from norm names to
 * Attrs lists, and implements Parcelable so it can be passed in an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same sequence: eleven strings, the quantity, then a
 * presence byte followed by the map only when the map is non-null. The pic and isCollection fields
 * are not written, so a copy rebuilt through CREATOR has pic 0 and isCollection null.
 */
package com.pelvaro.smokepay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品类型
 */
public class GoodsItem implements Parcelable {

    private String goodsDesc; // 商品简介
    private String goodsId; // 商品的GUID

    private String goodsName; // 商品名称

    private String goodsPicList; // 商品图片
    private String goodsPrice; // 单件价格

    private String shopName; // 店铺名称

    private String isGroupGoods;

    private String salesVolume; // 销量

    private String shopId; // 店铺ID
    private String shopPhone;

    /**
     * An int, unlike the string fields, and not included in the parcel.
     */
    private int pic;


    private String isCollection;


    private String unit;

    public GoodsItem() {
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(String salesVolume) {
        this.salesVolume = salesVolume;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIsGroupGoods() {
        return isGroupGoods;
    }

    public void setIsGroupGoods(String isGroupGoods) {
        this.isGroupGoods = isGroupGoods;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPicList() {
        return goodsPicList;
    }

    public void setGoodsPicList(String goodsPicList) {
        this.goodsPicList = goodsPicList;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    /**
     * Returning 0 declares that no special objects such as file descriptors are flattened into the
     * parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one by one. Adding or
     * reordering a field here needs the same change there, or every later value lands in the wrong
     * field. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.goodsDesc);
        parcel.writeString(this.goodsId);
        parcel.writeString(this.goodsName);
        parcel.writeString(this.goodsPicList);
        parcel.writeString(this.goodsPrice);
        parcel.writeString(this.shopName);
        parcel.writeString(this.isGroupGoods);
        parcel.writeString(this.salesVolume);
        parcel.writeString(this.shopId);
        parcel.writeString(this.shopPhone);
        parcel.writeString(this.unit);
        parcel.writeInt(this.quantity);
        // The presence byte lets the reader tell a null map from a map with contents: null writes
        // 0 and nothing more, and a non-null map writes 1 and then the map.
        if (norms == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeMap(norms);
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them.
     */
    protected GoodsItem(Parcel in) {
        this.goodsDesc = in.readString();
        this.goodsId = in.readString();
        this.goodsName = in.readString();
        this.goodsPicList = in.readString();
        this.goodsPrice = in.readString();
        this.shopName = in.readString();
        this.isGroupGoods = in.readString();
        this.salesVolume = in.readString();
        this.shopId = in.readString();
        this.shopPhone = in.readString();
        this.unit = in.readString();
        this.quantity = in.readInt();
        // Any byte other than 1 leaves norms null. An item written with a null map therefore comes
        // back null, not as the empty map that new GoodsItem() starts with.
        if (in.readByte() == 1) {
            norms= new HashMap<>();
            // The Attrs class loader is passed so the map values can be rebuilt when read.
            in.readMap(norms, Attrs.class.getClassLoader());
        } else {
            norms = null;
        }
    }

    /**
     * Android uses this to rebuild single items and arrays of items from a parcel.
     */
    public static final Creator<GoodsItem> CREATOR = new Creator<GoodsItem>() {
        @Override
        public GoodsItem createFromParcel(Parcel in) {
            return new GoodsItem(in);
        }

        @Override
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }
    };

    public int quantity; // 商品数量
    /**
     * Starts as an empty HashMap for objects built with the no-argument constructor. Because the
     * field is public, callers may also replace it directly.
     */
    public Map<String, List<Attrs>> norms = new HashMap<>();

}
