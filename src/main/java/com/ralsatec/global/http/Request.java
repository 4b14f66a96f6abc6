/*
 * Carries one HTTP call's url, method, form params and headers, filled in by Request.Builder. A
 * built Request shares its builder's headers object rather than a copy, so later header changes
 * through the builder also show in requests built earlier.
 */
package com.ralsatec.global.http;

/**
 * 简单封装请求参数 比如 get or post
 */

public class Request {

    private String url;
    private FormParams params;
    private String method;

    private HttpHeaders headers;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
        this.headers = builder.headers;
    }

    public HttpHeaders getHeaders() {
        return this.headers;
    }

    public void setUrl(String u) {
        this.url = u;
    }

    public String getMethod() {
        return method;
    }

    public FormParams getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        //which mode
        String method = "GET";
        //headers
        HttpHeaders headers;
        //url
        String url;
        //form params
        FormParams params;

        /**
         * Each builder starts with its own empty headers object, and its method stays GET until
         * post is called.
         */
        public Builder() {
            headers = new HttpHeaders.Builder().build();
        }

        public Builder setParams(final FormParams params) {
            this.params = params;
            return this;
        }

        public Builder setUrl(String api) {
            this.url = api;
            return this;
        }

        public Request build() {
            // url is the only required field; params may stay null.
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }

        public Builder post() {
            this.method = "POST";
            return this;
        }
    }
}
