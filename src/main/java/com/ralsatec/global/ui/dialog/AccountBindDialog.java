/*
 * Dialog where the logged-in account sets a password and links Google, Facebook, Twitter or LINE
 * logins. initViews fills in the saved login id and shows the confirm or the modify button
 * depending on password status. It shows only the channels that are both enabled in Global and
 * supported. A confirm click checks the password and calls SDKManager.setAccountPassword. A
 * channel click starts ThirdController.loginThird with this dialog as listener; onLoginSucceed
 * leads to bindThirdAccount, which posts to THIRD_BIND and then calls query to mark bound channels
 * from QUERY_BIND.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.AccountBindInfo;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindDialog extends BaseDialog implements OnLoginListener {
    private LinearLayout imgBack;
    private EditText suidInput;
    private EditText passwordInput;
    private FancyButton btnConfirm, btnModifyPsd;

    private TextView txtBindGoogle, txtBindFacebook, txtBindTwitter, txtBindLine;
    private LinearLayout llytDivider;
    private LinearLayout llytBind;
    /**
     * Becomes true as soon as one channel is shown; if it stays false, initViews hides the divider
     * and the whole bind row.
     */
    private boolean hasThirdChannel = false;
    /**
     * True from a channel click until a login callback arrives or the next onResume runs,
     * whichever comes first.
     */
    private boolean hasWaitThirdLogin = false;
    /**
     * Posted from onResume to clear a spinner left up when the user comes back from a third-party
     * login screen and no callback arrives; each login callback removes it so it cannot fire
     * afterwards.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    public AccountBindDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_account_bind;
    }

    @Override
    protected void initViews() {
        imgBack = findViewByResId(R.id.img_back);
        suidInput = findViewByResId(R.id.tv_suid);
        passwordInput = findViewByResId(R.id.et_psd);
        passwordInput.setTypeface(Typeface.DEFAULT);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnModifyPsd = findViewById(R.id.btn_modify_psd);
        imgBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnModifyPsd.setOnClickListener(this);
        // The login id saved for the current game id, shown read-only context for the password
        // form.
        String suid = ConfigUtil.getLoginSuid(activity, Global.getInstance().getGameId());
        suidInput.setText(suid);
        // A password status of 1 means a password is already set, so only the modify button is
        // shown; it opens ModifySuidPsd.
        if (Global.getInstance().getLoginResult().getPasswordStatus() == 1) {
            btnConfirm.setVisibility(View.INVISIBLE);
            btnModifyPsd.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.VISIBLE);
            btnModifyPsd.setVisibility(View.INVISIBLE);
        }

        txtBindGoogle = findViewById(R.id.txt_bind_google);
        // Each channel needs both the Global switch and channel support; otherwise the view is
        // GONE and gets no listener, so its onClick branch cannot run.
        if (Global.getInstance().isShowGp() && ThirdChannel.GOOGLE.isSupport()) {
            hasThirdChannel = true;
            txtBindGoogle.setOnClickListener(this);
        } else {
            txtBindGoogle.setVisibility(View.GONE);
        }
        txtBindFacebook = findViewById(R.id.txt_bind_facebook);
        if (Global.getInstance().isShowFb() && ThirdChannel.FB.isSupport()) {
            hasThirdChannel = true;
            txtBindFacebook.setOnClickListener(this);
        } else {
            txtBindFacebook.setVisibility(View.GONE);
        }
        txtBindTwitter = findViewById(R.id.txt_bind_twitter);
        if (Global.getInstance().isShowTwitter() && ThirdChannel.TWITTER.isSupport()) {
            hasThirdChannel = true;
            txtBindTwitter.setOnClickListener(this);
        } else {
            txtBindTwitter.setVisibility(View.GONE);
        }
        txtBindLine = findViewById(R.id.txt_bind_line);
        if (Global.getInstance().isShowLine() && ThirdChannel.LINE.isSupport()) {
            hasThirdChannel = true;
            txtBindLine.setOnClickListener(this);
        } else {
            txtBindLine.setVisibility(View.GONE);
        }
        llytDivider = findViewById(R.id.llyt_divider);
        llytBind = findViewByResId(R.id.llyt_bind);
        if (!hasThirdChannel) {
            llytDivider.setVisibility(View.GONE);
            llytBind.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgBack) {
            onBackClick();
        } else if (v == btnModifyPsd) {
            // Opens ModifySuidPsd as an overlay on top of this dialog.
            DialogManager.showDialog(activity, ModifySuidPsd.class, createParams().add("key_overlay", true));
        } else if (v == btnConfirm) {
            String psd = passwordInput.getText().toString();
            // Password rule: non-empty, at least 8 characters and accepted by
            // StringUtils.isValidPassword; for example a 6-character input fails the length test
            // before the validator runs, and only the hint toast is shown.
            if (TextUtils.isEmpty(psd) || psd.length() < 8 || !StringUtils.isValidPassword(psd)) {
                Toast.makeText(activity, getStringRes(ResUtils.id(activity, R.string.hg_str_relation_account_bind_psd_hint)), Toast.LENGTH_LONG).show();
                return;
            }
            SDKManager.setAccountPassword(activity, psd, new OnResultListener() {
                @Override
                public void onResult(Intent intent) {
                    // A missing "state" extra reads as -2, so it counts as failure; only 0 is
                    // success.
                    int state = intent.getIntExtra("state", -2);
                    if (state == 0) {
                        Logger.d("hgsdk", "account bind success");
                        // On success the form is put into the same state as password status 1:
                        // masked, disabled, modify button visible. Then the status listener is
                        // told and the dialog goes back.
                        passwordInput.setText("********");
                        passwordInput.setEnabled(false);
                        btnConfirm.setVisibility(View.INVISIBLE);
                        btnModifyPsd.setVisibility(View.VISIBLE);
                        Toast.makeText(activity, getStringRes(ResUtils.id(activity, R.string.hg_str_suid_set_psd_success)), Toast.LENGTH_LONG).show();
                        Global.getInstance().getStatusListener().onSuccess();
                        onBackClick();
                    } else {
                        String msg = "";
                        // getStringExtra gives null when there is no "msg" extra, so onFailed may
                        // receive null.
                        msg = intent.getStringExtra("msg");
                        Global.getInstance().getStatusListener().onFailed(msg);
                        Logger.d("hgsdk", "setAccountPassword:" + msg);
                    }
                }
            });
        } else if (v == txtBindGoogle) {
            // Set before the login screen opens so that onResume can tell it is returning from
            // that flow.
            hasWaitThirdLogin = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.GOOGLE, this);
        } else if (v == txtBindFacebook) {
            hasWaitThirdLogin = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.FB, this);
        } else if (v == txtBindTwitter) {
            hasWaitThirdLogin = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.TWITTER, this);
        } else if (v == txtBindLine) {
            hasWaitThirdLogin = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.LINE, this);
        }
    }

    @Override
    public void onLoginCancel(ThirdChannel thirdChannel) {
        hasWaitThirdLogin = false;
        // The pending spinner-clearing runnable is dropped because this callback already hides
        // loading.
        handler.removeCallbacks(refreshRunnable);
        hideLoading();
        showShortToast(getStringRes(R.string.hg_str_login_cancle));
    }

    @Override
    public void onLoginFailed(ThirdChannel thirdChannel, String errorMsg) {
        hasWaitThirdLogin = false;
        handler.removeCallbacks(refreshRunnable);
        hideLoading();
        showShortToast(errorMsg);
    }

    @Override
    public void onLoginSucceed(final ThirdChannel thirdChannel, final LoginResult loginResult) {
        hasWaitThirdLogin = false;
        handler.removeCallbacks(refreshRunnable);
        // The SDK session token, not the third-party one; both are sent so the server can attach
        // the channel to this session's account.
        final String accessToken = Global.getInstance().getLoginResult().getAccessToken();
        // Loading stays visible here; bindThirdAccount's callbacks hide it.
        bindThirdAccount(thirdChannel.getValueInt(), accessToken, loginResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no login callback came before resume, loading is cleared 1000 ms later unless a
        // callback arrives first and removes the runnable. The flag is reset so later resumes do
        // not post again.
        if (hasWaitThirdLogin) {
            hasWaitThirdLogin = false;
            handler.postDelayed(refreshRunnable, 1000);
        }
    }

    /**
     * Copies the login result's extra map into a JSON object; an entry whose put throws is
     * skipped. The request params are the channel's int value, the session token, cToken and cUid
     * from the third-party result, and the extra JSON as a string.
     */
    private void bindThirdAccount(final int userType, final String accessToken, final LoginResult loginResult) {
        final JSONObject jsobj = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                jsobj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        final Map<String, Object> params = new HashMap<>();
        params.put("userType", userType);
        params.put("accessToken", accessToken);
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", jsobj.toString());
        DomainCallback domainCallback = new DomainCallback<UserInfo>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
                // Binding errors show RelationFailedDialog with the server message; the labels
                // stay as they were.
                DialogManager.showDialog(activity, RelationFailedDialog.class
                        , createParams().add("key_overlay", true)
                                .add("error_msg", errorMsg)
                );
            }

            @Override
            public void onSuccess(UserInfo domain, boolean compareDigestNotChange) {
                // The third-party result is attached to the returned user before it replaces the
                // global login result, together with the same extra JSON.
                domain.setLoginResult(loginResult);

                Global.getInstance().updateLoginResult(domain, jsobj.toString());

                hideLoading();
                // Saved config for this game id is cleared once the account is bound.
                ConfigUtil.clear(activity, Global.getInstance().getGameId());

                DialogManager.showDialog(activity, RelationTipDialog.class
                        , createParams()
                                .add("key_overlay", true)
                        , true);
                // Re-queries with the token from the login result just updated, so the new
                // channel's label changes to the bound text.
                query(Global.getInstance().getLoginResult().getAccessToken());
            }

            @Override
            public UserInfo createModel() {
                return new UserInfo();
            }


        };
        RequestUtils.request(activity, ServerConfig.Endpoint.THIRD_BIND.getUrl(),
                params, domainCallback);
    }

    /**
     * Shows loading and fetches the bind flags. An error only hides loading, so labels keep their
     * current text.
     */
    private void query(String accessToken) {
        showLoading();
        final Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);

        DomainCallback domainCallback = new DomainCallback<AccountBindInfo>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideLoading();
            }

            @Override
            public void onSuccess(AccountBindInfo domain, boolean compareDigestNotChange) {
                hideLoading();
                // A flag of 1 marks a bound channel: its label changes and it is disabled so it
                // cannot be bound again. Other values leave the view untouched, so a disabled
                // label is never re-enabled here.
                if (domain.getGoogleBind() == 1) {
                    txtBindGoogle.setText(getStringRes(R.string.hg_str_already_rela));
                    txtBindGoogle.setEnabled(false);
                }
                if (domain.getFbBind() == 1) {
                    txtBindFacebook.setText(getStringRes(R.string.hg_str_already_rela));
                    txtBindFacebook.setEnabled(false);
                }
                if (domain.getTwitterBind() == 1) {
                    txtBindTwitter.setText(getStringRes(R.string.hg_str_already_rela));
                    txtBindTwitter.setEnabled(false);
                }
                if (domain.getLineBind() == 1) {
                    txtBindLine.setText(getStringRes(R.string.hg_str_already_rela));
                    txtBindLine.setEnabled(false);
                }
            }

            @Override
            public AccountBindInfo createModel() {
                return new AccountBindInfo();
            }
        };
        RequestUtils.request(activity, ServerConfig.Endpoint.QUERY_BIND.getUrl(),
                params, domainCallback);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Root is wide width by narrow width × 1.2, truncated to int; for example a narrow width
        // of 501 gives a height of 601.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(this.getWideWidth(), (int) (this.getNarrowWidth() * 1.2));
        contentLayoutParams.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(contentLayoutParams);
    }

    @Override
    public void setContentView(View view) {

        // The window fills the screen so that the centered root sized in onInitFinished sits in
        // the middle.
        setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(windowParams);
    }

    @Override
    public void onShown() {
        super.onShown();
        // Binding status is fetched only when a login result exists; otherwise every shown channel
        // keeps its default label.
        if (Global.getInstance().getLoginResult() != null) {
            query(Global.getInstance().getLoginResult().getAccessToken());
        }
    }
}
