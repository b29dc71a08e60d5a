// Stand-in for the Facebook SDK's CallbackManager: a handle that LoginManager callbacks are
// registered with. The stand-in signs in without another activity, so onActivityResult has
// nothing to handle and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
