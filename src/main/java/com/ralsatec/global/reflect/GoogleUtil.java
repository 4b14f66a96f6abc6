package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralsatec.global.analyze.ReflectUtils;
import com.ralsatec.global.bean.GoodsIdBean;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.GoodsIdListResult;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.ui.dialog.QueryTicketDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's side of the optional Google Play module: calls into ThirdGoogleUtil by reflection
 * (no-ops when it is not packaged) and serves the module's calls back (receipt verification and
 * the ticket dialog).
 */
public class GoogleUtil {

    private static final String TAG = "hgsdk." + GoogleUtil.class.getSimpleName();
    /**
     * Reached only by name, so the SDK builds and runs when the Google module is not packaged.
     */
    private static final String THIRD_GOOGLE_UTIL = "com.ralsatec.global.third.google.ThirdGoogleUtil";

    /**
     * Maps the game's goods ids to Google's through PAY_GP_LIST, then queries their details from
     * Google Play. Every failure reaches listener.onFailed.
     */
    public static void getSkuDetailsList(final Activity activity, final List<String> skuList, final ISkuDetailsListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The ids are sent as one comma-joined string, e.g. ["a","b"] gives "a,b".
        params.put("propIds", TextUtils.join(",", skuList));
        RequestUtils.post(activity, ServerConfig.Endpoint.PAY_GP_LIST.getUrl(), params, new DomainCallback<GoodsIdListResult>() {
            @Override
            public void onSuccess(GoodsIdListResult result, boolean fromLocal) {
                // A nonzero code or a missing list is a failure. Code 0 with an empty list still
                // goes on to querySku.
                if (result.getCode() != 0 || result.getGoodsIds() == null) {
                    listener.onFailed("getSkuDetailsList code:" + result.getCode() + ",msg:" + result.getMsg());
                    return;
                }
                List<GoodsIdBean> goods = new ArrayList<>();
                // Only goods whose game id was asked for are kept, in the server's order; extra
                // entries from the server are dropped.
                for (GoodsIdBean bean : result.getGoodsIds()) {
                    if (skuList.contains(bean.getGameGoodsId())) {
                        goods.add(bean);
                    }
                }
                // Any reflection failure becomes "google play is not available". That includes a
                // missing class, a changed signature, or an exception thrown inside querySku.
                try {
                    Class.forName(THIRD_GOOGLE_UTIL)
                            .getMethod("querySku", Activity.class, List.class, ISkuDetailsListener.class)
                            .invoke(null, activity, goods, listener);
                } catch (Exception e) {
                    Logger.d(TAG, "querySku...failed: " + e);
                    listener.onFailed("google play is not available");
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailed("getSkuDetailsList code:" + code + ",msg:" + msg);
            }

            @Override
            public GoodsIdListResult createModel() {
                return new GoodsIdListResult();
            }
        });
    }

    /**
     * True when Google Play services are present and usable
     * (GoogleApiAvailability.isGooglePlayServicesAvailable answers SUCCESS, 0).
     */
    public static boolean isGooglePlayValid(Context context) {
        try {
            // Looked up by reflection so Play services stay optional. Throwable also covers
            // linkage errors when the library is absent.
            Class<?> cls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
            Object availability = cls.getMethod("getInstance").invoke(null);
            Object result = cls.getMethod("isGooglePlayServicesAvailable", Context.class).invoke(availability, context);
            // Any other status, such as one asking for an update, counts as not valid.
            return result instanceof Integer && (Integer) result == 0;
        } catch (Throwable e) {
            Logger.d(TAG, "isGooglePlayValid...false: " + e);
            return false;
        }
    }

    /**
     * ThirdGoogleUtil.startQueryTimer: verifies and consumes owned purchases now and every 10
     * minutes.
     */
    public static void startQueryTimer(Activity activity) {
        // The parameter type must be Context to match the module's signature, even though an
        // Activity is passed.
        ReflectUtils.invokeStaticMethod(THIRD_GOOGLE_UTIL, "startQueryTimer", new Object[]{activity}, Context.class);
    }

    /**
     * ThirdGoogleUtil.queryTicket: looks for owned purchases and shows the result dialog.
     */
    public static void queryTicket(Activity activity) {
        ReflectUtils.invokeStaticMethod(THIRD_GOOGLE_UTIL, "queryTicket", new Object[]{activity}, Context.class);
    }

    /**
     * Shows QueryTicketDialog on the main thread; orderStatus 1 means an unconsumed purchase was
     * found, 0 none. It needs an Activity to show on.
     */
    public static void showTicketResultDialog(final Context context, final int orderStatus) {
        // Only an Activity can host the dialog, so a plain Context drops the call without telling
        // the caller.
        if (!(context instanceof Activity)) {
            Logger.d(TAG, "showTicketResultDialog...no activity");
            return;
        }
        // Posted to the main thread because the module may call from another thread and the dialog
        // must be shown on the UI thread.
        CommonUtils.runOnMainThread(context, () -> DialogManager.showDialog((Activity) context, QueryTicketDialog.class,
                DialogManager.createParams().add("order_status", orderStatus)));
    }

    /**
     * Posts the purchase to NOTIFY_ORDER. The listener gets "success" when the server delivered it
     * (code 0), otherwise the server's or the request's error message.
     */
    public static void verifyGoogleReceipts(Context context, Map<String, Object> params, final IResultListener listener) {
        RequestUtils.post(context, ServerConfig.Endpoint.NOTIFY_ORDER.getUrl(), params, new DomainCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result, boolean fromLocal) {
                // Callers match the literal "success". Any nonzero code passes on the server's
                // message instead.
                listener.onRet(result.getCode() == 0 ? "success" : result.getMsg());
            }

            @Override
            public void onError(int code, String msg) {
                // A request error passes on only the message; the code is dropped.
                listener.onRet(msg);
            }

            @Override
            public ApiResult createModel() {
                return new ApiResult();
            }
        });
    }
}
