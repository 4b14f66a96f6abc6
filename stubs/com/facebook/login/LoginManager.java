// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): starts the login screen
// (FacebookActivity, action FacebookStandIn.ACTION_LOGIN) for a result and reads the account from
// the result Intent handed back: an error extra is an error, any result but RESULT_OK a cancel,
// RESULT_OK with an access token a login. There are no accounts of its own.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> {
                    String error = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_ERROR);
                    String token = data == null ? null : data.getStringExtra(FacebookStandIn.EXTRA_ACCESS_TOKEN);
                    if (error != null) {
                        callback.onError(new FacebookException(error));
                    } else if (resultCode != Activity.RESULT_OK) {
                        callback.onCancel();
                    } else if (token == null) {
                        callback.onError(new FacebookException("no access token"));
                    } else {
                        // Unlike the SDK, this sets no current access token; only the callback
                        // gets the token.
                        callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra(FacebookStandIn.EXTRA_USER_ID))));
                    }
                    return true;
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .setAction(FacebookStandIn.ACTION_LOGIN)
                .putStringArrayListExtra(FacebookStandIn.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }
}
