/*
 * Runs Facebook login and the three kinds of share through one lazily created CallbackManager.
 * Both flows register their callback with it before opening Facebook's screen. When that screen
 * returns, onActivityResult passes the result to the manager, which calls the registered callback.
 * The callback then turns Facebook's result into an SDK LoginResult for OnLoginListener under
 * ThirdChannel.FB, or into the matching FBShareListener call.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.ralsatec.global.FBShareListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.utils.Logger;

import java.util.Collections;

/**
 * Facebook login and share through the Facebook SDK. Both open a Facebook screen for a result, so
 * the host activity must pass its activity results to onActivityResult.
 */
public class FacebookHelper {

    private static final String TAG = "hgsdk." + FacebookHelper.class.getSimpleName();

    /**
     * Static and shared by login and every share; it stays null until the first of them, so
     * onActivityResult does nothing before that.
     */
    private static CallbackManager callbackManager;

    private static CallbackManager getCallbackManager() {
        // Created once and reused, so results for a login and for a share both reach the callbacks
        // registered on it.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Logs in with Facebook. The result carries the Facebook access token and user id.
     */
    public static void login(Activity activity, final OnLoginListener listener) {
        Logger.d(TAG, "login");
        // The callback is registered before the login screen opens, because the result only
        // reaches it after the host's onActivityResult has passed it on.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult fbResult) {
                LoginResult result = new LoginResult(ThirdChannel.FB);
                // The token string and the Facebook user id become the result's access token and
                // uid.
                result.setAccessToken(fbResult.getAccessToken().getToken());
                result.setUid(fbResult.getAccessToken().getUserId());
                listener.onLoginSucceed(ThirdChannel.FB, result);
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel(ThirdChannel.FB);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onLoginFailed(ThirdChannel.FB, error.getMessage());
            }
        });
        // Only the public_profile read permission is requested; the outcome arrives later through
        // the callback above, not as this call's return.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Hands a login or share screen's result to the callback waiting for it; other results are
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The quote and description are set even when empty, while the hashtag is added only when it
     * is non-empty.
     */
    public static void shareLink(Activity activity, String contentUrl, String quote, String shareHashTag, String content, FBShareListener listener) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .setQuote(quote)
                .setContentDescription(content);
        if (!TextUtils.isEmpty(shareHashTag)) {
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareHashTag).build());
        }
        share(activity, builder.build(), listener);
    }

    public static void sharePhoto(Activity activity, Bitmap bitmap, FBShareListener listener) {
        // The bitmap itself is shared, not a URL; each call shares exactly one photo.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), listener);
    }

    public static void shareVideo(Activity activity, Uri uri, FBShareListener listener) {
        // The video is given as a local Uri on the device.
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
        share(activity, new ShareVideoContent.Builder().setVideo(video).build(), listener);
    }

    /**
     * Opens the share dialog; the listener gets exactly one of onSuccess, onCancel and onError.
     */
    private static void share(Activity activity, ShareContent content, final FBShareListener listener) {
        Logger.d(TAG, "share");
        // A new dialog is made for each share but registered on the shared manager, so its outcome
        // comes through the host's onActivityResult.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The listener may be null; the outcome is then dropped, and the same holds for
                // cancel and error.
                if (listener != null) listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                if (listener != null) listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) listener.onError(error.getMessage());
            }
        });
        // show returns at once; the outcome arrives later through the callback.
        shareDialog.show(content);
    }
}
