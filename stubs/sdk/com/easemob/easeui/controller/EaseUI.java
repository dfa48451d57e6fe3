// Stand-in for EaseUI (a chat UI): its start-up and the provider of user profiles that the app sets (none until then).
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static final EaseUI instance = new EaseUI();

    private EaseUserProfileProvider provider;

    public static EaseUI getInstance() { return instance; }

    public boolean init(Context context) { return true; }

    public void setUserProfileProvider(EaseUserProfileProvider provider) { this.provider = provider; }

    public EaseUserProfileProvider getUserProfileProvider() { return provider; }
}
