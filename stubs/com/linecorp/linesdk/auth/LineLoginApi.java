// Stand-in for the LINE SDK 5 (com.linecorp.linesdk.auth.LineLoginApi). The login screen is the
// Intent getLoginIntent gives, started for a result:
//   action "com.linecorp.linesdk.auth.LOGIN", extras "channel_id" (String) and "scopes"
//   (String[] of scope codes, e.g. "profile").
// The login comes from the result Intent handed back (in a test, the test's own):
//   extras "access_token", "user_id", "display_name" (Strings): SUCCESS with that credential and
//   profile;
//   extra "error_message" (String): AUTHENTICATION_AGENT_ERROR with that message;
//   a null result Intent (what a screen closed with RESULT_CANCELED hands back) or one with none of
//   these: CANCEL.
// There are no accounts of its own.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

public class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        String[] scopes = new String[params.getScopes().size()];
        for (int i = 0; i < scopes.length; i++) {
            Scope scope = params.getScopes().get(i);
            scopes[i] = scope.getCode();
        }
        Intent intent = new Intent("com.linecorp.linesdk.auth.LOGIN");
        intent.putExtra("channel_id", channelId);
        intent.putExtra("scopes", scopes);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("access_token") != null) {
            return new LineLoginResult(LineApiResponseCode.SUCCESS,
                    new LineCredential(new LineAccessToken(intent.getStringExtra("access_token"))),
                    new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name")),
                    null);
        }
        if (intent != null && intent.getStringExtra("error_message") != null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
                    new LineApiError(intent.getStringExtra("error_message")));
        }
        // A null Intent gives CANCEL in this stub, unlike the LINE SDK, which gives INTERNAL_ERROR
        // for it.
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("Login cancelled"));
    }
}
