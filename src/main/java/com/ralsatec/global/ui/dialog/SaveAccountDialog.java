/*
 * Asks a tourist user whether to upgrade the guest account through the tourist-bind endpoint or to
 * start a new game. Confirming calls bindTouristAccount with the tourist suid stored for this game
 * and the current session token. The server's answer opens RelationTipDialog on success, or
 * RelationFailedDialog with the error message on failure. Neither result dialog receives a "type",
 * so both fall back to their default close behaviour.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.AbstractDomainCallback;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.HashMap;

public class SaveAccountDialog extends BaseDialog {

    private FancyButton cancelButton;
    private TextView contentText;
    private TextView agreementText;
    private LinearLayout closeLayout;
    private FancyButton confirmButton;
    private TextView titleText;

    public SaveAccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cancelButton) {
            // The cancel button is labeled as a new game: it calls onCloseClick and then closes
            // every dialog.
            onCloseClick();
            DialogManager.closeAllDialogs(activity);
        } else if (v == confirmButton) {
            // The loading indicator stays up until one of the request callbacks hides it.
            showLoading();
            // The tourist suid comes from the config stored for the current game id and the access
            // token from the global login result; they fill the touristName and password
            // parameters.
            bindTouristAccount(ConfigUtil.getSuid(activity, Global.getInstance().getGameId()), Global.getInstance().getLoginResult().getAccessToken());
        } else if (v == closeLayout) {
            // Unlike cancel, the close control closes every dialog without calling onCloseClick.
            DialogManager.closeAllDialogs(activity);
        }
    }

    @Override
    protected void initViews() {
        titleText = findViewByResId(R.id.txt_title);
        titleText.setText(getStringRes(R.string.hg_str_save_account));
        contentText = findViewByResId(R.id.txt_content_gravity_left_default);
        contentText.setText(getStringRes(R.string.hg_str_save_content));
        closeLayout = findViewByResId(R.id.img_close);
        // INVISIBLE hides the close control but keeps its space in the layout; its listener is
        // still registered below.
        closeLayout.setVisibility(View.INVISIBLE);
        closeLayout.setOnClickListener(this);
        cancelButton = findViewByResId(R.id.btn_cancel);
        cancelButton.setText(getStringRes(R.string.hg_str_new_game));
        cancelButton.setOnClickListener(this);
        confirmButton = findViewByResId(R.id.btn_confirm);
        confirmButton.setText(getStringRes(R.string.hg_str_relation));
        confirmButton.setOnClickListener(this);

        agreementText = findViewByResId(R.id.txt_user_agreement);
        StringUtils.initAgreementText(activity, agreementText);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }

    /**
     * 游客升级正式账号
     */
    private void bindTouristAccount(String touristName, String password) {

        // Sends suid and accessToken to the tourist-bind endpoint; AbstractDomainCallback parses
        // the response into UserInfo.
        HashMap<String, Object> params = new HashMap<>();
        params.put("suid",touristName);
        params.put("accessToken",password);

        RequestUtils.request(getActivity(),
                ServerConfig.Endpoint.TOURIST_BIND.getUrl(), params,
                new AbstractDomainCallback<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(UserInfo model, boolean fromCache) {
                        hideLoading();
                        // On success the stored config for this game is cleared, setHideTourist is
                        // called, and the global login result is replaced with an empty extra
                        // string. The tourist cache for the returned suid is removed before the
                        // tip dialog opens.
                        ConfigUtil.clear(activity, Global.getInstance().getGameId());
                        CommonUtils.setHideTourist();
                        Global.getInstance().updateLoginResult(model, "");
                        CommonUtils.removeTouristCacheAfterBind(getActivity(), model.getSuid());
                        // No "type" is passed, so RelationTipDialog closes all dialogs when it
                        // finishes.
                        DialogManager.showDialog(activity, RelationTipDialog.class, createParams().add("key_overlay", true), true);
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        // Failure shows the server message in RelationFailedDialog as an overlay,
                        // again without a type.
                        DialogManager.showDialog(activity, RelationFailedDialog.class, createParams().add("key_overlay", true).add("error_msg", message));
                    }
                });
    }

    @Override
    public void setContentView(View view) {
        // The content and the window both fill the screen and are centered; the card itself is
        // sized in onInitFinished.
        setContentView(view, new ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        ));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
