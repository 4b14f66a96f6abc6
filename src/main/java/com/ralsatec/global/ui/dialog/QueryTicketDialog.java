/*
 * Shows an order-status reminder in the shared public-tips layout, with a customer-service contact
 * box built in code. setParams must run before initViews, because initViews picks the message from
 * "order_status": 0 shows the not-yet-delivered text, 1 asks whether the item arrived, and other
 * values leave the centered text as the layout has it. The contact box shows the help phone
 * number, else the email, and is hidden when both are empty. Its copy icon copies the shown text.
 * The close icon and the confirm button both dismiss the top dialog, and the cancel button is
 * hidden.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.Map;

public class QueryTicketDialog extends BaseDialog {
    private int orderStatus;
    private FancyButton cancelButton;
    private FancyButton confirmButton;
    private LinearLayout closeButton;

    public QueryTicketDialog(Activity context) {
        super(context);
    }

    // 复制文本
    private void copyText(TextView view, View v) {
        // The text is trimmed before it is copied.
        copyToClipboard(view.getText().toString().trim());
    }

    // 联系信息
    private LinearLayout createContactLayout() {
        LinearLayout contactLayout = new LinearLayout(activity);
        contactLayout.setOrientation(LinearLayout.VERTICAL);
        // 背景
        Drawable cornerShape = CommonUtils.createRoundDrawable(activity, "#EDEDED", "#F9F9F9", 10);
        contactLayout.setBackground(cornerShape);
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 左，上，右，下
        Params.setMargins(10, 60, 10, 10);
        // These margins are raw pixels, unlike the divider height, which goes through dpToPx.
        contactLayout.setLayoutParams(Params);

        TextView warningView = new TextView(activity);
        warningView.setText(getStringRes(R.string.hg_sdk_order_fail_contact_cs));
        warningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        warningView.setTextColor(Color.parseColor("#999999"));
        warningView.setPadding(20, 20, 20, 20);
        contactLayout.addView(warningView);

        View divider = new View(activity);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(1)); // 高度为1dp
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.parseColor("#EDEDED"));
        contactLayout.addView(divider);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(20, 20, 20, 20);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(rowParams);
        contactLayout.addView(linearLayout);

        TextView contactTextView = new TextView(activity);
        // Phone takes precedence over email; when both are empty the whole box is set to GONE,
        // although its row is still built and added.
        if (!StringUtils.isEmpty(Global.getInstance().getHelpTell())) {
            contactTextView.setText(Global.getInstance().getHelpTell());
        } else {
            if (!StringUtils.isEmpty(Global.getInstance().getHelpEmail())) {
                contactTextView.setText(Global.getInstance().getHelpEmail());
            } else {
                contactLayout.setVisibility(View.GONE);
            }
        }
        contactTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contactTextView.setTextColor(Color.parseColor("#666666"));
        // Zero width with weight 1 makes the text fill the rest of the row, which keeps the copy
        // icon at the right end.
        contactTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        linearLayout.addView(contactTextView);

        ImageView copyButton = new ImageView(activity);
        copyButton.setBackgroundResource(ResUtils.id(activity, R.drawable.hg_sdk_icon_copy));
        // The lambda captures the contact TextView, so the copy reads whichever text was set,
        // phone or email.
        copyButton.setOnClickListener((v) -> copyText(contactTextView, v));
        linearLayout.addView(copyButton);
        return contactLayout;
    }

    @Override
    public void setParams(Map<String, Object> p) {
        super.setParams(p);
        // The value is cast to Integer and unboxed, so "order_status" must be present as an
        // Integer.
        this.orderStatus = ((Integer) getParam("order_status")).intValue();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // After the base handling, clicks on anything other than the close icon or the confirm
        // button are ignored.
        if (view != this.closeButton && view != this.confirmButton) {
            return;
        }
        DialogManager.dismissTop(this.activity);
    }

    @Override
    protected void initViews() {
        this.closeButton = findViewByResId(R.id.img_close);
        this.closeButton.setOnClickListener(this);
        ((TextView) this.findViewByResId(R.id.txt_title)).setText(this.getStringRes(R.string.hg_str_reminder));
        LinearLayout layoutContent = this.findViewByResId(R.id.layout_content);
        // The default left-aligned text view is hidden, and the centered one carries the message
        // instead.
        this.findViewByResId(R.id.txt_content_gravity_left_default).setVisibility(View.GONE);
        TextView txtContent = this.findViewByResId(R.id.txt_content_gravity_center);
        txtContent.setVisibility(View.VISIBLE);
        if (this.orderStatus == 0) {
            txtContent.setText(this.getStringRes(R.string.hg_sdk_order_success_not_deliver_goods));
        } else if (this.orderStatus == 1) {
            txtContent.setText(this.getStringRes(R.string.hg_sdk_order_success_whether_get_it));
        }
        // The contact box is appended after the message at the end of the content area.
        layoutContent.addView(this.createContactLayout());
        this.cancelButton = this.findViewByResId(R.id.btn_cancel);
        this.cancelButton.setVisibility(View.GONE);
        this.confirmButton = this.findViewByResId(R.id.btn_confirm);
        this.confirmButton.setText(this.getStringRes(R.string.hg_sdk_got_it));
        this.confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        int w = this.getWideWidth();
        // Height is 1.077 times the narrow width, for example 500 gives 538 after truncation.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, (int) (this.getNarrowWidth() * 1.077));
        params.gravity = Gravity.CENTER;
        this.findViewByResId(R.id.layout_root).setLayoutParams(params);
    }
}
