/*
 * Builds one form-style HTTP call on the app's shared Volley queue and turns its answer into
 * app-level success or failure. Every instance starts with device parameters (version, platform,
 * time zone, locale); callers add their own with addParam and then send the request. POST replies
 * are first read as a BaseResponse. A success code passes the raw JSON to onSuccess, other codes
 * show an error dialog and call onFailure, and the forced-update code opens an update dialog
 * instead. When built with an activity, a progress dialog covers the call from enqueue to reply.
 */
package kr.co.obsavia.walkle.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;
import kr.co.obsavia.walkle.activity.BaseActivity;
import kr.co.obsavia.walkle.data.BaseResponse;
import kr.co.obsavia.walkle.data.CheckUpdateResponse;
import kr.co.obsavia.walkle.util.ILog;

public class NetworkRequest {

    /**
     * Result codes that get their own handling in requestAPI_POST; any other non-success code
     * falls through to the generic network-error message.
     */
    private static final String ERROR_CODE_LOGIN_FAILED = "808";
    private static final String ERROR_CODE_DUPLICATE_EMAIL_ADDRESS = "445";
    private static final String ERROR_CODE_FORCE_UPDATE_REQUIRED = "999";

    private boolean m_bNetworkErrorDialogDisabled;
    private BaseActivity m_context;
    /**
     * Starts empty so that the first addParam turns it into "?"; it mirrors m_mapParam as a URL
     * query string and is used only by requestAPI_GET.
     */
    private String m_strParam = "";
    private Map<String, String> m_mapParam;
    private OnNetworkResponseListener m_responseListener;

    public NetworkRequest() {
        addParam("version", IApplication.getContext().getString(R.string.app_version));
        addParam("platform", "android");
        Calendar cal = GregorianCalendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        String tzName = timeZone.getID();
        // The offset in force now (daylight saving included), in hours; a half-hour zone sends 5.5.
        int offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / (1000 * 60);
        // Example: at UTC+9 the offset is 540 minutes, 540 % 60 is 0, and "9" is sent; at UTC+5:45
        // it is 345 minutes, and 345 / 60f gives "5.75".
        String tzOffset = offsetMinutes % 60 == 0 ? String.valueOf(offsetMinutes / 60) : String.valueOf(offsetMinutes / 60f);
        String locale = IApplication.getContext().getResources().getConfiguration().locale.toString();

        addParam("tz_name", tzName);
        addParam("tz_offset", tzOffset);
        addParam("locale", locale);
    }

    public NetworkRequest(Context context) {
        this();
        // The cast requires a BaseActivity, and any other Context throws ClassCastException. A
        // null context, such as a detached fragment's activity, leaves m_context null and turns
        // every dialog call off.
        m_context = (BaseActivity) context;
    }

    public void setNetworkErrorDialogDisabled() {
        m_bNetworkErrorDialogDisabled = true;
    }

    /**
     * Writes each pair twice, into the map sent as the POST body and into the encoded query
     * string. For example, after "?platform=android", addParam("id", "a b") gives
     * "?platform=android&id=a%20b". A repeated key overwrites its map entry but is appended to the
     * string again.
     */
    public void addParam(String key, String value) {
        if (m_mapParam == null) m_mapParam = new HashMap<String, String>();
        if (m_strParam == null || m_strParam.isEmpty()) m_strParam = "?";
        if (!m_strParam.equalsIgnoreCase("?")) m_strParam += "&";
        // A null value, or the literal text "null" in any case, is sent as an empty string.
        if (value == null || value.equalsIgnoreCase("null")) value = "";
        m_mapParam.put(key, value);

        m_strParam += key;
        m_strParam += "=";
        m_strParam += Uri.encode(value);
    }

