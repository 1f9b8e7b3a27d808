/*
 * Runs under Robolectric and checks two helpers against fixed inputs: that
 * LocationUtils.getLatestLocation returns the last known location with the newest time among the
 * providers, and that ImageUtils.calculateInSampleSize returns the expected scale-down factor for
 * an image larger than the requested size.
 */
package com.symedex.fubalytics.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {

    private static Location location(String provider, long time) {
        Location location = new Location(provider);
        location.setTime(time);
        return location;
    }

    @Test
    public void latestLocationIsTheNewestOfTheKnownOnes() {
        LocationManager manager = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Network has the largest time, 3000, and is set in the middle, so the expected provider
        // cannot come from being set first or last.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 1000));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 3000));
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(LocationManager.PASSIVE_PROVIDER, 2000));

        assertEquals(LocationManager.NETWORK_PROVIDER, LocationUtils.getLatestLocation().getProvider());
    }

    @Test
    public void sampleSizeOfAnImageLargerThanAskedIsTheSmallerRatio() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 200;
        options.outHeight = 100;

        // A 200x100 image against a 40x25 request gives width ratio 200/40 = 5 and height ratio
        // 100/25 = 4, and the test expects the smaller, 4.
        assertEquals(4, ImageUtils.calculateInSampleSize(options, 40, 25));
    }
}
