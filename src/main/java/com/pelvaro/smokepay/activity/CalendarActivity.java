/*
 * Shows the daily sign-in calendar and lets the user sign in for points. initData works out
 * today's year, month and day, then calls loadSignCalendar. That method fetches the sign record,
 * sets the streak label, the day-one and day-seven markers and the sign button, then rebuilds the
 * grid adapter. Tapping the enabled button runs signIn, which posts the sign-in, shows the
 * server's message in a text or gift dialog and reloads the calendar. Both network calls share one
 * loading dialog that is created on first use.
 */
package com.pelvaro.smokepay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.PointsActivity;
import com.pelvaro.smokepay.adapter.CalendarAdapter;
import com.pelvaro.smokepay.api.MemberPointApi;
import com.pelvaro.smokepay.bean.SignTime;
import com.pelvaro.smokepay.bean.wrapper.SignNewWrapper;
import com.pelvaro.smokepay.bean.wrapper.SignTimeListWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.widget.SignNewDialog;
import com.pelvaro.smokepay.widget.UnScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated on every successful calendar load, so the grid shows the signed-day list from the
     * latest response.
     */
    private CalendarAdapter calendarAdapter;
    /**
     * Static, so its value is shared by every instance of this screen; passed to the adapter as
     * the month to display.
     */
    private static int displayYear = 0, displayMonth = 0;
    /**
     * Today's date parts, filled by initData before the first calendar load needs them.
     */
    private int currentYear = 0, currentMonth = 0, currentDay = 0;
    private UnScrollGridView calendarGrid;

    /**
     * Clickable only after a load reports that today is not yet signed; otherwise its click
     * listener is null.
     */
    RelativeLayout signButtonLayout;
    TextView signText;
    TextView signedDaysText;
    private TextView pointsText;
    ImageView day1CheckImg;
    ImageView day7CheckImg;
    View signLine;

    /**
     * Today formatted as yyyy-M-d, the string the current date fields are parsed from.
     */
    private String todayDate = "";

    /**
     * Created on first use by signIn or loadSignCalendar and then reused by both; each of their
     * callbacks dismisses it.
     */
    private Dialog progressDialog;

    @Override
    public void initContentView(Bundle savedInstanceState, String fromSource) {
        setContentView(R.layout.sign_calendar_activity);
    }

    /**
     * The sign button starts with no listener, so it cannot be tapped before the server says today
     * is unsigned. The points label goes through onClick to the points screen.
     */
    @Override
    public void initView() {
        calendarGrid = (UnScrollGridView) findViewById(R.id.gvCalendar);
        signButtonLayout = (RelativeLayout) findViewById(R.id.sign_btn_rl);
        signText = (TextView) findViewById(R.id.sign_tv);
        signedDaysText = (TextView) findViewById(R.id.singed_days);
        pointsText = (TextView) findViewById(R.id.tvPoints);
        day1CheckImg = (ImageView) findViewById(R.id.day1_check_img);
        day7CheckImg = (ImageView) findViewById(R.id.day7_check_img);
        signLine = findViewById(R.id.sign_line);
        signButtonLayout.setOnClickListener(null);
        pointsText.setOnClickListener(this);
    }

    /**
     * The pattern has no zero padding, so month seven formats as 7, and splitting on "-" yields
     * year, month and day parts that parse straight to ints. The calendar load must come after
     * this, because the adapter is built from these fields.
     */
    @Override
    public void initData() {
        Date date = new Date();
        todayDate = new SimpleDateFormat("yyyy-M-d").format(date);
        currentYear = Integer.parseInt(todayDate.split("-")[0]);
        currentMonth = Integer.parseInt(todayDate.split("-")[1]);
        currentDay = Integer.parseInt(todayDate.split("-")[2]);

        loadSignCalendar();
    }

    /**
     * Posts the sign-in. On success, a hasGift value of 1 picks the gift-style dialog and any
     * other value picks the plain text dialog; both show the server message and do nothing when
     * closed.
     */
    private void signIn() {
        if (progressDialog == null) {
            progressDialog = CommonUtil.createLoadingDialog(context);
        }
        progressDialog.show();
        new MemberPointApi().getPointsAndExchangeGift(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int tag, int flags) {
                progressDialog.dismiss();
                SignNewWrapper signMsgWrapper = new Gson().fromJson(result, SignNewWrapper.class);
                if (signMsgWrapper.getData().getHasGift() != 1) {
                    SignNewDialog signDialog = new SignNewDialog(CalendarActivity.this, signMsgWrapper.getData().getMsg(), SignNewDialog.EnumType.TXT, new SignNewDialog.OnCloseListener() {
                        @Override
                        public void onClose() {

                        }
                    });
                    signDialog.show();
                } else {
                    SignNewDialog signDialog = new SignNewDialog(CalendarActivity.this, signMsgWrapper.getData().getMsg(), SignNewDialog.EnumType.GIFT, new SignNewDialog.OnCloseListener() {
                        @Override
                        public void onClose() {

                        }
                    });
                    signDialog.show();
                }
                // Reloading refreshes the streak, the markers and the button, which then shows as
                // signed if the server reports it. The sign day is stored locally afterwards.
                loadSignCalendar();
                AppPrefs.getInstance().saveSignDay();
            }

            @Override
            public void onFailure(String result, int tag, int flags) {
                progressDialog.dismiss();
                // Failure tag 2 is handled as not logged in: a toast, then the SMS login screen.
                // Any other failure still stores the sign day locally.
                if (tag == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent in = new Intent(context, LoginSmsModeActivity.class);
                    startActivity(in);
                } else {
                    AppPrefs.getInstance().saveSignDay();
                }
            }
        });
    }

    // 日历
    private void loadSignCalendar() {
        // Builds the whole sign-in state from one server response: the streak count, today's
        // status and the list of signed days.
        if (progressDialog == null) {
            progressDialog = CommonUtil.createLoadingDialog(context);
        }
        progressDialog.show();
        new MemberPointApi().getTimeList(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int tag, int flags) {
                progressDialog.dismiss();
                SignTimeListWrapper signTimeListWrapper = new Gson().fromJson(result, SignTimeListWrapper.class);
                ArrayList<String> signdays = new ArrayList<>();
                String signedDays = signTimeListWrapper.getData().getGiftSuccessTime();
                List<SignTime> signTimes = signTimeListWrapper.getData().getDayList();
                // Collects each signed day string so the adapter can mark it in the grid.
                for (SignTime signTime : signTimes) {
                    signdays.add(signTime.getDay());
                }
                // 显示连续签到记录
                signedDaysText.setText(signedDays);
                // The streak string picks one of three marker states. "0" greys the line and
                // clears both checks, and "7" colours the line and checks both. Any other value,
                // such as "3", gives the gradient line with only day one checked.
                if (signedDays.equals("0")) {
                    signLine.setBackgroundResource(R.color.gray_middle);
                    day1CheckImg.setBackgroundResource(R.mipmap.icon_uncheck);
                    day7CheckImg.setBackgroundResource(R.mipmap.icon_uncheck);
                } else if (signedDays.equals("7")) {
                    signLine.setBackgroundResource(R.color.main_color);
                    day1CheckImg.setBackgroundResource(R.mipmap.icon_check);
                    day7CheckImg.setBackgroundResource(R.mipmap.icon_check);
                } else {
                    signLine.setBackgroundResource(R.drawable.gradient_line);
                    day1CheckImg.setBackgroundResource(R.mipmap.icon_check);
                    day7CheckImg.setBackgroundResource(R.mipmap.icon_uncheck);
                }
                // An isBookin value of "1" means today is already signed, so the button loses its
                // listener and is relabelled. Any other value attaches this activity as the click
                // listener.
                if (signTimeListWrapper.getData().getIsBookin().equals("1")) {
                    signButtonLayout.setOnClickListener(null);
                    signText.setText("已签到");
                } else {
                    signButtonLayout.setOnClickListener(CalendarActivity.this);
                    signText.setText("签到并获得积分");
                }
                // A fresh adapter receives the display month, today's date and the signed days,
                // and it replaces the grid's previous adapter.
                calendarAdapter = new CalendarAdapter(CalendarActivity.this, getResources(), displayYear, displayMonth, currentYear, currentMonth, currentDay, signdays);
                calendarGrid.setAdapter(calendarAdapter);
            }

            @Override
            public void onFailure(String result, int tag, int flags) {
                progressDialog.dismiss();
                if (tag == 2) {
                    ToastUtils.show(context, getString(R.string.please_login));
                    Intent in = new Intent(context, LoginSmsModeActivity.class);
                    startActivity(in);
                } else {
                    AppPrefs.getInstance().saveSignDay();
                }
            }
        });
    }

    /**
     * The points label opens the points screen. The sign button calls signIn, which can only
     * happen while a load has set its listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvPoints:
                openActivity(PointsActivity.class);
                break;
            case R.id.sign_btn_rl:
                signIn();
                break;
        }
    }

}
