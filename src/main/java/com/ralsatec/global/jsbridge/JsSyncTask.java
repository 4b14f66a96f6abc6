/*
 * Exposes one native method to page JavaScript that answers synchronously. buildScript emits the
 * entry from the sync templates. task runs the handler on the WebView's bridge thread and returns
 * the result as JSON text, which the script evals and resolves.
 */
package com.ralsatec.global.jsbridge;

import android.webkit.JavascriptInterface;

import com.ralsatec.global.utils.Logger;

import java.text.MessageFormat;

public  class JsSyncTask {
    private final JsBridge host;
    private final String taskName;
    private final JsMethodHandler handler;
    private final String[] argNames;

    public JsSyncTask(JsBridge host, String taskName, JsMethodHandler handler, String... args) {
        this.host = host;
        this.taskName = taskName;
        this.handler = handler;
        this.argNames = args;
    }

    /**
     * Uses the same three shapes as the async builder: no names gives a single param object, a
     * first name of "" gives no arguments, and otherwise the names are joined with commas.
     */
    public String buildScript(String dataName) {
        if (argNames == null || argNames.length == 0) {
            return MessageFormat.format(JsBridgeScriptFactory.syncParamScript, taskName, dataName);
        }

        if (argNames[0].length() == 0) {
            return MessageFormat.format(JsBridgeScriptFactory.syncNoParamScript, taskName, dataName);
        }

        StringBuilder sb = new StringBuilder();
        for (String arg : argNames) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(arg);
        }
        return MessageFormat.format(JsBridgeScriptFactory.syncArgsScript, taskName, dataName, sb.toString());
    }

    @JavascriptInterface
    public String task(String params) {
        Logger.d("\t\ttask[" + taskName + "]: params=" + params);

        return JsBridgeJson.stringify(handler.invoke(host, taskName, params));
    }

}
