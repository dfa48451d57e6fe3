// Stand-in for EaseUI (a chat UI): a chat user as the profile provider knows it.
package com.easemob.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;

    public EaseUser(String username) { this.username = username; }

    public String getNick() { return nick; }

    public void setNick(String nick) { this.nick = nick; }
}
