/*
 * Shows why binding an account failed, using the "error_msg" parameter or a default failure text,
 * with a single confirm button. Views are set up in initViews and the message is filled in
 * onInitFinished. Both the confirm button and the close control leave through onBackClick.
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
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class RelationFailedDialog extends BaseDialog {

    private TextView contentText;
    private TextView agreementText;
    private LinearLayout closeLayout;
    private FancyButton cancelButton;
    private FancyButton confirmButton;
    /**
     * May be null when no "error_msg" was passed; onInitFinished then falls back to the default
     * text.
     */
    private String errorMessage;

    public RelationFailedDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        errorMessage = (String) params.get("error_msg");
        String dialogType = getParamOr("type", "");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == agreementText) {
            DialogManager.showDialog(activity, ProtocolDialog.class,
                    createParams().add("key_overlay", true).add("protocol_type", 0));
        } else if (
                v == closeLayout
                        || v == confirmButton) {
            // Confirm and close behave the same and use onBackClick, not
            // DialogManager.closeAllDialogs.
            onBackClick();
        }
    }

    @Override
    protected void initViews() {
        TextView titleText = findViewByResId(R.id.txt_title);
        titleText.setText(getStringRes(R.string.hg_str_relation_failed));
        titleText.setTextColor(getActivity().getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_10)));
        closeLayout = findViewByResId(R.id.img_close);
        closeLayout.setOnClickListener(this);
        cancelButton = findViewByResId(R.id.btn_cancel);
        // The layout is shared with other prompts; hiding the cancel button here and the agreement
        // text below leaves only the confirm button.
        cancelButton.setVisibility(View.GONE);
        confirmButton = findViewByResId(R.id.btn_confirm);
        confirmButton.setText(getStringRes(R.string.hg_str_confirm));
        confirmButton.setOnClickListener(this);
        contentText = findViewByResId(R.id.txt_content_gravity_left_default);
        // The content view's id says left-aligned, but here the message is centered.
        contentText.setGravity(Gravity.CENTER);

        agreementText = findViewByResId(R.id.txt_user_agreement);
        agreementText.setVisibility(View.GONE);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
        // The text is set here rather than in initViews; a null or empty message shows the failure
        // title string instead.
        if (!StringUtils.isEmpty(errorMessage)) {
            contentText.setText(errorMessage);
        } else {
            contentText.setText(getStringRes(R.string.hg_str_relation_failed));
        }
    }

    @Override
    public void setContentView(View view) {
        // The content and the window both fill the screen and are centered; the visible card
        // inside is sized separately in onInitFinished.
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
