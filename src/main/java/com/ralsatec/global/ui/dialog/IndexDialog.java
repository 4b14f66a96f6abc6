/*
 * An entry dialog with no layout or views of its own, whose only job, once shown, is to open
 * LoginDialog. If the Config init flag is already set, it tracks the enabled login types,
 * registers the device, and shows LoginDialog at once. Otherwise it shows loading and runs
 * InitManager's init request. On success it stores the returned flags and then takes the same
 * steps. On error it shows a toast and closes all dialogs. "dialog_back" is read in setParams and
 * is only tracked and forwarded to LoginDialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.http.InitManager;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.dialog.manger.DialogManager.DialogParams;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Boots the login dialog.
 */
public class IndexDialog extends BaseDialog {

    /**
     * Holds "dialog_back", which defaults to false; it is never changed here, only tracked and
     * passed on.
     */
    private boolean dialogBack;

    public IndexDialog(Activity context) {
        super(context);

        // The "v_start" event is tracked when the dialog is constructed, and the matching "v_end"
        // event is tracked in onShown.
        TrackHelper.trackEvent(context, "g_l_getlogtype", "v_start");
    }

    /**
     * Joins the enabled types in a fixed order with commas. For example, if only Google and
     * tourist are enabled, the result is "google,tourist". If none are enabled, it is "".
     */
    private String getLoginTypes() {
        Global global = Global.getInstance();
        List<String> loginTypes = new ArrayList<>();
        if (global.isShowGp()) {
            loginTypes.add("google");
        }
        if (global.isShowFb()) {
            loginTypes.add("facebook");
        }
        if (global.isShowTwitter()) {
            loginTypes.add("twitter");
        }
        if (global.isShowLine()) {
            loginTypes.add("line");
        }
        if (global.isShowHmsLogin()) {
            loginTypes.add("hms");
        }
        if (global.isShowOPPOLogin()) {
            loginTypes.add("oppo");
        }
        if(global.isShowAccount()){
            loginTypes.add("account");
        }
        if (global.isShowQk()) {
            loginTypes.add("tourist");//游客类型名为“tourist”
        }
        return TextUtils.join(",", loginTypes);
    }

    private void bootLoginDialog() {
        // The Config init flag chooses between the cached path and a fresh init request.
        if (GlobalSwitches.hasInitFlag(GlobalSwitches.InitFlagType.Config)) {
            Log.i("IndexDialog", "user cache to boot login dialog");
            TrackHelper.track(activity, "g_l_getlogtype", "login_list", getLoginTypes());
            registerDevice();
            DialogParams<String, Object> params = DialogManager.createParams()
                    .add("key_overlay", true)
                    .add("dialog_back", dialogBack);
            DialogManager.showDialog(activity, LoginDialog.class, params, true);
        } else {
            Log.i("IndexDialog", "re request init url to boot login dialog");
            showLoading();
            InitManager.getInstance().init(activity, new DomainCallback<ControlConfig>() {
                @Override
                public void onError(int errorCode, String error) {
                    TrackHelper.trackEvent(activity, "g_l_getlogtype", "req_err", "req_err", error, "req_code", errorCode);
                    hideLoading();
                    showShortToast(error);
                    DialogManager.closeAllDialogs(activity);
                }

                @Override
                public void onSuccess(ControlConfig model, boolean hasNext) {
                    // A null model is tracked as "req_null", and the method returns without
                    // opening LoginDialog.
                    if (model == null) {
                        TrackHelper.trackEvent(activity, "g_l_getlogtype", "req_null");
                        return;
                    }

                    // The flags from the response are applied before the login types are read and
                    // tracked.
                    CommonUtils.setInitFlags(model);

                    TrackHelper.track(activity, "g_l_getlogtype", "login_list", getLoginTypes());
                    registerDevice();
                    hideLoading();
                    DialogParams<String, Object> params = DialogManager.createParams()
                            .add("key_overlay", true)
                            .add("dialog_back", dialogBack);
                    DialogManager.showDialog(activity, LoginDialog.class, params, true);
                }

                @Override
                public ControlConfig createModel() {
                    return new ControlConfig();
                }
            });
        }
    }

    /**
     * Registration runs at most until it first succeeds. The "register" preference is set to 1
     * only in onSuccess, so an error leaves it at 0 and the request is sent again on the next
     * boot. The request carries an empty params map. Its errors are ignored, and any Throwable
     * thrown while building or sending it is caught and printed.
     */
    private void registerDevice() {
        try {
            int hadRegister = ConfigUtil.readConfigFromSharedPreferences(activity, "register", 0);
            if (hadRegister == 1) {
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            String deviceRegisterUrl = ServerConfig.Endpoint.DEVICE_REGISTER.getUrl();
            RequestUtils.request(activity, deviceRegisterUrl, params, new DomainCallback<ApiResult>() {
                @Override
                public ApiResult createModel() {
                    return new ApiResult();
                }

                @Override
                public void onError(int errorCode, String error) {
                }

                @Override
                public void onSuccess(ApiResult model, boolean hasNext) {
                    // Register success
                    ConfigUtil.writeConfig2SharedPreferences(activity, "register", 1);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        // Returning 0 means no content layout; initViews has nothing to bind.
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onShown() {
        super.onShown();

        // "can_back" records the dialogBack value before the login boot starts.
        TrackHelper.trackEvent(activity, "g_l_getlogtype", "v_end", "can_back", dialogBack);
        bootLoginDialog();
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);

        // An absent "dialog_back" param reads as false.
        dialogBack = getParamOr("dialog_back", false);
    }

}
