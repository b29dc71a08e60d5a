/*
 * Sends the device's Firebase push token to the server whenever Firebase reports a new one.
 * onTokenRefresh reads the current token and hands it to sendRegistrationToServer. That method is
 * static, so other code can resend the token without the service. The POST carries the user id
 * from MyProfile and the token.
 */
package kr.co.obsavia.walkle.push;

import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.co.obsavia.walkle.data.MyProfile;
import kr.co.obsavia.walkle.network.NetworkAPI;
import kr.co.obsavia.walkle.network.NetworkRequest;
import kr.co.obsavia.walkle.util.ILog;

public class IFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        ILog.d("Refreshed Token : " + refreshedToken);

        // 등록을 위한 서버로 토큰 전송
        sendRegistrationToServer(refreshedToken);
    }

    public static void sendRegistrationToServer(String token) {
        // Nothing is sent without both a token and a stored user id, so a token refreshed before
        // login is not registered from here.
        if (token == null || token.isEmpty()) return;
        if (MyProfile.getInstance().getUserId() == null || MyProfile.getInstance().getUserId().isEmpty()) {
            return;
        }

        NetworkRequest req = new NetworkRequest();
        req.addParam("id", MyProfile.getInstance().getUserId());
        req.addParam("token", token);
        req.requestAPI_POST(NetworkAPI.API_REGISTER_PUSH_TOKEN, new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                ILog.d(jsonData);
            }

            // Failures are dropped and nothing retries the registration.
            @Override
            public void onFailure(VolleyError error) {
            }
        });
    }

}
