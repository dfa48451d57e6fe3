/*
 * Holds an order awaiting payment: store, merchant, delivery order id, deal, market, other and
 * delivery prices, a delivery tag and a list of PaySmokeTransfer items. All prices are Strings, so
 * any total must be computed by parsing them; this class never sums or checks them.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待支付订单信息
 */
public class PayOrderTransFerMsg implements Serializable {

    private String storeId;
    private String merchantId;
    private String deliveryOrderId;
    private String dealPrice;
    private String marketPrice;
    private String otherPrice;
    private String deliverPrice;
    private String deliverTag;
    /**
     * Typed as a list of objects, not JSON text, despite its name, and returned as the stored
     * list.
     */
    private ArrayList<PaySmokeTransfer> itemListJSON;

    public String getStoreId() {
        return storeId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getDeliveryOrderId() {
        return deliveryOrderId;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public String getDeliverTag() {
        return deliverTag;
    }

    public ArrayList<PaySmokeTransfer> getItemListJSON() {
        return itemListJSON;
    }
}
