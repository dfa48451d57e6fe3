// Stand-in for EaseUI (a chat UI): the one-line digest of a message.
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class EaseCommonUtils {
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            default:
                return "[地图]";
        }
    }
}
