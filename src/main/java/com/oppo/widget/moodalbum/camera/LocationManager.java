/*
 * Picks the freshest cached fix from the GPS and network providers without asking for new updates.
 * Each provider's last known location is read in turn, and the one with the larger getTime is
 * kept. The Context and Listener are stored at construction.
 */
package com.oppo.widget.moodalbum.camera;

import android.content.Context;
import android.location.Location;
import android.util.Log;

public class LocationManager {
    private static final String TAG = "LocationManager";
    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER
    };
    private Context mContext;
    private Listener mListener;

    public LocationManager(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
    }

    // The newest last known location of the providers; null when there is none.
    public Location getCurrentLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location loc = null;
            try {
                loc = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // A provider the app has no permission for is skipped rather than failing the
                // call. If neither provider gives a fix, the result is null.
                Log.w(TAG, "getCurrentLocation: no permission for " + provider);
            }
            // Only a strictly newer fix replaces the best, so on equal times the GPS fix, read
            // first, is kept.
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }
        return best;
    }

    public interface Listener {
        void showGpsOnScreenIndicator(boolean hasSignal);
        void hideGpsOnScreenIndicator();
    }
}
