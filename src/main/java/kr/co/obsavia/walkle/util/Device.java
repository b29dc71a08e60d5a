/*
 * Reads screen and location facts from Android services: screen width and height in pixels,
 * conversions between pixels and density-independent units, the display density as a float, an int
 * or a fixed label, and whether the GPS provider is on. Every method is static and keeps no state,
 * so each call asks the platform again and follows the current display configuration. The size
 * readers and the pixel-to-dp converter catch any failure and return 0. The other methods let
 * exceptions reach the caller.
 */
package kr.co.obsavia.walkle.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import kr.co.obsavia.walkle.IApplication;

public class Device {

    /**
     * Reads the width in pixels from the window service's default display. Any failure, such as a
     * null context, yields 0.
     */
    public static int getWidth(Context context) {
        int nResult = 0;
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
            nResult = displaymetrics.widthPixels;
        } catch (Exception e) {
            nResult = 0;
        }
        return nResult;
    }

    public static int getHeight(Context context) {
        int nResult = 0;
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
            nResult = displaymetrics.heightPixels;
        } catch (Exception e) {
            nResult = 0;
        }
        return nResult;
    }

    /**
     * Divides pixels by densityDpi/160 to get dp; for example, 300 px at 480 dpi gives 300 / 3.0 =
     * 100, and the cast truncates. The context must be an Activity, otherwise the cast throws and
     * 0 is returned.
     */
    public static int getDPI(int nPixel, Context context) {
        int nResult = 0;
        try {
            Activity mActivity = (Activity) context;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            nResult = (int) (nPixel / (displaymetrics.densityDpi / 160f));
        } catch (Exception e) {
            nResult = 0;
        }
        return nResult;
    }

    /**
     * 디바이스 pixel 값을 계산한다.
     * 
     * @param nDpi
     * @param context
     * @return
     */
    public static int getPixel(float nDpi, Context context) {
        Resources r = context.getResources();
        // Works the opposite way to getDPI and also truncates toward zero: 10 dp at density 3.0
        // gives 30 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDpi, r.getDisplayMetrics());
        return px;
    }

    /**
     * 1x(mdpi)에서의 dp->px 변화 비율
     * 
     * @param context
     * @return
     */
    public static float getDisplayMetricsDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 디스플레이 dpi 값을 가져온다. 단말 화면이 어느정도 pixel 밀도를 가졌는지 나타내기 위한 논리적인 길이의 단위.
     * 
     * DENSITY_LOW (LDPI) 120, DENSITY_MEDIUM (MDPI) 160,
     * DENSITY_TV 213, DENSITY_HIGH (HDPI) 240,
     * DENSITY_XHIGH(xhdpi) 320, DENSITY_XXHIGH(xxhdpi) 480,
     * 그 외는 "unknown"
     * 
     * @return
     */
    public static String getDisplayMetricsDensityDPI(Context context) {
        
        // Any density outside the six cases below, such as 640, keeps this label.
        String strResult = "unknown";
        
        int metrics = context.getResources().getDisplayMetrics().densityDpi;
        switch (metrics) {
        
        case DisplayMetrics.DENSITY_LOW:
            strResult = "120";
            break;

        case DisplayMetrics.DENSITY_MEDIUM:
            strResult= "160";
            break;

        case DisplayMetrics.DENSITY_TV:
            strResult = "213";
            
            break;

        case DisplayMetrics.DENSITY_HIGH:
            strResult = "240";
            break;
            
        case DisplayMetrics.DENSITY_XHIGH:
            strResult = "320";
            break;
            
        case DisplayMetrics.DENSITY_XXHIGH:
            strResult = "480";
            break;
        }
        
        return strResult;
    }

    public static int getDisplayMetricsDensityDPIToInt(Context context) {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        return mDisplayMetrics.densityDpi;
    }

    /**
     * Uses the application context rather than a passed one, so it needs no Activity. It reports
     * only the GPS provider, not network location.
     */
    public static boolean isGPSActivated() {
        final LocationManager manager = (LocationManager) IApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        return statusOfGPS;
    }


}
