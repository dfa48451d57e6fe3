/*
 * Tests the wallet screen: balance, paged records, the pay-password prompt and the links it
 * offers. The page helper builds a wallet answer whose hasPassword flag decides the screen's
 * behaviour. With "0", the screen shows a confirm dialog that leads to setting a password, and the
 * password row leads to the set screen. With "1", no such dialog appears, and the row leads to the
 * change screen. The record list is paged through the list's end-of-list callback.
 */
package com.pelvaro.smokepay.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.mine.ModifyPayPswActivity;
import com.pelvaro.smokepay.activity.mine.SetPayPswActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.activity.purse.PurseActivity;
import com.pelvaro.smokepay.activity.purse.RechargeActivity;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Wallet (purse.PurseActivity, from the personal centre's wallet row). */
@RunWith(RobolectricTestRunner.class)
public class PurseTest extends Servers {
    /**
     * Request path for the wallet balance and its record list.
     */
    private static final String RECORDS = "m/tk/mem/member/wallet/queryWalletRecord.do";

    /**
     * One record row per amount, joined with commas; the length check keeps a comma out of the
     * first position. The balance is always '12.345'.
     */
    private static String page(String hasPassword, String... amounts) {
        StringBuilder rows = new StringBuilder();
        for (String amount : amounts) {
            rows.append(rows.length() == 0 ? "" : ",").append("{pattern:'1',changeAmount:'").append(amount)
                    .append("',time:'2024-05-01 10:00:00'}");
        }
        return "{resultCode:1,data:{wallet:{hasPassword:'" + hasPassword + "',amount:'12.345'},"
                + "WalletRecordList:{result:[" + rows + "]}}}";
    }

    /**
     * Rows are counted on the ListView inside the pull-to-refresh wrapper.
     */
    private static int rows(PurseActivity purse) {
        return count(((PullToRefreshListView) purse.findViewById(R.id.mListView)).getRefreshableView());
    }

    @Test
    public void showsBalanceAndRecordsPromptsForAPayPasswordAndLinksOn() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(RECORDS, page("0", "10", "30"));
        PurseActivity purse = load(PurseActivity.class);

        // This screen sends its page number as "pageInfo.pageNo", unlike the plain "pageNo" of the
        // points screens.
        assertEquals("1", last(RECORDS).get("pageInfo.pageNo"));
        // The amount '12.345' is shown rounded to two decimals, as "12.35币".
        assertEquals("12.35币", text(purse, R.id.tvMoney));
        assertEquals(2, rows(purse));
        // hasPassword '0' makes the screen show a ConfirmDialog right after loading.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConfirmDialog && prompt.isShowing());
        // Confirming the prompt opens the set-password screen.
        prompt.findViewById(R.id.tvConfirmOk).performClick();
        started(purse, SetPayPswActivity.class);

        click(purse, R.id.btnRecharge);
        started(purse, RechargeActivity.class);
        click(purse, R.id.tvRechargePsw);
        started(purse, SetPayPswActivity.class);
        click(purse, R.id.up_user_level_rl);
        started(purse, PurseAgentMsgActivity.class);
    }

    @Test
    public void nextPageAddsRecordsAndASetPasswordLeadsToChangingIt() {
        signIn("token-u1", "u1", Session.MEMBER);
        backend.answer(RECORDS, page("1", "10"));
        PurseActivity purse = load(PurseActivity.class);
        // With hasPassword '1', the latest dialog is not a ConfirmDialog, so no prompt was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        backend.answer(RECORDS, page("1", "5", "6"));
        purse.onLastItemVisible();
        settle();
        assertEquals("2", last(RECORDS).get("pageInfo.pageNo"));
        // One row from the first page plus two from the second gives three.
        assertEquals(3, rows(purse));

        click(purse, R.id.tvRechargePsw);
        started(purse, ModifyPayPswActivity.class);
    }
}
