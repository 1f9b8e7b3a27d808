/*
 * Stores Volley's bitmaps on disk: each url is hashed to a key, and a bitmap is written as one PNG
 * value under it and decoded on reading. Every operation goes through mDiskCache, which open
 * fills; if opening fails it stays null, and get, put and clear then do nothing.
 */
package com.symedex.fubalytics.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.symedex.fubalytics.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Volley image cache that keeps the loaded bitmaps as PNG files in a size-limited disk cache.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {
    private static final String TAG = LogUtils.makeLogTag(DiskLruImageCache.class);
    private static final int APP_VERSION = 1;
    /**
     * One value per entry, which is why reads and writes use index 0.
     */
    private static final int VALUE_COUNT = 1;

    private final File mDirectory;
    private final int mMaxSize;
    private DiskLruCache mDiskCache;

    public DiskLruImageCache(File directory, int maxSize) {
        mDirectory = directory;
        mMaxSize = maxSize;
        open();
    }

    private void open() {
        try {
            mDiskCache = DiskLruCache.open(mDirectory, APP_VERSION, VALUE_COUNT, mMaxSize);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Could not open the image cache", e);
        }
    }

    /**
     * Cache keys may only hold [a-z0-9_-], so the url is turned into its hash.
     */
    private String createKey(String url) {
        // Hex digits fit the allowed key characters; a negative hash works too, for example -1
        // becomes "ffffffff".
        return Integer.toHexString(url.hashCode());
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (mDiskCache == null) return null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(createKey(url));
            // A miss returns null, so the image loader has to fetch the image itself.
            if (snapshot == null) return null;
            InputStream in = snapshot.getInputStream(0);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Could not read " + url, e);
            return null;
        } finally {
            // Closing in finally releases the snapshot on every exit, including the IOException
            // path.
            if (snapshot != null) snapshot.close();
        }
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (mDiskCache == null) return;
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(createKey(url));
            // DiskLruCache hands out no editor while another edit of the same key is open, so this
            // write is skipped.
            if (editor == null) return;
            OutputStream out = editor.newOutputStream(0);
            // PNG is lossless, so the quality value of 100 has no effect.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The stream is closed before commit so the entry's bytes are complete when it is
            // committed.
            out.close();
            if (written) {
                editor.commit();
                mDiskCache.flush();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Could not write " + url, e);
        }
    }

    /**
     * Deletes every cached file and opens an empty cache in the same folder.
     */
    public void clearCache() {
        if (mDiskCache == null) return;
        try {
            mDiskCache.delete();
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Could not clear the image cache", e);
        }
        // Reopening runs even when delete failed, so the cache becomes usable again whenever the
        // folder can be opened.
        open();
    }
}
