/*
 * Runs one request, described by a Request object, with this client's timeouts. withOptions must
 * be called first, since execute reads the options it attaches. execute copies method, headers,
 * params and URL into an HttpRequest.Builder and runs it. On a 301 or 302 it reissues the request
 * once to the Location header.
 */
package com.ralsatec.global.http;

public class HttpClient {
    private int connectTimeout;
    private int readTimeout;

    private Request options;

    public HttpClient() {
        this(new Builder());
    }

    HttpClient(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public HttpClient withOptions(Request options) {
        // A new client per call keeps this one free of options; the Request object itself is
        // shared, not copied.
        HttpClient client = new HttpClient();
        client.connectTimeout = connectTimeout;
        client.readTimeout = readTimeout;
        client.options = options;
        return client;
    }

    public HttpResponse execute() throws Exception {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setConnectTimeout(connectTimeout).setReadTimeout(readTimeout)
                .setMethod(options.getMethod()).setHeaders(options.getHeaders()).setParams(options.getParams())
                .setUrl(options.getUrl());
        HttpRequest request = builder.build();
        HttpResponse response = request.execute();
        // Follows a single redirect
        if (response.getStatusCode() == 301 || response.getStatusCode() == 302) {
            String url = response.getHeaders().getValue("Location");
            // The caller's Request is updated in place, so it holds the redirected URL afterwards.
            options.setUrl(url);
            request = builder.setUrl(url).build();
            response = request.execute();
        }
        return response;
    }

    public static class Builder {
        int connectTimeout = 0;
        int readTimeout = 0;

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
    }


}
