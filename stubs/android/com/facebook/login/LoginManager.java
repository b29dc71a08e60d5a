// Stand-in for the Facebook SDK's LoginManager: a sign-in without network. It signs in only the
// account given through setStandInAccount (by a test or the run itself) and answers cancel
// otherwise; the answer is posted to the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String standInAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the stand-in the account to sign in, or clears it with null. The account holds the
     * fields the app reads: "id", "name", "picture": {"data": {"url": ...}} and
     * "friends": {"data": [{"id": ...}, ...]}. A copy is kept.
     */
    public static synchronized void setStandInAccount(JSONObject account) {
        standInAccount = account == null ? null : account.toString();
    }

    /** A fresh copy of the account given to setStandInAccount, or null when none is given. */
    public static synchronized JSONObject getStandInAccount() {
        if (standInAccount == null) {
            return null;
        }
        try {
            return new JSONObject(standInAccount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The callbackManager argument is ignored and the callback is kept here. In the Facebook SDK,
     * the result reaches the callback through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Posts onSuccess with a new access token for the stand-in account on the main looper, or
     * onCancel when no account was given.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity and permissions are ignored, whereas the Facebook SDK starts a sign-in
        // activity for them.
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject account = getStandInAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (account == null) {
                    target.onCancel();
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString());
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
