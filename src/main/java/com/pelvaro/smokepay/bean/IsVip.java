/*
 * Carries the user's agent level and its expiry date as two serializable strings. The date is kept
 * as text, so any comparison with the current time must parse it first.
 */
package com.pelvaro.smokepay.bean;

import java.io.Serializable;

public class IsVip implements Serializable {

    /*
    *   agentLevel 用户等级
        agentLevelTimeOutDate 用户到期时间
    * */

    private String agentLevel;

    private  String agentLevelTimeOutDate;

    public String getAgentLevel() {
        return agentLevel;
    }

    public void setAgentLevel(String agentLevel) {
        this.agentLevel = agentLevel;
    }

    public String getAgentLevelTimeOutDate() {
        return agentLevelTimeOutDate;
    }

    public void setAgentLevelTimeOutDate(String agentLevelTimeOutDate) {
        this.agentLevelTimeOutDate = agentLevelTimeOutDate;
    }



}
