/*
 * Opens the default camera and configures a MediaRecorder from the stored video quality setting.
 * Low and high apply the matching camcorder profile directly; any other setting builds a middle
 * profile by averaging the two profiles' frame rate, frame size and video bit rate, matched to
 * what the camera parameters report, and takes audio settings and codecs from the high profile.
 */
package com.symedex.fubalytics.utils;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.symedex.fubalytics.ui.layers.CameraPreview;

import java.util.List;

public class CameraUtils {

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Any exception from opening is printed and turned into a null return, so callers must
            // check for null.
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    public static void setMediaRecorderQuality(MediaRecorder mediaRecorder,
            Camera.Parameters cameraParams) {
        // Medium and any unknown value fall into the averaged branch below.
        int quality = SettingsUtils.getVideoQuality();
        if (quality == SettingsUtils.VIDEO_QUALITY_LOW) {
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        } else if (quality == SettingsUtils.VIDEO_QUALITY_HIGH) {
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        } else {
            // default: halfway between the low and high profiles
            CamcorderProfile low = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            CamcorderProfile high = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            // Output format comes first because a MediaRecorder accepts frame rate, size and
            // encoders only after it.
            mediaRecorder.setOutputFormat(high.fileFormat);
            int minDelta = Integer.MAX_VALUE;
            int best = 0;
            // Integer average: rates of 15 and 30 give 22; the nearest supported rate wins and
            // ties keep the earlier one, since the test is strict, so [15, 24, 30] picks 24.
            int average = (low.videoFrameRate + high.videoFrameRate) / 2;
            List<Integer> frameRates = cameraParams.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                for (int i = 0; i < frameRates.size(); i++) {
                    if (Math.abs(frameRates.get(i) - average) < minDelta) {
                        minDelta = Math.abs(frameRates.get(i) - average);
                        best = i;
                    }
                }
                mediaRecorder.setVideoFrameRate(frameRates.get(best));
            } else {
                // When discrete rates are null, both ends of each supported range are compared,
                // but the chosen range's upper end is always used. Ranges are given in frames per
                // 1000 seconds, so they are divided by 1000 first.
                List<int[]> fpsRanges = cameraParams.getSupportedPreviewFpsRange();
                // For ranges [15000, 15000] and [24000, 30000] with an average of 22, the lower
                // end 24 is closest, so the second range wins and 30 is set.
                for (int i = 0; i < fpsRanges.size(); i++) {
                    if (Math.abs(fpsRanges.get(i)[0] / 1000 - average) < minDelta) {
                        minDelta = Math.abs(fpsRanges.get(i)[0] / 1000 - average);
                        best = i;
                    }
                    if (Math.abs(fpsRanges.get(i)[1] / 1000 - average) < minDelta) {
                        minDelta = Math.abs(fpsRanges.get(i)[1] / 1000 - average);
                        best = i;
                    }
                }
                mediaRecorder.setVideoFrameRate(fpsRanges.get(best)[1] / 1000);
            }
            List<Camera.Size> videoSizes = cameraParams.getSupportedVideoSizes();
            // A null list means the camera offers no separate video sizes, so preview sizes are
            // used instead.
            if (videoSizes == null) {
                videoSizes = cameraParams.getSupportedPreviewSizes();
            }
            Camera.Size videoSize = CameraPreview.getOptimalPreviewSize(videoSizes,
                    (low.videoFrameWidth + high.videoFrameWidth) / 2,
                    (low.videoFrameHeight + high.videoFrameHeight) / 2);
            mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
            mediaRecorder.setVideoEncodingBitRate((low.videoBitRate + high.videoBitRate) / 2);
            mediaRecorder.setAudioEncodingBitRate(high.audioBitRate);
            mediaRecorder.setAudioChannels(high.audioChannels);
            mediaRecorder.setAudioSamplingRate(high.audioSampleRate);
            mediaRecorder.setVideoEncoder(high.videoCodec);
            mediaRecorder.setAudioEncoder(high.audioCodec);
        }
    }
}
