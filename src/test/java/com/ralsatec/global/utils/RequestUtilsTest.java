/*
 * Drives RequestUtils.post against the local SdkServer started by AppRunner.prepare and checks
 * which DomainCallback method each outcome reaches. Code 1 for two guests goes to onSuccess; a
 * refusal's code and message and an HTTP status go to onError; an unknown host gives -1007. Answer
 * records what arrived, and app.await polls answered() for up to 15000 ms per request, because
 * replies come back asynchronously. It also checks that no "http" log entry holds a body's "code"
 * key.
 */
package com.ralsatec.global.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.sdkserver.SdkServer;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;
import com.zenretro.gplay.kowtw.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

    /** What reached the callback. */
    private static class Answer implements DomainCallback<ApiResult> {
        /**
         * Set only by onSuccess and left null on an error.
         */
        ApiResult success;
        /**
         * An Integer instead of an int, so null means onError never ran, while 0 would be a real
         * code.
         */
        Integer errorCode;
        String errorMsg;

        @Override
        public void onSuccess(ApiResult data, boolean fromLocal) {
            success = data;
        }

        @Override
        public void onError(int errCode, String errMsg) {
            errorCode = errCode;
            errorMsg = errMsg;
        }

        @Override
        public ApiResult createModel() {
            return new ApiResult();
        }

        /**
         * True once either callback has run; app.await polls it.
         */
        boolean answered() {
            return success != null || errorCode != null;
        }
    }

    @Test
    public void codeOneReachesOnSuccessWhileRefusalsAndHttpErrorsReachOnError() throws Exception {
        AppRunner app = AppRunner.prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points ServerConfig at the local server's BASE before any endpoint URL is read.
        ServerConfig.setHosts(new String[]{SdkServer.BASE});

        // two guests on this device: code 1, which the tourist login's caller reads itself
        String deviceId = DeviceIdProvider.getDeviceId(activity);
        app.server.createTourist(deviceId);
        app.server.createTourist(deviceId);
        Answer guests = new Answer();
        // The params map is empty, yet the server receives deviceId, so post or the endpoint adds
        // it.
        RequestUtils.post(activity, ServerConfig.Endpoint.TOURIST_LOGIN.getUrl(), new HashMap<>(), guests);
        assertTrue(app.await(guests::answered, 15000));
        assertNotNull(guests.success);
        assertEquals(1, guests.success.getCode());
        // The first request recorded on TOURIST_LOGIN's path, which is the only one sent there.
        SdkServer.Received sent = app.server.requests(ServerConfig.Endpoint.TOURIST_LOGIN.getPath()).get(0);
        assertEquals(deviceId, sent.params.get("deviceId"));

        // a wrong password: the server's refusal reaches onError with its code and msg
        Answer refused = new Answer();
        Map<String, Object> params = new HashMap<>();
        params.put("suid", 10000001);
        params.put("password", "wrong");
        RequestUtils.post(activity, ServerConfig.Endpoint.UN_NAME_LOGIN.getUrl(), params, refused);
        assertTrue(app.await(refused::answered, 15000));
        assertNull(refused.success);
        assertEquals(Integer.valueOf(1003), refused.errorCode);
        assertEquals("wrong UID or password", refused.errorMsg);

        // a path the server does not know answers HTTP 404, and onError gets that status
        Answer failed = new Answer();
        // A URL built by hand on BASE, so no endpoint names this path.
        RequestUtils.post(activity, SdkServer.BASE + "v1/sys/none.lg", new HashMap<>(), failed);
        assertTrue(app.await(failed::answered, 15000));
        assertNull(failed.success);
        assertEquals(Integer.valueOf(404), failed.errorCode);

        // the bodies (tokens, user data) stay out of the system log
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("http")) {
            // Using item.msg as the assertion message shows the offending entry.
            assertFalse(item.msg, item.msg.contains("\"code\""));
        }

        // an unknown host on a path no endpoint names: one attempt, no backup host with "null" appended
        ServerConfig.parseEntries("https://nowhere.example/srv/;sdk-server.example");
        Answer unknown = new Answer();
        RequestUtils.post(activity, "https://nowhere.example/srv/v1/sys/none.lg", new HashMap<>(), unknown);
        assertTrue(app.await(unknown::answered, 15000));
        // No server answers, so onError gets -1007 instead of an HTTP status.
        assertEquals(Integer.valueOf(-1007), unknown.errorCode);
    }
}
