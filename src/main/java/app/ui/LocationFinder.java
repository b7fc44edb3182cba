/*
 * Requests one location fix and hands it to a callback as a GeoPoint. requestLocation prefers the
 * network provider with coarse accuracy and falls back to GPS with fine accuracy. If neither
 * provider is enabled, no request is made and the callback never runs. The manager and listener
 * are kept in fields so stopLocation can cancel a pending request.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationFinder {

    LocationManager locationManager;
    /**
     * Replaced on each requestLocation, so only the last request can be cancelled.
     */
    LocationListener locationListener;

    /**
     * Lint's permission check is suppressed, so the caller must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        Criteria criteria;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (networkEnabled) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    Double lat = location.getLatitude();
                    Double lon = location.getLongitude();

                    callback.onLocationReceived(new GeoPoint(lat, lon));
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // A null Looper delivers the callback on the calling thread, which therefore needs a
            // Looper.
            locationManager.requestSingleUpdate(criteria, locationListener, null);

        } else {

            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {

                        Double lat = location.getLatitude();
                        Double lon = location.getLongitude();
                        callback.onLocationReceived(new GeoPoint(lat, lon));
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };

                locationManager.requestSingleUpdate(criteria, locationListener, null);
            }
        }
    }

    /**
     * Both fields are nulled after removal, so a second call does nothing.
     */
    public void stopLocation() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
            locationListener = null;
        }
    }


    /**
     * Coordinates are narrowed from double to float, which keeps about seven significant digits.
     */
    public static class GeoPoint {

        /**
         * The -1 defaults are always replaced, since the only constructor sets both fields.
         */
        public float longitude = -1;
        public float latitude = -1;

        public GeoPoint(double lat, double lon) {

            longitude = (float) lon;
            latitude = (float) lat;

        }

    }

    public interface LocationCallback {
        void onLocationReceived(GeoPoint location);
    }
}
