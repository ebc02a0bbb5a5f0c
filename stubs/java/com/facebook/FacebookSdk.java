// Stand-in for the Facebook SDK (sign-in service): the SDK entry point. The stand-in keeps no
// app settings, so initialising has nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
