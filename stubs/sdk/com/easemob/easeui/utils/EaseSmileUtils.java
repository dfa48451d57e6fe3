// Stand-in for EaseUI (a chat UI): text with its smileys; this stand-in has no smiley images and keeps the text as it is.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
