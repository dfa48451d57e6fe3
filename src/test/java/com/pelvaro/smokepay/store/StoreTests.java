package com.pelvaro.smokepay.store;

import android.app.Activity;

import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.session.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small helpers for the store tests: backend answers in single-quoted JSON, members, screen reads. */
final class StoreTests {
    private static final Map<String, Integer> before = new HashMap<String, Integer>();

    private StoreTests() {
    }

    /** Answers each path with {resultCode:1,data:<data>} (path/data pairs); posted(path) counts from here. */
    static void answer(String... pathsAndData) {
        before.clear();
        for (int i = 0; i < pathsAndData.length; i += 2) {
            Servers.backend.answer(pathsAndData[i], ("{'resultCode':1,'data':" + pathsAndData[i + 1] + "}").replace('\'', '"'));
            before.put(pathsAndData[i], Servers.posts(pathsAndData[i]));
        }
    }

    /** The forms the app posted to an answered path since answer(). */
    static List<Map<String, String>> posted(String path) {
        List<Map<String, String>> all = Servers.backend.posted(path);
        return all.subList(before.get(path), all.size());
    }

    /** Waits until the app has posted to path n times since answer() and its requests are answered. */
    static void await(String path, int n) {
        Servers.settle(() -> posted(path).size() >= n);
    }

    /** A member whose real name is verified ("1") or not, as the login stores one. */
    static String member(String ifVerify) {
        return "{\"phoneNo\":\"13800000000\",\"ifVerify\":\"" + ifVerify + "\"}";
    }

    static void signOut() {
        AppPrefs.getInstance().saveToken(null);
    }

    /** The texts of the views, joined by "|". */
    static String texts(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? "|" : "").append(Servers.text(activity, id));
        }
        return texts.toString();
    }
}
