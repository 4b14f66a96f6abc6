/*
 * Runs form POST requests to backend APIs on a background executor and hands the outcome to a
 * callback. requestAsync passes work to doRequest, which resolves the api through ServerRouter,
 * sends the request with the shared static client, and retries on connection failures against
 * alternate hosts. It stores the outcome in a RequestTask, whose run method turns it into one
 * onSuccess or onError call. setConfig must run before any request, because it creates the client
 * that doRequest uses.
 */
package com.ralsatec.global.http;

import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.config.HostEntry;
import com.ralsatec.global.config.RouteInfo;
import com.ralsatec.global.config.ServerRouter;
import com.ralsatec.global.misc.EmptyStub;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.NetworkUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.jsbridge.TaskExecutor;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeoutException;

/**
 * 封装Http框架
 */
public final class HttpUtils {

    /**
     * Source of the random per-request id that ties together the start, end and error tracking
     * events of one call.
     */
    static final Random random = new Random();

    /**
     * Shared by every request. It stays null until setConfig builds it; a null client throws
     * inside doRequest's try, and the request then ends with error -1006.
     */
    protected static HttpClient client;
    private static volatile HttpUtils _instance;

    private HttpUtils() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized fast path see a fully
     * built instance, and the second null check inside the lock stops two threads from each
     * creating one.
     */
    public static HttpUtils getInstance() {
        if (null != _instance)
            return _instance;
        synchronized (HttpUtils.class) {
            if (_instance == null) {
                _instance = new HttpUtils();
            }
        }
        return _instance;
    }

    /**
     * Turns configured entries into direct-address fallbacks. Each entry's path URL keeps its
     * protocol, port and file but takes the entry's host as its address, while the new entry's
     * host keeps the path's original host name for the Host header. Example: a path on host name N
     * with file /v1, plus host H, gives a path on H with file /v1 and host N. Null input returns
     * null, and entries with empty fields or malformed paths are dropped.
     */
    static List<HostEntry> buildHostList(List<HostEntry> hosts, String api) {
        if (hosts == null) return null;
        //先判断api是否合法
        try {
            if (!StringUtils.isEmpty(api) && !StringUtils.isEmpty(api)) {
                new URL(api);
            }
        } catch (MalformedURLException e) {
        }

        List<HostEntry> realHosts = new ArrayList<>(hosts.size());
        for (HostEntry hostEntry : hosts) {
            String path = hostEntry.getPath();
            String host = hostEntry.getHost();
            if (StringUtils.isEmpty(path) || StringUtils.isEmpty(host)) continue;
            try {
                URL url = new URL(path);
                HostEntry entry = new HostEntry();
                entry.setHost(url.getHost());
                // getPort returns -1 when the path names no port, and passing -1 back keeps the
                // default port in the rebuilt URL.
                entry.setPath(new URL(url.getProtocol(), host, url.getPort(), url.getFile()).toString());
                realHosts.add(entry);
            } catch (MalformedURLException e2) {
            }
        }
        return realHosts;
    }

    private static HashMap<String, String> commonHeaders;