    public void requestAPI_GET(String requestAPI, final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
        // Only GET uses the query string; its callbacks are raw Volley listeners, so result codes
        // are not inspected here.
        StringRequest req = new StringRequest(Request.Method.GET, requestAPI + m_strParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonData) {
                if (responseListener != null) responseListener.onResponse(jsonData);
                if (m_context != null) m_context.dismissNetworkProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) errorListener.onErrorResponse(error);
                if (m_context != null) m_context.dismissNetworkProgressDialog();
            }
        });

        ILog.i("Request URL = " + req.getUrl());

        IApplication.get_sharedReqQueue().add(req);
        if (m_context != null) m_context.showNetworkProgressDialog();
    }


    public void requestAPI_POST(final String requestAPI, final OnNetworkResponseListener listener) {

        // Kept in a field, so one instance serves one POST; calling this again replaces the
        // listener for any reply still pending.
        m_responseListener = listener;
        StringRequest req = new StringRequest(Request.Method.POST, requestAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonData) {
                ILog.d(requestAPI + "\nresponse = " + jsonData);
                BaseResponse response = NetworkUtil.parse(jsonData, BaseResponse.class);
                // An empty body parses to null, and a body without a result code fails like an unparsable one.
                if (response == null) response = new BaseResponse();
                if (response.getResultCode() == null) response.setResultCode(NetworkUtil.RETURN_CODE_PARSING_FAILED);

                if (NetworkUtil.isSuccess(response)) {
                    if (m_responseListener != null) m_responseListener.onSuccess(jsonData);
                } else {
                    // This path returns before onFailure, so the caller receives neither callback;
                    // the update dialog is skipped for record uploads.
                    if (response.getResultCode().equalsIgnoreCase(ERROR_CODE_FORCE_UPDATE_REQUIRED)) {

                        CheckUpdateResponse updateResponse = NetworkUtil.parse(jsonData, CheckUpdateResponse.class);
                        if(BaseActivity.getTopActivity() != null && !requestAPI.equalsIgnoreCase(NetworkAPI.API_RECORD_UPDATE)){
                            BaseActivity.getTopActivity().showUpdateDialog(updateResponse);
                        }

                        if (m_context != null) m_context.dismissNetworkProgressDialog();
                        return;
                    }

                    // Without an activity no dialog is shown, but onFailure is still called with
                    // the server's result message.
                    if (m_context != null) {
                        if (response.getResultCode().equalsIgnoreCase(ERROR_CODE_LOGIN_FAILED)) {
                            m_context.showErrorDialog(String.format(m_context.getString(R.string.Dialog_Msg_LoginFailed), response.getResultCode()));
                        } else if (response.getResultCode().equalsIgnoreCase(ERROR_CODE_DUPLICATE_EMAIL_ADDRESS)) {
                            m_context.showErrorDialog(String.format(m_context.getString(R.string.Dialog_Msg_DuplicateEmailAddress), response.getResultCode()));
                        } else {
                            m_context.showErrorDialog(String.format(m_context.getString(R.string.Dialog_Msg_NetworkError), response.getResultCode()));
                        }
                    }

                    if (m_responseListener != null) m_responseListener.onFailure(new VolleyError(response.getResultMsg()));
                }
                if (m_context != null) m_context.dismissNetworkProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ILog.d("response error :: " + error.toString());

                // The caller's onFailure runs before the dialog; m_bNetworkErrorDialogDisabled
                // affects only this transport-error path, not the result-code errors above.
                if (m_responseListener != null) m_responseListener.onFailure(error);
                if (m_context != null) {
                    if (!m_bNetworkErrorDialogDisabled) m_context.showNetworkErrorDialog();
                    m_context.dismissNetworkProgressDialog();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body; the query string is never
                // appended to the URL, so the logged URL shows no parameters.
                if (m_mapParam == null) m_mapParam = new HashMap<String, String>();
                return m_mapParam;
            }
        };

        ILog.i("Request URL = " + req.getUrl());

        // Tagging by API URL lets all queued calls to one endpoint be cancelled together through
        // the queue's cancelAll(tag).
        req.setTag(requestAPI);
        IApplication.get_sharedReqQueue().add(req);
        if (m_context != null) m_context.showNetworkProgressDialog();
    }


    public interface OnNetworkResponseListener {
        void onSuccess(String jsonData);
        void onFailure(VolleyError error);
    }

    public interface OnUrlImageResponseListener {
        void onSuccess(String jsonData);
        void onFailure(VolleyError error);
    }


}
