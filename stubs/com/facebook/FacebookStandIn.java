// Stand-in for the Facebook SDK (com.facebook, Login and Share 4.x): not part of the real SDK. It
// names what the stand-in's login and share screens (FacebookActivity, started for a result) are
// asked for and how their answer is read from the result Intent handed back, and builds such
// answers for a test.
package com.facebook;

import android.content.Intent;

public final class FacebookStandIn {

    /** Action of the login screen's Intent; EXTRA_PERMISSIONS holds the asked permissions. */
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    /** Action of the share screen's Intent; the EXTRA_SHARE_* extras hold the content. */
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_SHARE_LINK = "share_link";
    public static final String EXTRA_SHARE_QUOTE = "share_quote";
    public static final String EXTRA_SHARE_HASHTAG = "share_hashtag";
    public static final String EXTRA_SHARE_DESCRIPTION = "share_description";
    public static final String EXTRA_SHARE_PHOTOS = "share_photos";
    public static final String EXTRA_SHARE_VIDEO = "share_video";

    /** Result extras: a login's token and user id, a share's post id, or an error message. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";

    private FacebookStandIn() {
    }

    /** The answer of a login screen that signed in (hand back with RESULT_OK). */
    public static Intent loginResult(String accessToken, String userId) {
        return new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken).putExtra(EXTRA_USER_ID, userId);
    }

    /** The answer of a share screen that posted (hand back with RESULT_OK). */
    public static Intent shareResult(String postId) {
        return new Intent().putExtra(EXTRA_POST_ID, postId);
    }
}
