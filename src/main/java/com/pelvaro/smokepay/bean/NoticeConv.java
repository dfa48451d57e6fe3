/*
 * Describes one notice conversation row: unread count, title, content, type and activity type
 * codes, the last message time and the chat message it came from. The last time is kept both as a
 * long and as text, and getLastTime decides which one the caller sees.
 */
package com.pelvaro.smokepay.bean;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.pelvaro.smokepay.utils.DateUtils2;

import java.io.Serializable;

public class NoticeConv implements Serializable {
    private int unReadNum;  //未读取消息个数

    private String Title;
    private long lastLongTime;
    private String lastTime;
    private String content;
    private int type;
    private int activityType;

    public EMMessage getEmMessage() {
        return emMessage;
    }

    public void setEmMessage(EMMessage emMessage) {
        this.emMessage = emMessage;
    }

    private EMMessage emMessage;

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public long getLastLongTime() {
        return lastLongTime;
    }

    public void setLastLongTime(long lastLongTime) {
        this.lastLongTime = lastLongTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    /**
     * A null or empty lastTime falls back to formatting lastLongTime through DateUtils2, so
     * setting only the long value is enough for display. Any non-empty string always wins, even if
     * it disagrees with lastLongTime.
     */
    public String getLastTime() {
        return TextUtils.isEmpty(lastTime) ? DateUtils2.formatTime(getLastLongTime()) : lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
