/*
 * Shows the agreement consent dialog that sits in the login flow, and routes the user onward once
 * they accept. initViews marks the protocol step as started and wires the checkbox and both
 * buttons. It then either fetches the agreement URLs through InitManager or, if the config flag is
 * already set, builds the clickable checkbox text right away. The accept button stays disabled
 * until the checkbox is ticked, and a tapped link opens ProtocolsDialog with that link's URL.
 * Accepting posts to the update-agreement endpoint, marks the step finished, saves the acceptance
 * time and then branches on the "type" param; refusing offers to quit the app.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.http.InitManager;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.loginflow.LoginStep;
import com.ralsatec.global.loginflow.StepRegistry;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ProtocolPrefs;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProtocolNewDialog extends BaseDialog {
    private CheckBox protocolCheckBox;
    private FancyButton refuseButton;
    private FancyButton acceptButton;
    /**
     * Set from the "type" param and read only after a successful accept to choose the next screen:
     * "ui", "login_history", "exit_dialog", or any other value.
     */
    private String type;
    /**
     * Taken from "K_THIRD" and forwarded under the same key to ProtocolsGoogleDialog in the
     * fallback branch after acceptance.
     */
    private int thirdPartyType;

    public ProtocolNewDialog(Activity context) {
        super(context);
    }

    // 处理退出确认
    private void onExitConfirm(DialogInterface dialog, int which) {
        // Finishes the host activity and then ends the whole process, so declining the agreement
        // leaves nothing of the app running.
        activity.finish();
        System.exit(0);
    }

    // 打开协议链接
    private void openProtocolLink(View widget, URLSpan urlSpan) {
        // The URL comes from the span the user tapped in the checkbox text and is passed under
        // "protocol_url", the key ProtocolsDialog reads in its setParams.
        DialogManager.showDialog(activity, ProtocolsDialog.class, createParams().add("protocol_url", urlSpan.getURL()));
    }

    // 更新接受按钮的状态
    private void updateAcceptButton(CompoundButton buttonView, boolean isChecked) {
        // A checked box enables the button with the normal and pressed colors; an unchecked box
        // disables it with the same disable colors initViews applies, so unticking returns the
        // button to its starting look.
        if (isChecked) {
            acceptButton.setEnabled(true);
            acceptButton.setBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_normal)));
            acceptButton.setBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_normal)));
            acceptButton.setFocusBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_pressed)));
        } else {
            acceptButton.setEnabled(false);
            acceptButton.setDisableBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
            acceptButton.setDisableBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        }
    }

    // 请求协议配置
    private void requestAgreementConfig() {
        // Only exceptions thrown while starting the init call are caught and printed here; the
        // outcome of the request arrives through the callback below.
        try {
            // 分发请求
            InitManager.getInstance().init(activity, new DomainCallback<ControlConfig>() {
                @Override
                public void onSuccess(ControlConfig model, boolean isNeedPersist) {
                    // The spinner is hidden before the null check, so a null model still clears it
                    // but leaves the checkbox text without links.
                    hideLoading();
                    if (model == null) {
                        return;
                    }

                    // Copies the three agreement URLs from the config into the shared Global
                    // instance, then builds the checkbox link text whose spans send taps to
                    // openProtocolLink.
                    Global global = Global.getInstance();
                    // 服务协议地址
                    global.setUserAgrUrl(model.getUserAgrUrl());
                    // 隐私协议地址
                    global.setPrivacyAgrUrl(model.getPrivacyAgrUrl());
                    // 游戏专属用户协议
                    global.setRuleAgrUrl(model.getRuleAgrUrl());
                    // 设置协议文字
                    StringUtils.setLinkText(activity, protocolCheckBox, ResUtils.id(activity, R.string.hg_sdk_protocol_and_policy_pre), (widget, urlSpan) -> openProtocolLink(widget, urlSpan));
                }

                @Override
                public void onError(int code, String msg) {
                    // On failure this method sets no link text, and the server message is shown as
                    // a short toast.
                    hideLoading();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public ControlConfig createModel() {
                    return new ControlConfig();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setParams(Map<String, Object> p) {
        super.setParams(p);
        // "K_THIRD" is cast and unboxed to int, so callers must put an Integer under that key.
        this.type = (String) p.get("type");
        this.thirdPartyType = (int) (p.get("K_THIRD"));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_protocol_new;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Refuse shows an untitled confirm dialog; the "continue" button gets no listener, while
        // the "exit" button goes to onExitConfirm.
        if (view == refuseButton) {
            new CustomDialog(this.activity)
                    .hideTitle()
                    .setContentText(getStringRes(R.string.hg_str_protocol_refuse_prompt))
                    .setCancelButton(getStringRes(R.string.hg_str_protocol_continue), null)
                    .setConfirmButton(getStringRes(R.string.hg_str_protocol_exit), (dialog, which) -> onExitConfirm(dialog, which))
                    .show();
        } else if (view == acceptButton) {
            // A modal spinner covers the dialog until the acceptance request answers, and both
            // callbacks hide it.
            showLoading("", true);
            // The request carries no fields of its own; the map is sent empty.
            HashMap<String, Object> params = new HashMap<String, Object>();
            RequestUtils.request(activity, ServerConfig.Endpoint.UPDATE_AGREEMENT.getUrl(), params, new DomainCallback<ApiResult>() {
                @Override
                public void onSuccess(ApiResult model, boolean isNeedPersist) {
                    // 流程结束
                    StepRegistry.getInstance().markFinish(LoginStep.PAGE_PROTOCOL);
                    // The protocol step is marked finished above before any routing, so every
                    // branch below runs with the step complete.
                    hideLoading();
                    // The acceptance time is formatted in the device's default time zone as year,
                    // month, day, hour, minute and second, and saved through ProtocolPrefs.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    ProtocolPrefs.saveProtocolTime(activity, sdf.format(date) + "");
                    // "ui" opens IndexDialog and hands on this dialog's own params.
                    if (type.equals("ui")) {
                        DialogManager.showDialog(activity, IndexDialog.class, getParams());
                    } else {
                        // "login_history" closes only this dialog and launches HgActivity with the
                        // value 10.
                        if (type.equals("login_history")) {
                            closeDialog();
                            HgActivity.launch(activity, 10);
                        } else if (type.equals("exit_dialog")) {
                            // "exit_dialog" closes every open dialog, and restarts login only if
                            // the START_LOGIN step had been marked.
                            DialogManager.closeAllDialogs(activity);
                            if (StepRegistry.getInstance().isMarked(LoginStep.START_LOGIN)) {
                                SDKManager.startLogin(activity, Global.getInstance().getLoginListener());
                            }
                        } else {
                            // Any other type opens ProtocolsGoogleDialog as an overlay carrying
                            // the third-party type, which starts the cached third-party login.
                            DialogManager.showDialog(activity, ProtocolsGoogleDialog.class, DialogManager.createParams().add("key_overlay", true).add("K_THIRD", thirdPartyType), true);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the step is not marked finished and this dialog stays open, so
                    // the user can press accept again.
                    hideLoading();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public ApiResult createModel() {
                    return new ApiResult();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        // Marked as soon as the views are built; only a successful accept request marks it
        // finished.
        StepRegistry.getInstance().markStart(LoginStep.PAGE_PROTOCOL);
        protocolCheckBox = findViewByResId(R.id.cb_protocol_and_policy);
        // 设置协议复选框选中监听
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAcceptButton(buttonView, isChecked));
        refuseButton = findViewByResId(R.id.btn_refuse);
        refuseButton.setOnClickListener(this);
        acceptButton = findViewByResId(R.id.btn_accept);
        // The starting disabled state matches the unchecked branch of updateAcceptButton, because
        // the checkbox begins unticked.
        acceptButton.setEnabled(false); // 默认状态
        acceptButton.setDisableBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        acceptButton.setDisableBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        acceptButton.setOnClickListener(this);
        // Shown before the branch; the else hides it at once, and requestAgreementConfig hides it
        // in its callbacks.
        showLoading("", true);
        // If the Config flag is not set yet, the URLs are fetched first; otherwise the link text
        // is built immediately from what is already stored.
        if (!GlobalSwitches.isInitialized(GlobalSwitches.InitFlagType.Config)) {
            // 请求接口动态设置隐私协议地址
            requestAgreementConfig();
        } else {
            hideLoading();
            StringUtils.setLinkText(activity, protocolCheckBox, ResUtils.id(activity, R.string.hg_sdk_protocol_and_policy_pre), (widget, urlSpan) -> openProtocolLink(widget, urlSpan));
        }
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // The root view is sized to wide width by narrow width and centered inside the full-screen
        // window that setContentView sets up.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void setContentView(final View view) {
        // Both the content and the window are forced to MATCH_PARENT, so the window covers the
        // screen and onInitFinished alone decides the visible box.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
