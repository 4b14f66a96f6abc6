/*
 * Reminder dialog that shows a caller-supplied message from the "more_tourist" param. initViews
 * displays the text that setParams stored, so the params must be set before the views are built.
 * initViews reuses a shared public layout: it hides the close icon and the left button and turns
 * the right button into a close action that calls DialogManager.closeAllDialogs. The agreement
 * text is prepared by StringUtils. Tapping it opens ProtocolDialog as an overlay with protocol
 * type 0.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;

import java.util.Map;

/**
 * @Description: 多次游客登录提醒
 */
public class MoreTouristDialog extends BaseDialog {

    private TextView titleText;
    private TextView contentText;
    private TextView closeText;
    private TextView agreementText;

    private String touristText;

    public MoreTouristDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // A missing key leaves touristText null, so the content shows nothing. A non-String value
        // throws ClassCastException.
        touristText = (String) params.get("more_tourist");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the agreement link is handled here; the close button gets its own listener in
        // initViews.
        if (v == agreementText) {
            //跳转到用户协议
            DialogManager.showDialog(activity, ProtocolDialog.class,
                    createParams()
                            .add("key_overlay", true)
                            .add("protocol_type", 0));
        }
    }

    @Override
    protected void initViews() {
        titleText = findViewByResId(R.id.txt_title);
        // The color id is mapped through ResUtils.id before getColor, the same pattern used for
        // the close button color below.
        int titleColor = activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_3));
        titleText.setTextColor(titleColor);
        contentText = findViewByResId(R.id.txt_content);
        findViewByResId(R.id.img_close).setVisibility(View.GONE);
        findViewByResId(R.id.txt_left).setVisibility(View.GONE);

        titleText.setText(getStringRes(R.string.hg_str_reminder));
        contentText.setText(touristText);
        closeText = findViewByResId(R.id.txt_right);
        closeText.setText(getStringRes(R.string.hg_str_close));
        closeText.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_font_color_12)));
        // The close button calls DialogManager.closeAllDialogs instead of this dialog's own back
        // action.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.closeAllDialogs(activity);
            }
        });
        agreementText = findViewByResId(R.id.txt_user_agreement);
        // The agreement view is stored in a field so onClick can compare against it.
        StringUtils.setupAgreementText(activity, agreementText);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();

        // Here the panel height is the plain narrow width, with no scaling factor applied.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                getWideWidth(), getNarrowWidth());
        layoutParams.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View contentView) {
        // This is the same full-screen window setup as the other dialogs, so the fixed-size panel
        // stays centered.
        super.setContentView(contentView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}