    /**
     * Copies only entries whose key and value are both nonempty; any exception while copying is
     * swallowed so the request still goes out.
     */
    private static void applyHeaders(HttpHeaders httpHeaders) {
        if (commonHeaders == null) return;
        try {
            for (Map.Entry<String, String> entry : commonHeaders.entrySet()) {
                final String key = entry.getKey();
                final String val = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                    httpHeaders.add(key, val);
                }
            }
        } catch (Exception e) {
        }
    }

    private static void doRequest(String api, RequestCallback cb, String params, Context context) {
        // Without a route, suffix and backup hosts stay null and retryLeft stays 0, so the request
        // is tried only once.
        RouteInfo routeInfo = ServerRouter.getInstance().parseRoute(api);
        String suffix = null;
        List<String> maybeHosts = null;
        long startTime = 0;
        long timeout = 0;
        int retryTimes = 0;
        int retryLeft = 0;
        if (routeInfo != null) {
            maybeHosts = routeInfo.getBackupHosts();
            suffix = routeInfo.getSuffix();
            retryLeft = routeInfo.getRetryCount();
            // retryTimes keeps the starting count so the UnknownHostException branch can recognise
            // the first attempt: it fires only while retryLeft still equals this value.
            retryTimes = retryLeft;
            timeout = routeInfo.getTimeout();
            // The timeout window for backup-host retries is counted from here, in milliseconds,
            // since it is compared with currentTimeMillis.
            startTime = System.currentTimeMillis();
        }

        // Rebuilt on each call; the UnknownHostException branch consumes its first entry.
        List<HostEntry> hostList = buildHostList(ServerConfig.getEntries(), api);
        String url;

        long reqId = random.nextLong();
        RequestTask task = new RequestTask(api, reqId, cb);
        task.context = context;
        // One builder serves every attempt, so its headers object, including any Host header set
        // during a retry, carries over to later attempts unless it is removed. The form body is a
        // freshly built FormParams, while the caller's params travel in the query string.
        Request.Builder builder = new Request.Builder().post();
        builder.setParams(new FormParams.Builder().build());
        applyHeaders(builder.headers);

        url = api;

        do {
            boolean response = false;
            int resultCode = -1;
            boolean success = false;
            String resultStr = null;
            HttpResponse resp = null;
            JsonModel model = null;
            try {
                // Example: url "hostA/pay" with params "a=1" becomes "hostA/pay?a=1"; params is
                // appended exactly as given.
                String realURL = url + "?" + params;
                Logger.d("hgsdk.HttpUtils", "doRequest[" + realURL + "]");

                Request req = builder.setUrl(realURL).build();
                TrackHelper.track(context, "g_api_start",
                        "api_reqId", reqId,
                        "api_url", url,
                        "api_sign", params,
                        "api_params", (req.getParams() != null ? req.getParams().toString() : null));
                resp = client.withOptions(req).execute();
                response = resp != null;
                // success is true only when there is a response with a successful status;
                // resultCode is -1 when execute returned null.
                success = response && resp.isSuccessful();
                resultCode = response ? resp.getStatusCode() : -1;
                resultStr = response ? resp.getBodyText() : null;
                Logger.d("hgsdk.HttpUtils", "doRequest response:" + resultStr);
                TrackHelper.track(context, "g_api_end",
                        "api_reqId", reqId,
                        "api_url", url,
                        "api_resp_code", resultCode,
                        "api_resp_body", resultStr);

                // The model is parsed only for a successful response with a body. A null from
                // createModel fails at parseJson and is handled like a JSON error, leaving model
                // null so RequestTask reports -1003 "Invalid".
                if (response && success && resultStr != null) {
                    model = null;
                    try {
                        model = cb.createModel();
                        model.parseJson(resultStr);
                    } catch (Exception e) {
                        Logger.e("hgsdk.HttpUtils", "doRequest parse failed. " + e.getMessage());
                        TrackHelper.trackEventWithException(context, "g_api_end", "parseJson", e,
                                "api_reqId", reqId,
                                "api_url", url,
                                "api_resp_code", resultCode,
                                "api_resp_body", resultStr);
                        model = null;
                    }
                }

                // Reached whenever execute returns, even with null or an error status; done
                // records whether a response arrived. The break below means such an attempt is
                // never retried.
                task.setResult(response, resultCode, success, resultStr, model);
                // After a route-based request gets any response, the part of the url before the
                // suffix is saved as the host for later calls. Example: url "hostB/pay" with
                // suffix "/pay" saves "hostB".
                if (suffix != null) {
                    String newUrl = url.substring(0, url.indexOf(suffix));
                    ServerConfig.setHost(newUrl);
                }

                break;
            } catch (FileNotFoundException e) {
                // Each catch records its own code for RequestTask. Only exceptions reach the retry
                // check below, because every attempt that returns breaks out above.
                task.setError(-1004, "FileNotFoundException");
                TrackHelper.trackError(context, "g_api_error", e, "api_reqId", reqId, "api_url", url);
                Logger.e("hgsdk.HttpUtils", "doRequest fileNotFoundException");
                e.printStackTrace();
            } catch (TimeoutException e) {
                task.setError(-1005, "timeoutException");
                TrackHelper.trackError(context, "g_api_error", e, "api_reqId", reqId, "api_url", url);
                Logger.e("hgsdk.HttpUtils", "doRequest timeoutException");
                e.printStackTrace();
            } catch (UnknownHostException e) {
                task.setError(-1007, "UnknownHostException");
                TrackHelper.trackError(context, "g_api_error", e, "api_reqId", reqId, "api_url", url);
                Logger.e("hgsdk.HttpUtils", "doRequest unknownHostException");
                e.printStackTrace();

                // 首次失败时改用配置中的备用host, 并带上原Host头
                if (retryLeft == retryTimes && suffix != null && hostList != null && hostList.size() > 0) {
                    // This switch to the first configured fallback happens at most once, on the
                    // first attempt, and does not need retries left. With retryCount 0 it still
                    // runs and leaves retryLeft at -1, so no backup-host retry follows.
                    long now = System.currentTimeMillis();
                    HostEntry first = hostList.remove(0);
                    url = first.getPath() + suffix;
                    TrackHelper.trackEvent(context, "g_api_error", "retry2",
                            "api_host", first.getHost(),
                            "api_url", first.getPath(),
                            "retry_left", retryLeft,
                            "retry_time", (now - startTime));
                    builder.headers.set("Host", first.getHost());
                    retryLeft--;
                    // continue in a do-while jumps to the always-true condition, so the next
                    // attempt starts at once and skips the timeout and backup-host checks.
                    continue;
                }
            } catch (Exception e) {
                task.setError(-1006, "ConnectionClosed");
                TrackHelper.trackError(context, "g_api_error", e, "api_reqId", reqId, "api_url", url);
                Logger.e("hgsdk.HttpUtils", "doRequest execute Exception:" + e.getMessage());
                e.printStackTrace();
            }

            // Backup-host retries need an exception, retries left, time left in the window and
            // hosts remaining; otherwise the loop ends with the error already recorded. Example:
            // retryCount 2, timeout 5000 and two backup hosts allow two more attempts, each
            // decided before 5000 ms have passed since routing.
            if (!task.done && retryLeft > 0) {
                long now = System.currentTimeMillis();
                if (now < startTime + timeout && maybeHosts != null && maybeHosts.size() > 0) {
                    TrackHelper.trackEvent(context, "g_api_error", "retry",
                            "api_host", maybeHosts.get(0),
                            "retry_left", retryLeft,
                            "retry_time", (now - startTime));
                } else {
                    break;
                }
                retryLeft--;
                // Backup hosts are taken from the front of the route's list. Removing the Host
                // header clears any value set by the UnknownHostException fallback.
                url = maybeHosts.remove(0) + suffix;
                builder.headers.getValues().remove("Host");
            } else {
                break;
            }
        } while (true);

        // RequestTask.run is passed with the context to CommonUtils.runOnMainThread, which
        // delivers the stored outcome to the callback.
        CommonUtils.runOnMainThread(context, task);
    }

    private CacheConfig settings;

    /**
     * 设置http访问配置文件信息
     *
     * @param config
     */
    public synchronized void setConfig(CacheConfig config) {
        Context context = config.context.getApplicationContext();
        this.settings = config;

        // Replaces the static client used by all requests, so reconfiguring affects every later
        // request; settings is the field that isConfigured checks.
        client = new HttpClient.Builder().setConnectTimeout(3000).setReadTimeout(12000).build();
    }

    public boolean isConfigured() {
        return this.settings != null;
    }

    public void initialize(Context context, boolean isBackground) {

    }

    /**
     * Queues doRequest on TaskExecutor and returns null at once; results arrive only through cb.
     */
    public <T extends JsonModel> EmptyStub requestAsync(final Context context, String api, final String params, final RequestCallback<T> cb) {
        TaskExecutor.getInstance().execute(() -> doRequest(api, cb, params, context));
        return null;
    }

    /**
     * Holds one request's outcome between doRequest, which fills the fields, and run, which reads
     * them to pick the callback.
     */
    public static class RequestTask<T extends JsonModel> implements Runnable {
        Context context;
        boolean done;
        int responseCode;
        int errorCode;
        String errorMessage;
        T result;
        boolean success;
        RequestCallback<T> callback;

        public RequestTask(String api, long reqId, RequestCallback<T> cb) {
            this.callback = cb;
            done = false;
            // -1003 is the default code. It is reported with a null message when execute returned
            // null, because no catch then sets an error.
            errorCode = -1003;
        }

        public RequestTask setError(int code, String error) {
            this.errorCode = code;
            this.errorMessage = error;
            return this;
        }

        public RequestTask setResult(boolean response, int code, boolean success, String str, T model) {
            // done means a response object arrived, whatever its status; only then does run look
            // at success and responseCode.
            this.done = response;
            this.responseCode = code;
            this.success = success;
            this.result = model;
            return this;
        }

        @Override
        public void run() {
            // Outcomes: a response with a parsed model gives onSuccess; a successful status
            // without a model gives -1003 "Invalid"; a failed status gives -1002 when offline,
            // otherwise the HTTP status, with the localized hint; a missing context gives -1003
            // "Miss"; no response keeps the error stored by doRequest.
            if (done) {
                if (success) {
                    if (result != null) {
                        Logger.d("hgsdk.HttpUtils", "doRequest success");
                        callback.onSuccess(result, false);
                        return;
                    } else {
                        setError(-1003, "Invalid");
                    }
                } else {
                    Logger.d("hgsdk.HttpUtils", "doRequest failed");
                    if (context != null) {
                        boolean networkConnected = NetworkUtils.isNetworkConnected(this.context);

                        String hint = null;
                        try {
                            // Any failure to load the localized hint is caught as a Throwable, and
                            // a fixed message is used instead.
                            hint = context.getString(ResUtils.id(context, R.string.network_connection_fails));
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }
                        if (hint == null) hint = "connection error!";

                        int code = errorCode;
                        // Being offline takes priority: a failed status is reported as -1002
                        // whenever the network check says disconnected.
                        if (!networkConnected) {
                            code = -1002;
                            Logger.d("hgsdk.HttpUtils", "doRequest failed...network not connected");
                        } else {
                            Logger.d("hgsdk.HttpUtils", "doRequest failed code:" + responseCode);
                            code = responseCode;
                        }
                        setError(code, hint);
                    } else {
                        Logger.e("hgsdk.HttpUtils", "doRequest failed...context is null error");
                        setError(-1003, "Miss");
                    }
                }
            }
            callback.onError(errorCode, this.errorMessage);
        }
    }
}
