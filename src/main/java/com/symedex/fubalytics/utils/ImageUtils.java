package com.symedex.fubalytics.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.NetworkImageView;
import com.symedex.fubalytics.utils.cache.ImageCacheManager;

public class ImageUtils {

    private static Resources mResources; //No need to be disposed/ released

    @SuppressWarnings("deprecation")
    public static void load(NetworkImageView imageView, String url, int fallbackId, int presetId, int maxSize){
        if (imageView == null) return;
        if (mResources == null)
            mResources = Utils.getContext().getResources();
        // A null URL shows the preset drawable straight away instead of going through the network
        // loader, or no image when there is no preset.
        if (url == null) {
            imageView.setImageDrawable(presetId != 0 ? mResources.getDrawable(presetId) : null);
            return;
        }
        if (url != null && url.startsWith("http")) {
                imageView.setDefaultImageResId(presetId);
                imageView.setErrorImageResId(fallbackId);
            // A nonzero maxSize is appended as a path segment, e.g. ".../img" with 200 becomes
            // ".../img/200".
            if (maxSize != 0)
                url += "/"+maxSize;
                // The ImageLoader takes care of everything
                imageView.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
            } else if (presetId != 0) {
            imageView.setImageDrawable(mResources.getDrawable(presetId));
        }   
    }

    public static void load(NetworkImageView imageView, String strUrl){
        load(imageView, strUrl, 0, 0, 0);
    }

    public static void load(NetworkImageView imageView, String strUrl, int maxSize){
        load(imageView, strUrl, 0, 0, maxSize);
    }

    /**
     * Starts from the rounded smaller width/height ratio, then multiplies it by 1, 2, 3... until the
     * estimate fits free heap memory.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Bytes of ram byte Bitmap will use.
        final long newBitmapSize = height * width * inSampleSize * inSampleSize * 16;

        // Get the free heap memory of the current process.
        long totalMemory = Runtime.getRuntime().freeMemory();

        // Calculate an inSampleSize value from the size ratios, raised
        // on each pass until the estimated size fits in the free memory.

        if (height > reqHeight || width > reqWidth || newBitmapSize > totalMemory) {

            // Calculate ratios of height and width to requested height and
            // width
            int heightRatio, widthRatio;
            int count = 1;
            do {

                heightRatio = Math.round((float) height / (float) reqHeight);
                widthRatio = Math.round((float) width / (float) reqWidth);

                // take the smaller ratio.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                // Multiplying by a growing count raises the sample size on each pass, e.g. a ratio
                // of 2 gives 2, 4, 6, ...; a ratio below 1 counts as 1.
                inSampleSize = Math.max(1, inSampleSize) * count++;

            } while ((((long) height / inSampleSize) * (width / inSampleSize) * 16) > totalMemory);
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read first, so the image dimensions are known without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

}
