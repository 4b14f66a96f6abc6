/*
 * Runs the init request through a lazily created singleton. It marks the URL_INIT step as begun
 * and posts the value of CommonUtils.getSignMd5Str under the smd5 key to the init endpoint. It
 * ends the step on either outcome and passes the result or an error to the caller. On success it
 * stores the result's JSON, Base64-encoded, in a cache file.
 */
package com.ralsatec.global.http;

import android.content.Context;
import android.util.Base64;

import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.loginflow.LoginStep;
import com.ralsatec.global.loginflow.StepRegistry;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.FileUtils;
import com.ralsatec.global.utils.RequestUtils;

import java.io.File;
import java.util.HashMap;

public class InitManager {
    private static volatile InitManager instance;

    private InitManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the instance fully visible to other threads
     * once published.
     */
    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context, final DomainCallback<ControlConfig> callback) {
        StepRegistry.getInstance().begin(LoginStep.URL_INIT);
        HashMap<String, Object> params = new HashMap<>();
        params.put("smd5", CommonUtils.getSignMd5Str(context));
        RequestUtils.post(context, ServerConfig.Endpoint.INIT.getUrl(), params, new DomainCallback<ControlConfig>() {

            @Override
            public void onError(int code, String msg) {
                StepRegistry.getInstance().end(LoginStep.URL_INIT);
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(ControlConfig result, boolean fromLocal) {
                StepRegistry.getInstance().end(LoginStep.URL_INIT);
                // A success without a model is reported as error -1.
                if (result == null) {
                    callback.onError(-1, "null result");
                } else {
                    // The caller hears of success before the cache file is written, and the file
                    // is written even when the result came from local data.
                    callback.onSuccess(result, fromLocal);
                    String path = context.getCacheDir() + File.separator + "global_init_result_cache.txt";
                    String json = result.toJson().toString();
                    FileUtils.writeText(path, new String(Base64.encode(json.getBytes(), Base64.NO_WRAP)), false);
                }
            }

            @Override
            public ControlConfig createModel() {
                return new ControlConfig();
            }
        });
    }
}
