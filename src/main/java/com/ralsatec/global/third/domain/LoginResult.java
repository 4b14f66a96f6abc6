/*
 * Holds what a third-party login produced for one channel: the token, the channel's user id, name
 * and email, and a map of extras. The channel is fixed at construction; every other field starts
 * null until its setter runs, and extras are added one key at a time with putExtra.
 */
package com.ralsatec.global.third.domain;

import com.ralsatec.global.third.ThirdChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录结果: the channel's token, its user id and name, and the extras that go to the server
 * as the "extra" JSON.
 */
public class LoginResult {
    private final ThirdChannel channel;
    private String accessToken;
    private String uid;
    private String username;
    private String email;
    private final Map<String, Object> extra = new HashMap<>();

    public LoginResult(ThirdChannel channel) {
        this.channel = channel;
    }

    public ThirdChannel getChannel() {
        return channel;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The channel's user id.
     */
    public String getOpenId() {
        // Returns the value stored by setUid; there is no separate open-id field.
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void putExtra(String key, Object value) {
        extra.put(key, value);
    }

    public Object getExtra(String key) {
        return extra.get(key);
    }

    /**
     * Returns the live map held by this object, so changes made through it show in later putExtra
     * and getExtra calls.
     */
    public Map<String, Object> getExtra() {
        return extra;
    }
}
