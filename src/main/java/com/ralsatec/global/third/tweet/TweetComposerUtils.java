/*
 * Static helpers that share an image with text to Twitter through the SDK's composer screen. init
 * saves the activity in sInitActivity, which TweetReceiver later uses for toasts, and initializes
 * the SDK. twitterShare checks for an active session. Without one, it authorizes through a shared
 * auth client and on success hands off to SDKManager.openTWShare. With one, it calls
 * shareTextImage, which saves the bitmap to the media store and opens the composer. The host must
 * forward onActivityResult so authorization can complete.
 */
package com.ralsatec.global.third.tweet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.listener.IPermissionsPromptListener;
import com.ralsatec.global.twitter.R;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

import java.util.Calendar;

/**
 * @描述 分享信息，分享的界面全部使用SDK原生的UI实现
 */
public class TweetComposerUtils {

    private final static String TAG = "hgsdk." + TweetComposerUtils.class.getSimpleName();

    /**
     * Static and shared by all calls; created the first time twitterShare finds no active session.
     */
    private static TwitterAuthClient mTwitterAuthClient;

    /**
     * Assigned only after both keys pass the checks, so it stays null if init never succeeds;
     * TweetReceiver reads it to show toasts.
     */
    public static Activity sInitActivity;

    public static void init(Activity activity, String consumerKey, String consumerSecret) {
        try {
            Logger.d(TAG, "init key:" + consumerKey);
            if (TextUtils.isEmpty(consumerKey)) {
                Logger.e(TAG, "init 未配置[" + consumerKey + "]");
                return;
            }
            if (TextUtils.isEmpty(consumerSecret)) {
                Logger.e(TAG, "init 未配置[" + consumerSecret + "]");
                return;
            }
            sInitActivity = activity;
            TwitterConfig twitterConfig = new TwitterConfig.Builder(activity)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(
                            new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(false)
                    .build();
            Twitter.initialize(twitterConfig);
        } catch (Exception e) {
            Logger.d(TAG, "init ex:" + e.getMessage());
        }
    }

    /**
     * 分享文本和图片信息
     */
    public static void shareTextImage(Activity activity, String text, Bitmap bitmap) {
        try {
            Logger.d(TAG, "shareTextImage activity:" + activity);
            // insertImage saves the bitmap to the device gallery and returns its content URI
            // string, titled "IMG_" plus the current time. If saving fails it returns null,
            // Uri.parse then throws, and the catch shows the share-failed toast.
            final Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    bitmap, "IMG_" + Calendar.getInstance().getTime(), ""));
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            Intent intent = new ComposerActivity.Builder(activity)
                    .session(session)
                    .image(imageUri)
                    .text(text)
                    .createIntent();
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.d(TAG, "shareTextImage ex:" + e.getMessage());
            CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity,
                    R.string.hg_str_share_failed)), Toast.LENGTH_SHORT);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Logger.d(TAG, "onActivityResult");
            // Forwards only results carrying the auth client's request code; before any
            // authorization the client is null and nothing is forwarded.
            if (mTwitterAuthClient != null
                    && requestCode == mTwitterAuthClient.getRequestCode()) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Logger.d(TAG, "onActivityResult ex:" + e.getMessage());
        }
    }

    public static void twitterShare(final Activity activity, final Bitmap bitmap,
                                    IPermissionsPromptListener permissionsPromptListener) {
        try {
            Logger.d(TAG, "twitterShare");
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            if (session == null) {
                Logger.d(TAG, "twitterShare session is null");
                if (mTwitterAuthClient == null) {
                    mTwitterAuthClient = new TwitterAuthClient();
                }
                // Authorization runs on the given activity, so that activity's result must reach
                // onActivityResult for this callback to fire.
                mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        Logger.d(TAG, "twitterShare Authorize success");
                        // Only the successful login matters for sharing.
                        SDKManager.openTWShare(activity, "", bitmap);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Logger.d(TAG, "twitterShare Authorize failure error:" + e.getMessage());
                        // A failed login shows a toast and nothing is shared.
                        CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity,
                                R.string.hg_str_twitter_login_failed)), Toast.LENGTH_SHORT);
                    }
                });
                return;
            }
            // With a session already present, sharing goes straight to the composer with empty
            // text.
            shareTextImage(activity, "", bitmap);
        } catch (Exception e) {
            // Errors here are only logged, with no toast for the user.
            Logger.d(TAG, "twitterShare ex:" + e.getMessage());
        }
    }
}
