/*
 * Keeps decoded bitmaps in memory by key. LruCache evicts the least recently used bitmaps once
 * their summed byte sizes pass the constructor's limit.
 */
package kr.co.obsavia.walkle.network.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 메모리 캐시
 * 비트맵을 바이트 크기 기준의 LRU 로 보관한다.
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> {

    public BitmapLruImageCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A 100x100 ARGB_8888 bitmap has 400 bytes per row, so it counts 400 * 100 = 40000.
        return value.getRowBytes() * value.getHeight();
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public void clearAll() {
        evictAll();
    }
}
