/*
 * Shows a welcome overlay after an automatic login: a view inflated from hg_sdk_dialog_auto_login
 * is added directly to the login activity's WindowManager, slides down from above the top edge,
 * and slides back up when it closes. The constructor builds the view and layout parameters, then
 * show() fills in the login-type icon and account name, adds the view and starts the slide-in.
 * Once that animation ends, two tasks share one Handler: a 500 ms loop that re-attaches the
 * overlay to the window token of the topmost DialogPage, and a 2 s timer that dismisses it.
 * Dismissal either reports the login result or, after a button tap, moves the login flow to
 * SHOW_LOGIN_TIP while an HgActivity screen is launched.
 */
package com.ralsatec.global.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.loginflow.LoginStep;
import com.ralsatec.global.loginflow.StepRegistry;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.ui.dialog.manger.DialogPage;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.ArrayList;

public class AutoLoginDialog {

    /**
     * Cleared when a slide-in animation starts and set back to true only when a slide-up animation
     * ends, so it reads false while an overlay is animating in or on screen; being static, it is
     * shared by every instance.
     */
    public static boolean isAnimating = true;

    private ImageView headImage;
    private TextView accountNameText;

    private Activity activity;

    /**
     * Created on the constructing thread's looper; both layoutUpdateTask and dismissTask run on
     * it, and removeCallbacks on it is how either one is cancelled.
     */
    private Handler handler = new Handler();
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View contentView;
    private View contentLayout;
    private DisplayMetrics displayMetrics;

    public AutoLoginDialog() {
        // ConstantUtils.sLoginContext must already hold the activity, because initView and every
        // later call use it for resources, views and the WindowManager.
        activity = ConstantUtils.sLoginContext;
        initView();
    }

