/*
 * Tests the sign-in calendar and the coupon list. The calendar test loads a month with one signed
 * day other than today, signs today, and checks the result dialog, the reload of the month, the
 * locked sign button and the stored signed-today flag. The coupon tests page the unused tab and
 * switch to the used and expired tabs. They also check that a coupon request the server rejects as
 * an ended session logs the member out. The member then signs in again through a login started for
 * a result, and the list loads with the new token.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.CalendarActivity;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.MineActivity;
import com.pelvaro.smokepay.activity.pay.CouponActivity;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.SignNewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Sign-in calendar (CalendarActivity, from home's sign-in tile) and my coupons (pay.CouponActivity, from the personal centre). */
@RunWith(RobolectricTestRunner.class)
public class SignInAndCouponsTest extends Servers {
    private static final String MONTH = "m/tk/mem/member/getTimeList.do";
    private static final String SIGN = "m/tk/mem/member/getPointsAndExchangeGift.do";
    private static final String COUPONS = "m/tk/mem/member/getCouponList.do";

    /** The days of the shown month that carry the signed mark. */
    private static List<String> marked(CalendarActivity calendar) {
        // Builds each cell from the adapter and collects the text of every cell whose day and mark
        // are both visible.
        GridView grid = (GridView) calendar.findViewById(R.id.gvCalendar);
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView day = (TextView) cell.findViewById(R.id.tvCalendar);
            if (day.getVisibility() == View.VISIBLE && cell.findViewById(R.id.ivCalendar).getVisibility() == View.VISIBLE) {
                days.add(day.getText().toString());
            }
        }
        return days;
    }

    private static String month(String isBookin, String... days) {
        StringBuilder list = new StringBuilder();
        for (String day : days) {
            list.append(list.length() == 0 ? "" : ",").append("{day:'").append(day).append("'}");
        }
        // giftSuccessTime is the number of days given, so one day shows a count of "1"; isBookin
        // '1' marks today as signed.
        return "{resultCode:1,data:{giftSuccessTime:'" + days.length + "',isBookin:'" + isBookin + "',dayList:[" + list + "]}}";
    }

    @Test
    public void showsTheMonthWithSignedDaysAndSigningTodayShowsTheResultAndSavesTheDay() {
        signIn("token-u1", "u1", Session.MEMBER);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Picks a day that is never today, so the first load has exactly one marked day and today
        // is still unsigned.
        String other = today.equals("1") ? "2" : "1";
        backend.answer(MONTH, month("0", other));
        backend.answer(SIGN, "{resultCode:1,data:{msg:'签到成功，获得5积分',hasGift:1}}");
        CalendarActivity calendar = load(CalendarActivity.class);
        assertEquals("2", last(MONTH).get("type"));
        assertEquals("1", text(calendar, R.id.singed_days));
        assertEquals("签到并获得积分", text(calendar, R.id.sign_tv));
        assertEquals(Arrays.asList(other), marked(calendar));

        // The month answer is replaced before the click, because signing reloads the month once
        // within the click.
        backend.answer(MONTH, month("1", other, today));
        int loads = posts(MONTH);
        click(calendar, R.id.sign_btn_rl);
        Dialog result = null;
        // Keeps the last SignNewDialog among the shown dialogs; other dialogs are skipped.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            result = shown instanceof SignNewDialog ? shown : result;
        }
        assertTrue(result.isShowing());
        assertEquals("签到成功，获得5积分", ((TextView) result.findViewById(R.id.tvSignMessage)).getText().toString());
        // hasGift 1 shows the gift image.
        assertEquals(View.VISIBLE, result.findViewById(R.id.ivSignGift).getVisibility());
        assertEquals(loads + 1, posts(MONTH));
        assertEquals("已签到", text(calendar, R.id.sign_tv));
        // The sign button's listener is removed once today is signed, so it cannot post again.
        assertFalse(calendar.findViewById(R.id.sign_btn_rl).hasOnClickListeners());
        // The reload lists both days, so both are marked.
        assertEquals(2, marked(calendar).size());
        assertTrue(AppPrefs.getInstance().isSignedToday());
    }

    private static String coupons(int total, int from, int to) {
        StringBuilder rows = new StringBuilder();
        // Ids run from c<from> to c<to−1>, so pages can be given consecutive coupons.
        for (int i = from; i < to; i++) {
            rows.append(rows.length() == 0 ? "" : ",").append("{id:'c").append(i)
                    .append("',name:'满减券',amount:'5',couponCondition:'50',outTime:'2024-12-31',useState:'1'}");
        }
        return "{resultCode:1,data:{totalCount:'" + total + "',result:[" + rows + "]}}";
    }

    private static int rows(CouponActivity screen) {
        return count((ListView) screen.findViewById(R.id.mListView));
    }

    @Test
    public void couponsArePagedPerTab() {
        signIn("token-u1", "u1", Session.MEMBER);
        // The first page holds 8 of a total of 10, so more can be loaded.
        backend.answer(COUPONS, coupons(10, 0, 8));
        CouponActivity screen = load(CouponActivity.class);
        assertEquals("1", last(COUPONS).get("useState"));
        assertEquals("1", last(COUPONS).get("pageNo"));
        assertEquals(8, rows(screen));

        backend.answer(COUPONS, coupons(10, 8, 10));
        screen.onLoadMore();
        settle();
        assertEquals("2", last(COUPONS).get("pageNo"));
        // The two added coupons bring the list to the total of 10.
        assertEquals(10, rows(screen));

        // The replace makes the answer's rows carry useState 3, matching the used tab.
        backend.answer(COUPONS, coupons(1, 0, 1).replace("useState:'1'", "useState:'3'"));
        click(screen, R.id.used_tv);
        assertEquals("3", last(COUPONS).get("useState"));
        // Switching tab starts again at page 1 with that tab's useState.
        assertEquals("1", last(COUPONS).get("pageNo"));
        assertEquals(1, rows(screen));

        backend.answer(COUPONS, coupons(0, 0, 0));
        click(screen, R.id.expired_tv);
        assertEquals("2", last(COUPONS).get("useState"));
        assertEquals(0, rows(screen));
        // An empty tab shows the empty-state view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNull).getVisibility());
    }

    @Test
    public void aSessionTheServerEndedAsksForSignInAndTheCouponsLoadAfterIt() {
        // The member as the login answer returns it; the quotes are swapped for double quotes for
        // signIn, and the login answer below embeds it as is.
        String user = "{mainId:'u1',phoneNo:'13800001111',points:'120',walletAmount:'0',couponNum:'1',ifReceiveDegree:'1',ifVerify:'1',"
                + "ifAboutExpiresCoupon:'0',agentLevel:'0',isRegister:'0'}";
        signIn("token-u1", "u1", user.replace('\'', '"'));
        // resultCode 2 is the server's ended-session answer.
        backend.answer(COUPONS, "{resultCode:2,message:'token失效'}");
        MineActivity mine = load(MineActivity.class);
        click(mine, R.id.rlCoupons);
        CouponActivity screen = next(mine, CouponActivity.class);
        assertEquals(screen.getString(R.string.please_login), toast());
        // The ended session clears the login state and the stored user.
        assertFalse(AppPrefs.getInstance().isLoggedIn());
        assertNull(AppPrefs.getInstance().getUser());
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginSmsModeActivity.class.getName(), asked.intent.getComponent().getClassName());

        backend.answer("m/mem/member/doLogin.do", "{resultCode:1,token:'token-u2',data:" + user + "}");
        backend.answer(COUPONS, coupons(1, 0, 1));
        // The login screen is opened with the intent the coupon screen started for a result.
        LoginSmsModeActivity login = open(LoginSmsModeActivity.class, asked.intent);
        type(login, R.id.edit_login_name, "13800001111");
        type(login, R.id.edit_msg_code, "1234");
        click(login, R.id.login_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The login's OK result is handed back to the coupon screen, which repeats its request.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        settle();
        // The headers of the latest coupon request carry the new token from the login answer.
        assertEquals("token-u2", backend.headers(COUPONS).get(posts(COUPONS) - 1).get("token"));
        assertEquals(1, rows(screen));
    }
}
