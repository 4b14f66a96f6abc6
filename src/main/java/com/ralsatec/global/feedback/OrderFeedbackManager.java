/*
 * Keeps payment results the server has not yet acknowledged and resends them until it does.
 * buildFeedbackJson turns an order and a payment result into a JSON record. A single scheduled
 * thread, started once by startFeedbackTask, calls tryFeedback, which loads and decrypts every
 * stored record under configPrefix and posts each record's data fields to the order-notify
 * endpoint. A success callback deletes the record under buildConfigKey(hgOrderNum), so records
 * must be stored under that same key to ever be removed; errors leave the record for the next run.
 */
package com.ralsatec.global.feedback;

import android.content.Context;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoHelper;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.Md5Utils;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/*
Pending order notifications are stored encrypted in SharedPreferences. A scheduled task resends them every 30 minutes
and removes each stored entry once the server confirms it.
 */
public class OrderFeedbackManager {
    private static final String logTag = "com.ralsatec.global.g.a";

    public static String configPrefix = "f.b.";
    /**
     * This string is also the key passed to CryptoHelper.decryptWithSign when stored records are
     * read; feedbackKey holds the same value.
     */
    public static String feedbackConfigKey = configPrefix + "fu";
    public static String feedbackKey = feedbackConfigKey;

    private Context context;
    /**
     * Created once; the Context from the first getInstance call is kept and the contexts passed on
     * later calls are ignored.
     */
    private static OrderFeedbackManager instance;
    /**
     * Set by startFeedbackTask and never reset, so the resend task is scheduled at most once.
     */
    private static boolean started = false;
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private OrderFeedbackManager(Context context) {
        this.context = context;
    }

    public static OrderFeedbackManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderFeedbackManager.class) {
                if (instance == null) {
                    instance = new OrderFeedbackManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Nests the payment fields under "data" beside serverId and roleId, which is the layout
     * sendFeedback reads back. Returns null if any put throws.
     */
    public static String buildFeedbackJson(OrderInfo orderInfo, PayResult payResult) {
        JSONObject orderObj = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("status", payResult.getStatus());
            dataObj.put("signature", payResult.getSignature());
            dataObj.put("data", payResult.getData());
            dataObj.put("amount", payResult.getAmount());
            dataObj.put("currency", payResult.getCurrency());
            dataObj.put("hgOrderNum", payResult.getHgOrderNum());
            dataObj.put("orderId", payResult.getOrderId());

            orderObj.put("serverId", orderInfo.getServerId());
            orderObj.put("roleId", orderInfo.getRoleId());

            orderObj.put("data", dataObj);
            return orderObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A record without roleId or serverId returns early and stays stored. Only the data fields are
     * posted, each read back as a string. The separate data map keeps them for the callback, which
     * needs hgOrderNum to find the stored key.
     */
    private void sendFeedback(String feedbackJson) throws JSONException, ClassNotFoundException {
        Logger.d(logTag, "feedback4Serial json:" + feedbackJson);
        JSONObject orderObj = new JSONObject(feedbackJson);
        final String roleId = orderObj.optString("roleId", null);
        final String serverId = orderObj.optString("serverId", null);
        if (roleId == null || serverId == null) {
            return;
        }
        JSONObject dataObj = orderObj.getJSONObject("data");
        final Map<String, String> data = new HashMap<String, String>();
        Map<String, Object> data2 = new HashMap<String, Object>();
        Iterator<String> iterator = dataObj.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            data.put(key, dataObj.getString(key));
            data2.put(key, dataObj.getString(key));
        }
        RequestUtils.post(context, ServerConfig.Endpoint.NOTIFY_ORDER.getUrl(), data2, new DomainCallback<ApiResult>() {

            @Override
            public void onSuccess(ApiResult apiResult, boolean isRetry) {
                Logger.d("", "tryFeedback NotifyOrder onSuccess code=" + apiResult.getCode() + ", msg=" + apiResult.getMsg());
                // Every onSuccess removes the record, whatever code apiResult carries. The key is
                // rebuilt from hgOrderNum, so a record missing that field cannot map back to its
                // stored key.
                String configKey = buildConfigKey(data.get("hgOrderNum"));

                ConfigUtil.removeConfigFromSharedPreferences(context, configKey);
            }

            @Override
            public void onError(int code, String error) {
                // Nothing is removed here, so the next scheduled run sends this record again.
                Logger.d("", "tryFeedback NotifyOrder onFailure code=" + code + ", err=" + error);
            }

            @Override
            public ApiResult createModel() {
                return new ApiResult();
            }
        });
    }

    /**
     * The md5 hex of hgOrderNum gives the same key on every call with the same order number; the
     * prefix places the key among the entries that loadFeedbackConfigs reads.
     */
    public static String buildConfigKey(String hgOrderNum) {
        String keySuffix = Md5Utils.md5HexOfString(hgOrderNum);
        return configPrefix + keySuffix;

    }

    /**
     * Returns the decrypted records keyed by their preference key, or null when nothing is stored
     * or nothing decrypts. An entry whose value is null, or whose decryption yields null, is
     * dropped.
     */
    private HashMap<String, String> loadFeedbackConfigs() {
        Map<String, ?> configs = ConfigUtil.getConfig(context, configPrefix);
        if (configs == null || configs.size() <= 0) {
            return null;
        }
        HashMap<String, String> feedbackConfigs = new HashMap<String, String>();
        Iterator<String> iterator = configs.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            Object v = configs.get(key);
            String encode = v == null ? null : ConfigUtil.readConfigFromSharedPreferences(context, key);
            String plain = encode == null ? null : CryptoHelper.decryptWithSign(encode, feedbackConfigKey);
            if (plain != null) {
                feedbackConfigs.put(key, plain);
            }
        }
        if (feedbackConfigs.size() > 0) {
            return feedbackConfigs;
        } else {
            return null;
        }
    }

    /**
     * Each record is sent on its own, and a JSON error in one is only logged, so the loop goes on
     * to the remaining records.
     */
    private void tryFeedback() {
        Logger.d(logTag, "tryFeedback");
        HashMap<String, String> config = loadFeedbackConfigs();
        if (config == null || config.size() < 1) {
            return;
        }
        Iterator<String> keys = config.keySet().iterator();
        while(keys.hasNext()) {
            String key = keys.next();
            Logger.d("tryFeedback key:" + key);
            try {
                sendFeedback(config.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void startFeedbackTask() {
        Logger.d(logTag, "checkFeedback");
        if (started) {
            Logger.d(logTag, "Task Already start");
            return;
        }
        started = true;
        // A delay of 0 runs the first attempt at once, then every 1800 s, which is 30 minutes.
        // Because the pool has one thread and the rate is fixed, a slow run can delay the next one
        // but never overlaps it.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tryFeedback();
            }
        }, 0, 1800, TimeUnit.SECONDS);
    }
}
