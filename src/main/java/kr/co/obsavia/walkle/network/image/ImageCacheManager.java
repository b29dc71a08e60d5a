/*
 * Implements Volley's ImageLoader.ImageCache as a two-level cache. Lookups try the memory cache
 * first, then the disk cache, and a disk hit is copied into memory so the next lookup for the same
 * URL is served from memory. Writes go to disk and then to memory under one key derived from the
 * URL. Either cache may be null, and that level is then skipped.
 */
package kr.co.obsavia.walkle.network.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * 이미지 캐시 관리자
 * 이미지 로딩에 대한 cache 정책을 컨트롤 한다.
 */
public class ImageCacheManager implements ImageLoader.ImageCache {

    private BitmapLruImageCache m_memoryCache;
    private DiskLruImageCache m_diskCache;
    private Context m_context;


    /**
     * Leaves both caches null; the fields are private with no setter, so getBitmap then always
     * returns null and putBitmap stores nothing.
     */
    public ImageCacheManager() {
    }

    public ImageCacheManager(Context a_context, DiskLruImageCache a_diskCache, BitmapLruImageCache a_memoryCache) {
        m_context = a_context;
        m_diskCache = a_diskCache;
        m_memoryCache = a_memoryCache;
    }

    /** 이미지 로딩
     *  로딩 우선 순위는 1. Memory Cache 2. Disk Cache
     *  Disk Cache 에서 찾은 이미지는 Memory Cache 에도 저장한다.
     * @param url
     * @return Bitmap
     */
    @Override
    public Bitmap getBitmap(String url) {
        // A null or empty URL returns null before createKey, which would otherwise call hashCode
        // on null.
        if (url == null || url.isEmpty()) return null;

        String key = createKey(url);

        Bitmap bitmap = null;

        if (m_memoryCache != null)
            bitmap = m_memoryCache.getBitmap(key);

        if (bitmap == null) {

            if (m_diskCache != null)
                bitmap = m_diskCache.getBitmap(key);

            // The disk hit is promoted into memory so later lookups skip the disk.
            if (bitmap != null && m_memoryCache != null)
                m_memoryCache.putBitmap(key, bitmap);
        }

        return bitmap;
    }

    /** 이미지 저장
     *  Disk/Memory Cache 순으로 저장한다.
     * @param url
     * @param bitmap
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {

        if (url == null || url.isEmpty() || bitmap == null)
            return;

        if (m_diskCache != null)
            m_diskCache.putBitmap(createKey(url), bitmap);

        if (m_memoryCache != null)
            m_memoryCache.putBitmap(createKey(url), bitmap);
    }

    /** Disk Cache 삭제 **/
    public void clearDiskCache() {
        if (m_diskCache != null)
            m_diskCache.clearCache();
    }

    /** Memory Cache 삭제 **/
    public void clearMemoryCache() {
        if (m_memoryCache != null)
            m_memoryCache.clearAll();
    }

    /** Disk / Memory Cache 삭제 **/
    public void clearAllCache() {
        clearDiskCache();
        clearMemoryCache();
    }


    /** Image Key 생성기
     * 이미지 Url에 대한 Hash 값을 key 정보로 사용한다.
     * @param url
     */
    private String createKey(String url) {
        // The key is the decimal string of url.hashCode(), so two different URLs with equal hash
        // codes map to the same entry.
        return String.valueOf(url.hashCode());
    }
}
