/*
 * Shows shops as markers on a Google map and lets the user open a shop's details, vote on it and
 * ask the server which shops are near them. On create it asks for location permission, loads the
 * map fragment asynchronously, offers the location settings if GPS is off and sets up the toolbar.
 * When the map is ready it connects a GoogleApiClient and fetches a server default location. That
 * response moves the camera, starts the shop fetch and installs the marker, info window and map
 * click handlers, which fill a shared details panel from the parsed shops list. The first location
 * fix re-adds shop markers from the stored response, places a user marker and records the
 * coordinates that submitLocation sends to the server.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.ShopsAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ShopDetails;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity that is the map-ready callback, the GoogleApiClient connection callbacks and the
 * fused location listener, so map setup, client connection and location fixes all arrive on these
 * methods.
 */
public class ShopsOnMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Start at 0.0 and are compared with each new fix in onLocationChanged.
     */
    Double lastLatitude = 0.0, lastLongitude = 0.0;
    /**
     * Set from the first accepted fix; a userLatitude of 0 is read by submitLocation as no
     * location yet.
     */
    private Double userLatitude = 0.0, userLongitude = 0.0;

    GoogleMap googleMap;
    MapFragment mapFragment;
    MarkerOptions markerOptions;
    Marker locationMarker;
    /**
     * Reused as a scratch position for each shop marker, the last known location and the user's
     * fix.
     */
    LatLng currentLatLng;
    /**
     * Parsed shop list; stays null until a shop response is parsed, and the info window adapter
     * and click handlers search it by id.
     */
    List<ShopDetails> shops;
    Typeface typeface;
    private FrameLayout itemDetailsLayout;
    /**
     * Raw shop response kept so onLocationChanged can build the markers again from it.
     */
    String shopsData;
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    /**
     * Updated by the camera idle listener; zoom starts at 15 and is reused when the camera moves
     * to the user's fix.
     */
    LatLng cameraTarget;
    float zoom = 15f;
    /**
     * Used for the first camera position; replaced by the server's lat and lon when its lat text
     * is longer than 3 characters.
     */
    Double defaultLatitude = 30.562, defaultLongitude = 49.1727;

    /**
     * Cleared after the first accepted fix so that onLocationChanged acts only once.
     */
    Boolean firstLocation= true;

    /**
     * The request uses code 1, which onRequestPermissionsResult answers by calling loadMap again
     * on a grant, so the map loads either way and loads a second time after a grant.
     */
    private void initViews(){

        itemDetailsLayout = findViewById(R.id.fm_item_details);

        // Below API 23 location permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //dynamic permission
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }

        loadMap();
    }

    /**
     * A null jsonStr keeps the previously parsed list, so a call with no new data places markers
     * for the shops already held.
     */
    private void addShopMarkers(String jsonStr){

        if (jsonStr != null){
            shops = AppUtils.parseShopDetails(jsonStr);
        }


        if (shops != null){
            for (int i=0; i<shops.size(); i++){

                final ShopDetails shop = shops.get(i);

                // A non-numeric latitude or longitude throws NumberFormatException and ends the
                // loop, leaving later shops without markers.
                currentLatLng = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));

                // Needs googleMap set, so this method is only reached after onMapReady has stored
                // the map.
                final MarkerOptions shopMarkerOptions = new MarkerOptions();
                shopMarkerOptions.position(currentLatLng).title(shop.getName());
                final Marker shopMarker = googleMap.addMarker(shopMarkerOptions);

                //set shop image
                try{
                    // Glide loads the logo asynchronously from the base url string plus
                    // "Opitures/" plus the logo name, so the marker shows the default pin until
                    // the bitmap arrives and its icon is swapped.
                    Glide.with(this).asBitmap().load(getString(R.string.url) + "Opitures/" + shop.getLogo())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                    // Every logo is scaled to 120 by 120 pixels without filtering,
                                    // whatever its source size.
                                    Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 120, 120, false);

                                    shopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                                }

                                // Nothing is held by this target, so there is nothing to release
                                // when Glide clears the load.
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }catch (Exception ex){
                    // Only exceptions thrown while the load is being started land here; they give
                    // the marker a green default pin (hue 120).
                    shopMarker.setIcon(BitmapDescriptorFactory.defaultMarker(120));
                }

                // The tag holds the shop id. The info window adapter, the click
                // handlers and the vote and comment calls all look the shop up by it.
                shopMarker.setTag(shop.getId());

            }
        }
    }

    /**
     * Must run after setContentView because it looks up the toolbar view; the AppUtils helpers
     * then set the nearby_stores title and hide the Sabad views and the search icon.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);

        appUtils.setupToolbar(getString(R.string.nearby_stores));
        appUtils.hideSabadViews();
        appUtils.hideSearchIcon();
    }

    /**
     * One details panel is shared by all shops. Each call rewrites its texts and replaces every
     * click listener, so the listeners always act on the shop last passed in from the info window
     * adapter.
     */
    private void showShopDetails(final ShopDetails shop) {

        itemDetailsLayout.setVisibility(View.VISIBLE);

        // Tapping the row opens ShopInfo with the shop id passed as the "shopId" string extra.
        findViewById(R.id.ln_item_shops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopsOnMapActivity.this, ShopInfo.class);

                intent.putExtra("shopId", shop.getId());

                startActivity(intent);
            }
        });

        final LinearLayout ln_comment = findViewById(R.id.ln_comment);
        final LinearLayout ln_like = findViewById(R.id.ln_like);
        final LinearLayout ln_dislike = findViewById(R.id.ln_dis_like);

        final ImageView img_tatil = findViewById(R.id.img_tatil);

        final TextView txt_like = findViewById(R.id.tv_likes);
        txt_like.setTypeface(typeface);
        final TextView txt_dislike = findViewById(R.id.tv_dis_likes);
        txt_dislike.setTypeface(typeface);
        final TextView txt_peyk_lib = findViewById(R.id.tv_free_peyk);
        txt_peyk_lib.setTypeface(typeface);
        final TextView txt_tatil = findViewById(R.id.tv_tatils);
        txt_tatil.setTypeface(typeface);
        final TextView txt_tatil_msg = findViewById(R.id.tv_tatil);
        txt_tatil_msg.setTypeface(typeface);
        final TextView txt_open_howlong = findViewById(R.id.tv_time_left);
        txt_open_howlong.setTypeface(typeface);

        final TextView txt_comment = findViewById(R.id.tv_comment);
        txt_comment.setTypeface(typeface);

        TextView txt_onvan = findViewById(R.id.onvan);
        txt_onvan.setTypeface(typeface);
        txt_onvan.setSelected(true);

        TextView txt_time_deliver = findViewById(R.id.time_deliver);
        txt_time_deliver.setTypeface(typeface);

        TextView txt_address = findViewById(R.id.address);
        txt_address.setTypeface(typeface);

        TextView txt_tozih = findViewById(R.id.tozih);
        txt_tozih.setTypeface(typeface);

        ImageView img_shopitem = findViewById(R.id.img);
        ImageView img_shopitem_open_close = findViewById(R.id.tv_open_close);

        final TextView img_shopitem_info = findViewById(R.id.img_shopitem_info);

        txt_onvan.setText(shop.getName());
        txt_tozih.setText("");
        txt_time_deliver.setText(shop.getDeliveryTime());
        txt_address.setText(shop.getAddress());

        final String imgShopLogo = shop.getLogo();

        // Logo names of 5 characters or fewer count as no logo. For example "a.png" has exactly 5
        // and gets the launcher icon, while "ab.png" is loaded from the server.
        if (imgShopLogo.length() > 5)
            Glide.with(this).load(getString(R.string.url) + "Opitures/"+imgShopLogo).into(img_shopitem);
        else
            img_shopitem.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));

        // Closed shops get the close GIF and the tatil views; open shops get the open GIF and hide
        // the tatil image and message.
        if (shop.getActive() == 0) { // shop is closed
            Glide.with(this).asGif().load(R.raw.close)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shopitem_open_close);

            img_tatil.setVisibility(View.VISIBLE);
            txt_tatil_msg.setVisibility(View.VISIBLE);
            txt_tatil_msg.setText(shop.getWorkFrom());
            // A holiday value of 1 shows only the holiday label. Otherwise workFrom is read as the
            // opening-hours count, and "0" switches to the "in some minutes" text.
            if (shop.getHoliday() == 1) {
                txt_tatil.setVisibility(View.VISIBLE);
            } else {
                txt_open_howlong.setVisibility(View.VISIBLE);
                // With workFrom "3" this shows the from text, then "3" plus the hour text in
                // orange, then accept_orders.
                if (!shop.getWorkFrom().equals("0"))
                    txt_open_howlong.setText(Html.fromHtml(getString(R.string.from) + "<font color='#FA8E03'>" + shop.getWorkFrom() + getString(R.string.hour) + "</font> " + getString(R.string.accept_orders)));
                else
                    txt_open_howlong.setText(Html.fromHtml(getString(R.string.from) + getString(R.string.accept_orders_in_some_mins)));
            }
        } else {
            Glide.with(this).asGif().load(R.raw.open)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(img_shopitem_open_close);
            img_tatil.setVisibility(View.GONE);
            txt_tatil_msg.setVisibility(View.GONE);
        }

        // Raised above overlapping siblings so the info icon receives its taps.
        img_shopitem_info.bringToFront();
        img_shopitem_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopsAdapter.openShopInfo(ShopsOnMapActivity.this, shop.getId());
            }
        });

        // Concatenating with an empty string passes a String, so setText never takes the count as
        // a resource id.
        txt_comment.setText("" + shop.getCommentCount());
        ln_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopsOnMapActivity.this, Comments.class);
                intent.putExtra("admins", "admin");
                // Comments takes the id as an int, so a non-numeric shop id throws
                // NumberFormatException here.
                intent.putExtra("id", Integer.parseInt(shop.getId()));
                intent.putExtra("onvan", shop.getName());
                startActivity(intent);
            }
        });

        txt_like.setText("" + shop.getLikes());
        txt_dislike.setText("" + shop.getDislikes());

        ln_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is sent as the what parameter: "like" here, "disLike" for
                // the other button.
                sendVote(shop.getId(), "like");
            }
        });
        ln_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVote(shop.getId(), "disLike");
            }
        });

        txt_peyk_lib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMarzPost(ShopsOnMapActivity.this, shop.getId());
            }
        });
    }

    /**
     * getMapAsync calls onMapReady on the main thread; a second call, as after a permission grant,
     * runs onMapReady again and so builds and connects a new client.
     */
    private void loadMap() {
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Posts the user's coordinates as a form-encoded lat and lon body and reports the server's
     * answer as a dialog or a toast.
     */
    private void checkNearbyShops() {

        // floor(random times 9000000000) plus 1000000000 always gives a 10-digit number, e.g. 0.5
        // gives 5500000000, so each request URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("lat", String.valueOf(userLatitude))
                .appendQueryParameter("lon", String.valueOf(userLongitude));

        String query = builder.build().getEncodedQuery();

        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The literal "errordade" result is handled as a failed load.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        final String shopId = jsonObject.optString("id");
                        String errorMessage = jsonObject.optString("err");

                        // An err text longer than 5 characters is shown in a dialog. Otherwise an
                        // empty id gives the no_store_nearby toast, and a non-empty id shows
                        // nothing.
                        if (errorMessage.length() > 5) {//if a message is set, it will be shown here
                            AlertDialog.Builder alert = new AlertDialog.Builder(ShopsOnMapActivity.this);

                            alert.setMessage(errorMessage);
                            String yesTxt = getString(R.string.accept);
                            alert.setPositiveButton(yesTxt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            // The message and button views exist only after show(), which is why
                            // they are looked up from the shown dialog.
                            AlertDialog dialog = alert.show();
                            TextView messageText = dialog.findViewById(android.R.id.message);
                            messageText.setGravity(Gravity.RIGHT);

                            messageText.setTypeface(typeface);

                            Button yesButton = dialog.findViewById(android.R.id.button1);
                            yesButton.setTypeface(typeface);

                            Button noButton = dialog.findViewById(android.R.id.button2);
                            noButton.setTypeface(typeface);
                        } else if (shopId.length() <= 0) {
                            ToastHelper.showToast(ShopsOnMapActivity.this, getString(R.string.no_store_nearby));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true, this, "", query).execute(getString(R.string.url) + "/sellers/getShops.php?n="+n);
    }

    /**
     * Stores the raw response in shopsData before placing markers, so a later first fix can place
     * them again from it.
     */
    private void fetchShops() {

        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        HttpGetTask getShops = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else {
                    shopsData = result;

                    addShopMarkers(result);
                }
            }
        }, true, this, "");

        getShops.execute(getString(R.string.url) + "/sellers/getShops.php?n="+n + "&mapAct=true");
    }

    /**
     * Only the GPS provider is checked, so the dialog appears whenever GPS is off even if other
     * location sources are on. Any exception while building the dialog is printed and the screen
     * is left as it is.
     */
    private void checkGpsEnabled(){
        try {
            LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setMessage(getString(R.string.location_is_off_want_to_turn_on));

                alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();

                                LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                                // The state is read again on tap, so the settings screen opens
                                // only if GPS is still off at that moment.
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton(getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = alertDialogBuilder.show();

                TextView messageText = alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.RIGHT);
                messageText.setTypeface(typeface);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A user id of "0" gets the only_users_can_do_that toast and no request is sent.
     */
    private void sendVote(final String id , String what){
        if (AppUtils.getUserId(this).equals("0")) {
            ToastHelper.showToast(this, getString(R.string.only_users_can_do_that));
        } else {

            long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

            HttpGetTask voteTask = new HttpGetTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String result) {
                    if (result.equals("errordade")) {
                        ToastHelper.showToast(ShopsOnMapActivity.this, getString(R.string.problemload));
                    } else {
                        // Only results containing "#err" are shown, with that marker removed;
                        // other replies are silent and the like counts on the panel are not
                        // updated here.
                        if (result.contains("#err")) {
                            ToastHelper.showToast(ShopsOnMapActivity.this, result.replace("#err",""));
                        }
                    }
                }
            },false,ShopsOnMapActivity.this,"");

            // The user id, vote kind and shop id are joined into the URL without encoding.
            voteTask.execute(getString(R.string.url)+"/getLikeDislike.php?n="+n+"&uid="+AppUtils.getUserId(ShopsOnMapActivity.this)+"&what="+what+"&id="+id);

        }
    }

    /**
     * Removes this activity as the fused location listener; an exception, such as one from a
     * client that is not connected, is only printed.
     */
    protected void stopLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The map is stored before the client connects because onConnected uses googleMap. Camera
     * placement, the shop fetch and all map listeners wait for the default location reply, and an
     * "errordade" reply skips every one of them.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;

        buildGoogleApiClient();

        googleApiClient.connect();

        //get server default location
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (!result.equals("errordade")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // A lat of "30.5" (4 characters) replaces the defaults, while "" or "0"
                        // keeps them. A parse failure is swallowed, and if lat parses but lon
                        // fails only the latitude changes.
                        if (jsonObject.optString("lat").length() > 3){
                            defaultLatitude = Double.parseDouble(jsonObject.optString("lat"));
                            defaultLongitude = Double.parseDouble(jsonObject.optString("lon"));
                        }
                    } catch (Exception ex) {
                    }

                    if (googleMap != null) {
                        LatLng latLng = new LatLng(defaultLatitude, defaultLongitude);

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

                        // Keeps the user's latest zoom so the camera move on the first fix reuses
                        // it.
                        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                CameraPosition position = googleMap.getCameraPosition();

                                zoom = position.zoom;

                                cameraTarget = googleMap.getCameraPosition().target;
                            }
                        });

                        // fetch shops
                        fetchShops();

                        // A tap on empty map hides the details panel.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                itemDetailsLayout.setVisibility(View.GONE);
                            }
                        });

                        // Only markers with a tag, meaning shop markers, open their info window;
                        // the user marker has none. Returning false leaves the map's default
                        // behaviour in place, which centres the camera on the marker.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                try {
                                    if (marker.getTag() != null) {
                                        if (marker.getTag().toString() != null){
                                            marker.showInfoWindow();
                                        }
                                    }
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }

                                return false;
                            }
                        });

                        // Used as a hook rather than a view: getInfoWindow fills the details panel
                        // for the tapped shop and returns null. With both methods returning null
                        // the map draws its default window with the marker's title.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {

                                if (marker.getTag() != null) {
                                    if (marker.getTag().toString() != null){
                                        for (int i=0; i<shops.size(); i++){
                                            if (shops.get(i).getId().equals(marker.getTag().toString())){
                                                showShopDetails(shops.get(i));
                                                return null;
                                            }
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });

                        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                marker.getTag().toString();

                                for (int i=0; i<shops.size(); i++){
                                    if (shops.get(i).getId().equals(marker.getTag().toString())){
                                        break;
                                    }
                                }
                            }
                        });
                    }

                    // The my-location layer is turned on if either location permission is granted,
                    // and only in the branch for a reply that is not "errordade".
                    if (ContextCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(ShopsOnMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }

                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getDefLocation.php?n="+n);
    }

    /**
     * Without either location permission it returns early, so no updates are requested and the
     * my-location button listener is not set.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getLastLocation can return null, as when the device has no cached fix; currentLatLng is
        // then left unchanged.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null)
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Requested with or without a last known location, whose absence leaves the first fix to
        // these updates. 1000 ms interval and 0.1 m minimum displacement. Only the first fix is
        // used, because onLocationChanged ignores later ones.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setSmallestDisplacement(0.1F);

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

        // Tapping the my-location button re-runs the GPS check; returning false lets the map still
        // centre on the user.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                checkGpsEnabled();
                return false;
            }
        });

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * requestWindowFeature must come before setContentView. The typeface is loaded before
     * checkGpsEnabled, whose dialog uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.map_activity);

        typeface = AppUtils.getAppTypeface(this);

        initViews();

        checkGpsEnabled();
        setupToolbar();
    }

    /**
     * A fix is taken only if both coordinates differ from lastLatitude and lastLongitude and no
     * fix has been taken yet. With both at 0.0, a fix with latitude exactly 0.0 is skipped.
     */
    @Override
    public void onLocationChanged(Location location) {
        if ((lastLatitude != location.getLatitude() && lastLongitude != location.getLongitude()) && firstLocation){
            // If the shop fetch has not returned yet, shopsData and shops are both null and no
            // shop markers are added here.
            addShopMarkers(shopsData);

            //remove previous marker if exists
            if (locationMarker != null){
                locationMarker.remove();
            }

            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            MarkerOptions marker = new MarkerOptions()
                    .position(currentLatLng);

            // The user's marker uses hue 300 so it stands apart from the green fallback shop pins.
            marker.icon(BitmapDescriptorFactory.defaultMarker(300));

            locationMarker = googleMap.addMarker(marker);

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));

            firstLocation = false;

            if (markerOptions != null)
                googleMap.addMarker(markerOptions);

            // These coordinates are what checkNearbyShops sends when submitLocation is called.
            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();
        }
    }

    /**
     * Code 1 matches the request made in initViews; only the first result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadMap();
                } else {
                    ToastHelper.showToast(this, getString(R.string.gps_permission_denied));
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects after a stop (e.g. back from the location settings); onConnected then asks
        // for location updates again. Before the map is ready there is no client yet.
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            // The client is disconnected on every stop. Location updates stop with it, and
            // onStart connects it again.
            googleApiClient.disconnect();
        }
    }

    /**
     * Each call builds a new client with this activity as both the connection and failure
     * callbacks, and replaces the previous reference.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The public method with a View parameter matches an onClick handler from the layout. Only the
     * latitude is checked, and 0 means no fix has been taken yet.
     */
    public void submitLocation(View view) {
        if (!(userLatitude == 0))
            checkNearbyShops();
        else
            ToastHelper.showToast(this, getString(R.string.specify_your_location));
    }
}
