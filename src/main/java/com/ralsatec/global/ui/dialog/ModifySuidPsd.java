/*
 * Dialog that lets the signed-in user set a password for the account whose suid is displayed.
 * initViews fills the suid field from saved config for the current game id and wires the back
 * image and submit button to onClick. On submit, both entries must pass the same length-and-format
 * check and then match before SDKManager.setAccountPassword is called. Its listener reads a
 * "state" extra, where 0 means success. onInitFinished and setContentView make the window fill the
 * screen and center the root panel inside it.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class ModifySuidPsd extends BaseDialog {

    private ImageView imgBack;
    private FancyButton btnModifyPsd;
    private EditText firstPsdEdit;
    private EditText secondPsdEdit;
    private EditText suidEdit;

    public ModifySuidPsd(Activity activity) {
        super(activity);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_modify_psd_second;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == imgBack) {
            onBackClick();
        } else if (v == btnModifyPsd) {
            String firstStr = firstPsdEdit.getText().toString();
            // An entry is rejected when it is empty, shorter than 8 characters, or fails
            // StringUtils.isValidPassword. For example, "abc12" fails on length alone, so the
            // format check never runs. Every one of these cases shows the same hint.
            if (TextUtils.isEmpty(firstStr) || (firstStr.length() < 8) || !StringUtils.isValidPassword(firstStr)) {
                String hint = getStringRes(ResUtils.id(activity, R.string.hg_str_relation_account_bind_psd_hint));
                Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();
            } else {
                String secondStr = secondPsdEdit.getText().toString();
                // The second entry is checked with the same rule only after the first passes, so
                // each tap shows at most one hint toast.
                if (TextUtils.isEmpty(secondStr) || (secondStr.length() < 8) || !StringUtils.isValidPassword(secondStr)) {
                    String hint = getStringRes(ResUtils.id(activity, R.string.hg_str_relation_account_bind_psd_hint));
                    Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();
                } else {
                    // Equality is tested only once both entries are valid on their own. A mismatch
                    // shows a separate hint and sends nothing.
                    if (firstStr.equals(secondStr)) {
                        SDKManager.setAccountPassword(activity, firstStr, new OnResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                // A missing state extra reads as -2, which falls into the failure
                                // branch.
                                int state = data.getIntExtra("state", -2);
                                if (state == 0) {
                                    Logger.d("hgsdk", "account bind success");
                                    String succHint = getStringRes(ResUtils.id(activity, R.string.hg_str_suid_modify_psd_success));
                                    Toast.makeText(activity, succHint, Toast.LENGTH_LONG).show();
                                    onBackClick();
                                } else {
                                    // For any non-zero state the message is only logged: no toast
                                    // is shown and the dialog stays open.
                                    String msg = data.getStringExtra("msg");
                                    Logger.d("hgsdk", "setAccountPassword:" + msg);
                                }
                            }
                        });
                    } else {
                        String errorHint = getStringRes(ResUtils.id(activity, R.string.hg_str_suid_psd_difference));
                        Toast.makeText(activity, errorHint, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        imgBack = findViewByResId(R.id.img_back);
        imgBack.setOnClickListener(this);

        suidEdit = findViewByResId(R.id.tv_suid);
        // The suid is only displayed; the submit call passes the activity, the new password and
        // the listener, not this field.
        String loginSuid = ConfigUtil.getLoginSuid(activity, Global.getInstance().getGameId());
        suidEdit.setText(loginSuid);

        firstPsdEdit = findViewById(R.id.et_psd_first);
        secondPsdEdit = findViewById(R.id.et_psd_second);
        btnModifyPsd = findViewById(R.id.btn_modify_psd);
        btnModifyPsd.setOnClickListener(this);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();

        int narrowWidth = getNarrowWidth();
        // The panel height is the narrow width scaled by 1.077, and its width is the wide width.
        // For example, a narrow width of 1000 px gives a height of 1077 px after the cast
        // truncates.
        int adapterWidth = (int) (narrowWidth * (1.077));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                getWideWidth(), adapterWidth);
        layoutParams.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(layoutParams);
    }

    @Override
    public void setContentView(View contentView) {
        // The content view and the window are both stretched to MATCH_PARENT and centered, so the
        // panel sized in onInitFinished sits centered in a full-screen window.
        super.setContentView(contentView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }
}
