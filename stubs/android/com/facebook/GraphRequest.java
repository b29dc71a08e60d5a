// Stand-in for the Facebook SDK's GraphRequest: a "me" request answered from the stand-in
// account given to LoginManager.setStandInAccount, with no network. executeAsync posts the
// answer on the main looper: a copy of the account's JSON and a response without error, or, when
// no account was given (or the token is null), a null object and a response with an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The fields asked for; the answer is always the whole stand-in account. */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Returns nothing, unlike the Facebook SDK, where executeAsync returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        // getStandInAccount gives a fresh copy, so the caller cannot change the kept account.
        final JSONObject account = LoginManager.getStandInAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onCompleted(null,
                            new GraphResponse(new FacebookRequestError("no signed-in account")));
                } else if (accessToken == null) {
                    callback.onCompleted(null,
                            new GraphResponse(new FacebookRequestError("no access token")));
                } else {
                    callback.onCompleted(account, new GraphResponse(null));
                }
            }
        });
    }
}
