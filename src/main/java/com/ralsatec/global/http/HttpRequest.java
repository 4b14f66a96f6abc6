/*
 * Performs one HTTP or HTTPS call through HttpURLConnection and turns the outcome into an
 * HttpResponse. The builder validates the URL, picks the scheme, appends GET params to the URL and
 * fills in default timeouts. execute then takes the plain or TLS path. Each path sets headers,
 * writes a form body for POST, and stores the status, the response headers and the fully read body
 * in fields that execute packs into the response. Each execute overwrites those fields.
 */
package com.ralsatec.global.http;

import android.text.TextUtils;

import com.ralsatec.global.SDKManager;
import com.ralsatec.global.config.ServerRouter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpRequest {

    private FormParams params;
    private String url;
    private String method;
    private boolean https;
    private HttpHeaders headers;
    private int connectTimeout;
    private int readTimeout;
    private HttpHeaders responseHeaders;
    private InputStream responseStream;
    private int statusCode;
    private byte[] responseBody;

    HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.params = builder.params;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.https = builder.https;
        this.headers = builder.headers;
    }

    /**
     * Headers are sent first, each name with its values joined by semicolons; method must be set,
     * since a null method throws before any request is made.
     */
    private void executeHttp() throws Exception {
        HttpURLConnection conn = null;
        OutputStream os = null;

        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null && headers.getValues() != null) {
                for (String h : headers.getValues().keySet()) {
                    conn.setRequestProperty(h, headers.getValue(h));
                }
            }
            if (method.equalsIgnoreCase("POST")) {
                conn.setRequestMethod("POST");
                // Set after the caller's headers, so it replaces any Content-Type they carried.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // A POST with no params sends no body and no Content-Length.
                if (params != null && params.getParams() != null && params.getParams().size() > 0) {
                    byte[] data = params.toString().getBytes("UTF-8");
                    // Length is counted in encoded bytes; the URL-encoded text is ASCII, so it
                    // equals the character count, e.g. 7 for a=1&b=2.
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length));
                    os = conn.getOutputStream();
                    os.write(data);
                    os.flush();
                }
            } else if (method.equalsIgnoreCase("GET")) {
                conn.setRequestMethod("GET");
            } else {
                throw new IllegalArgumentException("unsupported http method:" + method);
            }

            // Reading the status code sends the request and waits for the reply, so the body above
            // must be written first.
            this.statusCode = conn.getResponseCode();
            // getInputStream throws for error statuses, so a 4xx or 5xx response's body is read
            // from the error stream.
            responseStream = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getErrorStream() : conn.getInputStream();
            // Copies the header map into a mutable HttpHeaders, so callers can add to it.
            responseHeaders = new HttpHeaders.Builder().putAll(conn.getHeaderFields()).build();
            // Only an exact, lower-case gzip encoding is unwrapped, and the body is then read
            // decompressed.
            if (responseStream != null && "gzip".equals(conn.getContentEncoding())) {
                responseStream = new GZIPInputStream(responseStream);
            }
            responseBody = StreamUtils.readBytes(responseStream);
        } finally {
            // Each cleanup step has its own try, so a failure in one does not skip the others, and
            // cleanup errors never replace an exception thrown above.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same request and response steps as executeHttp, over a TLS connection with its own socket
     * factory and host check.
     */
    private void executeHttps() throws Exception {
        HttpsURLConnection conn = null;
        OutputStream os = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
            URL url = new URL(this.url);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            // Accepts only hosts of the configured servers or those known to the server router
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    if(TextUtils.isEmpty(s)){
                        return false;
                    }
                    // The host must first pass the platform's default check against the
                    // certificate; the lists below only narrow what is accepted.
                    if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)){
                        return false;
                    }
                    String[] urls = SDKManager.getConfig().getUrlServer();
                    if(urls != null){
                        for (String url:urls) {
                            // Matching is by substring of each configured URL string, not by
                            // parsed host, so a host appearing anywhere in a server URL passes.
                            if(url != null && url.contains(s)){
                                return true;
                            }
                        }
                    }
                    // Hosts not in the configured list can still pass if the server router knows
                    // them.
                    if(ServerRouter.containsHost(s)){
                       return true;
                    }
                    return false;
                }
            });
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null && headers.getValues() != null) {
                for (String h : headers.getValues().keySet()) {
                    conn.setRequestProperty(h, headers.getValue(h));
                }
            }

            if (method.equalsIgnoreCase("POST")) {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                if (params != null && params.getParams() != null && params.getParams().size() > 0) {
                    byte[] data = params.toString().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(data.length));
                    os = conn.getOutputStream();
                    os.write(data);
                    os.flush();
                }
            } else if (method.equalsIgnoreCase("GET")) {
                conn.setRequestMethod("GET");
            } else {
                throw new IllegalArgumentException("unsupported http method:" + method);
            }

            this.statusCode = conn.getResponseCode();
            // As in executeHttp, 4xx and 5xx bodies come from the error stream.
            responseStream = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? conn.getErrorStream() : conn.getInputStream();
            responseHeaders = new HttpHeaders.Builder().putAll(conn.getHeaderFields()).build();
            if (responseStream != null && "gzip".equals(conn.getContentEncoding())) {
                responseStream = new GZIPInputStream(responseStream);
            }
            responseBody = StreamUtils.readBytes(responseStream);

        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The scheme chosen at build time picks the path; an exception from it propagates and no
     * response is built.
     */
    public HttpResponse execute() throws Exception {
        if (https) {
            executeHttps();
        } else {
            executeHttp();
        }
        // The response gets the body bytes and header object held by this request.
        return new HttpResponse.Builder().setStatusCode(statusCode).setBody(responseBody).setHeaders(responseHeaders).build();
    }

    public static class Builder {
        String url;
        String method;
        boolean https;
        HttpHeaders headers;
        FormParams params;
        int connectTimeout;
        int readTimeout;

        private boolean parseScheme() {
            if (url.regionMatches(true, 0, "http:", 0, 5)) {
                https = false;
            } else if (url.regionMatches(true, 0, "https:", 0, 6)) {
                https = true;
            } else {
                return false;
            }
            return true;
        }

        /**
         * The separator depends on whether the URL already contains an equals sign: a URL ending
         * in ?x=1 gets &a=b, and a bare path gets ?a=b.
         */
        private void appendParams() {
            if (params != null && params.getParams().size() > 0) {
                if (url.contains("=")) {
                    url += "&";
                } else {
                    url += "?";
                }
                url += params.toString();
            }
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setHeaders(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public Builder setParams(FormParams params) {
            this.params = params;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Checks run in order: non-empty URL, known scheme, then method, which must be set or
         * equalsIgnoreCase throws NullPointerException.
         */
        public HttpRequest build() {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url不能为空");
            }
            if (!parseScheme()) {
                throw new IllegalArgumentException("url不合法:" + url);
            }
            if (method.equalsIgnoreCase("GET")) {
                // appendParams changes the builder's own url, so a second build without setUrl
                // appends the params again.
                appendParams();
            }
            // Zero or negative timeouts, including unset ones, become 10000 ms.
            if (connectTimeout <= 0) {
                connectTimeout = 10000;
            }
            if (readTimeout <= 0) {
                readTimeout = 10000;
            }
            return new HttpRequest(this);
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
