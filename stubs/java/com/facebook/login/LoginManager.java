// Stand-in for the Facebook SDK (sign-in service): turns the sign-in app's answer (an activity
// result for REQUEST_CODE) into the current AccessToken and Profile and tells the callback; a
// later registration on the same CallbackManager replaces the earlier one.
// The answer is RESULT_OK with extras "id", "name" and optionally "email", or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.UUID;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.action.LOGIN";
    public static final int REQUEST_CODE = 0xFACE;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setHandler(REQUEST_CODE, new ResultHandler(callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static class ResultHandler implements CallbackManagerImpl.Handler {

        private final FacebookCallback<LoginResult> callback;

        ResultHandler(FacebookCallback<LoginResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) {
                FacebookAuthorizationException error = new FacebookAuthorizationException("The sign-in answer has no user id");
                callback.onError(error);
                return;
            }
            String name = data.getStringExtra("name");
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), id, name, data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(id, name));
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
