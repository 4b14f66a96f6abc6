/*
 * Shows a full-screen dialog where the user logs in with an account name and password. When the
 * views are set up, both fields are prefilled from saved preferences, or else from the first
 * stored account record. On confirm, both fields must be non-empty; then a spinner is shown and
 * SDKManager.startLoginWithAccount runs, and its callback decides the outcome. If the result state
 * is 0, the credentials are saved, Global is notified and the dialog closes. Any other state
 * notifies Global but keeps the dialog open. The third-party login listener methods and onResume
 * share the waitingForLogin flag and loginTimeoutTask to hide the loading view.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.oversea.AccountRecord;
import com.ralsatec.global.oversea.AccountRecordStore;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RateLimiter;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.List;

public class AccountPsdLogin extends BaseDialog implements OnLoginListener {

    private LinearLayout imgAccountBack;
    private FancyButton confirmButton;
    private EditText accountInput;
    private EditText passwordInput;
    /**
     * These are fields rather than locals because the asynchronous login callback reads them when
     * it saves the credentials on success.
     */
    String account;
    String password;
    /**
     * Created by showProgressDialog and set back to null by dismissLoading, so a second dismiss
     * call does nothing to the dialog.
     */
    private ProgressDialog progressDialog;
    public AccountPsdLogin(Activity activity) {
        super(activity);
    }

    @Override
     protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_account_psd_login;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view == imgAccountBack) {
            onBackClick();
        } else if (view == confirmButton) {
            // The account is checked before the password is read. Each empty field shows its own
            // toast and returns before any login call is made.
            account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(activity, getStringRes(ResUtils.id(activity, R.string.hg_str_input_account_hint)), Toast.LENGTH_LONG).show();
                return;
            }
            password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, getStringRes(ResUtils.id(activity, R.string.hg_str_input_password_hint)), Toast.LENGTH_LONG).show();
                return;
            }
            Logger.d("hgsdk","onClick");
            // The spinner goes up before the login request, and the callback's first step takes it
            // down again.
            showProgressDialog();
            SDKManager.startLoginWithAccount(activity,account,password, new OnResultListener()
                    {
                        @Override
                        public void onResult(Intent data)
                        {
                            try {

                                // Dismissing comes first, so the spinner closes on every path,
                                // whatever the result is.
                                dismissLoading();
                                Logger.d("hgsdk","startLoginWithAccount onResult");
                                if(data == null)
                                {
                                    Toast.makeText(activity,getStringRes(ResUtils.id(activity, R.string.hg_str_login_failed)), Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // A missing "state" extra gives -1, so it counts as a failure.
                                    // Only 0 counts as a successful login.
                                    int state=data.getIntExtra("state", -1);
                                    if(state==0)
                                    {
                                        Toast.makeText(activity,getStringRes(ResUtils.id(activity, R.string.hg_str_login_success)),Toast.LENGTH_LONG).show();
                                        // The account and password written here are the same keys
                                        // initViews reads on the next open to prefill the inputs.
                                        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, 9);
                                        ConfigUtil.writeConfig2SharedPreferences(activity,CacheKeys.accountName,account);
                                        ConfigUtil.writeConfig2SharedPreferences(activity,CacheKeys.accountPsd,password);
                                    }
                                    else
                                    {
                                        Toast.makeText(activity,getStringRes(ResUtils.id(activity, R.string.hg_str_account_psd_error)),Toast.LENGTH_LONG).show();
                                        // On failure Global still receives the result, but the
                                        // early return skips onBackClick, so the dialog stays open
                                        // for a retry.
                                        Global.getInstance().noticeAccountPasswordResult(data);
                                        return;
                                    }
                                }
                                // This runs for both the success case and the null-data case. For
                                // null data it passes null on and still closes the dialog.
                                Global.getInstance().noticeAccountPasswordResult(data);
                                onBackClick();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                dismissLoading();
                            }

                        }
                    }
            );
        }
    }
    private void dismissLoading() {
        // The tracking event is sent on every call, even when no spinner is showing.
        TrackHelper.trackDialog(activity, "g_c_dismiss_loading", pageName);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        TrackHelper.trackDialog(activity, "g_c_show_loading", pageName);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getStringRes(ResUtils.id(activity, R.string.hg_str_loading)));
        // Being cancelable lets the user close the spinner with back, but the login callback still
        // runs when the result arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult params) {
        // Success only clears the flag and the pending timeout. Unlike the failure and cancel
        // paths, it does not hide the loading view.
        waitingForLogin = false;
        handler.removeCallbacks(loginTimeoutTask);
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String errorMessage) {
        waitingForLogin = false;
        handler.removeCallbacks(loginTimeoutTask);
        hideLoading();
        // The channel's own error text is shown unchanged.
        showShortToast(errorMessage);
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        waitingForLogin = false;
        handler.removeCallbacks(loginTimeoutTask);
        hideLoading();
        showShortToast(getStringRes(R.string.hg_str_login_cancle));
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the flag was set when the dialog resumes, it is cleared and the loading view is
        // hidden one second later. Any listener callback that arrives within that second removes
        // the task first.
        if (waitingForLogin) {
            waitingForLogin = false;
            handler.postDelayed(loginTimeoutTask, 1000);
        }
    }

    private boolean waitingForLogin = false;
    /**
     * The shared handler schedules this task from onResume and removes it in each login listener
     * callback.
     */
    private Runnable loginTimeoutTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    protected void initViews() {
        imgAccountBack = findViewByResId(R.id.img_account_back);
        imgAccountBack.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_account_confirm);
        confirmButton.setOnClickListener(this);
        accountInput = findViewById(R.id.et_account);
        //取最后登录的账号，密码
        String account = ConfigUtil.readConfigFromSharedPreferences(activity, CacheKeys.accountName);
        if(!TextUtils.isEmpty(account)){
            accountInput.setText(account);
        }
        else
        {
            // A null or empty list, or a first record without a name, leaves the field blank.
            List<AccountRecord> record= AccountRecordStore.getAccountRecords(activity);
            if(record!=null && record.size()>0)
            {
                AccountRecord obj=record.get(0);
                if(obj!=null && !TextUtils.isEmpty(obj.accountName))
                {
                    accountInput.setText(obj.accountName);
                }
            }
        }
        passwordInput = findViewById(R.id.et_account_psd);
        // This keeps the password field in the same default font as the account field, instead of
        // the monospace face Android uses for password input types.
        passwordInput.setTypeface(Typeface.DEFAULT);
        String password = ConfigUtil.readConfigFromSharedPreferences(activity, CacheKeys.accountPsd);
        if(!TextUtils.isEmpty(password)){
            passwordInput.setText(password);
        }
        else
        {
            // The password fallback is chosen separately from the account's, so the two prefilled
            // values can come from different sources.
            List<AccountRecord> record= AccountRecordStore.getAccountRecords(activity);
            if(record!=null && record.size()>0)
            {
                AccountRecord obj=record.get(0);
                if(obj!=null && !TextUtils.isEmpty(obj.password))
                {
                    passwordInput.setText(obj.password);
                }
            }
        }
        // The login rate limit is reset each time this dialog builds its views.
        RateLimiter.resetLimit(RateLimiter.RateLimitPolicy.LOGIN);
    }

    @Override
    public void setContentView(View view) {
        // The content view and the window are both stretched to match the parent, so the dialog
        // covers the screen.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();

        // The root's height is the narrow width times 1.077, cast down to an int. For example, a
        // narrow width of 1000 gives a height of 1077, and the root is centered in its parent.
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(getWideWidth(), (int) (getNarrowWidth() * 1.077));
        rlp.gravity = Gravity.CENTER;
        View root = findViewByResId(R.id.layout_root);
        root.setLayoutParams(rlp);
    }
}
