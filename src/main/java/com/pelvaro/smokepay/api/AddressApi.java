/*
 * Builds and sends the member's delivery-address requests: save, fetch by id, fetch the default,
 * edit, list and delete. Each method stores the caller's callback in a field, fills a parameter
 * map and hands it to the inherited request(), which POSTs it. Replies come back through onFailure
 * and onSuccess, which the base class's listener invokes, and both forward to that stored
 * callback. Every method overwrites the same field, so an instance serves one outstanding call at
 * a time, and a reply that arrives after a newer call goes to the newer callback.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class AddressApi extends ApiBase {
    /**
     * Replaced by each request method and read by both response hooks; it stays null until one of
     * the request methods has run.
     */
    private HttpCallback2 callback;

    /**
     * Sends all thirteen values as form fields under their own names, passing isDefault and the
     * coordinates as plain strings. These are separate from the latitude, longitude and areaCode
     * that ApiBase writes into the client config from stored prefs.
     */
    public void saveAddress(String address, String houseNum, String isDefault, String latitude, String longitude, String phoneNum, String receiver,
                            String provinceName, String provinceCode, String cityName, String cityCode, String areaName, String areaCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("address", address);
        params.put("houseNum", houseNum);
        params.put("isDefault", isDefault);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("phoneNum", phoneNum);
        params.put("receiver", receiver);
        params.put("provinceName", provinceName);
        params.put("provinceCode", provinceCode);
        params.put("cityName", cityName);
        params.put("cityCode", cityCode);
        params.put("areaName", areaName);
        params.put("areaCode", areaCode);
        request("m/tk/mem/member/saveMemberAddress.do", params);
    }

    public void getAddressById(String memberAddressId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("memberAddressId", memberAddressId);
        request("m/tk/mem/member/getMemberAddressById.do", params);
    }

    /**
     * Sends no parameters, so the member is identified only by the session token that request()
     * adds to the client config. getAddressList works the same way.
     */
    public void getDefaultAddress(HttpCallback2 callback) {
        this.callback = callback;
        request("/m/tk/mem/member/getDefaultMemberAddress.do", new HashMap<String, String>());
    }

    /**
     * Sends the same thirteen fields as saveAddress, plus memberAddressId to say which stored
     * address the server should change.
     */
    public void editAddress(String memberAddressId, String address, String houseNum, String isDefault, String latitude, String longitude, String phoneNum, String receiver,
                            String provinceName, String provinceCode, String cityName, String cityCode, String areaName, String areaCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("memberAddressId", memberAddressId);
        params.put("address", address);
        params.put("houseNum", houseNum);
        params.put("isDefault", isDefault);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("phoneNum", phoneNum);
        params.put("receiver", receiver);
        params.put("provinceName", provinceName);
        params.put("provinceCode", provinceCode);
        params.put("cityName", cityName);
        params.put("cityCode", cityCode);
        params.put("areaName", areaName);
        params.put("areaCode", areaCode);
        request("m/tk/mem/member/editMemberAddress.do", params);
    }

    public void getAddressList(HttpCallback2 callback) {
        this.callback = callback;
        request("m/tk/mem/member/getMemberAddress.do", new HashMap<String, String>());
    }

    public void deleteAddress(String memberAddressId, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("memberAddressId", memberAddressId);
        request("m/tk/mem/member/deleteMemberAddress.do", params);
    }

    @Override
    public void onFailure(String t, int errorNo) {
        // Forwards to the caller's onResponse with the status fixed at 1, passing the listener's
        // errorNo through.
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        // Passes the text and both numbers to the caller's onError unchanged. With no network
        // these are the network_err message and -1, -1.
        callback.onError(t, errorNo, code);
    }
}
