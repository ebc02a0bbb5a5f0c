// Stand-in for the Facebook SDK (sign-in service): the "me" request. It answers on the main
// looper with the fields asked in the "fields" parameter that the token's user has; a token that
// is no longer the current one (logged out meanwhile) fails, and the answer has no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String fields = parameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject object = accessToken == AccessToken.getCurrentAccessToken() ? me(fields) : null;
            callback.onCompleted(object, new GraphResponse(object));
        });
    }

    private JSONObject me(String fields) {
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    object.putOpt("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    object.putOpt("name", accessToken.name);
                } else if (field.equals("email")) {
                    object.putOpt("email", accessToken.email);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return object;
    }
}
