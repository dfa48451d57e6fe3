/*
 * Maps integer codes to event types. getCode(int) scans values() in declaration order and returns
 * DEFAULT for any code with no match: 1 gives SHOP_HOME, 7 gives DEFAULT.
 */
package com.pelvaro.smokepay.bean;

public enum EventType {
    /* app主页 */
    SHOP_HOME(1),
    DEFAULT(-1); //默认

    private int code;
    EventType(int code){
        this.code=code;
    }
    public int getCode() {
        return code;
    }

    public static EventType getCode(int code){
        for(EventType pt: EventType.values()){
            if(pt.getCode()==code){
                return pt;
            }
        }
        return DEFAULT;
    }

}
