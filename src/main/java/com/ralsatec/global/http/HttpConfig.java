package com.ralsatec.global.http;

public class HttpConfig {

    private String body;

    private boolean enabled = true;

    private boolean cacheable = true;

    protected HttpConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static HttpConfig createDefault() {
        // The default passes false, so a config from here starts disabled while cacheable stays
        // true.
        return create(false);
    }

    /**
     * The argument sets the enabled flag, not the body; the body stays null until setBody is
     * called.
     */
    public static HttpConfig create(boolean body) {
        return new HttpConfig(body);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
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
