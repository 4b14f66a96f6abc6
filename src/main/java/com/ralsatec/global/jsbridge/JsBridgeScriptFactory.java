/*
 * Serves a generated heroJsBridge.js into the WebView and holds the MessageFormat templates that
 * the task classes fill in. The interceptor answers any URL ending in heroJsBridge.js with a
 * script that defines two objects. j000_async pairs pending promises with ids and resolves them
 * when native code calls ret. heroJsBridge lists the host's sync and async entries. Other URLs get
 * null, so the WebView loads them normally.
 */
package com.ralsatec.global.jsbridge;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ralsatec.global.utils.Logger;

import java.io.ByteArrayInputStream;

public class JsBridgeScriptFactory {


    public static ResourceInterceptor interceptor = (host, view, url) -> {

        return buildInterceptedResponse(host, view, url);

    };
    private static Gson gson;
    /**
     * {0} is the task name, {1} the data name prefixed to it to form the interface object, and {2}
     * the comma-joined argument names. MessageFormat turns '' into one quote and '{'..'}' into
     * literal braces, so the no-param forms pass an empty JS string and the args forms build an
     * object literal such as {uid,token}. Async forms time out after 10 seconds.
     */
    static String asyncParamScript = "{0}: (param) => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId, JSON.stringify(param)]))";
    static String asyncNoParamScript = "{0}: () => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId,'''']))";
    static String asyncArgsScript = "{0}: ({2}) => j000_async.asyncCall(10, taskId => {1}{0}.task.apply({1}{0}, [taskId, JSON.stringify('{'{2}'}')]))";
    /**
     * Sync forms eval the JSON text returned by the Java task and wrap the value in an
     * already-resolved Promise, so callers await both kinds the same way.
     */
    static String syncParamScript = "{0}: (param) => new Promise((resolve, reject) => resolve(eval({1}{0}.task.apply({1}{0}, [JSON.stringify(param)]))))";
    static String syncNoParamScript = "{0}: () => new Promise((resolve, reject) => resolve(eval({1}{0}.task(''''))))";
    static String syncArgsScript = "{0}: ({2}) => new Promise((resolve, reject) => resolve(eval({1}{0}.task.apply({1}{0}, [JSON.stringify('{'{2}'}')]))))";
    /**
     * Becomes javascript:j000_async.ret('<taskId>', <json>), which JsAsyncTask evaluates when the
     * task finishes.
     */
    static String returnScript = "javascript:j000_async.ret(''{0}'', {1})";

    static {
        JsAsyncMethodHandler delayedHandler = (host, taskName, params) -> delayedResult(host, taskName, params);
    }

    // 延时8秒后返回结果
    private static Object delayedResult(JsBridge host, String taskName, String params) {
        // An interrupted sleep returns "failed" instead of "ok".
        try {
            Thread.sleep(8000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "failed";
        }
        return "ok";
    }

    private static WebResourceResponse buildInterceptedResponse(JsBridge host, WebView view, String url) {

        if (url.endsWith("heroJsBridge.js")) {
            StringBuilder builder = new StringBuilder();
            builder.append("const j000_async = {\n");
            builder.append("  _serialNo: 0,\n");
            builder.append("  _Prefix: '$',\n");
            builder.append("  _genId: function () {\n");
            builder.append("    this._serialNo++;\n");
            builder.append("    const tag = window.performance.now().toString();\n");
            builder.append("    return this._Prefix + this._serialNo + '_' + tag;\n");
            builder.append("  },\n");
            builder.append("  _waitPool: new Map(),\n");
            builder.append("\n");
            builder.append(
                    "  ret: function (cbId, ...result) { // \u8fd4\u56de\u7ed3\u679c\n");
            builder.append(
                    "    console.log('try return result for task=', cbId, ' value=', result);\n");
            builder.append("    const cb = this._waitPool.get(cbId);\n");
            builder.append("    if (cb) {\n");
            builder.append("      this._waitPool.delete(cbId);\n");
            builder.append("      cb.apply(cb, result);\n");
            builder.append("      return true\n");
            builder.append("    }\n");
            builder.append("    return false\n");
            builder.append("  },\n");
            builder.append("  asyncCall: function (timeOut, task) {\n");
            builder.append(
                    "    return new Promise((resolve, reject) => {\n");
            builder.append("      const waitId = this._genId();\n");
            builder.append("      console.log('try call for task=', waitId);\n");
            builder.append("      this._waitPool.set(waitId, info => {\n");
            builder.append("        window.clearTimeout(timeOutId);\n");
            builder.append("        resolve(info);\n");
            builder.append("      })\n");
            // After timeOut seconds the timer drops the wait entry and rejects with 'timeOut'; a
            // later ret for that id finds nothing and returns false.
            builder.append("      const timeOutId = window.setTimeout(() => {\n");
            builder.append("        this._waitPool.delete(waitId);\n");
            builder.append("        reject('timeOut');\n");
            builder.append("      }, timeOut*1000);\n");
            builder.append("      task(waitId);\n");
            builder.append("    })\n");
            builder.append("  }\n");
            builder.append("}");
            builder.append(";\n");
            builder.append("const heroJsBridge={\n");
            // Entries sit inside one object literal after data, so each built script must be
            // comma-separated key: function pairs. Empty strings are skipped so no dangling comma
            // is left.
            builder.append("  data:").append(host.name);
            String syncScripts = host.buildSyncScripts();
            if (syncScripts.length() > 0) {
                builder.append(",\n");
                builder.append(syncScripts);
            }
            String scripts = host.buildScripts();
            if (scripts.length() > 0) {
                builder.append(",\n");
                builder.append(scripts);
            }
            builder.append("\n").append("}");
            String script = builder.toString();
            Logger.d(script);
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the declared encoding.
            return new WebResourceResponse("application/x-javascript", "UTF-8",
                    new ByteArrayInputStream(script.getBytes()));
        }
        return null;
    }

    /**
     * Created lazily once under the class lock and shared afterward.
     */
    protected static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
