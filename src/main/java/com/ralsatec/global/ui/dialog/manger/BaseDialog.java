/*
 * Base for the dialog pages that DialogManager stacks on an activity. Each page is a Dialog whose
 * window holds a frame with a toolbar (back, title, close) above a content area. DialogManager
 * builds a subclass through its public (Activity) constructor, calls setParams and then
 * initDialog, which adds the toolbar and content and runs initViews and onInitFinished; after that
 * the manager drives show, onPause, onResume and finish. Back and close clicks close the
 * activity's top page through DialogManager.closeTop. Each page owns one reusable LoadingDialog
 * and one replaceable Toast, while the width helpers cache their results in static fields shared
 * by all pages.
 */
package com.ralsatec.global.ui.dialog.manger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.ui.dialog.LoadingDialog;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.roundview.RoundLinearLayout;

import java.util.Map;

public abstract class BaseDialog extends Dialog implements DialogPage, View.OnClickListener {
    protected View backButton;
    protected View closeButton;
    protected RoundLinearLayout rootLayout;
    protected Activity activity;
    protected FrameLayout contentLayout;
    /**
     * Handler() binds to the Looper of the thread running the constructor, so pages must be built
     * on a thread that has a Looper; postDelayed tasks run there.
     */
    protected Handler handler = new Handler();
    protected TextView titleView;
    /**
     * Set only by finish. Once true, isReady reports the page as finished, DialogManager drops
     * it from the stack, and showToast stops showing messages.
     */
    private boolean finished = false;
    /**
     * Captured in onPause and read in onResume to bring the loading dialog back; hideLoading
     * clears it, so a loader that was hidden on purpose stays hidden.
     */
    private boolean loadingShowing = false;
    /**
     * 仅show后动画一次
     */
    private boolean firstShow = true;
    private LoadingDialog loadingDialog;
    private boolean showBack;
    private boolean showClose;
    private CharSequence title;
    private Map<String, Object> params;
    private Toast toast;
    private boolean overlay;
    public String pageName = getClass().getCanonicalName();

    private final DisplayMetrics displayMetrics;

    /**
     * DialogManager.showDialog calls this constructor through reflection, so each subclass needs a
     * public (Activity) constructor.
     */
    public BaseDialog(Activity activity) {
        this(activity, ResUtils.id(activity, R.style.HgThemeAppDialog));
        this.activity = activity;
    }

