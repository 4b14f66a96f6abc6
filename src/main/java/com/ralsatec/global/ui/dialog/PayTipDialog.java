/*
 * Payment tip dialog. The constructor removes the title, makes the background transparent,
 * inflates the pay tip layout and wires two buttons. The confirm button and the back key only
 * dismiss this dialog. The cancel button reports -1 to Global and calls LayoutManager.closeAll.
 * Its size is 80% of the base width and 70% of the base height.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.ScreenSizedDialog;
import com.ralsatec.global.ui.layout.manager.LayoutManager;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class PayTipDialog extends ScreenSizedDialog {

    private FancyButton btnSure;
    private FancyButton btnCancel;

    public PayTipDialog(Activity activity) {
        super(activity);
        // The window setup runs in the constructor, so the buttons are wired before the dialog is
        // shown.
        setupWindow();
    }


    private void setupWindow() {
        // Android requires requestFeature before any content is set, so this call must come before
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResUtils.id(activity, R.layout.hg_sdk_dialog_pay_tip));
        initButtons();
    }

    @Override
    public int getDialogHeight() {
        int dialogHeight = super.getDialogHeight();
        // For example, a base height of 1000 px gives 700; the cast drops any fraction.
        return (int) (dialogHeight * 0.7);
    }

    @Override
    public int getDialogWidth() {
        int dialogWidth = super.getDialogWidth();
        // For example, a base width of 1000 px gives 800.
        return (int) (dialogWidth * 0.8);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }


    protected void initButtons() {
        TextView message = findViewById(ResUtils.id(activity, R.id.message));

        // 确定
        btnSure = findViewById(ResUtils.id(activity, R.id.btnSure));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 取消
        btnCancel = findViewById(ResUtils.id(activity, R.id.btnCancle));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel reports -1, the same code PayDialog uses for a user cancel, before
                // closing the layouts.
                Global.getInstance().noticePayResult(-1, null);

                LayoutManager.closeAll((Activity) activity);

            }
        });


    }

}
