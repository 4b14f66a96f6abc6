/*
 * Exposes one native method to page JavaScript that answers asynchronously. buildScript emits a JS
 * entry that gets a wait id from j000_async.asyncCall and passes it to task. task queues the work
 * on TaskExecutor and returns at once. The handler then runs on a pool thread, and its result is
 * posted to the main thread and evaluated as j000_async.ret(id, json), which resolves the waiting
 * JS promise.
 */
package com.ralsatec.global.jsbridge;

import android.webkit.JavascriptInterface;

import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;

import java.text.MessageFormat;

public class JsAsyncTask {
    private final JsBridge host;
    private final String taskName;
    private final JsAsyncMethodHandler handler;
    private final String[] argNames;

    public JsAsyncTask(JsBridge host, String taskName, JsAsyncMethodHandler handler,
                       String... args) {
        this.host = host;
        this.taskName = taskName;
        this.handler = handler;
        this.argNames = args;
    }

    /**
     * Runs on the main thread because WebView.evaluateJavascript must be called there.
     * returnScript puts the task id back inside quotes so the JS side can find its waiting
     * callback.
     */
    private void deliverResult(Object ret, String taskId) {
        Logger.d("\t\ttask[" + taskName + "]: ret=" + ret);

        String content = JsBridgeJson.stringify(ret);
        String script = MessageFormat.format(JsBridgeScriptFactory.returnScript, taskId, content);
        Logger.d("\t\ttask[" + taskName + "]: return " + script);

        if (host == null || host.getWebView() == null) {
            Logger.e("handler is null ,or handler.V() is null");
        } else {
            host.getWebView().evaluateJavascript(script, null);
        }
    }

    private void runInBackground(String params, String taskId) {
        Object ret = handler.invoke(host, taskName, params);
        CommonUtils.runOnMainThread(host.getContext(), () -> deliverResult(ret, taskId));
    }

    /**
     * There are three shapes. No argument names gives one param object. A first name of "" gives a
     * no-argument function. Otherwise the names are joined, so ("uid", "token") yields pay:
     * (uid,token) => ... JSON.stringify({uid,token}).
     */
    public String buildScript(String dataName) {
        if (argNames == null || argNames.length == 0) {
            return MessageFormat.format(JsBridgeScriptFactory.asyncParamScript, taskName, dataName);
        }

        if (argNames[0].length() == 0) {
            return MessageFormat.format(JsBridgeScriptFactory.asyncNoParamScript, taskName, dataName);
        }

        StringBuilder sb = new StringBuilder();
        for (String arg : argNames) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(arg);
        }
        return MessageFormat.format(JsBridgeScriptFactory.asyncArgsScript, taskName, dataName, sb.toString());
    }

    /**
     * Called from JavaScript on the WebView's bridge thread; the generated script ignores the
     * returned "ok".
     */
    @JavascriptInterface
    public Object task(String taskId, String params) {
        Logger.d("\t\ttask[" + taskName + "]: taskId=" + taskId + " params=" + params);
        // 把处理结果回调给js
        TaskExecutor.getInstance().execute(() -> runInBackground(params, taskId));
        return "ok";
    }
}
