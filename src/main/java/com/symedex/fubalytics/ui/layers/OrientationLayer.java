/*
 * Turns tilt readings from an orientation sensor listener into calls that hide an orientation hint
 * or show it at 90, 180 or 270 degrees. Which tilts are accepted depends on whether the screen is
 * in its default rotation. Readings arrive only between onResume and onPause, which enable and
 * disable the listener; getDeviceName is a separate helper that builds a readable device name.
 */
package com.symedex.fubalytics.ui.layers;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationLayer {

    // ---------------------------------------------------------------------------------------------
    // region [ Members and Constants ]
    // ---------------------------------------------------------------------------------------------

    private final Context mContext;
    private OrientationEventListener mOrientationEventListener;
    private OrientationLayerCallback mCallback;
    private static final int THRESHOLD = 45;
    private static final int NORMAL    = 270; // Normal observer view position.

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Constructor ]
    // ---------------------------------------------------------------------------------------------

    public OrientationLayer(Context context, OrientationLayerCallback callback) {
        mContext  = context;
        mCallback = callback;
        mOrientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // detect if the device is in its default orientation
                Display display = getDisplay(mContext);
                // Away from the default rotation, readings from 225 to 315 degrees count as held
                // correctly and hide the hint.
                if (display.getOrientation() != Surface.ROTATION_0) {
                    if (mCallback != null) {
                        if (orientation <= (360 - THRESHOLD) && orientation >= (3 * 90 - THRESHOLD)) {
                            mCallback.hideOrientationLayer();
                        } else {
                            // Division truncates toward zero, so a negative quotient is already
                            // rounded up and is only scaled, while a non-negative one is stepped
                            // up a quarter turn: reading 0 gives 225/90 = 2, so 270; reading 100
                            // gives 1, so 180; reading 200 gives 0, so 90; reading 330 gives
                            // -105/90 = -1, so -90, which the loop below turns into 270.
                            int onScreenAngle = ((NORMAL-orientation-THRESHOLD)/90);
                            if (onScreenAngle < 0) {
                                onScreenAngle *= 90;
                            } else {
                                onScreenAngle = (onScreenAngle+1)*90;
                            }
                            // The lowest quotient is -1 (359 gives -134/90 = -1), so one pass
                            // suffices; the flat-device reading -1 gives 226/90 = 2, hence 270.
                            while (onScreenAngle < 0) {
                                onScreenAngle += 360;
                            }
                            mCallback.showOrientationLayer(onScreenAngle);
                        }
                    }
                } else {
                    if (mCallback != null) {
                        // In the default rotation, readings up to 45 or from 330 upward hide the
                        // hint, including the -1 reported when the device lies flat.
                        if (orientation <= THRESHOLD || orientation >= 330) {
                            mCallback.hideOrientationLayer();
                        } else {
                            int angle;
                            // Readings 241 to 329 map to 90, 46 to 120 map to 270, and 121 to 240
                            // map to 180; for example 90 gives 270 and 180 gives 180.
                            if (orientation > 240 && orientation < 330) {
                                angle = 90;
                            } else {
                                if (orientation <= 120 && orientation >= 40) {
                                    angle = 270;
                                } else {
                                    angle = 180;
                                }
                            }
                            mCallback.showOrientationLayer(angle);
                        }
                    }
                }
            }
        };
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ UI ]
    // ---------------------------------------------------------------------------------------------

    public Display getDisplay(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Utils ]
    // ---------------------------------------------------------------------------------------------

    public void onResume() {
        // Starts sensor delivery to the listener; onPause stops it again.
        mOrientationEventListener.enable();
    }

    public void onPause() {
        mOrientationEventListener.disable();
    }

    /**
     * Returns the consumer friendly device name
     */
    public String getDeviceName() {
        // The prefix test is case-sensitive; maker "abc" with model "Z9" gives "Abc Z9", while
        // model "abc Z9" gives "Abc Z9" from the model alone.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input gives an empty string; a first letter that is already upper case
        // leaves the string untouched.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region [ Listener/Callback ]
    // ---------------------------------------------------------------------------------------------

    public interface OrientationLayerCallback {
        void hideOrientationLayer();
        void showOrientationLayer(int angle);
    }

    // endregion
}