    /**
     * Truncates toward zero, e.g. 450 dp at density 2.75 gives 1237.5 and returns 1237;
     * displayMetrics is only set inside initView, so this must not run before it.
     */
    private int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density);
    }

    /**
     * The id is passed through ResUtils.id with the activity before the lookup, so callers pass
     * R.id values; the return type is taken from the assignment target with no check.
     */
    private <T extends View> T findViewByResId(View view, int idResId) {
        return view.findViewById(ResUtils.id(activity, idResId));
    }

    /**
     * Returns the first history user flagged isLatestLoginUser, or null when the history list is
     * null or no entry is flagged; show() passes the result to CommonUtils.getUserTypeName.
     */
    private SdkUser getAutoLoginUser() {
        ArrayList<SdkUser> sdkUsers = CommonUtils.getHistoryUserList(activity);
        if (sdkUsers != null) {
            for (SdkUser user : sdkUsers) {
                if (user.isLatestLoginUser) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * With sIsAutoLogin set, a non-null history list resets the type to 0 and then takes the first
     * latest-login user's type, so a list with no flagged user yields 0 and only a null list keeps
     * currentLoginType. Without auto login, currentLoginType picks a fixed drawable, with any
     * unmatched value falling to the tourist icon. Any exception thrown here is caught and
     * ignored.
     */
    public static void setLoginTypeIcon(Context context, ImageView imgLoginType, int currentLoginType) {
        //自动登录按照用户列表中最新登录那条的type确定展示什么图标
        try {
            if (ConstantUtils.sIsAutoLogin) {
                int lastLoginType = currentLoginType;
                ArrayList<SdkUser> sdkUsers = CommonUtils.getHistoryUserList(context);
                if (sdkUsers != null) {
                    lastLoginType = 0;
                    for (SdkUser user : sdkUsers) {
                        if (user.isLatestLoginUser) {
                            lastLoginType = user.loginType;
                            break;
                        }
                    }
                }
                CommonUtils.setUserTypeDrawable(imgLoginType, lastLoginType);
            } else {
                int iconResId = 0;
                Context imgContext = imgLoginType.getContext();
                // 按登录类型编号选择图标
                switch (currentLoginType) {
                    case ConstantUtils.FACEBOOK_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_facebook;
                        break;
                    case ConstantUtils.TWITTER_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_twitter;
                        break;
                    case ConstantUtils.GOOGLE_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_google;
                        break;
                    case ConstantUtils.LINE_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_line;
                        break;
                    case ConstantUtils.ACCOUNT_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_account;
                        break;
                    case ConstantUtils.OPPO_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_login_oppo;
                        break;
                    case ConstantUtils.HMS_LOGIN_CLICKED:
                        iconResId = R.drawable.hg_sdk_icon_login_hms;
                        break;
                    default:
                        iconResId = R.drawable.hg_sdk_icon_tourist;
                        break;
                }

                // The chosen drawable id is resolved through ResUtils.id with the image view's own
                // context before being set.
                imgLoginType.setImageResource(ResUtils.id(imgContext, iconResId));
            }
        } catch (Exception e) {}
    }

    /**
     * Disabling the button blocks a second tap, and removing dismissTask keeps the 2 s timer from
     * also calling dismissDialog(true) and reporting the login result during the personal-center
     * path.
     */
    private void onPersonalCenterClick(View view) {
        view.setEnabled(false);
        // 取消自动关闭
        handler.removeCallbacks(dismissTask);
        openPersonalCenter();
    }


    /**
     * Stops the layout loop first so it cannot call updateViewLayout on a view about to be
     * removed, then slides contentLayout up by its measured height over 200 ms. login true ends in
     * Global.noticeLoginResult and false moves the step registry to SHOW_LOGIN_TIP, both only
     * after the animation ends. With a null windowManager nothing is animated or reported.
     */
    private void dismissDialog(final boolean login) {
        try {
            handler.removeCallbacks(layoutUpdateTask);
            if (windowManager != null) {
                // 创建ObjectAnimator对象
                ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, -contentView.getMeasuredHeight());
                // 设置插值器
                animator.setInterpolator(new DecelerateInterpolator());
                // 设置动画时长
                animator.setDuration(200);
                // 添加监听器
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Marks the overlay as gone before the view is removed and the login flow
                        // continues.
                        AutoLoginDialog.isAnimating = true;
                        try {
                            // 动画完成，移除view, unless show() failed to add it
                            if (contentView.getParent() != null) windowManager.removeView(contentView);
                            // 回调登录结果
                            if (login) {
                                Global.getInstance().noticeLoginResult();
                            } else {
                                StepRegistry.getInstance().goTo(LoginStep.SHOW_LOGIN_TIP);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                // 启动动画
                animator.start();
            }
        } catch (Exception e) {}
    }



    /**
     * dismissDialog returns at once while the slide-up runs, so the HgActivity launch happens
     * before the overlay is removed and before SHOW_LOGIN_TIP is reached.
     */
    private void openSwitchAccount() {
        dismissDialog(false);
        HgActivity.launch(activity, 10);
    }

    /**
     * Records the switch-account event with DataAnalyzeUtils, then disables the button and cancels
     * the auto-dismiss in the same way as onPersonalCenterClick.
     */
    private void onSwitchClick(View view) {
        DataAnalyzeUtils.switchAccount(activity);
        view.setEnabled(false);
        // 取消自动关闭
        handler.removeCallbacks(dismissTask);
        openSwitchAccount();
    }

    /**
     * Same sequence as openSwitchAccount, but launches HgActivity with 11 instead of 10.
     */
    private void openPersonalCenter() {
        dismissDialog(false);
        HgActivity.launch(activity, 11);
    }


    /**
     * Builds everything show() needs, in order: display metrics (needed by dpToPx), the inflated
     * view, the child views with their click handlers, then the WindowManager and layout params.
     * An exception at any step is caught, and the fields after it stay null.
     */
    private void initView() {
        try {
            displayMetrics = activity.getResources().getDisplayMetrics();
            contentView = View.inflate(activity, ResUtils.id(activity, R.layout.hg_sdk_dialog_auto_login), null);
            contentLayout = findViewByResId(contentView, R.id.layoutContent);

            TextView txtWelcome = findViewByResId(contentView, R.id.txt_welcome);
            // Screen mode 1 hides the welcome text; the same check further down picks a full-width
            // window instead of a fixed 450 dp one.
            if (DeviceIdProvider.getScreenMode(activity) == 1) {
                txtWelcome.setVisibility(View.GONE);
            } else {
                txtWelcome.setVisibility(View.VISIBLE);
            }
            headImage = findViewByResId(contentView, R.id.imgHead);
            accountNameText = findViewByResId(contentView, R.id.txt_account_name);
            FancyButton btnPersonalCenter = findViewByResId(contentView, R.id.btnPersonalCenter);
            // When Global turns a button off, it is only hidden, and its click handler is still
            // attached below.
            if (!Global.getInstance().isShowLoginBind()) {
                btnPersonalCenter.setVisibility(View.GONE);
            }
            btnPersonalCenter.setOnClickListener(v -> onPersonalCenterClick(v));
            FancyButton btnSwitch = findViewByResId(contentView, R.id.btnSwitch);
            if (!Global.getInstance().isShowLoginSwitch()) {
                btnSwitch.setVisibility(View.GONE);
            }
            btnSwitch.setOnClickListener(v -> onSwitchClick(v));

            windowManager = activity.getWindowManager();
            if (DeviceIdProvider.getScreenMode(activity) == 1) {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 8, -2);
            } else {
                layoutParams = new WindowManager.LayoutParams(dpToPx(450), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 8, -2);
            }
            // Replaces the flags given to the constructor. NOT_TOUCH_MODAL lets touches outside
            // the overlay reach the activity, and NOT_FOCUSABLE leaves key focus with it.
            // WATCH_OUTSIDE_TOUCH delivers those outside touches to the listener set in show() as
            // ACTION_OUTSIDE.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Pinned to the top centre with no offset, which is where the slide animations start
            // and end.
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams.x = 0;
            layoutParams.y = 0;
        } catch (Exception e) {}
    }

    /**
     * The last DialogPage the overlay was attached to. It is compared by reference, so
     * updateViewLayout runs only when the topmost dialog changes, including to or from null.
     */
    private DialogPage currentDialog = null;
    // 每500毫秒检查最上层的对话框，把浮层挂到它的窗口token上
    private Runnable layoutUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                // When the top dialog changes, the overlay takes that dialog's window token, or
                // the activity decor view's token when there is no dialog or it has no content
                // view. This keeps it layered with whichever window is on top. After each check
                // the task posts itself again 500 ms later, until dismissDialog removes it.
                DialogPage dialogPage = DialogManager.peekDialog(activity);
                if (currentDialog != dialogPage) {
                    try {
                        // 更新当前dialog引用
                        currentDialog = dialogPage;

                        // 获取内容视图
                        View view = null;
                        if (currentDialog != null) {
                            view = currentDialog.getContentView();
                        }

                        // 如果对话框内容视图为空，获取Activity的根视图
                        if (view == null) {
                            view = activity.getWindow().getDecorView();
                        }

                        // 更新布局参数并调用WindowManager.updateViewLayout()更新布局
                        if (view != null) {
                            // A view that is not attached returns a null token, and that null is
                            // stored in the params as it is.
                            layoutParams.token = view.getWindowToken();
                        }
                        windowManager.updateViewLayout(contentView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace(); // 捕获异常，打印堆栈跟踪
                    }
                }
                handler.postDelayed(layoutUpdateTask, 500);
            } catch (Exception e) {}
        }
    };


    /**
     * Fires 2 s after the slide-in ends, or 2 s after a failed addView, and dismisses with
     * login=true so the login result is reported; the button handlers remove it before running
     * their own dismiss.
     */
    private Runnable dismissTask = () -> dismissWithNotice();
    private void dismissWithNotice() {
        dismissDialog(true);
    }

    /**
     * Fills in the icon and account name before the view is added, so the overlay appears with
     * them already set.
     */
    public void show() {
        try {
            // 设置图标类型
            setLoginTypeIcon(activity, headImage, ConstantUtils.sClickedLoginType);

            // 获取用户
            accountNameText.setText(CommonUtils.getUserTypeName(activity, getAutoLoginUser()));

            // 添加视图
            contentView.measure(0, 0);
            // contentView.measure(0, 0) above passes UNSPECIFIED specs, which gives the natural
            // height that both slide animations use as their off-screen offset; e.g. a 300 px tall
            // view starts at translationY -300 and moves to 0.
            windowManager.addView(contentView, layoutParams);

            // 监听点击
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // An outside touch dismisses early with login=true. Returning false leaves the
                    // event unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismissDialog(true);
                    }
                    return false;
                }
            });

            // 创建ObjectAnimator对象
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationY", -contentView.getMeasuredHeight(), 0);

            // 设置插值器
            animator.setInterpolator(new DecelerateInterpolator());

            // 设置动画时长
            animator.setDuration(200);

            // 添加监听器
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                    // The dialog on top at this moment becomes the baseline, so the layout loop
                    // reacts only to later changes.
                    currentDialog = DialogManager.peekDialog(activity);
                    // Both tasks start only after the slide-in ends, so the overlay's 2 s
                    // on-screen time is counted from then.
                    handler.postDelayed(layoutUpdateTask, 500);
                    handler.postDelayed(dismissTask, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // 启动动画
            animator.start();
        } catch (Exception e) {
            Logger.d("添加浮标出错");
            // If the overlay could not be added, this still reports the login result after 2 s:
            // dismissDialog runs the animation and skips removing the view that was never added.
            handler.postDelayed(dismissTask, 2000);
        }

    }


}
