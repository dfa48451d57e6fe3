// Stand-in for the Alipay SDK (billing): answers each payment unpaid (resultStatus "6001"), or "4000" for an empty order; only a test's call to setAnswer changes the answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String answerStatus = "6001";
    private static String answerResult = "";

    /** For tests only: the resultStatus and result that a payment gets. */
    public static void setAnswer(String resultStatus, String result) {
        answerStatus = resultStatus;
        answerResult = result;
    }

    public PayTask(Activity activity) {
    }

    /** Pays the order that the server signed; the answer holds "resultStatus", "result" and "memo". */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean empty = TextUtils.isEmpty(orderInfo);
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", empty ? "4000" : answerStatus);
        answer.put("result", empty ? "" : answerResult);
        answer.put("memo", empty ? "订单为空" : "");
        return answer;
    }
}
