/*
 * Mutable holder for a base URL and for enabled and cacheable flags; createDefault yields a
 * disabled config.
 */
package com.ralsatec.global.http;

public class HttpConfig {

    private String baseUrl;

    /**
     * The initializer value is always replaced by the constructor argument.
     */
    private boolean enabled = true;

    /**
     * Unlike enabled, cacheable is not a constructor argument and starts true until setCacheable
     * changes it.
     */
    private boolean cacheable = true;

    protected HttpConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static HttpConfig createDefault() {
        return create(false);
    }

    /**
     * The base URL stays null until setBaseUrl is called.
     */
    public static HttpConfig create(boolean enabled) {
        return new HttpConfig(enabled);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRetained(boolean retained) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }
}
