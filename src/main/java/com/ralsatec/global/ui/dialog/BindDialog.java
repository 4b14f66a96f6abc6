/*
 * Shows a reminder for tourist accounts that offers to save the account or to stop future
 * reminders. It is driven through BaseDialog's lifecycle: setParams reads "key_not_show" and
 * "type", initViews wires the close icon and the two buttons, onInitFinished sizes the card, and
 * onShown may close the dialog at once. Every closing path checks the "type" value. "pay_layout"
 * calls DialogManager.dismissTop, and any other value calls DialogManager.closeAllDialogs. The
 * confirm button opens RelationDialog on top and passes the same type along.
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
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class BindDialog extends BaseDialog {

    private FancyButton confirmButton; //绑定账号按钮
    private FancyButton cancelButton; //当前账号下次不再提示
    private LinearLayout imgClose;

    private String layoutType;
    /**
     * Defaults to 1 when "key_not_show" is absent; only the value 0 makes onShown close the dialog
     * right after it appears.
     */
    private int keyNotShow; //游客账号下次提示

    public BindDialog(Activity context) {
        super(context);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        keyNotShow = getParamOr("key_not_show", 1);
        Logger.d("BindDialog","bind:"+keyNotShow);
        // An absent "type" becomes "", which takes the closeAllDialogs branch at every layoutType
        // comparison below.
        layoutType = getParamOr("type", "");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == cancelButton) {
            //当前账号下次不再提示
            ConfigUtil.writeConfig2SharedPreferences(activity, "isPoint", 1);
            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.touristNoLongerNotice, "1");
            if (layoutType.equals("pay_layout")) {
                DialogManager.dismissTop(activity);
            } else {
                DialogManager.closeAllDialogs(activity);
            }
        } else if (v == confirmButton) {
            // The current layoutType is forwarded unchanged as "type", so the next dialog receives
            // the same payment or non-payment context.
            DialogManager.showDialog(activity, RelationDialog.class, newParams().add("key_overlay", true).add("type", layoutType), true);
        }else if (v == imgClose) {
            if (layoutType.equals("pay_layout")) {
                DialogManager.dismissTop(activity);
            } else {
                DialogManager.closeAllDialogs(activity);
            }
        }
    }

    @Override
    protected void initViews() {
        TextView txtTitle = findViewByResId(R.id.txt_title);
        txtTitle.setText(getStringRes(R.string.hg_str_reminder));

        TextView txtContent = findViewByResId(R.id.txt_content_gravity_left_default);
        txtContent.setText(getStringRes(R.string.hg_sdk_tourist_tips));

        imgClose = findViewByResId(R.id.img_close);
        imgClose.setOnClickListener(this);

        cancelButton = findViewByResId(R.id.btn_cancel);
        cancelButton.setText(getStringRes(R.string.hg_str_no_more_tips));
        cancelButton.setOnClickListener(this);

        confirmButton = findViewByResId(R.id.btn_confirm);
        confirmButton.setText(getStringRes(R.string.hg_str_save_account));
        confirmButton.setOnClickListener(this);

        // The shared tips layout contains an agreement line that this reminder does not use.
        findViewByResId(R.id.txt_user_agreement).setVisibility(View.GONE);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();

        // The card is getWideWidth() wide and getNarrowWidth() tall, centered inside the
        // full-screen window set up in setContentView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root)
                .setLayoutParams(params);
    }

    /**
     * The window is stretched to match the parent in both directions, so the layout root fills the
     * screen and the centered card from onInitFinished sits in its middle.
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onShown() {
        super.onShown();
        // With key_not_show set to 0, the dialog is closed as soon as it is shown, by the same
        // pay_layout rule the buttons use.
        if (keyNotShow == 0) {
            if (layoutType.equals("pay_layout")) {
                DialogManager.dismissTop(activity);
            } else {
                DialogManager.closeAllDialogs(activity);
            }
        }
    }
}
