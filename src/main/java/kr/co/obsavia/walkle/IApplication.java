/*
 * Sets up process-wide shared objects when the application process starts and exposes them through
 * static getters: the application context, a Volley request queue, a two-level image cache with
 * its loader, and a Google Analytics tracker. onCreate builds the request queue before
 * initImageCache, because the image loader is created on top of that queue. The static fields stay
 * null until onCreate has run, so any caller reached before then gets null. It also stores in
 * private preferences whether the step service was last left running.
 */
package kr.co.obsavia.walkle;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import kr.co.obsavia.walkle.network.image.BitmapLruImageCache;
import kr.co.obsavia.walkle.network.image.DiskLruImageCache;
import kr.co.obsavia.walkle.network.image.ImageCacheManager;
import kr.co.obsavia.walkle.util.Device;
import kr.co.obsavia.walkle.util.ILog;

public class IApplication extends Application {
    private static final String PREF_NAME = "step_service_pref";
    private static final String KEY_SERVICE_RUNNING_AT_LAST = "service_running_at_last";

    /**
     * Holds the Application instance itself, assigned in onCreate, so code without its own Context
     * can reach one through getContext.
     */
    private static Context _sharedContext = null;

    /** 공유되는 요청 큐 */
    private static RequestQueue _sharedReqQueue = null;

    /** 이미지 로더 */
    private static ImageLoader _sharedImgLoader = null;

    /** 비트맵 캐시 */
    private static BitmapLruImageCache _sharedImgCache = null;

    /** 이미지 캐시 매니저 */
    private static ImageCacheManager _sharedImageCacheManager = null;

    /** 디스크 캐시 */
    private static DiskLruImageCache _sharedDiskLruCache = null;

    /**
     * Public and static so activities can send hits directly through them; both are assigned in
     * initGoogleAnalytics.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {

        super.onCreate();

        // Crash reporting is registered before the remaining setup, so it is already installed if
        // a later step in onCreate throws.
        Fabric.with(this, new Crashlytics());
        _sharedContext = this;
        // Must exist before initImageCache runs, since that method hands this queue to the
        // ImageLoader.
        _sharedReqQueue = Volley.newRequestQueue(this);

        initImageCache();
        initGoogleAnalytics();


        ILog.e("### Device Display Info ==========================\n" +
                "### Width = " + Device.getWidth(this) + "\n" +
                "### Height = " + Device.getHeight(this) + "\n" +
                "### Density = " + Device.getDisplayMetricsDensity(this) + "\n" +
                "### Device Display Info ==========================");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ILog.e("Walkle is Terminated!");
    }

    public static Context getContext() {
        return _sharedContext;
    }

    public static RequestQueue get_sharedReqQueue() {
        return _sharedReqQueue;
    }

    public static ImageLoader get_sharedImgLoader() {
        return _sharedImgLoader;
    }

    public static BitmapLruImageCache get_sharedImgCache() {
        return _sharedImgCache;
    }

    public static ImageCacheManager get_sharedImageCacheManager() {
        return _sharedImageCacheManager;
    }

    /**
     * Builds the memory LRU sized from the heap class, a 100 MB disk cache storing bitmaps as PNG,
     * and an ImageCacheManager given both caches, which the Volley ImageLoader then uses as its
     * cache; PNG is lossless, so the quality argument of 100 does not change its output. For
     * example, a memory class of 64 gives 1048576 * 64 / 2 = 33554432 bytes, or 32 MB, for the
     * memory cache.
     */
    private void initImageCache() {
        final int mb = 1024 * 1024;
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // memClass is the per-app heap limit in megabytes; half of it, in bytes, goes to the memory cache.
        final int memCacheSize = mb * memClass / 2;

        _sharedImgCache = new BitmapLruImageCache(memCacheSize);

        //디스크 캐시
        _sharedDiskLruCache = new DiskLruImageCache(this, "Walkle", 100 * mb,
                Bitmap.CompressFormat.PNG, 100);
        //이미지 캐시 매니저
        _sharedImageCacheManager = new ImageCacheManager(this,
                _sharedDiskLruCache, _sharedImgCache);

        //이미지 로더
        _sharedImgLoader = new ImageLoader(_sharedReqQueue,
                _sharedImageCacheManager);

    }

    private void initGoogleAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so queued hits are sent in batches every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        // Exception reporting is on, while advertising-ID collection and automatic activity
        // tracking are off; screen views are sent by hand through BaseActivity.sendGAScreenName
        // instead.
        tracker = analytics.newTracker(getString(R.string.google_analytics_tracker_id));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableAutoActivityTracking(false);
    }

    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    public void setServiceRunningAtLast(boolean running) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_SERVICE_RUNNING_AT_LAST, running);
        editor.commit();
    }

    /**
     * Defaults to true when nothing has been stored yet, so a fresh install treats the service as
     * having been running.
     */
    public boolean isServiceRunningAtLast() {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_SERVICE_RUNNING_AT_LAST, true);
    }

}
