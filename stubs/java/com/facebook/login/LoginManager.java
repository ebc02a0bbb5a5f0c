// Stand-in for the Facebook SDK (sign-in service): turns the sign-in app's answer (an activity
// result for REQUEST_CODE) into the current AccessToken and Profile and tells the callbacks.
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

import java.util.ArrayList;
import java.util.List;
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
        CallbackManagerImpl manager = (CallbackManagerImpl) callbackManager;
        ResultHandler handler = (ResultHandler) manager.getHandler(REQUEST_CODE);
        if (handler == null) {
            handler = new ResultHandler();
            manager.setHandler(REQUEST_CODE, handler);
        }
        handler.callbacks.add(callback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static class ResultHandler implements CallbackManagerImpl.Handler {

        final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();

        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                for (FacebookCallback<LoginResult> callback : callbacks) {
                    callback.onCancel();
                }
                return;
            }
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) {
                FacebookAuthorizationException error = new FacebookAuthorizationException("The sign-in answer has no user id");
                for (FacebookCallback<LoginResult> callback : callbacks) {
                    callback.onError(error);
                }
                return;
            }
            String name = data.getStringExtra("name");
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), id, name, data.getStringExtra("email"));
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(id, name));
            for (FacebookCallback<LoginResult> callback : callbacks) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        }
    }
}
