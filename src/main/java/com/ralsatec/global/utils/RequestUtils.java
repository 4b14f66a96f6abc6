package com.ralsatec.global.utils;

import android.app.Activity;
import android.content.Context;

import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.CacheConfig;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.http.HttpUtils;
import com.ralsatec.global.http.RequestCallback;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Front end of the SDK server requests: adds the common fields to the parameters, sends them
 * through HttpUtils and hands the answer to the caller's DomainCallback.
 */
public class RequestUtils {

    /**
     * Callbacks of the requests still waiting for their answer.
     */
    private static final List<PendingCallback<?>> pendingCallbacks = new ArrayList<>();

    /**
     * Sends the parameters, with the common fields, to url. A parsed answer with code 0, or 1 (the
     * tourist logins test it: several guests on the device), reaches onSuccess; any other code is
     * the server's refusal and reaches onError with its code and msg, as failures do.
     */
    public static <T extends ApiResult> void post(Context context, String url, Map<String, Object> params, DomainCallback<T> callback) {
        HttpUtils client = HttpUtils.getInstance();
        // HttpUtils is configured lazily, on the first request, with that request's context.
        if (!client.isConfigured()) {
            client.setConfig(new CacheConfig.Builder(context).build());
        }
        // Registered before the request is sent, so a cancel issued before the answer still drops
        // it.
        PendingCallback<T> pending = new PendingCallback<>(context, callback);
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(pending);
        }
        client.requestAsync(context, url, buildParams(context, params), pending);
    }

    /**
     * Same as post.
     */
    public static <T extends ApiResult> void request(Context context, String url, Map<String, Object> params, DomainCallback<T> callback) {
        post(context, url, params, callback);
    }

    /**
     * Drops the callbacks of the requests sent for this activity. A request already on its way
     * cannot be stopped, so the flag changes nothing: its answer is dropped either way.
     */
    public static void cancelRequests(Activity activity, boolean mayInterruptIfRunning) {
        synchronized (pendingCallbacks) {
            Iterator<PendingCallback<?>> iterator = pendingCallbacks.iterator();
            while (iterator.hasNext()) {
                PendingCallback<?> pending = iterator.next();
                // Matched by identity. A request sent with another context, such as the
                // application context, is not dropped by this activity's cancel.
                if (pending.context == activity) {
                    pending.cancelled = true;
                    iterator.remove();
                }
            }
        }
    }

    public static void notifyCancel(Activity activity, boolean mayInterruptIfRunning) {
        cancelRequests(activity, mayInterruptIfRunning);
    }

    /**
     * The common fields that tell the server which game and device ask, then the caller's
     * parameters, as one URL-encoded "k=v&..." string. Values go through String.valueOf.
     */
    private static String buildParams(Context context, Map<String, Object> params) {
        Global global = Global.getInstance();
        // Insertion order puts the common fields first. A caller key with the same name, such as
        // "lang", replaces the common value in its original position.
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("gameId", global.getGameId());
        all.put("productCode", global.getProductCode());
        all.put("projectId", global.getProjectId());
        all.put("deviceId", DeviceIdProvider.getDeviceId(context));
        all.put("lang", DeviceIdProvider.getLanguage(context));
        if (params != null) {
            // A null params map sends only the common fields.
            all.putAll(params);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as the text "null". Encoding is form style, e.g. "a b&c"
            // becomes "a+b%26c".
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8, so this path is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passes HttpUtils's answer on to the caller's callback unless the request was cancelled.
     */
    private static class PendingCallback<T extends ApiResult> implements RequestCallback<T> {
        final Context context;
        final DomainCallback<T> callback;
        boolean cancelled;

        PendingCallback(Context context, DomainCallback<T> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onSuccess(T model, boolean fromCache) {
            // Both paths pass through finish(), so each answer is delivered at most once and only
            // when not cancelled.
            if (model.getCode() != 0 && model.getCode() != 1) {
                onError(model.getCode(), model.getMsg());
            } else if (finish()) {
                callback.onSuccess(model, fromCache);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (finish()) {
                callback.onError(code, message);
            }
        }

        @Override
        public T createModel() {
            // Still delegated after a cancel, since HttpUtils builds the model before the answer
            // is dropped.
            return callback.createModel();
        }

        /**
         * Takes this callback off the pending list; false when it was cancelled.
         */
        private boolean finish() {
            // The removal and the cancelled check use cancelRequests's lock, so a cancel and an
            // answer cannot both go through.
            synchronized (pendingCallbacks) {
                pendingCallbacks.remove(this);
                return !cancelled;
            }
        }
    }
}
