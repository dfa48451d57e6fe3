/*
 * Membership upgrade response: the nested AgentLevel holds the description as an array of lines
 * and the monthly and yearly costs as strings rather than numbers, so callers format or parse them
 * themselves.
 */
package com.pelvaro.smokepay.bean.wrapper;

public class PurseAgentWrapper extends BaseWrapper {
    private AgentLevel data;

    public AgentLevel getData() {
        return data;
    }

    /**
     * 会员升级说明与费用
     */
    public static class AgentLevel {
        private String[] declare;
        private String monthCost;
        private String yearCost;

        public String[] getDeclare() {
            return declare;
        }

        public String getMonthCost() {
            return monthCost;
        }

        public String getYearCost() {
            return yearCost;
        }
    }
}
