// Stand-in for the Facebook SDK (sign-in service): routes an activity result to whatever was
// registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when something is registered for the request code and handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
