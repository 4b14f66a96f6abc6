/*
 * Shows a confirm page asking whether to upload logs, reusing the shared tips layout with its own
 * title, text and button labels. Confirm uploads the SDK logs through SDKManager only when
 * BusinessManager allows it, then goes back; cancel and the close view just go back. The window is
 * stretched to fill the screen, and once initialisation finishes the visible panel is sized from
 * BaseDialog's wide and narrow widths and centred.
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
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

/**
 * Upload-log page opened from the help screen's link. Confirm sends the stored SDK logs (only in
 * builds that upload logs); confirm, cancel and close all go back to the help screen.
 */
public class UploadLogcatDialog extends BaseDialog {

    private LinearLayout closeLayout;
    private FancyButton cancelButton;
    private FancyButton confirmButton;

    public UploadLogcatDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so any handling in BaseDialog happens before this page's own.
        super.onClick(v);
        if (v == confirmButton) {
            // When uploads are off, confirm acts exactly like cancel.
            if (BusinessManager.getInstance().shouldUploadLogcat()) {
                SDKManager.uploadIssues(activity);
            }
            onBackClick();
        } else if (v == cancelButton || v == closeLayout) {
            onBackClick();
        }
    }

    @Override
    protected void initViews() {
        TextView titleText = findViewByResId(R.id.txt_title);
        titleText.setText(getStringRes(R.string.hg_str_upload_log_title));

        TextView contentText = findViewByResId(R.id.txt_content_gravity_left_default);
        contentText.setText(getStringRes(R.string.hg_str_upload_log_tip));

        // The close target is looked up as a LinearLayout, so the view with this id in the layout
        // must be one.
        closeLayout = findViewByResId(R.id.img_close);
        closeLayout.setOnClickListener(this);

        cancelButton = findViewByResId(R.id.btn_cancel);
        cancelButton.setText(getStringRes(R.string.hg_str_close));
        cancelButton.setOnClickListener(this);

        confirmButton = findViewByResId(R.id.btn_confirm);
        confirmButton.setText(getStringRes(R.string.hg_str_confirm));
        confirmButton.setOnClickListener(this);

        // The shared tips layout has an agreement link that this page does not use.
        findViewByResId(R.id.txt_user_agreement).setVisibility(View.GONE);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // The panel takes getWideWidth() as its width and getNarrowWidth() as its height, and the
        // centre gravity places it in the middle of the match-parent window set up in
        // setContentView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void setContentView(View view) {
        // Both the content and the window are made match-parent so the panel centring in
        // onInitFinished is measured against the whole screen.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}
