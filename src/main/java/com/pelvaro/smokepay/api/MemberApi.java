/*
 * Member account calls: feedback, profile updates, personal info, ID card, server constants, point
 * history, wallet passwords and VIP status. Each method stores the callback, maps its arguments to
 * server keys and calls ApiBase.request. The responses are relayed crossed: the base's onFailure
 * calls the callback's onSuccess with 1, and the base's onSuccess calls the callback's onFailure.
 * Because all methods share one callback field, issue one request per instance at a time.
 */
package com.pelvaro.smokepay.api;

import android.text.TextUtils;

import com.cydavio.library.http.callback.HttpCallback2;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class MemberApi extends ApiBase {


    /**
     * Set by every request method before it sends, so the overrides never see a callback older
     * than the latest call.
     */
    private HttpCallback2 callback;

    /**
     * 意见反馈
     *
     * @param contents
     * @param callback
     */
    public void saveSuggestion(String contents, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("contents", contents);
        request("m/tk/sys/system/saveSuggestion.do", paramMap);
    }


    /**
     * Some keys differ from the argument names: smokingAge is sent as startSmokeAge and
     * recommendBrands as loveBrands. All values are passed as the caller formatted them.
     */
    public void updateMemberInfo(String age, String provinceName, String cityName, String sex, String smokingAge, String recommendBrands, String nickName, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("age", age);
        paramMap.put("provinceName", provinceName);
        paramMap.put("cityName", cityName);
        paramMap.put("sex", sex);
        paramMap.put("startSmokeAge", smokingAge);
        paramMap.put("loveBrands", recommendBrands);
        paramMap.put("nickName", nickName);

        request("m/tk/mem/member/updateMemberInfo.do", paramMap);
    }

    public void getPersonalInfo(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> paramMap = new HashMap<String, String>();
        request("m/tk/mem/member/getPersonalInfo.do", paramMap);
    }


    /**
     * name is sent as realName next to idCard.
     */
    public void updateIdCard(String name, String idCard, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("idCard", idCard);
        param.put("realName", name);
        request("m/tk/mem/member/updateIdCard.do", param);
    }

    /**
     * The area code is always sent. time is added only when TextUtils.isEmpty is false, so for
     * null or "" the request carries only areaCode.
     */
    public void getServerConstant(String time, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("areaCode", AppPrefs.getInstance().getCityCode());
        if (!TextUtils.isEmpty(time)) {
            param.put("time", time);
        }
        request("c/sys/system/getServerConstant.do", param);
    }

    /**
     * pageNo is forwarded as given, with a fixed page size of 15.
     */
    public void getMemberPointList(String pageNo, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("pageNo", pageNo);
        param.put("pageSize", "15");
        request("m/tk/mem/member/getMemberPointList.do", param);
    }

    /**
     * signCode is sent under the pwd key together with memberId.
     */
    public void setWalletPwd(String memberId, String signCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        param.put("pwd", signCode);
        request("m/tk/mem/member/wallet/setPwd.do", param);
    }

    /**
     * oldCode goes out as oldPwd and newCode as pwd.
     */
    public void changeWalletPwd(String memberId, String oldCode, String newCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        param.put("oldPwd", oldCode);
        param.put("pwd", newCode);
        request("m/tk/mem/member/wallet/changePwd.do", param);
    }

    /**
     * Mapped keys: the mobile argument is sent under name, smsCode as verifyCode and newCode as
     * key, alongside memberId and idCard.
     */
    public void forgetWalletPwd(String memberId, String idCard, String mobile, String smsCode, String newCode, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        param.put("memberId", memberId);
        param.put("idCard", idCard);
        param.put("name", mobile);
        param.put("verifyCode", smsCode);
        param.put("key", newCode);
        request("m/tk/mem/member/wallet/forgetPwd.do", param);
    }

    /**
     * Sends no parameters; the callback reads the VIP status from the response.
     */
    public void isVip(HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> param = new HashMap<String, String>();
        request("m/tk/mem/member/isVip.do", param);
    }

    @Override
    public void onFailure(String errorMsg, int httpResCode) {
        callback.onSuccess(errorMsg, 1, httpResCode);
    }

    @Override
    public void onSuccess(String response, int httpResCode, int dataType) {
        callback.onFailure(response, httpResCode, dataType);
    }

}
