// Stand-in for the LINE SDK (sign-in service): builds the intent that starts the LINE sign-in app
// and reads its answer, the result intent with extras "userId" and "displayName". An answer
// without a user id is a cancelled sign-in.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {

    public static final String ACTION_LOGIN = "com.linecorp.linesdk.stub.action.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String userId = data == null ? null : data.getStringExtra("userId");
        if (userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId, data.getStringExtra("displayName")));
    }
}
