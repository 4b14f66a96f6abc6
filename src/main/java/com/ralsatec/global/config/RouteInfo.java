/*
 * Mutable holder for one parsed request route: the base url and endpoint suffix split from a url,
 * the alternate hosts, a retry count and a timeout. ServerRouter.parseRoute fills it, and any
 * field it does not set stays null or zero.
 */
package com.ralsatec.global.config;

import java.util.List;

public class RouteInfo {
    String baseUrl;
    String suffix;
    int retryCount;
    long timeout;
    /**
     * Stays null when parseRoute found no base url or no hosts are configured; otherwise it holds
     * every configured host except one exactly equal to the base url.
     */
    List<String> backupHosts;

    public String getSuffix() {
        return suffix;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setBackupHosts(List<String> backupHosts) {
        this.backupHosts = backupHosts;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public List<String> getBackupHosts() {
        return backupHosts;
    }

    public long getTimeout() {
        return timeout;
    }
}
