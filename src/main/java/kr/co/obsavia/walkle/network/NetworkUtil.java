/*
 * Shared helpers for server replies and connectivity: Gson parsing that turns unreadable JSON into
 * a flagged failure object, the success check on result codes, and a test for an active mobile,
 * Wi-Fi or WiMAX link.
 */
package kr.co.obsavia.walkle.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import kr.co.obsavia.walkle.data.BaseResponse;

public class NetworkUtil {
	/**
	 * Result codes are compared case-insensitively against these strings; PARSING_FAILED is
	 * assigned on this side when a reply cannot be read.
	 */
	public static final String RETURN_CODE_SUCCESS = "1";
	public static final String RETURN_CODE_FAIL = "300";

	public static final String RETURN_CODE_PARSING_FAILED = "PARSING_FAILED";
	public static final String RETURN_MSG_PARSING_FAILED = "PARSING_FAILED";

	public static <T> T parse(String jsonData, Class<T> classOfT) {
		Gson gson = new Gson();
		T response = null;
		try {
			response = gson.fromJson(jsonData, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			// If Gson throws, a new instance of classOfT is made by reflection and tagged with the
			// parse-failure code and message, so the caller sees a failed result instead of null.
			// If that reflection fails, the method still returns null. It expects classOfT to be a
			// BaseResponse type.
			try {
				BaseResponse dummyResponse = (BaseResponse) Class.forName(classOfT.getName()).newInstance();
				dummyResponse.setResultCode(RETURN_CODE_PARSING_FAILED);
				dummyResponse.setResultMsg(RETURN_MSG_PARSING_FAILED);
				response = classOfT.cast(dummyResponse);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		return response;
	}

	public static boolean isSuccess(BaseResponse response) {
		// A null result code counts as failure, but the response itself must not be null.
		String resultCode = response.getResultCode();
		return resultCode != null && resultCode.equalsIgnoreCase(RETURN_CODE_SUCCESS);
	}
	
	public static boolean isNetworkConnected(Context context) {
		boolean isNetworkAvailable = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wimaxNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

			// True if any one of the three link types is connected; a missing ConnectivityManager
			// gives false.
			isNetworkAvailable = (mobNetInfo != null) && mobNetInfo.isConnected() ||
					(wifiNetInfo != null) && wifiNetInfo.isConnected() ||
					(wimaxNetInfo != null) && wimaxNetInfo.isConnected();
		}
		return isNetworkAvailable;
	}
}
