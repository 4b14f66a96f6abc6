/*
 * Chooses the server hosts and splits request urls into routes. A lazily created singleton fixes
 * the host list once, taking the configured hosts or a built-in set when none are configured.
 * containsHost matches a host fragment against that list, the configured hosts and the configured
 * host entries, and parseRoute turns a url into a RouteInfo with backup hosts. The static hosts
 * array is set only by the constructor, so getInstance must run before containsHost is called.
 */
package com.ralsatec.global.config;

import com.ralsatec.global.constants.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class ServerRouter {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ServerRouter instance;

    final static ServerConfig.Endpoint[] endpoints = ServerConfig.Endpoint.values();

    static String[] hosts;

    private ServerRouter() {
        // Fall back to the built-in hosts when none are configured
        if (ServerConfig.getHosts() == null || ServerConfig.getHosts().length <= 0) {
            String[] DEFAULT_HOSTS = new String[]{
                    "https://cdn.sdk.example/srv/",
                    "https://us.sdk.example/srv/",
                    "https://asia.sdk.example/srv/",
                    "https://eu.sdk.example/srv/"};
            hosts = DEFAULT_HOSTS;
        } else {
            hosts = ServerConfig.getHosts();
        }
    }

    public static ServerRouter getInstance() {
        if (instance == null){
            synchronized (ServerRouter.class){
                if (instance == null){
                    instance = new ServerRouter();
                }
            }
        }
        return instance;
    }

    /**
     * Matching uses contains, not equality, so a bare domain fragment matches any host url that
     * includes it. Each host entry is tested on both its path and its host.
     */
    public static boolean containsHost(String host) {
        for (String str : hosts) {
            if (str != null && str.contains(host)) {
                return true;
            }
        }
        String [] configuredHosts = ServerConfig.getHosts();
        if (configuredHosts != null) {
            for (String str : configuredHosts) {
                if (str != null && str.contains(host)) {
                    return true;
                }
            }
        }
        List<HostEntry> entries = ServerConfig.getEntries();
        if (entries != null) {
            for (HostEntry en : entries) {
                if (en.getPath() != null && en.getPath().contains(host)) {
                    return true;
                }
                if (en.getHost() != null && en.getHost().contains(host)) {
                    return true;
                }
            }
        }
        return false;
    }

    public RouteInfo parseRoute(String url) {
        int indexPos = url.indexOf('?');
        if (indexPos > 0) {
            url = url.substring(0, indexPos);
        }
        RouteInfo result = new RouteInfo();
        for (ServerConfig.Endpoint endpoint : endpoints) {
            String str = endpoint.getPath();
            if (str != null && str.length() != 0) {
                if (url.endsWith(str)) {
                    result.setSuffix(str);
                    result.setBaseUrl(url.substring(0, url.length() - str.length()));
                    break;
                }
            }
        }

        if (result.getBaseUrl() != null) {
            String baseUrl = result.getBaseUrl();
            // Backups come only from the configured hosts, not from the built-in defaults, so with
            // no configured hosts backupHosts stays null.
            String[] hosts = ServerConfig.getHosts();
            if (hosts != null && hosts.length > 0) {
                List<String> backups = new ArrayList<String>(hosts.length);
                for (String host : hosts) {
                    if (!baseUrl.equals(host)) {
                        backups.add(host);
                    }
                }
                result.setBackupHosts(backups);
            }
        }

        // These two values are set on every route, even when no endpoint matched and the base url
        // is null.
        result.setTimeout(9000L);
        result.setRetryCount(3);
        return result;
    }
}
