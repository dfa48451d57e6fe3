/*
 * Fetches the member's messages: one paged list filtered by type, and one unparameterised call for
 * new messages. Each stores the callback and POSTs through ApiBase.request(), and the hooks
 * forward the reply.
 */
package com.pelvaro.smokepay.api;

import java.util.HashMap;
import java.util.Map;

import com.cydavio.library.http.callback.HttpCallback2;

public class MessageApi extends ApiBase {
    private HttpCallback2 callback;

    public void getMessageList(int pageNo, String type, HttpCallback2 callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        // pageNo is converted to a string, so 2 becomes "2". The page size is fixed at 15. type is
        // sent as given.
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "15");
        params.put("type", type);
        request("m/tk/mem/member/getMemberMsgList.do", params);
    }

    public void getNewMessages(HttpCallback2 callback) {
        this.callback = callback;
        request("m/tk/mem/member/getNewMemberMsg.do", new HashMap<String, String>());
    }

    @Override
    public void onFailure(String t, int errorNo) {
        callback.onResponse(t, 1, errorNo);
    }

    @Override
    public void onSuccess(String t, int errorNo, int code) {
        callback.onError(t, errorNo, code);
    }
}
