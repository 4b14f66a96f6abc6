/*
 * Asks the user to confirm a deletion. The caller supplies a DeleteCallback under the "callback"
 * param. The sure button closes the dialog through onBackClick and then runs the callback, while
 * the cancel button only closes it. The card is getWideWidth() wide and 65% of getNarrowWidth()
 * tall.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class DeleteTipDialog extends BaseDialog {

    private FancyButton sureButton;
    private FancyButton cancelButton;
    private DeleteCallback callback;

    public interface DeleteCallback {
        void onDeleteConfirmed();
    }

    public DeleteTipDialog(Activity context) {
        super(context);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Stays null when the caller passes no "callback"; the sure branch checks for this before
        // calling it.
        callback = getParam("callback");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_delete_tip;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == sureButton) {
            // onBackClick is called before the callback, so the closing step always runs first,
            // whether or not a callback was supplied.
            onBackClick();
            if (callback != null) {
                callback.onDeleteConfirmed();
            }
        } else if (v == cancelButton) {
            onBackClick();
        }
    }

    @Override
    protected void initViews() {
        // These two buttons are looked up with findViewById and the plain R ids, while the root
        // below uses findViewByResId.
        sureButton = findViewById(R.id.btnSure);
        sureButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btnCancle);
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                getWideWidth(), (int) (getNarrowWidth() * 0.65));
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root)
                .setLayoutParams(params);
    }
}
