// Stand-in for EaseUI (a chat UI): its start-up and the provider of user profiles, which knows no nicknames.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static final EaseUI instance = new EaseUI();

    private final EaseUserProfileProvider provider = new EaseUserProfileProvider() {
        @Override
        public EaseUser getUser(String username) {
            return new EaseUser();
        }
    };

    public static EaseUI getInstance() { return instance; }

    public boolean init(Context context) { return true; }

    public EaseUserProfileProvider getUserProfileProvider() { return provider; }
}
