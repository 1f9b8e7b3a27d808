/*
 * Lazily builds one image loader on ApiHelper's request queue, backed by a disk cache in the
 * "images" subfolder of the app cache folder.
 */
package com.symedex.fubalytics.utils.cache;

import com.android.volley.toolbox.ImageLoader;
import com.symedex.fubalytics.sync.ApiHelper;
import com.symedex.fubalytics.utils.Utils;

import java.io.File;

/**
 * Holds the app's one image loader and the disk cache behind it.
 */
public class ImageCacheManager {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;
    private static ImageCacheManager mInstance;

    private final ImageLoader.ImageCache mImageCache;
    private final ImageLoader mImageLoader;

    private ImageCacheManager() {
        // Needs Utils.setContext to have run first, since getContext returns the stored context.
        mImageCache = new DiskLruImageCache(new File(Utils.getContext().getCacheDir(), "images"), DISK_CACHE_SIZE);
        mImageLoader = new ImageLoader(ApiHelper.getInst().getRequestQueue(), mImageCache);
    }

    /**
     * Synchronized so two threads calling first cannot build two loaders.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public ImageLoader.ImageCache getCache() {
        return mImageCache;
    }
}
