// Stand-in for EaseUI (a chat UI): a chat user as the profile provider knows it.
package com.easemob.easeui.domain;

public class EaseUser {
    private String nick;

    public String getNick() { return nick; }
}
