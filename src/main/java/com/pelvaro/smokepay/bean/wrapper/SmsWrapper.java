/*
 * SMS response whose data nests a SmsCode object holding the code as a string, not a number.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class SmsWrapper extends BaseWrapper {
    private SmsCode data;

    public SmsCode getData() {
        return data;
    }

    public static class SmsCode {
        private String smsCode;

        public String getSmsCode() {
            return smsCode;
        }
    }
}
