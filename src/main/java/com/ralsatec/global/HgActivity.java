/*
 * Hosts the SDK's pages over the game: the launch helpers put a mode, and optionally a channel
 * type, an order, a cpUid and an autoClose flag, into the intent, and onCreate picks the dialog,
 * layout, channel flow or store page for that mode. Resume, pause, activity results, permission
 * results, new intents and configuration changes are relayed to DialogManager, and in mode 2 some
 * of them also to LayoutManager; ThirdController gets resume, results and destroy. finish answers
 * Global's login, pay or bind listener when the mode's flow left it unanswered, and onDestroy
 * closes the pages still open.
 */
package com.ralsatec.global;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.UrlResult;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.ui.dialog.AccountBindDialog;
import com.ralsatec.global.ui.dialog.AccountPsdLogin;
import com.ralsatec.global.ui.dialog.AlreadyRelatedDialog;
import com.ralsatec.global.ui.dialog.AutoLoginDialog;
import com.ralsatec.global.ui.dialog.IndexDialog;
import com.ralsatec.global.ui.dialog.LoginHistoryDialog;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.dialog.manger.DialogMarker;
import com.ralsatec.global.ui.layout.PayIndexLayout;
import com.ralsatec.global.ui.layout.manager.LayoutManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ProtocolPrefs;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.HashMap;

/**
 * SDK 界面的宿主: a translucent activity without title over the game. The mode it is started with
 * picks the page:
 * 0 login, 1 bind page, 2 pay, 3/5 login with a channel, 4 bind a channel, 6 login, 7 login for the
 * suid listener, 8 set password, 9 account and password login, 10 login history, 11 personal
 * centre, 12 web store.
 * The pages back it out when they close (DialogManager.closeAllDialogs); a login, pay or bind the
 * pages did not answer is answered when it finishes.
 */
public class HgActivity extends Activity implements DialogMarker {

    private static final String TAG = "hgsdk.HgActivity";

    private static final String KEY_MODE = "mode";
    /**
     * The channel type used by modes 3, 4 and 5; it reads as 0 when the launcher gave none.
     */
    private static final String KEY_THIRD = "K_THIRD";
    private static final String KEY_DATA = "data";
    private static final String KEY_CP_UID = "cpUid";
    /**
     * Read only when the mode is 12, defaulting to false.
     */
    private static final String KEY_AUTO_CLOSE = "autoClose";

    /**
     * Set once in onCreate; onResume, onPause, onActivityResult, noticeUnanswered and onDestroy
     * all branch on it.
     */
    private int mode;
    /**
     * True only when mode 0 chose the automatic login; noticeUnanswered then shows the welcome
     * banner instead of delivering the result directly.
     */
    private boolean autoLogin;
    /**
     * The login listener Global held in onCreate, after mode 7's reset; noticeUnanswered compares
     * against it to tell whether a newer login took over.
     */
    private OnResultListener loginListener;
    /**
     * Created only by the store page and null in every other mode, which onBackPressed and
     * onDestroy check.
     */
    private WebView webView;

    public static void launch(Activity activity, int mode) {
        start(activity, new Intent(activity, HgActivity.class).putExtra(KEY_MODE, mode));
    }

    public static void launchWithThird(Activity activity, int mode, int thirdType) {
        start(activity, new Intent(activity, HgActivity.class).putExtra(KEY_MODE, mode)
                .putExtra(KEY_THIRD, thirdType));
    }

    /**
     * The order travels as a Serializable extra and is read back with getSerializableExtra in
     * modes 2 and 12.
     */
    public static void launchWithData(Activity activity, int mode, OrderInfo orderInfo) {
        start(activity, new Intent(activity, HgActivity.class).putExtra(KEY_MODE, mode)
                .putExtra(KEY_DATA, orderInfo));
    }

