/*
 * Holds the SDK's initialisation parameters as plain getters and setters, plus a map of
 * third-party extras created with the object. copyFrom merges another config into this one, and
 * toString prints the settings without the product key and with only the keys of the extras.
 */
package com.ralsatec.global;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 初始化参数. The third-party extras (FB_APP_ID, TWITTER_KEY, TWITTER_SECRET, ...) are kept in a
 * map that is never null.
 */
public class Config {
    private String gameId;
    private String productCode;
    private String productKey;
    private String projectId;
    private String cpUid;
    private String cdnAddress;
    private String directAddress;
    /**
     * setUrlServer, getUrlServer and copyFrom keep the caller's array itself rather than a copy.
     */
    private String[] urlServer;
    private boolean log;
    private boolean silentLogin;
    /**
     * getThirdConfig hands out this live map, so entries a caller puts into it land here too.
     */
    private final Map<String, Object> thirdConfig = new HashMap<>();

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getCdnAddress() {
        return cdnAddress;
    }

    public void setCdnAddress(String cdnAddress) {
        this.cdnAddress = cdnAddress;
    }

    public String getDirectAddress() {
        return directAddress;
    }

    public void setDirectAddress(String directAddress) {
        this.directAddress = directAddress;
    }

    public String[] getUrlServer() {
        return urlServer;
    }

    public void setUrlServer(String[] urlServer) {
        this.urlServer = urlServer;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isSilentLogin() {
        return silentLogin;
    }

    public void setSilentLogin(boolean silentLogin) {
        this.silentLogin = silentLogin;
    }

    public Map<String, Object> getThirdConfig() {
        return thirdConfig;
    }

    /**
     * A repeated key replaces its earlier value; HashMap accepts a null key and null values.
     */
    public void putThirdExtra(String key, Object value) {
        thirdConfig.put(key, value);
    }

    /**
     * Copies every field of the given config, the third-party extras included.
     */
    public void copyFrom(Config config) {
        // The source config must not be null, since its fields are read directly.
        gameId = config.gameId;
        productCode = config.productCode;
        productKey = config.productKey;
        projectId = config.projectId;
        cpUid = config.cpUid;
        cdnAddress = config.cdnAddress;
        directAddress = config.directAddress;
        // The array is shared, so a later change to its elements shows in both configs.
        urlServer = config.urlServer;
        log = config.log;
        silentLogin = config.silentLogin;
        // putAll merges rather than replaces: extras already here stay unless the other config has
        // the same key, whose value wins.
        thirdConfig.putAll(config.thirdConfig);
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing urlServer; the extras contribute their key
        // set only, so none of their values appear in the text.
        return "Config{" +
                "gameId='" + gameId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", projectId='" + projectId + '\'' +
                ", cpUid='" + cpUid + '\'' +
                ", cdnAddress='" + cdnAddress + '\'' +
                ", directAddress='" + directAddress + '\'' +
                ", urlServer=" + Arrays.toString(urlServer) +
                ", log=" + log +
                ", silentLogin=" + silentLogin +
                ", thirdConfig=" + thirdConfig.keySet() +
                '}';
    }
}
