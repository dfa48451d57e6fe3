/*
 * Exercises the request path shared by the api classes against the test server. Each test sets the
 * reply for a path, issues the call through an api class or a bare HttpManager, and waits until
 * the Reply callback records a result. It then checks the recorded text together with the
 * parameters and headers the server logged. The cases are a success and a failure result code, two
 * api classes with other callback styles, null parameters, result code 2 signing the user out, and
 * no active network.
 */
package com.pelvaro.smokepay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cydavio.library.http.HttpManager;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.http.entity.HttpRequest;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.session.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The HTTP path: an api class posts through ApiBase, and the reply reaches its caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class ApiBaseTest extends Servers {
    private static final String VERSION = "c/sys/system/getNewVersion.do";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A caller's callback as the screens write it: onSuccess and onFailure only. */
    private static class Reply extends HttpCallback2 {
        /**
         * Null until a callback arrives, and settle polls it; a fresh Reply is made for each
         * request so a value from an earlier one cannot end the wait.
         */
        String got;

        @Override
        public void onSuccess(String body, int status, int tag) {
            got = "success " + body;
        }

        @Override
        public void onFailure(String message, int status, int tag) {
            got = "failure " + message;
        }

        Reply settle() {
            Servers.settle(() -> got != null);
            return this;
        }
    }

    /**
     * Most recent entry of the server's log for a path; it throws on an empty list, so call it
     * only after a request went out.
     */
    private static Map<String, String> last(List<Map<String, String>> posts) {
        return posts.get(posts.size() - 1);
    }

    private Reply version() {
        Reply reply = new Reply();
        new VersionApi().getNewVersion(reply);
        return reply.settle();
    }

    @Test
    public void replyReachesOnSuccessOrOnFailureThroughEachApiPattern() {
        AppPrefs.getInstance().saveCityCode("350200");
        String body = "{\"resultCode\":1,\"data\":{\"lastVersion\":\"2\"}}";
        backend.answer(VERSION, body);
        assertEquals("success " + body, version().got);
        // The posted form and headers are read back from the server's log: the stored city code
        // 350200 must travel as the areaCode header.
        assertEquals("1", last(backend.posted(VERSION)).get("service"));
        assertEquals("350200", last(backend.headers(VERSION)).get("areaCode"));
        // The first broadcast sent in the run carries the action made of the package name plus
        // ".broadcast".
        assertEquals(app.getPackageName() + ".broadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Result code 0 is reported through onFailure with the server's message text.
        backend.answer(VERSION, "{\"resultCode\":0,\"message\":\"系统维护中\"}");
        assertEquals("failure 系统维护中", version().got);

        // MemberAreaApi calls the callback's onResponse/onError, StoreGoodsApi2 its onSuccess/onFailure
        backend.answer("m/mem/member/getMemberAreaHistory.do", body);
        // The same Reply type works with MemberAreaApi and StoreGoodsApi2, so both callback styles
        // end in onSuccess here.
        Reply reply = new Reply();
        new MemberAreaApi().getAreaHistory("", reply);
        assertEquals("success " + body, reply.settle().got);
        backend.answer("m/sto/store/getPromotionGoods.do", body);
        reply = new Reply();
        new StoreGoodsApi2().getPromotionGoods(1, "s1", reply);
        assertEquals("success " + body, reply.settle().got);
    }

    @Test
    public void aRequestWithoutParametersStillGoesOut() {
        backend.answer(VERSION, "{\"resultCode\":1}");
        Reply reply = new Reply();
        // parseResponse is overridden to set status 200 and return the request, so this test only
        // checks that a null parameter map still produces a request and a success reply.
        new HttpManager(reply, app) {
            @Override
            public HttpRequest parseResponse(HttpRequest request) {
                request.status = 200;
                return request;
            }
        }.request("POST", ApiUrls.baseUrl + VERSION, null);
        assertEquals("success {\"resultCode\":1}", reply.settle().got);
    }

    @Test
    public void resultCode2LogsTheUserOut() {
        AppPrefs prefs = AppPrefs.getInstance();
        signIn("t-1", null, "{\"phoneNo\":\"13800000000\"}");
        // Result code 2 replaces the server's message with the forced-offline string and clears
        // the sign-in; the token header shows the request carried the signed-in token t-1.
        backend.answer(VERSION, "{\"resultCode\":2,\"message\":\"token失效\"}");
        assertEquals("failure " + app.getString(R.string.login_forced_offline), version().got);
        assertEquals("t-1", last(backend.headers(VERSION)).get("token"));
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getUser());
    }

    @Test
    public void withoutNetworkTheNetworkErrorArrives() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the call fail with the network error string, whatever the
        // server would answer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("failure " + app.getString(R.string.network_err), version().got);
    }
}