    /**
     * The cpUid and autoClose extras are read only when the mode is 12.
     */
    public static void launchWithDataAndCpUid(Activity activity, int mode, OrderInfo orderInfo, String cpUid, boolean autoClose) {
        start(activity, new Intent(activity, HgActivity.class).putExtra(KEY_MODE, mode)
                .putExtra(KEY_DATA, orderInfo).putExtra(KEY_CP_UID, cpUid).putExtra(KEY_AUTO_CLOSE, autoClose));
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Passing 0 and 0 right after startActivity removes the opening animation, so the
        // translucent page appears over the game without a transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode reads as 0, the login page.
        mode = getIntent().getIntExtra(KEY_MODE, 0);
        Logger.d(TAG, "mode:" + mode);
        DataAnalyzeUtils.callHgActivityType(this, String.valueOf(mode));
        int thirdType = getIntent().getIntExtra(KEY_THIRD, 0);
        // This runs before the login listener is captured below, so the captured listener is
        // whatever the reset leaves in Global.
        if (mode == 7) {
            // the suid listener hears this login, which is recorded as any other login
            Global.getInstance().resetForStartLogin(this, Global.getInstance().getSuidPasswordListener());
        }
        loginListener = Global.getInstance().getLoginListener();
        switch (mode) {
            case 0:
            case 7:
                // Modes 0 and 7 first show the protocol dialog when Global wants it and it has not
                // been accepted, with type "ui" and no channel.
                if (Global.getInstance().isShowProtocol() && !ProtocolPrefs.hasAcceptedProtocol(this)) {
                    DialogManager.showDialog(this, ProtocolNewDialog.class,
                            DialogManager.createParams().add("type", "ui").add("K_THIRD", 0));
                } else if (mode == 0 && CommonUtils.getLatestLoginUser(this) >= 0) {
                    // 自动登录: the latest account of the history logs in again with its stored token
                    autoLogin = true;
                    ConstantUtils.sIsAutoLogin = true;
                    // No page is shown in this branch, so the result reaches the game through the
                    // banner or the direct answer in noticeUnanswered.
                    CommonUtils.cacheAutoLogin(this);
                } else {
                    // Mode 7 with the protocol settled lands here, as does mode 0 when there is no
                    // history entry (latest index below 0).
                    DialogManager.showDialog(this, IndexDialog.class, DialogManager.createParams());
                }
                break;
            case 1:
            case 11:
                // Modes 1 and 11 share the related-accounts page; when it closes unanswered, 1
                // reports a failed bind while 11 delivers the login as it stands.
                DialogManager.showDialog(this, AlreadyRelatedDialog.class, DialogManager.createParams());
                break;
            case 2:
                // Pay is the one mode built with LayoutManager, which is why the mode 2 checks in
                // the other callbacks relay to it.
                LayoutManager.show(this, PayIndexLayout.class,
                        LayoutManager.builder().put("data", getIntent().getSerializableExtra(KEY_DATA)), false);
                break;
            case 3:
            case 5:
                LoginFlow.loginThirdByType(this, thirdType);
                break;
            case 4:
                LoginFlow.bindThirdByType(this, thirdType);
                break;
            case 6:
                DialogManager.showDialog(this, IndexDialog.class, DialogManager.createParams());
                break;
            case 8:
                DialogManager.showDialog(this, AccountBindDialog.class, DialogManager.createParams());
                break;
            case 9:
                DialogManager.showDialog(this, AccountPsdLogin.class, DialogManager.createParams());
                break;
            case 10:
                // a new login (also from the welcome banner or the personal centre): its result is answered
                Global.getInstance().setOnLoginListener(Global.getInstance().getLoginListener());
                DialogManager.showDialog(this, LoginHistoryDialog.class, DialogManager.createParams());
                break;
            case 12:
                openStore((OrderInfo) getIntent().getSerializableExtra(KEY_DATA),
                        getIntent().getStringExtra(KEY_CP_UID), getIntent().getBooleanExtra(KEY_AUTO_CLOSE, false));
                break;
            default:
                // An unknown mode closes at once, and noticeUnanswered does nothing for it.
                finish();
                break;
        }
    }

