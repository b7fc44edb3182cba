/*
 * Shows a full-width dialog with a map where the user picks a point, and hands its latitude and
 * longitude to a LocationPickListener when OK is tapped. The constructor builds and shows the
 * dialog before the map loads. When the map is ready it either centers on a preset point
 * (fixedLocation), or, with a location permission, starts GPS updates, moves to the last network
 * fix and lets each tap move the marker. latitude and longitude are shared by the fix, the tap
 * handler and the OK button. Dismissing the dialog stops GPS updates and removes the map fragment.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.alibabafood.R;

import app.util.AppUtils;

public class MapLocationDialog {
    /**
     * Null until the map is ready; requestLocation and the tap handler use it, and both run only
     * from onMapReady.
     */
    GoogleMap map;
    Activity activity;
    LocationPickListener listener;
    Dialog dialog;
    Button okButton;
    MapFragment mapFragment;
    /**
     * 0.0 means no point has been chosen yet, and the OK button tests only latitude for that, so a
     * point with latitude exactly 0 counts as not chosen. Both values are overwritten by the last
     * network fix or by each tap, or they hold the preset point when fixedLocation is true.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;
    /**
     * When this is true before the map is ready, the map centers on the current latitude and
     * longitude at zoom 14 with a marker, requests no location and ignores taps.
     */
    Boolean fixedLocation = false;
    /**
     * Registered for GPS updates while the dialog is open; removed when it closes.
     */
    GpsLocationListener locationListener = new GpsLocationListener();


    /**
     * setupDialog runs first so the dialog is already showing when initMap looks up the map
     * fragment; the map itself arrives later through onMapReady, so picking can start only after
     * that.
     */
    public MapLocationDialog(LocationPickListener listener, Activity activity) {
        this.activity = activity;
        this.listener = listener;
        setupDialog();
        initMap();
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialogmap);
        Typeface typeface = AppUtils.getAppTypeface(activity);
        okButton = dialog.findViewById(R.id.bt_dialogmap_ok);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no point picked, a toast is shown and the dialog stays open.
                if (latitude == 0) {
                    ToastHelper.showToast(activity, activity.getString(R.string.location_not_defined));
                } else {
                    // Hands over the latest point, whether it came from a tap or from the last
                    // network fix, then closes the dialog, which also runs the dismiss listener
                    // below.
                    listener.onLocationPicked(latitude, longitude);
                    dialog.dismiss();
                }
            }
        });


        //Show dialog
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so only the size changes: full width, height
        // of the content, applied after show().
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        // The map fragment was looked up in the activity's fragment manager, so it is removed
        // there when the dialog closes, and GPS updates stop with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
                if (mapFragment != null) {
                    activity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
                }
            }
        });
    }


    /**
     * Called only from onMapReady, once map is set. Registers the GPS listener, then either asks
     * the user to turn GPS on or, when it is on, moves the camera to the last network fix. Any
     * exception, such as a refused permission, ends up as a toast carrying its message.
     */
    private void requestLocation() {


        try {
            LocationManager locationManager;

            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);


            // With neither fine nor coarse permission nothing is done: no updates and no camera
            // move.
            if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            } else {
                // A minimum time and distance of 0 asks for every fix; registration comes before
                // the GPS check, so updates are registered even while the provider is off.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);


                // With GPS off the last fix is not read, so the map opens without a marker until
                // the user taps.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(activity);

                    builder.setMessage(activity.getString(R.string.location_is_off_would_like_to_turn_on));

                    builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                            // Checks again on tap, since GPS may have been turned on while the
                            // prompt was open; only if it is still off does this open the system
                            // location settings.
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    // builder.show() returns the shown dialog; its message view exists only after
                    // showing and is then aligned to the right.
                    AlertDialog alert = builder.show();
                    ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.RIGHT);

                } else {
                    // The starting point comes from the network provider's last fix, not from GPS,
                    // even though GPS is the provider registered; it is null when there is none,
                    // and then the map and the point stay unchanged.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();


                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(latitude, longitude))
                                .zoom(12)
                                .build();
                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        // This marker is added without clearing the map; the first tap clears it
                        // along with any other marker.
                        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));

                    }
                }
            }
        } catch (Exception e) {
            ToastHelper.showToast(activity, e.getMessage());
        }
    }

    private void initMap() {
        // Expects a MapFragment with id mapMabda in the activity's fragment manager; the map is
        // delivered asynchronously, so map stays null until onMapReady runs.
        mapFragment = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapMabda));

        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // The my-location layer is turned on and location is requested only if at least
                // one location permission is held. Below API 23 the check is skipped, since
                // permissions are granted at install there.
                if (!fixedLocation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        map.setMyLocationEnabled(true);
                        requestLocation();
                    }
                }


                if (googleMap == null) {
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.map_not_available_on_your_phone), Toast.LENGTH_SHORT)
                            .show();
                }

                if (!fixedLocation) {
                    // Each tap clears all markers, drops one at the tapped spot and stores that
                    // spot, so the last tap wins; tapping 35.7, 51.4 and then 35.8, 51.3 leaves
                    // one marker and latitude 35.8.
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            map.clear();
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            map.addMarker(markerOptions);
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;
                        }
                    });
                } else {
                    // Fixed mode shows the preset point closer in, at zoom 14, than the zoom 12
                    // used for the network start point.
                    LatLng latLng = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(14)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    map.addMarker(markerOptions);
                }
            }
        });
    }

    /**
     * Only keeps GPS running while the dialog is open; the point comes from the last fix and from
     * taps, so a fix here must not overwrite the user's tap.
     */
    private static class GpsLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        }
    }
}
