/*
 * Formats and parses dates with SimpleDateFormat, using the two fixed patterns DATE_TIME and DATE
 * and a minute-precision pattern in formatTime. Every method creates its own formatter, so no
 * instance is shared between calls or threads. Formatting turns a null Date into an empty string.
 * parseDate turns a failure into null, while parseToMillis and toTimeMillis pass ParseException
 * on.
 */
package com.pelvaro.smokepay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils2 {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE = "yyyy-MM-dd";

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDate() {
        return format(new Date());
    }

    /**
     * 今天的日期，格式 yyyy-MM-dd
     */
    public static String getToday() {
        return formatDate(new Date(), DATE);
    }

    public static String format(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so a new instance per call avoids sharing one; the
        // default locale and time zone apply.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 毫秒数转成 yyyy-MM-dd HH:mm
     */
    public static String formatTime(long millis) {
        return formatDate(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /**
     * 解析 yyyy-MM-dd 开头的日期，解析失败返回null
     */
    public static Date parseDate(String text) {
        try {
            // parse reads from the start and ignores text after the date, so a full DATE_TIME
            // string parses to midnight of that day; a null text also ends up returning null.
            return new SimpleDateFormat(DATE).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static long toMillis(Date date) {
        // Throws NullPointerException for a null date; the result is milliseconds since the epoch.
        return date.getTime();
    }

    public static long parseToMillis(String text, String pattern) throws ParseException {
        // Unlike parseDate, text that does not match throws ParseException.
        return new SimpleDateFormat(pattern).parse(text).getTime();
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转成毫秒数
     */
    public static long toTimeMillis(String text) throws ParseException {
        return parseToMillis(text, DATE_TIME);
    }
}
