/*
 * Shows a help page with the support phone, email and fan page values read from Global. Any row
 * whose value is empty is hidden, and each visible value can be copied with its icon. The back and
 * close controls go to BaseDialog's onBackClick and onCloseClick. The agreement text opens
 * ProtocolDialog and the upload-log link opens UploadLogcatDialog, both pushed with "key_overlay"
 * true. The window is stretched full screen, and the root is centered at the wide by narrow size.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.StringUtils;

public class HelpSupportDialog extends BaseDialog {
    private LinearLayout backLayout;
    private LinearLayout closeLayout;
    private TextView userAgreementView;

    private TextView phoneText;
    private LinearLayout phoneLayout;
    private ImageView phoneCopyIcon;
    private TextView emailText;
    private LinearLayout emailLayout;
    private ImageView emailCopyIcon;
    private TextView fbPageText;
    private LinearLayout fansLayout;
    private ImageView fansCopyIcon;
    private TextView uploadLogView;



    public HelpSupportDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_help_support;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back and close both close this page and show the one below again.
        if (v == backLayout) {
            //返回
            onBackClick();
        } else if (v == closeLayout) {
            //关闭
            onCloseClick();
        } else if (v == userAgreementView) {
            // Opens the protocol page with "protocol_type" 0; this call passes no trailing boolean
            // to showDialog.
            DialogManager.showDialog(activity, ProtocolDialog.class, newParams().add("key_overlay", true).add("protocol_type", 0));
        } else if (v == phoneCopyIcon) {
            // Copies the text as set in initViews, which is the Global value read when the views
            // were built.
            copyToClipboard(phoneText.getText().toString());
        } else if (v == emailCopyIcon) {
            copyToClipboard(emailText.getText().toString());
        } else if (v == fansCopyIcon) {
            copyToClipboard(fbPageText.getText().toString());
        } else if (v == uploadLogView) {
            DialogManager.showDialog(activity, UploadLogcatDialog.class, newParams().add("key_overlay", true));
        }
    }

    @Override
    protected void initViews() {
        backLayout = findViewByResId(R.id.img_back);
        backLayout.setOnClickListener(this);

        closeLayout = findViewByResId(R.id.img_close);
        closeLayout.setOnClickListener(this);

        userAgreementView = findViewByResId(R.id.txt_user_agreement);
        StringUtils.setupAgreementText(activity, userAgreementView);

        phoneText = findViewByResId(R.id.txt_custom_phone);
        phoneText.setText(Global.getInstance().getHelpTell());
        emailText = findViewByResId(R.id.txt_custom_email);
        emailText.setText(Global.getInstance().getHelpEmail());
        fbPageText = findViewByResId(R.id.txt_fb_page);
        fbPageText.setText(Global.getInstance().getFbFansPage());

        phoneLayout = findViewByResId(R.id.layout_phone);
        emailLayout = findViewByResId(R.id.layout_email);
        fansLayout = findViewByResId(R.id.layout_fans);
        // An empty value hides the whole row. Its text and copy icon are still bound below but
        // cannot be tapped while the row is gone.
        if (StringUtils.isEmpty(Global.getInstance().getHelpTell())) {
            phoneLayout.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(Global.getInstance().getHelpEmail())) {
            emailLayout.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(Global.getInstance().getFbFansPage())) {
            fansLayout.setVisibility(View.GONE);
        }

        phoneCopyIcon = findViewByResId(R.id.img_phone_copy);
        phoneCopyIcon.setOnClickListener(this);
        emailCopyIcon = findViewByResId(R.id.img_email_copy);
        emailCopyIcon.setOnClickListener(this);
        fansCopyIcon = findViewByResId(R.id.img_fans_copy);
        fansCopyIcon.setOnClickListener(this);

        uploadLogView = findViewByResId(R.id.txt_upload_log);
        // setFlags sets the paint's whole flag set to UNDERLINE_TEXT_FLAG, which draws the link
        // text underlined.
        uploadLogView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadLogView.setOnClickListener(this);

        // Runs after the click listener is attached; BusinessManager then decides whether the
        // upload-log link is visible.
        BusinessManager.getInstance().updateLogcatButtonVisibility(uploadLogView);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root)
                .setLayoutParams(params);
    }

    /**
     * The window matches the parent in both directions, so the centered root from onInitFinished
     * appears as a card in the middle of the screen.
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
}
