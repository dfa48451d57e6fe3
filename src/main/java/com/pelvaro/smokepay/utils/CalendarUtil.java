/*
 * Gregorian calendar helpers: isLeapYear supplies the flag for getDaysInMonth, and
 * getFirstDayOfWeek asks java.util.Calendar for the weekday of a month's first day.
 */
package com.pelvaro.smokepay.utils;

import java.util.Calendar;

/**
 * 日历计算：闰年、月份天数、每月第一天是星期几
 */
public class CalendarUtil {

    public boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: 1900 is not a leap year, 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * 某月的天数，month 为 1-12；0 表示上一年的十二月
     */
    public int getDaysInMonth(boolean isLeapYear, int month) {
        // Folds month into 1 to 12: 0 gives 11 % 12 + 1 = 12, 1 stays 1, 12 gives 23 % 12 + 1 =
        // 12, and 13 wraps to 1.
        switch ((month + 11) % 12 + 1) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /**
     * 某月第一天是星期几，星期日为0
     */
    public int getFirstDayOfWeek(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        cal.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives 0 to 6.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
