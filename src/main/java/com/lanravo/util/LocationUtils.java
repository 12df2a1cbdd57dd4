package com.lanravo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, as "latitude,longitude" ("" when unknown).
 */
public class LocationUtils {

    private final Context mContext;
    private Location mLocation;

    /** @param context may be null; the location then stays unknown */
    public LocationUtils(Context context) {
        mContext = context;
    }

    /** Calls onUpdated exactly once, also when no location can be read. */
    public void startLocationUpdates(Runnable onUpdated) {
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            mLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // no context, no provider or no location permission
            Timber.e(e, "Location unavailable");
        }
        onUpdated.run();
    }

    public String getLocation() {
        return mLocation == null ? "" : mLocation.getLatitude() + "," + mLocation.getLongitude();
    }
}
