/*
 * Public settings wrapper that forwards each setter to a default HttpConfig it owns: logging goes
 * to setEnabled, retry to setRetained, and caching to setCacheable.
 */
package com.ralsatec.global.http;

/**
 * global hgsdk http settings
 */
public class HttpSettings {
    private HttpConfig delegate = HttpConfig.createDefault();

    /**
     * http settings
     */
    public HttpSettings() {
    }

    public void setBaseUrl(final String url) {
        this.delegate.setBaseUrl(url);
    }

    public void setLogging(final boolean logging) {
        this.delegate.setEnabled(logging);
    }

    public void setRetryEnabled(final boolean enabled) {
        this.delegate.setRetained(enabled);
    }

    public void setCacheEnabled(final boolean cached) {
        this.delegate.setCacheable(cached);
    }
}
