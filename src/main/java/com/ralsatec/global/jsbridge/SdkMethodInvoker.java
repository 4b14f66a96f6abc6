/*
 * Dispatches SDK commands sent from the page as JSON of the form {"method_name": ..., "params":
 * {...}}. Unparsable input returns "Invalid". Every other call returns "ok", including unknown
 * names and caught exceptions. The static deleteAccountPending flag links two calls: cancelSuccess
 * sets it, and a later close then runs the delete-account path instead of a plain close.
 */
package com.ralsatec.global.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;

import org.json.JSONObject;

public class SdkMethodInvoker {
    public static String[] methodKeys = new String[]{"method_name", "params"};
    public static boolean deleteAccountPending;

    public static Object invoke(JsBridge bridge, String taskName,
                                String params) {

        try {
            Logger.d("invokeSdkMethodNew");
            JSONObject json = JsBridgeJson.parse(params);
            if (json == null) {
                return "Invalid";
            }
            Logger.d("invokeSdkMethod json: " + params);
            final String methodName = json.optString("method_name");
            final JSONObject methodParams = json.optJSONObject("params");
            // optString gives "" for a missing method_name, which falls to default and does
            // nothing.
            switch (methodName) {
                //关闭窗口
                case "close":
                    if (deleteAccountPending) {
                        //关闭窗口并进入删除账号流程
                        Global.getInstance().setLoginResult(null);
                        // The delete-account listeners are notified even when the host is not a
                        // CustomWebActivity; only the result code and finish depend on the host
                        // type.
                        if (bridge.getHost() instanceof CustomWebActivity) {
                            ((CustomWebActivity)bridge.getHost()).setResult(Activity.RESULT_OK);
                            ((CustomWebActivity)bridge.getHost()).finish();
                        }
                        Global.getInstance().noticeOnDeleteAccountListener();
                        break;
                    }
                    if (!(bridge.getHost() instanceof CustomWebActivity))
                        break;
                    ((CustomWebActivity)bridge.getHost()).finish();
                    break;
                //标记注销成功，关闭窗口时通知删除账号
                case "cancelSuccess":
                        deleteAccountPending = true;
                    break;
                case "buriedPoint":
                    // Only a CustomWebActivity host is cast to Context for the event. An empty
                    // event name sends nothing, and a missing is_success or reason is sent as an
                    // empty string.
                    if (!(bridge.getHost() instanceof CustomWebActivity))
                        break;
                    if (methodParams != null) {
                        String event = methodParams.optString("event");
                        JSONObject paramsObj = methodParams.optJSONObject("params");
                        if (!TextUtils.isEmpty(event)) {
                            if(paramsObj != null) {
                                String isSuccess = paramsObj.optString("is_success");
                                String errorMsg = paramsObj.optString("reason");
                                DataAnalyzeUtils.buriedPoint((Context) bridge.getHost(), event,"0", isSuccess,errorMsg);
                            }else{
                                DataAnalyzeUtils.buriedPoint((Context) bridge.getHost(), event, "0","","");
                            }
                        }
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so JavaScript still receives "ok".
            ErrorUtils.printExceptionInfo(e);
        }
        return "ok";
    }
}
