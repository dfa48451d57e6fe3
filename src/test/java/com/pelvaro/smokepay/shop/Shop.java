package com.pelvaro.smokepay.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the shop tests: each starts as a signed-in member in Xiamen with the server constants
 * loaded, as the home screen leaves it.
 */
abstract class Shop extends Servers {

    @Before
    public void signIn() {
        signIn("token-1", "u1", null);
        AppPrefs.getInstance().saveCommonInfo("{\"distance\":\"1000\",\"deliverPrice\":\"5\",\"areaDeliverTag\":\"1\",\"pointRate\":\"0.01\",\"evaluateValue\":\"20\"}");
    }

    /** Answers path with {resultCode:1, data}. */
    static void ok(String path, String data) {
        backend.answer(path, "{\"resultCode\":1,\"message\":\"\",\"data\":" + data + "}");
    }

    /** Checks a posted form: each key, then the value sent under it. */
    static void posted(Map<String, String> form, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], form.get(keysAndValues[i]));
        }
    }

    /** Waits up to about six seconds for what the push link brings. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            settle(done);
        }
    }

    /** Hands what callee set as its result to caller, which started it with request. */
    static void answer(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The view of row i of a list, laid out by its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Types the wallet password into its dialog. */
    static void password(String digits) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etPayPassword)).setText(digits);
        settle();
    }

    /** Confirms the dialog on show. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmOk).performClick();
        settle();
    }
}
