package com.pelvaro.smokepay.wallet;

import static com.pelvaro.smokepay.wallet.Session.click;
import static com.pelvaro.smokepay.wallet.Session.nextScreen;
import static com.pelvaro.smokepay.wallet.Session.open;
import static com.pelvaro.smokepay.wallet.Session.sent;
import static com.pelvaro.smokepay.wallet.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.purse.PurseActivity;
import com.pelvaro.smokepay.server.Backend;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Wallet (purse.PurseActivity, from the personal centre's wallet row). */
@RunWith(RobolectricTestRunner.class)
public class PurseTest {
    private static final String RECORDS = "m/tk/mem/member/wallet/queryWalletRecord.do";

    private static String page(String hasPassword, String... amounts) {
        StringBuilder rows = new StringBuilder();
        for (String amount : amounts) {
            rows.append(rows.length() == 0 ? "" : ",").append("{pattern:'1',changeAmount:'").append(amount)
                    .append("',time:'2024-05-01 10:00:00'}");
        }
        return "{resultCode:1,data:{wallet:{hasPassword:'" + hasPassword + "',amount:'12.345'},"
                + "WalletRecordList:{result:[" + rows + "]}}}";
    }

    private static int rows(PurseActivity purse) {
        ListView list = ((PullToRefreshListView) purse.findViewById(R.id.mListView)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void showsBalanceAndRecordsPromptsForAPayPasswordAndLinksOn() {
        Backend backend = Session.login();
        backend.answer(RECORDS, page("0", "10", "30"));
        PurseActivity purse = open(PurseActivity.class, null);

        assertEquals("1", sent(RECORDS).get("pageInfo.pageNo"));
        assertEquals("12.35币", text(purse, R.id.tvMoney));
        assertEquals(2, rows(purse));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ConfirmDialog && prompt.isShowing());
        prompt.findViewById(R.id.tvConfirmOk).performClick();
        assertEquals("SetPayPswActivity", nextScreen(purse));

        click(purse, R.id.btnRecharge);
        assertEquals("RechargeActivity", nextScreen(purse));
        click(purse, R.id.tvRechargePsw);
        assertEquals("SetPayPswActivity", nextScreen(purse));
        click(purse, R.id.up_user_level_rl);
        assertEquals("PurseAgentMsgActivity", nextScreen(purse));
    }

    @Test
    public void nextPageAddsRecordsAndASetPasswordLeadsToChangingIt() {
        Backend backend = Session.login();
        backend.answer(RECORDS, page("1", "10"));
        PurseActivity purse = open(PurseActivity.class, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        backend.answer(RECORDS, page("1", "5", "6"));
        purse.onLastItemVisible();
        Session.settle();
        assertEquals("2", sent(RECORDS).get("pageInfo.pageNo"));
        assertEquals(3, rows(purse));

        click(purse, R.id.tvRechargePsw);
        assertEquals("ModifyPayPswActivity", nextScreen(purse));
    }
}
