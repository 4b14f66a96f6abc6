/*
 * Lets a signed-in user link a third-party account (Facebook, Google, Twitter, LINE, HMS or OPPO)
 * to the current SDK account. Each visible option starts a third-party login through
 * ThirdController, with this dialog as the listener. A successful login feeds bindThirdAccount,
 * which posts the session token and the third-party token to the bind endpoint. It then opens
 * RelationTipDialog or RelationFailedDialog and passes the "type" parameter along. The
 * pendingThirdLogin flag, the handler and dismissLoadingTask together hide the loading indicator
 * if the activity resumes without a login callback.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.widget.CustomHorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationDialog extends BaseDialog implements OnLoginListener {

    private ImageView closeButton;
    private LinearLayout facebookLayout;
    private LinearLayout twitterLayout;
    private LinearLayout lineLayout;
    private LinearLayout googleLayout;
    private LinearLayout hmsLayout;
    private LinearLayout oppoLayout;
    /**
     * Taken from the "type" parameter; "pay_layout" makes closing dismiss only the top dialog
     * instead of the whole stack, and the value is forwarded to both result dialogs.
     */
    private String dialogType;

    public RelationDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // Defaults to an empty string, so the equals checks on dialogType never see null.
        dialogType = getParamOr("type", "");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_relate;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeButton) {
            // With "pay_layout" only the top dialog is dismissed and the dialogs beneath stay
            // open; any other type, including the empty default, closes every dialog.
            if (dialogType.equals("pay_layout"))
                DialogManager.dismissTop(activity);
            else DialogManager.closeAllDialogs(activity);
        } else if (v == facebookLayout) {
            // Each option branch does the same three steps with a different channel: mark a login
            // as pending so onResume can react, show the loading indicator, then hand control to
            // the third-party flow, which reports back through the OnLoginListener methods below.
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity, ThirdChannel.FB , this);
        } else if (v == googleLayout ) {
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity, ThirdChannel.GOOGLE, this);
        } else if (v == twitterLayout) {
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity,  ThirdChannel.TWITTER, this);
        } else if (v == lineLayout ) {
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity, ThirdChannel.LINE , this);
        } else if (v == hmsLayout ) {
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity, ThirdChannel.HMS_LOGIN, this);
        } else if (v == oppoLayout ) {
            pendingThirdLogin = true;
            showLoading();
            ThirdController.loginThird(this.activity, ThirdChannel.OPPO_LOGIN, this);
        }
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        pendingThirdLogin = false;
        // Cancels a delayed hide that onResume may have posted, since the indicator is hidden here
        // directly.
        handler.removeCallbacks(dismissLoadingTask);
        hideLoading();
        showShortToast((CharSequence) getStringRes(R.string.hg_str_login_cancle));
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String message) {
        pendingThirdLogin = false;
        handler.removeCallbacks(dismissLoadingTask);
        hideLoading();
        showShortToast((CharSequence) message);
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult loginResult) {
        pendingThirdLogin = false;
        // Removing the delayed hide keeps the loading indicator up for the whole bind request; the
        // callbacks in bindThirdAccount hide it once the server answers.
        handler.removeCallbacks(dismissLoadingTask);
        // The SDK session's access token comes from Global, while the third-party token and open
        // id travel inside loginResult.
        bindThirdAccount(channel.getValueInt(),
                Global.getInstance().getLoginResult().getAccessToken(),
                loginResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the activity resumes while a login is still pending, for example after returning
        // from a third-party app, the indicator is hidden after 1000 ms unless a login callback
        // arrives first and removes the task.
        if(pendingThirdLogin) {
            pendingThirdLogin = false;
            handler.postDelayed(dismissLoadingTask, 1000);
        }
    }

    @Override
    protected void initViews() {
        closeButton = findViewByResId(R.id.img_close);
        closeButton.setOnClickListener(this);

        TextView uid = findViewByResId(R.id.txt_uid);
        UserInfo user = Global.getInstance().getLoginResult();
        // Shows the masked SDK user id, not the full one, in front of the prompt text.
        uid.setText("UID: " + user.getMaskedSuid() + ", " + getStringRes(R.string.hg_sdk_select_mode_to_save));
        googleLayout = findViewByResId(R.id.layout_google);
        googleLayout.setOnClickListener(this);
        // Each option stays visible only if the flag in Global allows it and the channel reports
        // support; otherwise it is removed from the row with GONE, which also excludes it from the
        // count below.
        if (!Global.getInstance().isShowGp() || !ThirdChannel.GOOGLE.isSupport()) {
            googleLayout.setVisibility(View.GONE);
        }

        facebookLayout = findViewByResId(R.id.layout_facebook);
        facebookLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowFb() || !ThirdChannel.FB.isSupport()) {
            facebookLayout.setVisibility(View.GONE);
        }

        twitterLayout = findViewByResId(R.id.layout_twitter);
        twitterLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowTwitter() || !ThirdChannel.TWITTER.isSupport()) {
            twitterLayout.setVisibility(View.GONE);
        }

        lineLayout = findViewByResId(R.id.layout_line);
        lineLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowLine() || !ThirdChannel.LINE.isSupport()) {
            lineLayout.setVisibility(View.GONE);
        }

        hmsLayout = findViewByResId(R.id.layout_hms);
        hmsLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowHmsLogin() || !ThirdChannel.HMS.isSupport()) {
            hmsLayout.setVisibility(View.GONE);
        }

        oppoLayout = findViewByResId(R.id.layout_oppo);
        oppoLayout.setOnClickListener(this);
        if (!Global.getInstance().isShowOPPOLogin() || !ThirdChannel.OPPO.isSupport()) {
            oppoLayout.setVisibility(View.GONE);
        }
        LinearLayout ll_login_way = findViewById(R.id.ll_login_way);
        // Counts the children of the option row that are still VISIBLE after the checks above; the
        // field starts at zero and is only increased here.
        for (int i = 0; i < ll_login_way.getChildCount(); i++) {
            View view = ll_login_way.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                visibleLoginWayCount++;
            }
        }

        FrameLayout fl_scroll_bar= findViewById(R.id.fl_scroll_bar);
        // The scroll bar is shown only for more than four options: five visible options show it,
        // four or fewer hide it.
        if (visibleLoginWayCount > 4) {
            fl_scroll_bar.setVisibility(View.VISIBLE);
        } else {
            fl_scroll_bar.setVisibility(View.GONE);
        }

        ImageView img_scroll_bar = findViewById(R.id.img_scroll_bar);
        ImageView backView = findViewById(R.id.backView);

        CustomHorizontalScrollView horizontalScrollLoginWay = findViewById(R.id.horizontal_scroll_login_way);
        // The scroll view reports its current and maximum offset; the lambda captures the bar
        // views so updateScrollBar can stay static.
        horizontalScrollLoginWay.setOnScrollListener((right, maxScrollX) -> updateScrollBar(fl_scroll_bar, img_scroll_bar, backView, right, maxScrollX));
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Sizes the root card to the base dialog's wide and narrow widths and centers it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }

    private void bindThirdAccount(final int type, String tToken, final LoginResult result) {
        // Copies the third-party login extras into JSON; a value that JSONObject.put rejects is
        // logged and skipped while the remaining keys are still copied.
        JSONObject jsonObject = new JSONObject();
        final Map<String, Object> loginExtra = result.getExtra();
        for (String key : loginExtra.keySet()) {
            try {
                jsonObject.put(key, loginExtra.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        // userType is the channel's integer value; accessToken is the SDK session token, and
        // cToken and cUid are the third-party token and open id.
        params.put("userType", type);
        params.put("accessToken", tToken);
        params.put("cToken", result.getAccessToken());
        params.put("cUid", result.getOpenId());
        params.put("extra", jsonObject.toString());

        RequestUtils.request(activity, ServerConfig.Endpoint.THIRD_BIND.getUrl(), params, new DomainCallback<UserInfo>() {
            @Override
            public void onError(int code, String message) {
                // Failure opens RelationFailedDialog as an overlay with the server message and the
                // same type.
                hideLoading();
                DialogManager.showDialog(activity, RelationFailedDialog.class, createParams().add("key_overlay", true).add("error_msg", message).add("type", dialogType));
            }

            @Override
            public void onSuccess(UserInfo model, boolean isCache) {
                // Attaching the third-party result lets RelationTipDialog later cache its token
                // and open id along with the user.
                model.setLoginResult(result);
                // The returned user info replaces the global login result and is stored together
                // with the same extra JSON that was sent.
                Global.getInstance().updateLoginResult(model, jsonObject.toString());
                hideLoading();
                // Then clears the stored config for this game, calls setHideTourist and removes
                // the tourist cache entry for the returned suid, around opening the tip dialog.
                ConfigUtil.clear(activity, Global.getInstance().getGameId());
                DialogManager.showDialog(activity, RelationTipDialog.class, createParams().add("key_overlay", true).add("type", dialogType), true);
                CommonUtils.setHideTourist();
                CommonUtils.removeTouristCacheAfterBind(activity, model.getSuid());
            }

            @Override
            public UserInfo createModel() {
                return new UserInfo();
            }
        });
    }

    /**
     * Moves the indicator in proportion to the scroll offset: margin = (track width - indicator
     * width) * offset / max offset. With a 200 px track, a 50 px indicator, offset 30 and maximum
     * 120, the margin is 150 * 30 / 120 = 37 in integer math; multiplying before dividing keeps
     * the fraction from truncating to zero.
     */
    private static void updateScrollBar(FrameLayout viewGroup, ImageView imgScrollBar, ImageView backView, int currentPostion, int maxScroll) {
        // Does nothing while the bar container is hidden, that is, with four or fewer visible
        // options.
        if (viewGroup.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams scrollBarLayoutParams = (FrameLayout.LayoutParams) imgScrollBar.getLayoutParams();
            FrameLayout.LayoutParams backViewLayoutParams = (FrameLayout.LayoutParams) backView.getLayoutParams();
            int margin = (backViewLayoutParams.width - scrollBarLayoutParams.width) * currentPostion / maxScroll;  // 计算指示器左右要走的边距
            scrollBarLayoutParams.setMarginStart(margin);
            imgScrollBar.setLayoutParams(scrollBarLayoutParams);
        }
    }

    /**
     * Set when a third-party login starts; cleared by every login callback and by onResume.
     */
    private boolean pendingThirdLogin = false;
    private int visibleLoginWayCount;

    /**
     * Only hides the loading indicator; onResume posts it and each login callback removes it.
     */
    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };



}
