// Stand-in for the publisher's BDC data-reporting SDK (com.yingxiong.recordsdk.RecordSDK): nothing
// is uploaded; the recorded actions and the ads JSON are kept so they can be read back, and the
// server configuration handed to the listener is built from the channel values given to init.
package com.yingxiong.recordsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yingxiong.bean.ServerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSDK {

    private static final String TAG = "RecordSDK";

    private static final RecordSDK sInstance = new RecordSDK();

    private final List<Map<String, String>> recordedActions = new ArrayList<>();
    private String adsJson;
    private String oaid;
    private OnServerBeanListener listener;

    public interface OnServerBeanListener {
        void onChange(ServerBean serverBean);
    }

    public static RecordSDK getInstance() {
        return sInstance;
    }

    /**
     * The configuration arrives later on the main thread, as the real fetch would, so a listener
     * set right after init still gets it.
     */
    public void init(Activity activity, String channelName, String channelCode, String appChannelId) {
        Log.d(TAG, "init " + channelName + " " + channelCode + " " + appChannelId);
        final ServerBean serverBean = new ServerBean(channelName, channelCode, appChannelId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChange(serverBean);
                }
            }
        });
    }

    public void setOnServerBeanListener(OnServerBeanListener listener) {
        this.listener = listener;
    }

    /**
     * Values may arrive as Double or Boolean from a raw Gson map, so each is kept as its text.
     */
    public void toRecordAction(Map<String, String> action) {
        Map<String, String> record = new HashMap<>();
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) action).entrySet()) {
            record.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Log.d(TAG, "record " + record);
        synchronized (recordedActions) {
            recordedActions.add(record);
        }
    }

    public List<Map<String, String>> getRecordedActions() {
        synchronized (recordedActions) {
            return new ArrayList<>(recordedActions);
        }
    }

    public void updataAdsJson(String json) {
        adsJson = json;
    }

    public String getAdsJson() {
        return adsJson;
    }

    public void updataOaid(String oaid) {
        this.oaid = oaid;
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onRequestPermissionsResult(int requestCode) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
