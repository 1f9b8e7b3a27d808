/*
 * Video helpers: read an MP4 file's length from its movie header, and round a number to a given
 * count of decimal places.
 */
package com.symedex.fubalytics.video;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.symedex.fubalytics.utils.LogUtils;

import java.io.IOException;

public class UtilsV {
    private static final String TAG = LogUtils.makeLogTag(UtilsV.class);

    /**
     * Length of an MP4 file in seconds, read from its movie header; 0 when the file can't be read.
     */
    public static double getDuration(String path) {
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(path);
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            // Duration is counted in timescale units per second; for example, 90000 at timescale
            // 600 gives 150.0 seconds.
            return (double) header.getDuration() / header.getTimescale();
        } catch (IOException | RuntimeException e) {
            LogUtils.LOGE(TAG, "Could not read the duration of " + path, e);
            // An unreadable file and a zero-length one both give 0, so callers cannot tell them
            // apart.
            return 0;
        } finally {
            if (isoFile != null) {
                try {
                    isoFile.close();
                } catch (IOException e) {
                    LogUtils.LOGE(TAG, "Could not close " + path, e);
                }
            }
        }
    }

    public static double round(double value, int places) {
        double factor = Math.pow(10, places);
        // Scale up, round to a whole number, scale back: round(2.345, 1) gives 23.45, then 23,
        // then 2.3.
        return Math.round(value * factor) / factor;
    }
}
