/*
 * QR code lookup response whose data, the nested QrStore, identifies the store a scanned code
 * belongs to by id and name, with the merchant's phone number, all three kept as plain strings.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class QrStoreWrapper extends BaseWrapper {
    private QrStore data;

    public QrStore getData() {
        return data;
    }

    /**
     * 二维码对应的店铺
     */
    public static class QrStore {
        private String storeId;
        private String storeName;
        private String buinourPhone;// 商家电话

        public String getStoreId() {
            return storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getBuinourPhone() {
            return buinourPhone;
        }
    }
}
