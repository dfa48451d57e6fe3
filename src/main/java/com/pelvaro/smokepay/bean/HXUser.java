/*
 * Maps a chat user name to a nickname, stored as a table row through ORMLite.
 */
package com.pelvaro.smokepay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 聊天用户昵称表
 */
public class HXUser implements Serializable {

    /**
     * The user name is the primary key, so two rows can never share a user name.
     */
    @DatabaseField(id = true)
    private String username;// 环信用户名
    @DatabaseField
    private String nick;// 昵称

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
