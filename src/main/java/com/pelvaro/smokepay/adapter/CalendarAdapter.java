/*
 * Builds a 42-cell month grid: the constructor turns year and month offsets into a target month,
 * updateCalendar asks CalendarUtil for the leap-year flag, day counts and first weekday, and
 * fillDayLabels writes the trailing days of the previous month, the days of the target month and
 * the leading days of the next. getView shows only cells of the target month, highlights today's
 * cell, and marks any day found in selectedDates. All grid state lives in fields set by
 * updateCalendar, so it has to run before the grid is drawn.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.utils.CalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Holds the leap-year result from CalendarUtil.isLeapYear, not a weekday; it is passed on to
     * getDaysInMonth.
     */
    private boolean startWeekday = false;
    private int daysInMonth = 0;
    /**
     * Count of cells before day 1, taken from CalendarUtil's first weekday of the month; cells 0
     * up to leadingDays - 1 hold the previous month's last days.
     */
    private int leadingDays = 0;
    private int daysInPrevMonth = 0;
    /**
     * One label per grid cell; getCount returns this length, so the grid always has 42 cells
     * whatever the month.
     */
    private String[] dayLabels = new String[42];
    private CalendarUtil calendarUtils = null;
    private Resources resources = null;
    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Cell index of today's date once fillDayLabels finds it in the shown month; it starts at -1,
     * which matches no cell.
     */
    private int selectedIndex = -1;
    private int[] colorArray = null;
    private String year = "";
    private String month = "";
    private String headerText = "";
    private String footerText = "";
    private String titleText = "";
    private String today = "";
    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";
    /**
     * Day labels compared with the text of each in-month cell to decide which days get a mark
     * icon.
     */
    ArrayList<String> selectedDates;
    private Context context;

    {
        today = dateFormat.format(new Date());
        currentYear = today.split("-")[0];
        currentMonth = today.split("-")[1];
        currentDay = today.split("-")[2];
    }

    /**
     * Sets none of the fields the grid needs; calendarUtils and context are assigned only by the
     * other constructor.
     */
    public CalendarAdapter() {

    }

    public CalendarAdapter(Context context, Resources resources, int jumpMonth,
                           int jumpYear, int currentYear, int currentMonth, int currentDay,
                           ArrayList<String> selectedDates) {
        this.context = context;
        calendarUtils = new CalendarUtil();
        this.resources = resources;
        this.selectedDates = selectedDates;

        // Finds the target month from offsets. For example, currentMonth 11 with jumpMonth 3 gives
        // 14, which is February of the next year. A month of 12 stays December of stepYear. A
        // month of 0 becomes December of the previous year, and -1 becomes November of it.
        int stepMonth = jumpMonth;
        int stepYear = currentYear + jumpYear;
        int month = currentMonth + stepMonth;
        int targetYear = 0;
        int targetMonth = 0;

        if (month > 0) {
            if (month % 12 == 0) {
                targetYear = (month / 12) + stepYear - 1;
                targetMonth = 12;
            } else {
                targetYear = (month / 12) + stepYear;
                targetMonth = month % 12;
            }
        } else {
            // Java integer division and remainder truncate toward zero, so a month of -13 gives a
            // year term of -1 and a remainder of -1, landing on November two years before
            // stepYear.
            targetYear = (stepYear - 1) + month / 12;
            targetMonth = (month % 12) + 12;
            if (targetMonth % 12 == 0) {
            }

        }

        yearText = String.valueOf(targetYear);
        monthText = String.valueOf(targetMonth);
        dayText = String.valueOf(currentDay);
        updateCalendar(Integer.parseInt(yearText), Integer.parseInt(monthText));
    }

    @Override
    public int getCount() {
        return dayLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gvitem_calendar, null);
        }
        TextView gridView = (TextView) convertView.findViewById(R.id.tvCalendar);
        View linearItem = convertView.findViewById(R.id.llB);
        final ImageView img = (ImageView) convertView.findViewById(R.id.ivCalendar);
        gridView.setText(dayLabels[position]);
        // Only indexes from leadingDays to leadingDays + daysInMonth - 1 belong to the shown
        // month; with 3 leading days and 30 days that is cells 3 to 32.
        if (position < daysInMonth + leadingDays && position >= leadingDays) {
            gridView.setTextColor(Color.BLACK);
            gridView.setVisibility(View.VISIBLE);
            linearItem.setVisibility(View.VISIBLE);
            // Today's cell gets white text on the back_sign background; every other in-month cell
            // clears its background, which a recycled view might still carry.
            if (selectedIndex == position) {
                gridView.setTextColor(Color.WHITE);
                linearItem.setBackgroundResource(R.mipmap.back_sign);
            } else {
                linearItem.setBackgroundResource(0);
            }
            // A marked day uses the white icon when it is also today's cell and the black icon
            // otherwise; unmarked days hide the icon but keep its space.
            if (this.selectedDates != null) {
                if (selectedDates.contains(gridView.getText())) {
                    if (selectedIndex == position) {
                        img.setVisibility(View.VISIBLE);
                        img.setImageResource(R.mipmap.select_sign);
                    } else {
                        img.setVisibility(View.VISIBLE);
                        img.setImageResource(R.mipmap.select_sign_black);
                    }
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // 如果不是当前月，什么都不显示
            gridView.setVisibility(View.GONE);
            img.setVisibility(View.INVISIBLE);
            linearItem.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Recomputes the leap flag, the day counts of this and the previous month and the leading
     * offset, then refills every label from them.
     */
    public void updateCalendar(int year, int month) {
        startWeekday = calendarUtils.isLeapYear(year);// 判断是否为瑞年
        daysInMonth = calendarUtils.getDaysInMonth(startWeekday, month);// 判断当前月份的天数

        leadingDays = calendarUtils.getFirstDayOfWeek(year, month);// 获取当前月的第一天是星期几

        daysInPrevMonth = calendarUtils.getDaysInMonth(startWeekday, month - 1);// 获取上一个月的最后一天
        Log.d("DAY", startWeekday + " ======  " + daysInMonth + "  ============  " + leadingDays + "  =========   " + daysInPrevMonth);
        fillDayLabels(year, month);

    }

    /**
     * Fill in dayLabels with appropriate day information
     */
    private void fillDayLabels(int year, int month) {
        // Counter for next month's days; it starts at 1 and rises only in the last branch, so the
        // cells after the month read 1, 2, 3 and so on.
        int dayNumber = 1;
        for (int i = 0; i < dayLabels.length; i++) {

            // With 31 days in the previous month and 3 leading days, the start value is 29, so
            // cells 0, 1 and 2 read 29, 30 and 31.
            if (i < leadingDays) { // 上个月的天数处理
                // show the last days of the previous month before the
                // first day of the month.
                int day = (daysInPrevMonth - leadingDays + 1);
                // NOTE use + operator to change from int to string
                dayLabels[i] = "" + (day + i);
            } else if (i < (daysInMonth + leadingDays)) {
                // Day number of this cell, e.g. cell 5 with 3 leading days is day 3; as a string
                // it is compared with today's day part.
                String currentDay = String.valueOf(i - leadingDays + 1);
                dayLabels[i] = "" + ((i - leadingDays + 1));
                // All three parts must match today, so a cell is highlighted only when the grid
                // shows the current month and year.
                if (this.currentYear.equals(String.valueOf(year))
                        && this.currentMonth.equals(String.valueOf(month))
                        && this.currentDay.equals(currentDay)) {
                    selectedIndex = i;
                }
                // Called on every in-month cell with the same values, so year and month end up as
                // the shown month.
                setYear(String.valueOf(year));
                setMonth(String.valueOf(month));
            } else {
                dayLabels[i] = "" + dayNumber;
                dayNumber++;
            }
        }

        // Joins all 42 labels with ":" only to write them to the debug log.
        String day = "";
        for (int i = 0; i < dayLabels.length; i++) {
            day += dayLabels[i] + ":";
        }
        Log.d("DAYNUMBER", day);

    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
