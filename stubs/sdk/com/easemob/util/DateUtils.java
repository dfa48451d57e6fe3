// Stand-in for the Easemob chat SDK's utilities: a message time as a chat list shows it.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String getTimestampString(Date date) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String pattern = day.equals(today) ? "HH:mm" : day.substring(0, 4).equals(today.substring(0, 4)) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
