/*
 * Wraps the Google Play Billing client for three jobs: an on-demand check for owned in-app
 * purchases that only shows a result dialog, a repeating timer that sends each purchased item to
 * server verification and consumes those the server confirms, and a lookup of store prices and
 * details for a list of goods ids. All three share one static BillingClient, built lazily by
 * whichever entry point runs first. Each entry point connects the client if it is not ready and
 * continues inside the setup callback, or continues at once when the client is already connected.
 * querySku stores its goods list in static fields, which querySkuDetails and handleSkuDetailResult
 * read later, so the most recent querySku call decides which ids are queried and mapped.
 */
package com.ralsatec.global.third.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.GoodsIdBean;
import com.ralsatec.global.bean.SkuDetailBean;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdGoogleUtil {
    /**
     * Prefix for log output from this class, followed by the simple class name.
     */
    private static final String TAG = "hgsdk.plugin." + ThirdGoogleUtil.class.getSimpleName();
    /**
     * At most one timer is kept here; startQueryTimer replaces it and stopQueryTimer cancels it
     * and clears the field.
     */
    private static Timer queryTimer = null;
    /**
     * Built with the Context from the first call that finds it null, and reused by every later
     * call. Its purchase-update listener is empty, so purchase results reach this class only
     * through queryPurchasesAsync.
     */
    private static BillingClient billingClient = null;
    /**
     * Google goods ids from the last querySku call, in the same order as its list, passed as the
     * SKU list by querySkuDetails.
     */
    private static String[] mGameGoodsArray;
    /**
     * The caller's list from the last querySku call, kept by reference, used to map each returned
     * SKU back to its game goods id.
     */
    private static List<GoodsIdBean> mGameGoogleGoodsList;

    /**
     * 立即查询未处理的购买，并显示结果弹窗
     */
    public static void queryTicket(final Context context) {
        Log.d(TAG, "ThirdGoogleUtil...queryTicket");
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List purchases) {

                }
            }).enablePendingPurchases().build();
        }
        // When the client is not connected, the purchase query runs only after setup reports OK.
        // The true flag means results are shown in a dialog and nothing is verified or consumed.
        if (!billingClient.isReady()) {
            Logger.d("ThirdGoogleUtil...billing client not ready");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult == null) {
                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished... null billingResult");
                    }
                    Logger.d("ThirdGoogleUtil...onBillingSetupFinished");
                    int responseCode = billingResult.getResponseCode();
                    String msg = billingResult.getDebugMessage();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        startQueryPurchase(context, true);
                    } else {
                        // A setup failure is reported to analytics with the response code and
                        // debug message joined without a separator, e.g. code 3 and message "x"
                        // give "3x".
                        DataAnalyzeUtils.getTicketFromServer(context, null, null, "error", "Google", "0", responseCode + msg);
                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished,responseCode:" + responseCode + ",msg:" + msg);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d("ThirdGoogleUtil...onBillingServiceDisconnected");
                }
            });
        } else {
            Logger.d("ThirdGoogleUtil...ready");
            startQueryPurchase(context, true);
        }
    }


    /**
     * Cancels any running timer, then schedules a task whose steps match queryTicket except that
     * it passes false, so owned purchases are verified and consumed instead of shown in a dialog.
     */
    public static void startQueryTimer(final Context context) {
        try {
            Log.d(TAG, "ThirdGoogleUtil...startQueryTimer");
            // Stopping first means calling this twice still leaves a single timer running.
            stopQueryTimer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The catch keeps an exception in one tick from escaping run, because an
                    // uncaught exception ends the Timer thread and stops all later ticks.
                    try {
                        Log.d(TAG, "ThirdGoogleUtil...startQueryTimer...TimerTask...run()");
                        if (billingClient == null) {
                            billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                                }
                            }).enablePendingPurchases().build();
                        }
                        if (!billingClient.isReady()) {
                            Logger.d("ThirdGoogleUtil...billing client not ready");

                            billingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    if (billingResult == null) {
                                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished... null billingResult");
                                    }
                                    Logger.d("ThirdGoogleUtil...onBillingSetupFinished");
                                    int responseCode = billingResult.getResponseCode();
                                    String msg = billingResult.getDebugMessage();
                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                        startQueryPurchase(context, false);
                                    } else {
                                        DataAnalyzeUtils.getTicketFromServer(context, null, null, "error", "Google", "0", responseCode + msg);
                                        Logger.d("ThirdGoogleUtil...onBillingSetupFinished,responseCode:" + responseCode + ",msg:" + msg);
                                    }
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                    Logger.d("ThirdGoogleUtil...onBillingServiceDisconnected");
                                }
                            });
                        } else {
                            Logger.d("ThirdGoogleUtil...ready");
                            startQueryPurchase(context, false);
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                        e.printStackTrace();
                    }
                }
            };
            // A fresh Timer is needed each time because a cancelled Timer cannot take new tasks.
            // schedule with a period uses fixed delay, so a slow tick pushes the following ones
            // later.
            queryTimer = new Timer();
            // 立即执行一次，之后每 10 分钟执行一次
            queryTimer.schedule(task, 0, 600000);
        } catch (Exception e) {
            // If building or scheduling fails, the error is only logged and the caller gets no
            // signal.
            Logger.d(TAG, "ThirdGoogleUtil exception:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Queries owned in-app purchases. With the dialog flag, the dialog gets 1 if the list has any
     * purchase in any state, and 0 if it is empty. Without the flag, each purchase in the
     * PURCHASED state goes to server verification and is consumed on success, and an empty list
     * does nothing.
     */
    private static void startQueryPurchase(final Context context, final boolean isShowResultDialog) {
        Logger.d("isShowResultDialog: " + isShowResultDialog);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            Logger.d("ThirdGoogleUtil...list.size:" + list.size());
            if (list.size() > 0) {
                if (isShowResultDialog) {
                    GoogleUtil.showTicketResultDialog(context, 1);
                } else {
                    // Pending purchases are skipped here and are looked at again on a later tick.
                    for (com.android.billingclient.api.Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only the exact string "success" leads to consumption; any other
                            // result leaves the purchase owned, so the next tick submits it again.
                            handleNotifyOrder(context, purchase, s -> {
                                if (s.equals("success")) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        doConsume(context, purchase);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                if (isShowResultDialog) {
                    GoogleUtil.showTicketResultDialog(context, 0);
                }
            }
        });
    }

    /**
     * Consumes the purchase by its token so it no longer shows up as owned. The outcome is only
     * logged; on a failure code the logged text is a resource string, replaced by the debug
     * message when one exists, e.g. "timeout" gives "consumeAsync failed:timeout".
     */
    private static void doConsume(Context context, Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            int responseCode = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            Logger.d(TAG, "doConsume consumeAsync Billing responseCode:" + responseCode + ",msg:" + msg);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Logger.d(TAG, "doConsume consumeAsync getPurchaseState:" + purchase.getPurchaseState());
                    Logger.d(TAG, "doConsume consumeAsync success");
                } else {
                    Logger.d(TAG, "doConsume consumeAsync failed");
                }
            } else {
                String errMsg = context.getString(ResUtils.id(context, R.string.hg_str_recharge_gg_err_pay));
                if (!TextUtils.isEmpty(msg)) {
                    errMsg = "consumeAsync failed:" + msg;
                }
                Logger.d(TAG, "doConsume consumeAsync failed, errMsg:" + errMsg);
            }
        };

        // Returns before consumption finishes; the listener above runs later on the library's
        // callback.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Builds the request that GoogleUtil.verifyGoogleReceipts checks, using the signature and
     * original JSON of the purchase together with its order id. The order id is reported to
     * analytics before verification starts, and the verification result reaches the given
     * listener.
     */
    public static void handleNotifyOrder(Context context, Purchase purchase, final IResultListener listener) {
        HashMap<String, Object> intent = new HashMap<>();
        // The computed state value is only logged here; the map below stores 0 for status.
        int status = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 0 : 1;
        Log.d(TAG, "handleNotifyOrder...purchase.getPurchaseState:" + status);
        intent.put("status", 0);
        intent.put("signature", purchase.getSignature());
        intent.put("data", purchase.getOriginalJson());
        // Amount and currency go out as 0 and an empty string, not as values taken from the
        // purchase.
        intent.put("amount", 0);
        intent.put("currency", "");
        intent.put("hgOrderNum", purchase.getAccountIdentifiers().getObfuscatedAccountId());
        intent.put("orderId", purchase.getOrderId());
        DataAnalyzeUtils.sendTicketToServer(context, null, null, purchase.getOrderId(), "Google");
        GoogleUtil.verifyGoogleReceipts(context, intent, listener);
    }

    /**
     * Does nothing when no timer exists. After it runs, the field is null, so the next
     * startQueryTimer builds a new Timer.
     */
    public static void stopQueryTimer() {
        try {
            if (queryTimer != null) {
                Logger.d("ThirdGoogleUtil...stopQueryTimer");
                queryTimer.purge();
                queryTimer.cancel();
                queryTimer = null;
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            e.printStackTrace();
        }
    }

    /**
     * 查询物品信息
     *
     * @param gameGoogleGoodsList 谷歌商品id
     */
    public static void querySku(final Activity act, List<GoodsIdBean> gameGoogleGoodsList,
                                final ISkuDetailsListener skuDetailsListener) {
        // Checks run in this order: a null listener returns with no callback, then a null activity
        // and an empty or null list each end with onFailed. If the client is not connected, setup
        // runs first and the details query follows only on OK.
        try {
            Logger.d(TAG, "ThirdGoogleUtil...querySku");
            if (skuDetailsListener == null) {
                Logger.d(TAG, "null skuDetailsListener");
                return;
            }
            if (act == null) {
                Logger.d(TAG, "null activity");
                skuDetailsListener.onFailed("null activity");
                return;
            }

            if (gameGoogleGoodsList == null || gameGoogleGoodsList.size() <= 0) {
                Logger.d(TAG, "null gameGoogleGoodsList, or gameGoogleGoodsList's length is zero");
                skuDetailsListener.onFailed("null gameGoogleGoodsList, or gameGoogleGoodsList's length is zero");
                return;
            }
            // The ids are copied in list order, e.g. beans with Google ids "a" and "b" give the
            // array ["a", "b"].
            mGameGoodsArray = new String[gameGoogleGoodsList.size()];
            for (int i = 0; i < gameGoogleGoodsList.size(); i++) {
                mGameGoodsArray[i] = gameGoogleGoodsList.get(i).getGoogleGoodsId();
            }
            // The list is stored by reference, so later changes the caller makes to it show up
            // when results are mapped to game ids.
            mGameGoogleGoodsList = gameGoogleGoodsList;
            if (billingClient == null) {
                // When this call creates the shared client, it is built with the activity as its
                // context, and queryTicket and the timer task reuse it afterwards.
                billingClient = BillingClient.newBuilder(act).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {

                    }
                }).enablePendingPurchases().build();
            }
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult == null) {
                            skuDetailsListener.onFailed("onBillingSetupFinished...null billingResult");
                            return;
                        }
                        int responseCode = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            querySkuDetails(skuDetailsListener);
                        } else {
                            skuDetailsListener.onFailed("onBillingSetupFinished responseCode:" + responseCode + ",msg:" + msg);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is reported to this call's listener as a failure.
                        skuDetailsListener.onFailed("querySku...onBillingServiceDisconnected");
                    }
                });
            } else {
                querySkuDetails(skuDetailsListener);
            }
        } catch (Exception e) {
            // Exceptions are logged only; the listener gets no callback for them.
            ErrorUtils.printExceptionInfo(e);
            e.printStackTrace();
            Logger.d("ex:" + e.getMessage());
        }
    }

    /**
     * Sends the ids saved by the last querySku call as a single in-app SKU request and passes the
     * answer on to handleSkuDetailResult.
     */
    private static void querySkuDetails(final ISkuDetailsListener listener) {
        try {
            Logger.d(TAG, "querySkuDetails");
            // Guards the case where querySku never filled the array, so the query is not sent with
            // an empty SKU list.
            if (mGameGoodsArray == null || mGameGoodsArray.length <= 0) {
                listener.onFailed("mGameGoodsArray's length is zero");
                return;
            }
            List<String> skuList = Arrays.asList(mGameGoodsArray);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();
            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                handleSkuDetailResult(billingResult, skuDetailsList, listener);
            });
        } catch (Exception e) {
            Logger.d(TAG, "querySkuDetails　Exception" + e.getMessage());
        }
    }

    /**
     * Turns the library response code into exactly one listener call. Only OK with a non-null list
     * ends in onSuccess; every listed error code, and any code not listed, ends in onFailed with
     * the code and debug message. A null listener gets no call.
     */
    private static void handleSkuDetailResult(BillingResult billingResult, List<SkuDetails> skuDetailsList,
                                              ISkuDetailsListener listener) {
        int responseCode = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        Logger.d(TAG, "handleSkuDetailResult responseCode:" + responseCode + ",msg:" + msg);

        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult FEATURE_NOT_SUPPORTED:" + responseCode + " " + msg);
                }
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Logger.d(TAG, "handleSkuDetailResult ERROR: " + responseCode + " " + msg);
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult ERROR:" + responseCode + " " + msg);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "handleSkuDetailResult USER_CANCELED:" + responseCode + " " + msg);
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult USER_CANCELED:" + responseCode + " " + msg);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult ITEM_ALREADY_OWNED:" + responseCode + " " + msg);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult ITEM_NOT_OWNED:" + responseCode + " " + msg);
                }
                break;
            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list counts as a failure, while an empty list ends in
                // onSuccess with an empty list.
                if (skuDetailsList == null) {
                    Logger.d(TAG, "handleSkuDetailResult ok: null SkuDetails list");
                    if (listener != null) {
                        listener.onFailed("handleSkuDetailResult:null SkuDetails list");
                    }
                } else {
                    List<SkuDetailBean> skuDetailBeans = new ArrayList<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        SkuDetailBean skuDetailBean = new SkuDetailBean();
                        skuDetailBean.setGoogleGoodsId(skuDetails.getSku());
                        skuDetailBean.setPrice(skuDetails.getPrice());
                        skuDetailBean.setCurrency(skuDetails.getPriceCurrencyCode());
                        // The price amount is in micro-units of the currency, e.g. a price of 0.99
                        // gives 990000. Price holds the store's formatted string.
                        skuDetailBean.setAmount(skuDetails.getPriceAmountMicros());
                        skuDetailBean.setTitle(skuDetails.getTitle());
                        skuDetailBean.setDescription(skuDetails.getDescription());
                        skuDetailBean.setType(skuDetails.getType());

                        // Linear search of the saved list; the first bean with an equal Google id
                        // supplies the game goods id, so duplicate Google ids map to the first
                        // one. If none match, the game goods id is not set here.
                        for (GoodsIdBean goodsIdBean : mGameGoogleGoodsList) {
                            if (skuDetailBean.getGoogleGoodsId().equals(goodsIdBean.getGoogleGoodsId())) {
                                skuDetailBean.setGameGoodsId(goodsIdBean.getGameGoodsId());
                                break;
                            }
                        }
                        skuDetailBeans.add(skuDetailBean);
                    }
                    if (listener != null) {
                        listener.onSuccess(skuDetailBeans);
                    }
                }
                break;
            // Catches response codes not listed above and reports them as failures with the raw
            // code.
            default:
                Logger.d(TAG, "handleSkuDetailResult failed, responseCode: " + responseCode + " " + msg);
                if (listener != null) {
                    listener.onFailed("handleSkuDetailResult failed, responseCode:" + responseCode + " " + msg);
                }
                break;
        }
    }
}
