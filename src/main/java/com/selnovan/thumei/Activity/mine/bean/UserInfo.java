package com.selnovan.thumei.Activity.mine.bean;

/**
 * The user part ("d") of the login and visitor-login answers, read with Gson.
 */
public class UserInfo {
    private String nickname;
    private String token;
    private int tokenid;

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public int getTokenid() {
        return tokenid;
    }
}
