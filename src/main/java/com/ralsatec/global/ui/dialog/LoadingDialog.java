/*
 * Builds a small modal spinner dialog entirely in code: a rounded dark vertical panel holding an
 * indeterminate progress bar and a message line under it. The message line starts hidden and
 * appears only once setTitle receives non-empty text, so a plain show() displays the spinner
 * alone. BaseLayout.showLoading creates one per layer and reuses it on later calls.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;

/**
 * Small modal spinner shown above a dialog page by BaseDialog.showLoading. The view is built in
 * code; the title given to setTitle is shown under the spinner, and an empty title hides it.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity, ResUtils.id(activity, R.style.HgThemeAppDialog));
        // 16 dp converted to pixels; used as the panel padding and, halved to 8 dp, as the gap
        // above the message.
        int padding = CommonUtils.dp2px(activity, 16);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(CommonUtils.createRoundDrawable(activity, "#ff393d40", "#ff393d40", 10));

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageView = new TextView(activity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        layout.addView(messageView);

        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
        // Null or empty text hides the line again, so the panel shrinks back to the spinner alone.
        messageView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