    /**
     * Xsolla 商店: asks the server for the store address of this order and shows it; with
     * autoClose the page closing itself closes the activity.
     */
    private void openStore(OrderInfo orderInfo, String cpUid, final boolean autoClose) {
        // The request carries the logged-in account's access token, so a login result must exist
        // before mode 12 is launched.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("customMsg", orderInfo.getCustomMsg());
        params.put("cpOrder", orderInfo.getCpOrder());
        params.put("roleId", orderInfo.getRoleId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("serverId", orderInfo.getServerId());
        params.put("serverName", orderInfo.getServerName());
        params.put("cpUid", cpUid);
        RequestUtils.request(this, ServerConfig.Endpoint.PAY_XSOLLA.getUrl(), params, new DomainCallback<UrlResult>() {
            @Override
            public UrlResult createModel() {
                return new UrlResult();
            }

            @Override
            public void onSuccess(UrlResult result, boolean fromCache) {
                // A non-zero code or a null or empty URL counts as failure: the server's message
                // is toasted and the activity closes, and for mode 12 finish delivers no answer.
                if (result.getCode() != 0 || result.getUrl() == null || result.getUrl().length() == 0) {
                    Toast.makeText(HgActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                webView = new WebView(HgActivity.this);
                // The store needs JavaScript, and setting a plain WebViewClient keeps the page's
                // navigation inside this WebView rather than handing links to a browser.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        if (autoClose) {
                            finish();
                        }
                    }
                });
                // The store replaces whatever content the activity had; the other modes' pages are
                // not in this view.
                setContentView(webView);
                webView.loadUrl(result.getUrl());
            }

            @Override
            public void onError(int code, String msg) {
                // A failed request also toasts its message and closes the activity.
                Toast.makeText(HgActivity.this, msg, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs and the channel controller get every resume; the pay layouts exist only in mode
        // 2.
        DialogManager.onActivityResume(this);
        ThirdController.onResume(this);
        if (mode == 2) {
            LayoutManager.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogManager.onActivityPause(this);
        if (mode == 2) {
            LayoutManager.onActivityPause(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the dialogs, then the channel controller, then, in pay mode, the layouts.
        DialogManager.dispatchActivityResult(this, requestCode, resultCode, data);
        ThirdController.onActivityResult(this, requestCode, resultCode, data);
        if (mode == 2) {
            LayoutManager.dispatchActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DialogManager.dispatchPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DialogManager.dispatchNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogManager.dispatchConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the store's history and closes the activity only from its first page,
        // again without animation and without calling the default back handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        // finish can be called again, for instance by back after a page closed; once the activity
        // is finishing, later calls do not notify a second time.
        if (!isFinishing()) {
            noticeUnanswered();
        }
        super.finish();
    }

    /**
     * A login mode delivers the login as it stands (state 0 with the user, or -1); after an
     * automatic login the welcome banner delivers it when it closes. Pay and bind answer -1; the
     * password page closed without a password tells the status listener it failed.
     * Global drops an answer when the pages already gave one.
     */
    private void noticeUnanswered() {
        Global global = Global.getInstance();
        switch (mode) {
            case 0:
            case 3:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                // A reference comparison with the listener captured in onCreate.
                if (global.getLoginListener() != loginListener) {
                    // a new login began from the answer (registering after state 2): it answers itself
                    break;
                }
                // The banner needs the automatic login to have produced a result and the history
                // to still hold an account; otherwise the current login state is delivered
                // directly.
                if (autoLogin && global.getLoginResult() != null && CommonUtils.getLatestLoginUser(this) >= 0) {
                    new AutoLoginDialog().show();
                } else {
                    global.noticeLoginResult();
                }
                break;
            case 8:
                // Any status other than 1 counts as no password set; a login result must exist in
                // this mode.
                if (global.getLoginResult().getPwdStatus() != 1) {
                    global.getStatusListener().onFailed(getString(ResUtils.id(this, R.string.hg_str_suid_set_psd_closed)));
                }
                break;
            case 1:
            case 4:
                global.noticeBindResult(-1, null, 0);
                break;
            case 2:
                global.noticePayResult(-1, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pages still open are closed before the channel controller and the store WebView are
        // released, and super.onDestroy comes last.
        DialogManager.closeAll(this, false);
        if (mode == 2) {
            LayoutManager.closeAll(this, false);
        }
        ThirdController.onDestroy(this);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
