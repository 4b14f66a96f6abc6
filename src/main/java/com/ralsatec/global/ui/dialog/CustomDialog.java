/*
 * Builds a standalone message dialog on the plain Android Dialog and configures it with chained
 * setters after construction. The constructor inflates the shared public tips layout, hides the
 * close icon and the left-aligned text, and shows the centered text view instead. A button with an
 * empty label is hidden. A labelled button either forwards the click to the caller's listener or
 * dismisses the dialog. show() sizes the window after super.show(), using a width that is computed
 * once and kept in static fields that every instance shares.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

public class CustomDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private FancyButton cancelButton;
    private FancyButton confirmButton;

    /**
     * Captured once in the constructor; getDialogWidth and dpToPx both read it.
     */
    private final DisplayMetrics displayMetrics;

    private Context context;

    public CustomDialog(Activity context) {
        super(context, ResUtils.id(context, R.style.HgThemeAppDialog));
        this.context = context;

        displayMetrics = context.getResources().getDisplayMetrics();

        initViews();
    }

    protected void initViews() {
        setContentView(ResUtils.id(context, R.layout.hg_sdk_dialog_public_tips));
        // The dialog is not cancelable, so back and outside touches do nothing. Only the buttons,
        // or the caller, close it.
        setCancelable(false);

        LinearLayout leftLayout = (LinearLayout) findViewById(ResUtils.id(context, R.id.layout_content));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gives the content block a 10dp top margin and a 20dp bottom margin, full width and
        // wrapped height.
        params.setMargins(0, dpToPx(10), 0, dpToPx(20));
        leftLayout.setLayoutParams(params);

        // Every lookup in initViews passes an id that is already resolved by ResUtils.id into the
        // overridden findViewById, which resolves it again.
        findViewById(ResUtils.id(context, R.id.img_close)).setVisibility(View.GONE);

        titleView = (TextView) findViewById(ResUtils.id(context, R.id.txt_title));
        findViewById(ResUtils.id(context, R.id.txt_content_gravity_left_default)).setVisibility(View.GONE);

        contentView = (TextView) findViewById(ResUtils.id(context, R.id.txt_content_gravity_center));
        contentView.setVisibility(View.VISIBLE);

        cancelButton = (FancyButton) findViewById(ResUtils.id(context, R.id.btn_cancel));
        confirmButton = (FancyButton) findViewById(ResUtils.id(context, R.id.btn_confirm));
    }

    public CustomDialog hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * Replace the default message.
     *
     * @param message the new message
     */
    public CustomDialog setContentText(String message) {
        if (contentView != null) {
            contentView.setText(message);
        }

        return this;
    }

    public CustomDialog setConfirmButton(String text, DialogInterface.OnClickListener onClickListener) {
        bindButton(confirmButton, text, onClickListener);

        return this;
    }

    public CustomDialog setCancelButton(String text, DialogInterface.OnClickListener onClickListener) {
        bindButton(cancelButton, text, onClickListener);

        return this;
    }

    /**
     * A null or empty label hides the button. For example, passing "" to setCancelButton leaves a
     * dialog with only the confirm button. Each call replaces the button's earlier click listener.
     */
    private void bindButton(FancyButton requiredButton,
                            CharSequence text,
                            DialogInterface.OnClickListener onClickListener) {
        if (text == null || text.length() == 0) {
            requiredButton.setVisibility(View.GONE);
        } else {
            requiredButton.setText(text);
            requiredButton.setVisibility(View.VISIBLE);
            requiredButton.setOnClickListener(view -> onButtonClicked(onClickListener, view));
        }
    }

    /**
     * A supplied listener receives this dialog and 0 as the button value for both buttons, and the
     * dialog stays open unless the listener closes it. With no listener, the click simply
     * dismisses.
     */
    private void onButtonClicked(DialogInterface.OnClickListener onClickListener, View v) {
        if (onClickListener != null) {
            onClickListener.onClick(this, 0);
        } else {
            dismiss();
        }
    }

    /**
     * The height always wraps the content; only the width is computed.
     */
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * These caches are static. They are filled on the first computation and then reused by every
     * CustomDialog until the process ends, even if the screen size changes.
     */
    private static int cachedWidth;
    private static int cachedContentHeight;

    public int getDialogWidth() {
        if (cachedWidth > 0) {
            return cachedWidth;
        }

        // The scale is 480 divided by densityDpi, capped at 1. Example: at 480 dpi, density 3, on
        // a 1080x2340 screen, the scale is 1.0. The shorter side gives 1080*0.9=972, and 360dp is
        // 1080px, so the width is 972.
        float density = displayMetrics.densityDpi;
        float dentistScale = 480F / density;
        float scaleRatioMax = 1.f;
        if (dentistScale > scaleRatioMax) {
            dentistScale = scaleRatioMax;
        }

        int maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        cachedWidth = Math.min((int) (maxWidth * dentistScale * 0.90), dpToPx(360));

        int measuredHeight = measureContentHeight();
        // If the measured login layout is taller than the width, the width becomes 1.1 times that
        // height. For example, a height of 1000 gives 1100, which the next check clamps to 1080.
        if (cachedWidth < measuredHeight) {
            cachedWidth = (int) (measuredHeight * 1.1F);
        }

        if (cachedWidth > maxWidth) {
            cachedWidth = maxWidth;
        }

        return cachedWidth;
    }

    /**
     * Inflates the login layout without a parent and measures it once. A result of 0 is not
     * cached, so measuring repeats on the next call.
     */
    private int measureContentHeight() {
        if (cachedContentHeight <= 0) {
            View view = View.inflate(context, ResUtils.id(context, R.layout.hg_sdk_dialog_login), null);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int measuredHeight = view.getMeasuredHeight();
            cachedContentHeight = measuredHeight;
        }
        return cachedContentHeight;
    }

    /**
     * The cast truncates toward zero: 10dp at density 2.625 is 26.25, which becomes 26px.
     */
    private int dpToPx(float dpValue) {
        return (int) (dpValue * displayMetrics.density);
    }

    /**
     * The found view is tagged with the id the caller asked for, keyed by the resolved id. The
     * result is dereferenced directly, so a view missing from the layout throws
     * NullPointerException.
     */
    @Override
    public View findViewById(int resId) {
        int realId = ResUtils.id(context, resId);
        View view = super.findViewById(realId);
        view.setTag(realId, resId);
        return view;
    }

    @Override
    public void show() {
        super.show();

        // The window size is applied on every show(), after super.show().
        getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }

}
