/*
 * Finds the most recent last-known location across the best enabled fine-accuracy provider and the
 * GPS, network and passive providers, comparing fix times; returns null if none has a fix.
 */
package com.symedex.fubalytics.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

    public static Location getLatestLocation() {
        LocationManager locationManager = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers; null means none fits, and the named
        // providers are still checked below.
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location bestLocation = null;
        if (bestProvider != null) {
            bestLocation = locationManager.getLastKnownLocation(bestProvider);
        }
        Location location = getLatest(bestLocation, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        location = getLatest(location, locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        return getLatest(location, locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
    }

    private static Location getLatest(Location l1, Location l2) {
        // A null location loses to any other; on equal times the first argument is kept.
        if (l1 == null) return l2;
        else if (l2 == null) return l1;
        else if (l2.getTime() > l1.getTime()) return l2;
        return l1;
    }
}
