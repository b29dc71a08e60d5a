/*
 * Tags every log line with the app name and prefixes it with the calling class, method and source
 * line, taken from the current stack. A constant flag gates all log output, while toasts are shown
 * regardless of it.
 */
package kr.co.obsavia.walkle.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;

public class ILog {
	
	
	/**
	 * Resolved once when the class loads, so the application context must already exist before the
	 * first log call.
	 */
	private static final String TAG = IApplication.getContext().getString(R.string.app_name);
	
	
	private static final boolean	mDebugOut		= true;
	
	
	
	
	
	public static void d(String log) {
        if (mDebugOut) {
            Log.d(TAG, getPrettyInfo() + log);
        }
    }

    public static void i(String log) {
        if (mDebugOut) {
            Log.i(TAG, getPrettyInfo() + log);
        }
    }

    public static void w(String log) {
        if (mDebugOut) {
            Log.w(TAG, getPrettyInfo() + log);
        }
    }

    public static void w(Exception e) {
        if (mDebugOut) {
            Log.w(TAG, getPrettyInfo() + e.toString());
        }
    }

    public static void e(String log) {
        if (mDebugOut) {
            Log.e(TAG, getPrettyInfo() + log);
        }
    }

    public static void e(Exception e) {
        if (mDebugOut) {
            Log.e(TAG, getPrettyInfo() + e.toString());
        }
    }
    
    public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	
	 private static String getPrettyInfo() {
	        Throwable stack = new Throwable().fillInStackTrace();
	        StackTraceElement[] trace = stack.getStackTrace();
	        // Index 0 is this method and index 1 the ILog wrapper, so index 2 is the wrapper's
	        // caller. This holds only while it is called directly from a one-level wrapper.
	        return trace[2].getClassName() + "::" + trace[2].getMethodName() + "(" + trace[2].getLineNumber() + ")::";
	    }
}
