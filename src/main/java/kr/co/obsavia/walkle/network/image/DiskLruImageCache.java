/*
 * Stores bitmaps as compressed files in a DiskLruCache under the app's cache folder, one stream
 * per key, and decodes them again on read. The constructor opens the cache. If that fails,
 * m_diskCache stays null and every method then does nothing or returns null. putBitmap compresses
 * with the format and quality given at construction, then commits and flushes. clearCache deletes
 * every entry and reopens the same folder with the same size limit.
 */
package kr.co.obsavia.walkle.network.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.obsavia.walkle.util.ILog;

/**
 * 디스크 캐시
 * 앱 캐시 폴더 아래 uniqueName 폴더에 비트맵을 압축해서 보관한다.
 */
public class DiskLruImageCache {
    /**
     * DiskLruCache discards a cache written under another APP_VERSION. With VALUE_COUNT at 1, each
     * key holds one stream, read and written as index 0.
     */
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private DiskLruCache m_diskCache;
    private Bitmap.CompressFormat m_compressFormat;
    private int m_iCompressQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        m_compressFormat = compressFormat;
        m_iCompressQuality = quality;
        try {
            File dir = new File(context.getCacheDir(), uniqueName);
            m_diskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            ILog.e("disk cache open failed: " + e);
        }
    }

    public Bitmap getBitmap(String key) {
        if (m_diskCache == null) return null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = m_diskCache.get(key);
            if (snapshot == null) return null;
            InputStream in = snapshot.getInputStream(0);
            // decodeStream gives null for data it cannot decode, so callers see null both on a
            // miss and on a bad entry.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            ILog.e("disk cache read failed: " + e);
            return null;
        } finally {
            // Closing the snapshot releases its open file; decoding has already read the stream by
            // then.
            if (snapshot != null) snapshot.close();
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (m_diskCache == null) return;
        DiskLruCache.Editor editor = null;
        try {
            editor = m_diskCache.edit(key);
            // edit gives null while another editor holds the key, and the write is then skipped.
            if (editor == null) return;
            OutputStream out = editor.newOutputStream(0);
            boolean written = bitmap.compress(m_compressFormat, m_iCompressQuality, out);
            out.close();
            // If compress reports failure the entry is never committed, so the finally block
            // aborts it.
            if (written) {
                editor.commit();
                // flush writes the journal now rather than later, so the committed entry is
                // recorded at once.
                m_diskCache.flush();
            }
        } catch (IOException e) {
            ILog.e("disk cache write failed: " + e);
        } finally {
            // A failed write gives the entry back, or the key could not be edited again.
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    public void clearCache() {
        if (m_diskCache == null) return;
        try {
            // The directory and size are read before delete, because delete closes the cache; the
            // reopened cache therefore matches the old one.
            File dir = m_diskCache.getDirectory();
            long maxSize = m_diskCache.getMaxSize();
            m_diskCache.delete();
            m_diskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
        } catch (IOException e) {
            ILog.e("disk cache clear failed: " + e);
        }
    }
}
