/*
 * Turns Twitter composer upload broadcasts into toasts. The UPLOAD_SUCCESS action shows the
 * share-success string, and any other action shows the share-failed string. Toasts use
 * TweetComposerUtils.sInitActivity rather than the received context, so they depend on a
 * successful init.
 */
package com.ralsatec.global.third.tweet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.ResUtils;

/**
 * @描述 分享成功失败回调广播接收器
 */
public class TweetReceiver extends BroadcastReceiver {

    private final static String TAG = "hgsdk." + TweetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.d(TAG, "TweetReceiver onReceive");
            // Null if TweetComposerUtils.init never succeeded; getString then throws, the catch
            // logs it, and no toast appears.
            Activity activity = TweetComposerUtils.sInitActivity;
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                Logger.d(TAG, "TweetReceiver onReceive success");
                CommonUtils.showToast(activity,
                        activity.getString(ResUtils.id(activity, R.string.hg_str_share_success)),
                        Toast.LENGTH_SHORT);
            } else {
                Logger.d(TAG, "TweetReceiver onReceive failure");
                CommonUtils.showToast(activity,
                        activity.getString(ResUtils.id(activity, R.string.hg_str_share_failed)),
                        Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Logger.d(TAG, "TweetReceiver ex:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