    public BaseDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
        displayMetrics = activity.getResources().getDisplayMetrics();
        setupWindow(activity);
    }

    private void setupWindow(final Activity ctx) {
        // requestFeature must come before any content is set on the window, which is why it
        // precedes the super.setContentView call below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        activity = ctx;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // super is used on purpose: this class's own setContentView overrides add into
        // contentLayout, which is still null here and is only found later in initDialog.
        super.setContentView(ResUtils.id(ctx, R.layout.hg_sdk_dialog_base_toolbar));
    }

    /**
     * The toolbar layout must contain imgTBack and imgTClose, because their listeners are set
     * without a null check.
     */
    private void bindToolbar(View parent) {
        parent.findViewById(
                ResUtils.id(activity, R.id.layoutToolBar));
        backButton = parent.findViewById(
                ResUtils.id(activity, R.id.imgTBack));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        LinearLayout layoutToolBarLeft = parent.findViewById(
                ResUtils.id(activity, R.id.layoutToolBarLeft));

        titleView = parent.findViewById(
                ResUtils.id(activity, R.id.txtTTitle));
        closeButton = parent.findViewById(
                ResUtils.id(activity, R.id.imgTClose));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        LinearLayout layoutToolBarRight = parent.findViewById(
                ResUtils.id(activity, R.id.layoutToolBarRight));
    }

    private static int loginHeight;
    private int getMinHeight() {
        if (loginHeight <= 0) {
            View lv = View.inflate(activity,
                    ResUtils.id(activity,
                            R.layout.hg_sdk_dialog_login), null);

            // measure(0, 0) passes UNSPECIFIED specs, so this is the login layout's natural
            // height; because the field is static, it is measured once per process.
            lv.measure(0, 0);
            loginHeight = lv.getMeasuredHeight() + dpToPx(70);
        }

        return loginHeight;
    }

    /**
     * Truncates toward zero: at density 2.75, 70dp gives 192.5 and returns 192.
     */
    public int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density);
    }

    // 缓存的宽度
    private static int narrowWidth;
    private static int wideWidth;

    /**
     * The width is min(short side × 0.8 × factor, 260dp), where factor is 480/densityDpi capped at
     * 1; it is then raised to the minimum height and capped at the short side. Example at 640dpi,
     * density 4, 1440×3200: 1440 × 0.75 × 0.8 = 864, which is under 1040 for 260dp. The first
     * result is stored statically and returned afterwards without rereading the metrics.
     */
    public int getNarrowWidth() {
        if (narrowWidth > 0) {
            return narrowWidth;
        }

        float size = 480f / displayMetrics.densityDpi;
        if (size > 1) {
            size = 1;
        }
        narrowWidth = (int) (size * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.8);
        narrowWidth = (int) Math.min(narrowWidth, dpToPx(260));

        int minHeight = getMinHeight();
        if (narrowWidth < minHeight) {
            narrowWidth = minHeight;
        }
        int maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (narrowWidth > maxWidth) {
            narrowWidth = maxWidth;
        }
        return narrowWidth;
    }

    public int giveNWidth() {
        return getNarrowWidth();
    }

    /**
     * Follows the same steps as getNarrowWidth with 0.9 and 360dp, except that a width below the
     * minimum height becomes 1.1 times that height: a minimum of 700 and a computed 650 give 770,
     * which is still capped at the short side.
     */
    public int getWideWidth() {
        if (wideWidth > 0) {
            return wideWidth;
        }

        float size = 480f / displayMetrics.densityDpi;
        if (size > 1) {
            size = 1;
        }
        wideWidth = (int) ((size) * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.9);
        wideWidth = (int) Math.min(wideWidth, dpToPx(360));

        int minHeight = getMinHeight();
        if (wideWidth < minHeight) {
            wideWidth = (int) (minHeight * 1.1f);
        }
        int maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (wideWidth > maxWidth) {
            wideWidth = maxWidth;
        }
        return wideWidth;
    }

    /**
     * May be overridden to return null; then no toolbar is added, and the back, close and title
     * setters find null views and do nothing.
     */
    protected View createToolbar() {
        View bar = View.inflate(activity, ResUtils.id(activity, getToolbarLayoutId()), null);
        bindToolbar(bar);
        return bar;
    }

    protected int getToolbarLayoutId() {
        return R.layout.hg_sdk_layout_toolbar;
    }

    /**
     * Must run after setParams, because it applies showBack, showClose, title and overlay. The
     * overlay switch happens before those values are applied, and initViews runs only once the
     * content view is attached, so its lookups can reach the content layout.
     */
    protected final void initDialog() {
        contentLayout = findViewById(R.id.layoutContent);
        rootLayout = findViewById(R.id.layoutRoot);

        FrameLayout layoutToolBarParent = findViewById(R.id.layoutToolBarParent);
        View toolbar = createToolbar();
        if (toolbar != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutToolBarParent.addView(
                    toolbar,
                    layoutParams
            );
        }

        View contentView = inflateContent();
        // In overlay mode, content is added into the same FrameLayout after the toolbar, so it
        // draws above the toolbar, and that frame is stretched to fill its parent.
        if (isOverlay()) {
            // 如果覆盖toolbar
            contentLayout = layoutToolBarParent;
            layoutToolBarParent.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
        }

        setCloseVisible(showClose);
        setBackVisible(showBack);

        setTitle(title);

        if (contentView != null) {
            setContentView(contentView);
        }
        initViews();

        onInitFinished();
    }

    protected void onInitFinished() {
    }

    protected boolean isOverlay() {
        return overlay;
    }

    protected boolean shouldAnimateShow() {
        return false;
    }

    public void onShown() {
        TrackHelper.trackDialog(activity, "g_c_dialog_show_after", pageName);
    }

    @Override
    public void setContentView(int layoutId) {
        View view = View.inflate(activity, ResUtils.id(activity, layoutId), null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (!isOverlay()) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view, params);
    }


    @Override
    public void show() {
        // The fade-in runs at most once per instance, either when the subclass asks for it or when
        // this activity's stack is empty. showDialog shows the page before pushDialog, so a count
        // of zero means no page lies below; later shows from onResume skip the fade because
        // firstShow is already false.
        super.show();
        TrackHelper.trackDialog(activity, "g_c_dialog_show", pageName);
        if (shouldAnimateShow()
                || (rootLayout != null && DialogManager.getDialogCount(activity) == 0)) {
            if (firstShow) {
                firstShow = false;
                rootLayout.startAnimation(AnimationUtils.loadAnimation(
                        activity, android.R.anim.fade_in
                ));
            }
        }

    }

    /**
     * 初始化视图
     */
    protected abstract void initViews();

    protected abstract int getContentLayoutId();

    @Override
    public <T extends View> T findViewById(int id) {
        int rid = ResUtils.id(activity, id);
        View res = super.findViewById(rid);
        res.setTag(rid, id);
        return (T) res;
    }

    public <T extends View> T findViewByResId(int id) {
        int rid = ResUtils.id(activity, id);
        View res = super.findViewById(rid);
        res.setTag(rid, id);
        return (T) res;
    }

    @Override
    public View getContentView() {
        return rootLayout;
    }

    /**
     * Any exception from resolving or inflating the layout is swallowed and null is returned,
     * which initDialog treats as no content.
     */
    protected View inflateContent() {
        View view = null;
        try {
            view = View.inflate(activity,
                    ResUtils.id(activity,
                            getContentLayoutId()), null);
        } catch (Exception ignore) {

        }

        return view;
    }

    @Override
    public boolean isReady() {
        return finished;
    }

    public void setParams(Map<String, Object> params) {
        // When params is null, every key takes its default: back false, close false, overlay true,
        // title empty. Values must already have the expected types; a key_show_back stored as the
        // string "true" fails with ClassCastException when it is unboxed here.
        this.params = params;
        showBack = getParamOr("key_show_back", false);
        showClose = getParamOr("key_show_close", false);
        overlay = getParamOr("key_overlay", true);
        title = getParamOr("key_title", "");
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getTextRes(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // titleView is null until initDialog binds the toolbar, so a title set before that point
        // is dropped; key_title in the params is applied during init instead.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public CharSequence getTextRes(int resId) {
        return activity.getText(ResUtils.id(activity, resId));
    }

    public String getStringRes(int resId) {
        return activity.getString(ResUtils.id(activity, resId));
    }

    public String getString(int resId) {
        return getStringRes(resId);
    }

    public void setCloseVisible(boolean visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBackVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closes whatever page is on top of this activity's stack, which is not necessarily this one,
     * and resumes the next live page; if none is left and the activity implements DialogMarker,
     * the activity gets a back press.
     */
    protected void onBackClick() {
        DialogManager.closeTop(activity);
    }

    protected void onCloseClick() {
        onBackClick();
    }


    public Dialog showLoading() {
        return showLoading((CharSequence) null);
    }

    public Dialog showLoading(CharSequence message) {
        return showLoading(message, false);
    }

    /**
     * All three listeners are reset on every call, so listeners from an earlier call never carry
     * over to the shared loader. Failures are only printed, and the result is null if
     * LoadingDialog construction threw.
     */
    public Dialog showLoading(CharSequence message, boolean cancelable) {
        try {
            TrackHelper.trackDialog(activity, "g_c_show_loading", pageName);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.setTitle(message);
            loadingDialog.setOnCancelListener(null);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);

            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return loadingDialog;
    }

    public Dialog showLoading(CharSequence message,
                                        boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        try {
            TrackHelper.trackDialog(activity, "g_c_show_loading", pageName);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }
            loadingDialog.setTitle(message);
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setOnDismissListener(null);
            loadingDialog.setOnKeyListener(null);

            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return loadingDialog;
    }


    public void hideLoading() {
        TrackHelper.trackDialog(activity, "g_c_dismiss_loading", pageName);
        loadingShowing = false;
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public DialogManager.DialogParams<String, Object> createParams() {
        return DialogManager.createParams();
    }

    public DialogManager.DialogParams<String, Object> newParams() {
        return createParams();
    }

    /**
     * Closes this page only; the page below is not resumed.
     */
    public void closeDialog() {
        DialogManager.closeDialog(this);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns defVal when there is no map or when the key maps to null; otherwise the stored value
     * is cast unchecked, so a wrong type only fails where the caller uses it as T.
     */
    public <T> T getParamOr(String key, T defVal) {
        if (params == null) {
            return defVal;
        } else {
            Object val = params.get(key);
            if (val == null) {
                return defVal;
            } else {
                return (T) val;
            }
        }
    }

    public DialogManager.DialogParams<String, Object> getParams() {
        // The cast succeeds only when setParams received a DialogParams or null; a plain HashMap
        // passed to showDialog makes this throw ClassCastException.
        return (DialogManager.DialogParams<String, Object>) params;
    }

    public <T> T getParam(String key) {
        return getParamOr(key, null);
    }

    public void showToast(CharSequence msg, int duration) {
        showToast(msg, duration, false);
    }

    /**
     * @param fromDialog 来自Dialog的alone总是展示
     */
    public void showToast(CharSequence msg, int duration, boolean fromDialog) {
        // A fromDialog toast is made on its own and never stored, so later calls cannot cancel it.
        // Any other toast cancels the previously stored one, so quick successive calls show only
        // the latest. Null or empty text shows nothing.
        Toast toastToShow;
        if (finished) {
            // 已经结束了，不再Toast了
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (fromDialog) {
            toastToShow = Toast.makeText(activity, msg, duration);
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(activity, msg, duration);
            toastToShow = toast;
        }
        toastToShow.show();
    }

    public void showShortToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }


    /**
     * The success toast goes through CommonUtils rather than showToast, so it appears even after
     * finish; if setting the clip throws, the exception is printed and no toast is shown.
     */
    protected void copyToClipboard(String content) {
        try {
            ClipboardManager cp = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cp.setPrimaryClip(ClipData.newPlainText("hgsdkTxtEmail", content));
            CommonUtils.showToast(activity,
                    activity.getString(ResUtils.id(activity, R.string.hg_str_copy_success)),
                    Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {
        TrackHelper.trackDialog(activity, "g_c_dialog_back", pageName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {
        TrackHelper.trackDialog(activity, "g_c_dialog_pause", pageName);
        if (isShowing()) {
            dismiss();
        }
        loadingShowing = loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onResume() {
        TrackHelper.trackDialog(activity, "g_c_dialog_resume", pageName);
        if (!isShowing()) {
            show();
        }
        if (loadingShowing && loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.show();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        TrackHelper.trackDialog(activity, "g_c_dialog_destroy", pageName);
        hideLoading();
    }

    @Override
    public void finish() {
        TrackHelper.trackDialog(activity, "g_c_dialog_finish", pageName);
        finished = true;
        dismiss();
    }

    @Override
    public void onClick(View v) {
        TrackHelper.trackViewClick(activity, v, pageName);
    }


}
