// Stand-in for Twitter Kit 3 (com.twitter.sdk.android.core.identity.TwitterAuthClient). The sign-in
// screen is an Intent started for a result with getRequestCode():
//   action "com.twitter.sdk.android.core.identity.AUTHORIZE", extra "consumer_key" (String).
// The host hands the result to onActivityResult. The session comes from the result Intent (in a
// test, the test's own): RESULT_OK with extras "token", "secret", "screen_name" (Strings) and
// "user_id" (long) signs in: the session becomes TwitterCore's active session and the callback
// gets success. RESULT_CANCELED, or a result without token and secret, gives failure. There are
// no accounts of its own. Like the kit, it needs Twitter.initialize first.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 140;

    private final TwitterCore twitterCore;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        pendingCallback = callback;
        Intent intent = new Intent("com.twitter.sdk.android.core.identity.AUTHORIZE");
        intent.putExtra("consumer_key", twitterCore.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra("token") == null || data.getStringExtra("secret") == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                data.getLongExtra("user_id", 0L), data.getStringExtra("screen_name"));
        twitterCore.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
