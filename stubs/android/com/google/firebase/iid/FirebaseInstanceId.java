// Stand-in for Firebase's FirebaseInstanceId: getToken gives one random UUID-based token, made on
// first use and kept for the install. It is kept in a static field and, when the application
// can be reached, in the app's SharedPreferences, so it survives a restart of the process.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "stand_in_firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This stub makes the token locally and never returns null; Firebase's getToken fetches the
     * token from its server in the background and returns null until one is available.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = "iid-" + UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        return token;
    }

    /**
     * getInstance() takes no Context, so the running application is asked for through
     * ActivityThread.currentApplication(); null when that cannot be reached.
     */
    private static SharedPreferences preferences() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return ((Context) app).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        } catch (Exception | LinkageError e) {
            // no application reachable: the static field alone keeps the token
        }
        return null;
    }
}
