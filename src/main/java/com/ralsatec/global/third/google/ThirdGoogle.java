/*
 * Bridges Google sign-in and Google Play Billing into the SDK's channel interface, reporting
 * outcomes to the OnLoginListener and OnPayListener it is given. Login runs through a sign-in
 * activity whose result comes back in onActivityResult and is turned into a LoginResult from the
 * account's ID token. A payment runs pay, startSetup, onBillingSetupFinished, querySkuDetails,
 * onSkuDetailsResponse, launchBillingFlow and then onPurchasesUpdated; each purchase goes to the
 * server through ThirdGoogleUtil before it is consumed (in-app) or acknowledged (subscription).
 * The current order, listeners, billing client, throttle timestamps and reported amount/currency
 * are shared fields, so only one payment at a time is tracked.
 */
package com.ralsatec.global.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.oversea.PurchaseTable;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ErrorUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is its own billing listener. Purchase results, connection state, SKU lookups and
 * purchase queries all arrive here, so results of calls made with this as the listener come back
 * in the same instance.
 */
public class ThirdGoogle extends BaseThird
        implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener,
        PurchasesResponseListener {

    private static final String TAG = "hgsdk." + ThirdGoogle.class.getSimpleName();
    /**
     * Built in init only when a client id is configured; it stays null otherwise, which login
     * checks for.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private OnLoginListener mOnLoginListener;
    private OnPayListener mOnPayListener;
    /**
     * Created lazily by startSetup or queryPurchases and reused across payments; onDestroy ends
     * its connection.
     */
    private BillingClient billingClient;

    /**
     * Status reported in PayResult by both doConsume and doAcknowledge. doAcknowledge switches it
     * to UNSPECIFIED_STATE before acknowledging, and its success branch requires that value;
     * doConsume reports whatever the field holds at that moment.
     */
    private int mPurchaseState = Purchase.PurchaseState.PURCHASED;
    /**
     * 当前支付的订单信息
     */
    private OrderResult mOrderResult;
    /**
     * 上次查询已购订单的时间
     */
    private long lastQueryPurchasesTimestamp;
    /**
     * 当onPurchasesUpdated方法被快速调用时，过滤掉重复的通知
     */
    private long lastOnPurchaseUpdateTimestamp;

    /**
     * Minimum gap in milliseconds between two handled onPurchasesUpdated calls.
     */
    private static final long ON_PURCHASE_UPDATE_INTERVAL = 1000L;
    /**
     * queryPurchases 的最小调用间隔
     */
    private static final long DEFAULT_INTERVAL = 10000L;
    /**
     * activity result 请求码
     */
    private static final int ACCOUNT_REQUEST_CODE = 1004;
    /**
     * Compared against OrderResult.getSubscribe(): 0 selects the in-app (consumable) path, 1 the
     * subscription path; any other value matches neither branch.
     */
    private static final int PAY_TYPE_IN_APP = 0;
    private static final int PAY_TYPE_SUBS = 1;
    /**
     * Copied from the current order in doConsume/doAcknowledge and read later inside the async
     * callbacks when building the PayResult; with no order they keep their last values, initially
     * 0.0 and an empty string.
     */
    private double amount = 0.0;
    private String currency = "";

    public ThirdGoogle(Activity activity) {
        super(activity);
    }

    /**
     * Requests an ID token for the configured web client id, which is why handleSignInResult can
     * read getIdToken and pass it on as the access token.
     */
    @Override
    public void init(Map<String, Object> configParams) {
        Logger.d(TAG, "init");
        String distributeId = CommonUtils.getMetaData(mActivity, "com.google.hr.services.web.client.id");
        // With an empty client id, no sign-in client is built and login fails at once.
        if (TextUtils.isEmpty(distributeId)) {
            Logger.d(TAG, "googleAuthInit...client id is empty, return");
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(distributeId).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    @Override
    public void login(OnLoginListener listener) {
        Logger.d(TAG, "login");
        mOnLoginListener = listener;
        // Play services must be usable before any sign-in; on failure the platform's resolution
        // dialog is shown and the caller gets a failure at once rather than waiting for the user.
        int errCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (errCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(mActivity);
            if (listener != null) {

                if (errCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    listener.onLoginFailed(getChannel(), "google play service need update, errCode: " + errCode);
                } else {
                    listener.onLoginFailed(getChannel(), "google play service is unavailable, errCode: " + errCode);
                }

            }
            return;
        }
        // Null here means init found no client id, so no sign-in intent can be built.
        if (mGoogleSignInClient == null) {
            if (listener != null) {
                listener.onLoginFailed(getChannel(), "google client id is empty");
            }
            return;
        }
        // When an account is already cached it is signed out first, so the account chooser appears
        // on every login instead of silently reusing the previous account.
        if (GoogleSignIn.getLastSignedInAccount(mActivity) == null) {
            Logger.d(TAG, "googleAuthLogin...if");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, ACCOUNT_REQUEST_CODE);
        } else {
            Logger.d(TAG, "googleAuthLogin...else");
            mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    mActivity.startActivityForResult(signInIntent, ACCOUNT_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    public void pay(OrderResult orderResult, OnPayListener listener) {
        Logger.d(TAG, "pay");
        // Listener and order are stored before billing starts because every later callback reads
        // these fields instead of parameters.
        mOnPayListener = listener;
        mOrderResult = orderResult;
        // The background query timer is stopped while this instance drives a payment; onDestroy
        // starts it again.
        ThirdGoogleUtil.stopQueryTimer();
        startSetup();
    }

    /**
     * Always false, so callers never treat a Google session as already valid.
     */
    @Override
    public boolean isSessionValid() {
        return false;
    }

    @Override
    public ThirdChannel getChannel() {
        return ThirdChannel.GOOGLE;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Logger.e(TAG, "onActivityResult...requestCode:" + resultCode);
            // Only the sign-in request started by login is handled; other request codes are
            // ignored by this channel.
            if (requestCode == ACCOUNT_REQUEST_CODE) {
                // The Task returned from this call is always completed, no need to attach a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            Logger.e(TAG, "onActivityResult Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Turns the completed sign-in task into a listener callback. A sign-in error arrives as an
     * ApiException whose status code is appended to the failure text; any other throwable is only
     * logged, so the login listener gets no callback in that case.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            final String token = account.getIdToken();
            final String nickname = account.getDisplayName();
            final String email = account.getEmail();
            //非主线程跳到主线程
            CommonUtils.runOnMainThread(mActivity, new Runnable() {
                @Override
                public void run() {
                    if (mOnLoginListener == null) {
                        return;
                    }
                    // An empty ID token counts as failure; this is the case when the options did
                    // not request a token.
                    if (TextUtils.isEmpty(token)) {
                        mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, "auth token is empty");
                    } else if (!token.startsWith("error -")) {
                        LoginResult loginResult = new LoginResult(getChannel());
                        loginResult.setAccessToken(token);
                        loginResult.setUsername(nickname);
                        loginResult.setEmail(email);
                        mOnLoginListener.onLoginSucceed(getChannel(), loginResult);
                    } else {
                        mOnLoginListener.onLoginFailed(ThirdChannel.GOOGLE, token.contains("Autorization") ? "" : token);
                    }
                }
            });
        } catch (ApiException e) {
            ErrorUtils.printExceptionInfo(e);
            Logger.d(TAG, "handleSignInResult ApiException:" + e.toString());
            if (mOnLoginListener != null) {
                mOnLoginListener.onLoginFailed(getChannel(), "login fail: ApiException" + e.getStatusCode());
            }
        } catch (Throwable e) {
            ErrorUtils.printExceptionInfo(e);
            Logger.d(TAG, "handleSignInResult Exception:" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // The connection is closed only when ready; a client that never connected needs no
        // endConnection.
        super.onDestroy();
        Logger.d(TAG, "google destroy");
        if (billingClient != null && billingClient.isReady()) {
            Logger.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
        // After the activity goes away, purchase checking is handed back to ThirdGoogleUtil's
        // timer, which pay stopped.
        ThirdGoogleUtil.startQueryTimer(mActivity);
    }

    private void startSetup() {
        Logger.d(TAG, "startSetup");
        // Built once with this class as PurchasesUpdatedListener and with pending purchases
        // enabled; later payments reuse the same client.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        // When the client is not connected, the SKU and purchase queries are deferred to
        // onBillingSetupFinished; when it is already ready they run at once, so both paths reach
        // the same two queries.
        if (!billingClient.isReady()) {
            Logger.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        } else {
            Logger.d(TAG, "BillingClient is ready");
            querySkuDetails();
            queryPurchases();
        }
    }

    /**
     * 连接 Google Play 的结果回调，成功后查询商品明细和已购订单
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // On a successful connection two queries are started: the SKU lookup that leads to the
        // purchase screen, and a purchase query that picks up purchases left unhandled earlier.
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMsg = billingResult.getDebugMessage();
            Logger.d(TAG, "onBillingSetupFinished responseCode:" + responseCode + " " + debugMsg);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                querySkuDetails();
                queryPurchases();
            } else {
                payFailed("onBillingSetupFinished " + "code:" + responseCode + ",msg:" + debugMsg);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            e.printStackTrace();
            payFailed("onBillingSetupFinished ex:" + e.getMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.d(TAG, "onBillingServiceDisconnected");
        payFailed("onBillingServiceDisconnected");
    }

    /**
     * 获取产品明细 用于后续支付过程中使用
     */
    public void querySkuDetails() {
        try {
            Logger.d(TAG, "querySkuDetails");
            //商品类型 消耗商品还是订阅商品
            String skuType = BillingClient.SkuType.INAPP;
            // A subscribe flag of 1 queries the subscription catalogue; 0 or any other value stays
            // with the in-app catalogue.
            if(mOrderResult.getSubscribe() == PAY_TYPE_SUBS ) {
                skuType = BillingClient.SkuType.SUBS;
            }
            Logger.d(TAG, "querySkuDetails skuType:" + skuType);
            // Only the single goods id of the current order is looked up, so onSkuDetailsResponse
            // expects at most one matching SKU.
            List<String> productId = Arrays.asList(mOrderResult.getGoodsId());
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(productId).build();
            //异步方法 SkuDetailsResponseListener接口实现回调处理 onSkuDetailsResponse方法
            billingClient.querySkuDetailsAsync(params, this);
        } catch (Exception e) {
            Logger.d(TAG, "querySkuDetails　Exception" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Asks Play for purchases the user already owns and routes them through
     * onQueryPurchasesResponse to processPurchases. Calls closer than DEFAULT_INTERVAL apart are
     * dropped: a call at 0 s queries, one at 4 s returns early, one at 12 s queries again.
     */
    public void queryPurchases() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        }
        //距上次查询不足10秒则不再查询
        if (System.currentTimeMillis() - lastQueryPurchasesTimestamp < DEFAULT_INTERVAL ) {
            Logger.d("needn't queryPurchases, timestamp too short");
            return;
        }
        Logger.d(TAG, "queryPurchases");
        // The timestamp is taken before the query starts, so a query that fails to connect still
        // blocks further queries for the next 10 seconds.
        lastQueryPurchasesTimestamp = System.currentTimeMillis();

        // When not connected it opens its own connection with a separate listener; that listener's
        // disconnect handler only logs and never fails the payment.
        if (!billingClient.isReady()) {
            Logger.d(TAG, "queryPurchases: BillingClient is not ready");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Logger.d(TAG, "queryPurchases: onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // With no current order only in-app purchases are queried; with an order, the
                    // type follows its subscribe flag, and a flag other than 0 or 1 queries
                    // nothing.
                    if (mOrderResult == null) {
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, ThirdGoogle.this);
                        return;
                    }
                    if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, ThirdGoogle.this);
                    } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, ThirdGoogle.this);
                    }
                }
            });
        } else {
            if (mOrderResult == null) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
                return;
            }
            if (mOrderResult.getSubscribe() == PAY_TYPE_IN_APP) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            } else if (mOrderResult.getSubscribe() == PAY_TYPE_SUBS) {
               billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,this);
            }
        }
    }

    /**
     * An empty result ends quietly; a non-empty list is passed on to processPurchases.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Logger.d("onQueryPurchasesResponse, list.size:" + list.size());
        if (list.size() <= 0) {
            return;
        }
        processPurchases(list);
    }

    /**
     * 商品明细查询结果回调，成功后拉起支付界面
     *
     * @param billingResult 包含的responseCode返回码
     * @param skuDetails    查询到的商品信息
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                     @Nullable List<SkuDetails> skuDetails) {
        Logger.d(TAG, "onSkuDetailsResponse");
        if (billingResult == null) {
            Logger.d(TAG, "onSkuDetailsResponse: null BillingResult");
            payFailed("onSkuDetailsResponse:null BillingResult");
            return;
        }
        // Stays null unless at least one SkuDetails is returned; with an empty list no purchase
        // screen opens and the pay listener receives no callback.
        BillingFlowParams flowParams = null;
        int responseCode = billingResult.getResponseCode();
        String debugMsg = billingResult.getDebugMessage();
        Logger.d(TAG, "onSkuDetailsResponse responseCode:" + responseCode + " " + debugMsg);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (skuDetails == null) {
                    Logger.d(TAG, "onSkuDetailsResponse ok: null SkuDetails list");
                    payFailed("onSkuDetailsResponse:null SkuDetails list");
                } else {
                    // The loop stops after the first SkuDetails, so both the map and the flow
                    // parameters cover only that first entry.
                    Map<String, SkuDetails> newSkuDetailsMap = new HashMap<>();
                    for (SkuDetails sd : skuDetails) {
                        newSkuDetailsMap.put(sd.getSku(), sd);
                        if(skuDetails.size() > 0) {
                            flowParams =
                                    BillingFlowParams.newBuilder().setObfuscatedAccountId(mOrderResult.getHgOrderNum()).setSkuDetails(sd).build();
                            break;
                        }
                    }
                    Logger.d(TAG, "onSkuDetailsResponse ok: count " + newSkuDetailsMap.size());
                    if (flowParams != null) {
                        launchBillingFlow(mActivity, flowParams);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "onSkuDetailsResponse USER_CANCELED:" + responseCode + " " + debugMsg);
                payCanceled("onSkuDetailsResponse USER_CANCELED:" + responseCode + ",msg:" + debugMsg);
                break;
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Logger.d(TAG, "onSkuDetailsResponse ERROR: " + responseCode + " " + debugMsg);
                payFailed("onSkuDetailsResponse ERROR:" + responseCode + ",msg:" + debugMsg);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                payFailed("onSkuDetailsResponse FEATURE_NOT_SUPPORTED:" + responseCode + ",msg:" + debugMsg);
                break;
            // An already-owned item is only logged here; the listener is not told.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.d(TAG, "onSkuDetailsResponse:ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                payFailed("onSkuDetailsResponse ITEM_NOT_OWNED:" + responseCode + ",msg:" + debugMsg);
                break;
            default:
                Logger.d(TAG, "onSkuDetailsResponse failed, responseCode: " + responseCode + " " + debugMsg);
                payFailed("onSkuDetailsResponse failed, responseCode: " + responseCode + ",msg:" + debugMsg);
        }
    }

    //开启支付界面
    public int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        Logger.d(TAG, "launchBillingFlow");
        if (!billingClient.isReady()) {
            Logger.d(TAG, "launchBillingFlow: BillingClient is not ready");
            payFailed("launchBillingFlow: BillingClient is not ready");
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        // Must be called with a connected client and flow params built from a SkuDetails obtained
        // by querySkuDetails.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "launchBillingFlow BillingResponse:" + responseCode + " " + debugMessage);
        return responseCode;
    }
    /**
     * 支付更新回调后处理相关事宜
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {

        //如果调用太快了，拒绝掉重复的回应
        if (System.currentTimeMillis() - lastOnPurchaseUpdateTimestamp < ON_PURCHASE_UPDATE_INTERVAL) {
            Logger.d(TAG, "onPurchasesUpdated too short, return");
            return;
        }
        if (billingResult == null) {
            Logger.d(TAG, "onPurchasesUpdated: null BillingResult");
            payFailed("onPurchasesUpdated: null BillingResult");
            return;
        }
        // The timestamp is updated only after the null check, so a null result does not start the
        // debounce window. Example: handled at 1000 ms, a call at 1500 ms is dropped, one at 2100
        // ms is processed.
        lastOnPurchaseUpdateTimestamp = System.currentTimeMillis();
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.d(TAG, "onPurchasesUpdated responseCode:" + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Logger.d(TAG, "onPurchasesUpdated: null purchase list");
                    payFailed("processPurchases: with no purchases");
                } else {
                    Logger.d(TAG, "onPurchasesUpdated processPurchases");
                    // Each purchase is saved to PurchaseTable before server verification, so it is
                    // recorded even if the verification request fails.
                    for (Purchase purchase : purchases) {
                        PurchaseTable.getInstance(mActivity).update(createGlobalPurchase(purchase));
                    }
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Logger.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                payCanceled("onPurchasesUpdated: User canceled the purchase");
                break;
            // An already-owned item fails the payment; purchases that remain unconsumed can later
            // be picked up by queryPurchases and processPurchases.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger.d(TAG, "onPurchasesUpdated:ITEM_ALREADY_OWNED");
                payFailed("ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                String error = "Developer error means that Google Play does not recognize the configuration. If you are just"
                        + " getting started, make sure you have configured the application correctly in the"
                        + " Google Play Console. The SKU product ID must match and the APK you are using must be"
                        + " signed with release keys.";
                Logger.d(TAG, "onPurchasesUpdated DEVELOPER_ERROR: " + error);
                payFailed(error);
                break;
            default:
                Logger.d(TAG, "onPurchasesUpdated failed, responseCode:" + responseCode + " " + debugMessage);
                payFailed("onPurchasesUpdated failed, responseCode:" + responseCode + ",msg:" + debugMessage);
        }
    }

    /**
     * Copies the fields needed to notify the server about a purchase into the record stored by
     * PurchaseTable.
     */
    private NotifyOrderFailPurchase createGlobalPurchase(Purchase purchase) {
        NotifyOrderFailPurchase gp = new NotifyOrderFailPurchase();
        gp.setOrderId(purchase.getOrderId());
        gp.setSignature(purchase.getSignature());
        gp.setOriginalJson(purchase.getOriginalJson());
        gp.setPurchaseState(purchase.getPurchaseState());
        gp.setPurchaseToken(purchase.getPurchaseToken());
        // This is the order number set in onSkuDetailsResponse when the purchase came from this
        // flow.
        gp.setObfuscatedAccountId(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        return gp;
    }

    /**
     * A null or empty list fails the payment. Each purchase is notified with the current order's
     * subscribe flag, or with 0 (in-app) when no order is set, which is the case for purchases
     * found outside a pay call.
     */
    private void processPurchases(List<Purchase> purchases) {
        Logger.d(TAG, "processPurchases");
        if (purchases == null || purchases.size() <= 0) {
            Logger.d(TAG, "processPurchases: with no purchases");
            payFailed("processPurchases: with no purchases");
            return;
        }
        Logger.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
        for (Purchase purchase : purchases) {
            Logger.d(TAG, "processPurchases...for");
            if(mOrderResult == null) {
                Logger.d(TAG, "processPurchases...for, null mOrderResult");
                notifyOrder(purchase, 0);
            } else {
                notifyOrder(purchase, mOrderResult.getSubscribe());
            }
        }
    }

    /***
     * 回调函数  通知后台支付结果
     */
    private void notifyOrder(Purchase purchase, int subs) {
        //订单状态 只有为 已购买状态才需要通知
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Analytics records the purchase before verification, and its server outcome again in
            // the callback, with "1" and "success" or "0" and the returned text.
            DataAnalyzeUtils.getTicketFromSDK(mActivity, purchase.getOrderId(), mOrderResult, null, "Google Pay");
            // Server verification comes first; only when the callback returns "success" is the
            // purchase consumed or acknowledged, so an unverified purchase is never finished on
            // the Play side.
            ThirdGoogleUtil.handleNotifyOrder(mActivity, purchase, result -> {
                if (result.equals("success")) {
                    DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), "Google Pay",
                            "1", "success");
                    // The flag picks the finishing step: 0 consumes, 1 acknowledges, and any other
                    // value finishes nothing and reports nothing to the listener.
                    if(subs == PAY_TYPE_IN_APP) {
                        //消耗商品订单
                        doConsume(purchase);
                    } else if (subs == PAY_TYPE_SUBS){
                        //确认订阅商品订单
                        doAcknowledge(purchase);
                    }
                } else {
                    DataAnalyzeUtils.getTicketFromServer(mActivity, mOrderResult, null, purchase.getOrderId(), "Google Pay",
                            "0", result);
                    // On a failed verification the purchase stays unconsumed.
                    payFailed("verify receipt fail");
                }
            });
        }
    }

    private void doConsume(Purchase purchase) {
        Logger.d(TAG, "doConsume");
        // Amount and currency are captured here for the async callback. With an order present, a
        // subscription order returns without consuming or reporting; with no order, the purchase
        // is consumed anyway.
        if(mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_IN_APP) {
                return;
            }
        }

        // Only PURCHASED purchases are consumed; notifyOrder already filters on that, so the else
        // branch covers a direct call with another state.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The consume callback may arrive off the main thread, so its handling is posted to
            // the main thread before the PayResult is built.
            billingClient.consumeAsync(consumeParams,
                    (billingResult, outToken) -> {
                        CommonUtils.runOnMainThread(mActivity, () -> {
                            int responseCode = billingResult.getResponseCode();
                            String msg = billingResult.getDebugMessage();
                            Logger.d("doConsume consumeAsync" + " BillingResponseCode:" + responseCode + " " + msg);
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                Logger.d(TAG,"doConsume consumeAsync getPurchaseState:" + mPurchaseState);
                                PayResult payResult = new PayResult();
                                payResult.setStatus(mPurchaseState)
                                        .setOrderId(purchase.getOrderId())
                                        .setSignature(purchase.getSignature())
                                        .setData(purchase.getOriginalJson())
                                        .setAmount(amount)
                                        .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                        .setCurrency(currency);
                                Logger.d("doConsume consumeAsync success");
                                paySucceed(payResult);
                            } else {
                                Logger.d("doConsume consumeAsync failed！");
                                String message = mActivity.getString(ResUtils.id(mActivity, R.string.hg_str_recharge_gg_err_pay));
                                payFailed(TextUtils.isEmpty(msg) ? message : "consumeAsync failed:" + msg);
                            }
                        });
                    });
        } else {
            payFailed("purchase state isn't purchased");
        }
    }
    /**
     * 确认订阅商品订单
     * @param purchase 当前购买信息
     */
    private void doAcknowledge(Purchase purchase) {
        // Amount and currency are captured for the callback; with an order present, a
        // non-subscription order returns without acknowledging.
        Logger.d(TAG, "doAcknowledge");
        if(mOrderResult != null) {
            amount = mOrderResult.getAmount();
            currency = mOrderResult.getCurrency();
            if (mOrderResult.getSubscribe() != PAY_TYPE_SUBS) {
                return;
            }
        }
        Logger.d(TAG,"doAcknowledge purchase.getPurchaseState:" + purchase.getPurchaseState());
        // Setting the field before the call is what lets the callback's check below pass; with any
        // other purchase state the field keeps its previous value.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            mPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An already acknowledged subscription skips the call and produces no listener
            // callback.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams consumeParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(consumeParams,billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                    String msg = billingResult.getDebugMessage();
                    Logger.d("doAcknowledge" + " BillingResponseCode:" + responseCode + " " + msg);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        // Success is reported only when mPurchaseState holds UNSPECIFIED_STATE, as
                        // set above; any other value turns an OK acknowledgement into a failure
                        // carrying that state.
                        if(mPurchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                            Logger.d(TAG, "doAcknowledge getPurchaseState:" + mPurchaseState);
                            PayResult payResult = new PayResult();
                            payResult.setStatus(mPurchaseState)
                                    .setOrderId(purchase.getOrderId())
                                    .setSignature(purchase.getSignature())
                                    .setData(purchase.getOriginalJson())
                                    .setAmount(amount)
                                    .setHgOrderNum(purchase.getAccountIdentifiers().getObfuscatedAccountId())
                                    .setCurrency(currency);
                            Logger.d("doAcknowledge success");
                            paySucceed(payResult);
                        } else {
                            Logger.d("doAcknowledge failed");
                            payFailed("doAcknowledge failed, purchaseState:" + mPurchaseState + ",msg:" + msg);
                        }

                    } else {
                        Logger.d("doAcknowledge failed！");
                        String message = mActivity.getString(ResUtils.id(mActivity, R.string.hg_str_recharge_gg_err_pay));
                        payFailed(TextUtils.isEmpty(msg) ? message : "consumeAsync failed:" + msg);
                    }
                });
            }
        }
    }

    /**
     * 支付成功
     */
    private void paySucceed(PayResult payResult) {
        // Each outcome is posted to the main thread and dropped when no pay listener is
        // registered.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPaySucceed(getChannel(), payResult);
            }
        });
    }

    /**
     * 支付失败
     */
    private void payFailed(String msg) {
        // Failures from the billing callbacks, the SKU lookup and server verification all converge
        // here, each with a message naming the step that failed.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayFailed(getChannel(), msg);
            }
        });
    }

    /**
     * 支付被取消
     */
    private void payCanceled(String msg) {
        // The message is only used for logging by callers; the listener receives just the channel.
        CommonUtils.runOnMainThread(mActivity, () -> {
            if (mOnPayListener != null) {
                mOnPayListener.onPayCancel(getChannel());
            }
        });
    }
}
