/*
 * Carries one event: a name to tell events apart, an untyped body and an optional JSON text.
 */
package com.pelvaro.smokepay.bean;

/**
 * EventBus 事件
 */
public class EventBusEntity {

    private String name;
    /**
     * Typed as Object, so receivers must check the name and cast the body to the type the sender
     * used.
     */
    private Object body;
    private String jsonMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }

    public void setJsonMsg(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }
}
