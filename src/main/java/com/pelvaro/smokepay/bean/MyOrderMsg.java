/*
 * Holds a single deliverMsg string with accessors. Unlike the other beans here, it does not
 * implement Serializable.
 */
package com.pelvaro.smokepay.bean;

/**
 * 处理客户端发货提醒
 */
public class MyOrderMsg {


  public String getDeliverMsg() {
    return deliverMsg;
  }

  public void setDeliverMsg(String deliverMsg) {
    this.deliverMsg = deliverMsg;
  }

  private String deliverMsg;

}
