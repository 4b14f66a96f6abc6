/*
 * Holds the status code, raw body bytes and headers of a finished request, with the body decoded
 * to text on demand.
 */
package com.ralsatec.global.http;

import android.util.Log;

public class HttpResponse {
    private byte[] body;
    private int statusCode;
    private HttpHeaders headers;


    HttpResponse(Builder builder) {
        this.statusCode = builder.statusCode;
        this.body = builder.body;
        this.headers = builder.headers;
    }


    /**
     * Logs the body's length each time it is read, then decodes it for the return value.
     */
    public String getBodyText() {
        try {
            Log.d("http", "HttpResponse:" + body.length + " bytes");
            return StreamUtils.readUtf8Bytes(body);
        } catch (Exception e) {
            return "";
        }
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        // Only exactly 200 counts; 201 or 204 return false.
        return statusCode == 200;
    }


    public static class Builder {
        /**
         * Stays -1 when setStatusCode is never called.
         */
        int statusCode = -1;
        HttpHeaders headers;
        byte[] body;

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setHeaders(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public Builder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
