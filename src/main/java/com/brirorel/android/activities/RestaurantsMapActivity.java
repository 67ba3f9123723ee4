/*
 * Shows the restaurants of the user's selected city as map markers and opens a restaurant's page
 * when its info window is tapped. On resume the Google API client connects, and onConnected checks
 * the location providers, reads the last known fix and fetches the city's places with Retrofit.
 * The response redraws all markers and fits the camera to them. If the fix lies in the selected
 * city the camera then zooms to it; with no fix, one live update is awaited instead. The markers
 * map, the bounds builder and the list of pending calls are shared between the request callbacks,
 * the map listeners and the lifecycle methods that cancel the calls.
 */
package com.brirorel.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UtilSinglePermission;
import com.brirorel.android.api.objects.MapPlaceSummary;
import com.brirorel.android.api.response.MapPlacesApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

// Activity for Map view

public class RestaurantsMapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, PermissionCallBack {
    /**
     * Stays null until onMapReady runs; initilizeMap shows a toast and draws nothing while it is
     * null.
     */
    private GoogleMap googleMap;
    private Toolbar toolbar;
    /**
     * Marker whose info window was built most recently, kept so the adapter can redraw that window
     * once its image has loaded.
     */
    private Marker myMarker;
    /**
     * Maps a marker id to the place it was drawn for; the info window adapter and the tap listener
     * both read it, and initilizeMap rebuilds it on each response.
     */
    private Map<String, MapPlaceSummary> markers = new HashMap<String, MapPlaceSummary>();
    /**
     * Every enqueued request is added here so onStop and onDestroy can cancel those still pending.
     */
    private List<Call> apiCalls = new ArrayList<Call>();
    /**
     * Holds the bounds of the current markers; the camera change listener set in initilizeMap
     * rebuilds bounds from this same field.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * Only the first live location update moves the camera; nothing sets this back to true, so
     * this happens at most once per activity instance.
     */
    private boolean firstTime = true;
    private Tracker mTracker;
    private GoogleApiClient mGoogleApiClient;
    private Context mContext = this;
    /**
     * Set by getLocation and set back to null by the listener after its first fix, so onDestroy
     * only unregisters while updates are still active.
     */
    LocationManager locationManager = null;
    LocationListener locationListener = null;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the maps library before the layout with the map fragment is inflated, so
        // bitmap descriptors and camera updates can be created later.
        MapsInitializer.initialize(getApplicationContext());
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        this.setContentView(R.layout.activity_restaurants_map);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // creating google api client
        buildGoogleApiClient();

        // googleMap is always null here in a fresh instance; the fragment delivers the map
        // asynchronously through onMapReady.
        if (this.googleMap == null) {
            SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            fm.getMapAsync(this);
        }
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.map));
        // The up arrow lives in the custom action bar view, so its click is wired by hand to
        // finish with a slide-right transition.
        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

        // Asks for fine location only when it is not yet granted; loading the places does not wait
        // for the answer, and a later grant restarts the activity through onPermissionGranted.
        if (!UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            addPermissionUserLocation();
        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // Only the location services API is added, because the client is used solely for
        // FusedLocationApi.getLastLocation; connect and disconnect follow onResume and onPause.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs each time the client connects, that is after every onResume, so the places are
        // fetched again whenever the screen comes back.
        checkLocationServicesEnabled();
    }

    private void showProgress(boolean show) {
    }

    /**
     * Decides how the places are fetched. When neither GPS nor the network provider is on, a
     * dialog offers the location settings; otherwise the last known fix, or null when there is
     * none or no permission, goes straight to getCityPlaces.
     */
    private void checkLocationServicesEnabled() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // isProviderEnabled can throw for a provider that does not exist; the exception is ignored
        // and that provider counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(RestaurantsMapActivity.this);
            dialog.setMessage(this.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(this.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    RestaurantsMapActivity.this.startActivity(myIntent);

                    // This runs right after the settings screen is started, not after the user
                    // returns, so the last location is read while the providers are probably still
                    // off; in that case getCityPlaces gets null and waits for a live update.
                    // Without either location permission, no request is made from this button.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (location != null)
                            getCityPlaces(location);
                        else
                            getCityPlaces(null);
                    }
                }
            });
            dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Declining still loads the places; the null location makes getCityPlaces fall
                    // back to waiting for a live update.
                    getCityPlaces(null);
                }
            });
            dialog.show();
        } else {
            Location location = null;
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null)
                getCityPlaces(location);
            else
                getCityPlaces(null);
        }
    }

    /**
     * Registers one listener on both the network and GPS providers with no minimum time or
     * distance. Whichever provider reports first unregisters the listener from both, so only one
     * fix is used.
     */
    private void getLocation() {
        showProgress(true);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removes an earlier listener first so repeated calls do not leave duplicate
        // registrations.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                    locationManager = null;
                }
                if (firstTime) {
                    firstTime = false;

                    // Zooms to the fix at level 10 only when it geocodes into the selected city; a
                    // fix elsewhere leaves the camera on the marker bounds. The camera change
                    // listener is cleared so the bounds refit in initilizeMap cannot undo this
                    // zoom.
                    if (location != null && isSameCity(location.getLatitude(), location.getLongitude())) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
                        googleMap.moveCamera(cu);
                        googleMap.animateCamera(cu);
                        googleMap.setOnCameraChangeListener(null);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

        };


        // Without fine or coarse permission no updates are requested, and the camera stays on the
        // marker bounds.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Reverse geocodes the point to one address and compares its admin area, ignoring case, with
     * the selected city's display name. For example, an admin area of "madrid" matches a city
     * named "Madrid". A geocoder I/O error, an empty result list or a null value ends in the catch
     * blocks and gives false.
     */
    private boolean isSameCity(double lat, double lng) {
        Geocoder geoCoder = new Geocoder(RestaurantsMapActivity.this, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geoCoder.getFromLocation(lat, lng, 1);
            int maxLines = address.get(0).getMaxAddressLineIndex();
            for (int i = 0; i <= maxLines; i++) {
                String addressStr = address.get(0).getAdminArea();
                if (CityManager.getSelectedCity().getDisplayName().equalsIgnoreCase(addressStr)) {
                    return true;
                }
            }

        } catch (IOException e) {
        } catch (NullPointerException e) {
        } catch (IndexOutOfBoundsException e) {
        }
        return false;
    }

    // initilizing google maps
    private void initilizeMap(List<MapPlaceSummary> result) {
        // The map may not be ready yet when a response arrives, because getMapAsync and the
        // request both run asynchronously.
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            return;
        }
        // showing default info window / custom info window
        this.googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // Clearing the map, the id map and the bounds together means a second response replaces
        // the markers instead of adding to them.
        this.googleMap.clear();
        markers.clear();
        builder = new LatLngBounds.Builder();
        for (MapPlaceSummary place : result) {

            double longtude = place.getLng();
            double latitude = place.getLat();
            Marker restaurantMarker = this.googleMap.addMarker(new MarkerOptions().draggable(false)
                    .position(new LatLng(latitude, longtude))
                    .title(place.getName())
                    .snippet(place.getName())
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_marker)));
            builder.include(restaurantMarker.getPosition());
            // Marker ids are generated by the map, so this entry is what lets a tap or an info
            // window find its place again.
            markers.put(restaurantMarker.getId(), place);
        }
        // zoom and render map with all markers in the view.
        if (!result.isEmpty()) {
            LatLngBounds bounds = builder.build();
            moveCamera(bounds, 100);
            // moveCamera clears the camera listener itself, so this listener is set afterwards. It
            // refits the bounds once on the next camera change and then removes itself through
            // moveCamera.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition arg0) {
                    // Move camera.
                    LatLngBounds bounds = builder.build();
                    moveCamera(bounds, 100);

                }
            });
        }
        // Open the restaurant when its info window is tapped
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Looks up the place by marker id, which is filled in for every marker drawn
                // above.
                MapPlaceSummary place = markers.get(marker.getId());
                goToRestaurant(place);
            }
        });

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Turns on the map's my location layer only when a location permission is held, since
            // the map API requires one.
            this.googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Fits the bounds with the given padding in pixels, then clears the camera change listener so
     * a pending refit cannot run again.
     */
    private void moveCamera(LatLngBounds bounds, int padding) {
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        CameraUpdateFactory.zoomBy(1);
        googleMap.moveCamera(cu);
        googleMap.animateCamera(cu);
        googleMap.setOnCameraChangeListener(null);
    }

    private void goToRestaurant(MapPlaceSummary place) {
        // The target screen receives the cached places response together with the place name as
        // extras.
        Intent intent = new Intent(this, PlaceActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        intent.putExtra("PLACE_NAME", (Serializable) place.getName());
        startActivity(intent);
    }

    /**
     * Provides one inflated view that is reused for every marker; getInfoWindow fills it with the
     * tapped place's name and image.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View view;
        /**
         * Keeps the last place found, so a marker with no entry in markers shows the previous
         * place's name and image.
         */
        MapPlaceSummary url = null;

        public CustomInfoWindowAdapter() {
            view = getLayoutInflater().inflate(R.layout.map_place_summary, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map draws an info window as a snapshot, so hiding and showing it again makes the
            // map redraw it with the image that has just loaded.
            if (myMarker != null && myMarker.isInfoWindowShown()) {
                myMarker.hideInfoWindow();
                myMarker.showInfoWindow();
            }
            // getInfoWindow always returns a view, so the map never uses these contents; the
            // method is reached mainly through the Picasso callback.
            return null;
        }

        @Override
        public View getInfoWindow(final Marker marker) {
            myMarker = marker;
            if (marker.getId() != null && markers != null && markers.size() > 0) {
                if (markers.get(marker.getId()) != null) {
                    if (markers.get(marker.getId()) != null)
                        url = markers.get(marker.getId());
                }
            }

            TextView txt = ((TextView) view.findViewById(R.id.place_name));
            ImageView img = (ImageView) (view.findViewById(R.id.place_img));
            if (url != null) {
                txt.setText(url.getName());
                // Requests an image sized to 180 by 100 dp in pixels, with the size prefix from
                // ImageManager inserted between the stored images prefix and the place's image
                // path.
                final int width = UIUtils.dpToPx(RestaurantsMapActivity.this, 180);
                final int height = UIUtils.dpToPx(RestaurantsMapActivity.this, 100);
                Picasso.with(RestaurantsMapActivity.this)
                        .load(PreferenceManager.readPreference(RestaurantsMapActivity.this, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + url.getImageUrl())
                        .into(img, new com.squareup.picasso.Callback() {
                            @Override

                            public void onSuccess() {
                                // Picasso finishes after the window has already been drawn, so the
                                // window is redrawn here to show the image.
                                getInfoContents(marker);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            return view;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client connects here and disconnects in onPause, so onConnected, and with it a fresh
        // fetch, follows every resume.
        mGoogleApiClient.connect();
        GoogleAnalyticsManager.sendScreenView(RestaurantsMapActivity.this, mTracker, "Home - Map");
        AdjustManager.addEvent("Home - Map");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Queries places within a distance of the given coordinates. Unlike getCityPlaces, it passes
     * the response body on without a null check and does not move the camera to a location.
     */
    private void getUserCity(String lat, String lon, String distance) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.SELECT_CITY_END_POINT)
                .addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<MapPlacesApiResponse> call = service.getRestaurantsWithinRadius(lat, lon, distance);
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<MapPlacesApiResponse>() {
            @Override
            public void onResponse(Response<MapPlacesApiResponse> response, Retrofit retrofit) {
                showProgress(false);
                if (!isFinishing())
                    initilizeMap(response.body().getResult());
            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
                // Unknown host, timeouts and socket errors whose message equals the socket_timeout
                // string show a connectivity toast. Any other socket error is silent, and every
                // other failure shows a generic error.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //Error Message to user
                    Toast.makeText(RestaurantsMapActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    //Generic error message
                    Toast.makeText(RestaurantsMapActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads the places of the city id stored in preferences and draws them; afterwards it either
     * zooms to the given location or, when the location is null, starts listening for one.
     */
    private void getCityPlaces(final Location location) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.SELECT_CITY_END_POINT)
                .addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<MapPlacesApiResponse> call = service.getRestaurantsMap(PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
        apiCalls.add(call);
        call.enqueue(new retrofit.Callback<MapPlacesApiResponse>() {
            @Override
            public void onResponse(Response<MapPlacesApiResponse> response, Retrofit retrofit) {
                showProgress(false);
                // A response without a body, or one arriving while the activity finishes, draws
                // nothing; the location step below still runs.
                if (!isFinishing() && response.body() != null) {
                    initilizeMap(response.body().getResult());
                }

                // This runs after the markers are drawn, so a zoom to the location replaces the
                // bounds fit and not the other way round.
                if (location == null) {
                    // wait for a location update
                    getLocation();
                } else if (googleMap != null && isSameCity(location.getLatitude(), location.getLongitude())) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
                    googleMap.moveCamera(cu);
                    googleMap.animateCamera(cu);
                    googleMap.setOnCameraChangeListener(null);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //Error Message to user
                    Toast.makeText(RestaurantsMapActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    //Generic error message
                    Toast.makeText(RestaurantsMapActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /* (non-Javadoc)
    * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks#onConnectionSuspended(int)
    */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /* (non-Javadoc)
     * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        // Only stores the map; markers are drawn when the first places response arrives.
        this.googleMap = mMap;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests so their callbacks do not touch the map after the activity
        // stops; the list is emptied as well.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
        // Stops updates still registered by getLocation; after the first fix the listener has
        // already removed itself and locationManager is null.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void cancelActiveApiCalls() {
        for (Call c : apiCalls) {
            c.cancel();
        }
        apiCalls.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects only a connected client, since onPause can run before a connection has
        // finished.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the app's permission settings screen
        if (requestCode == Constants.PERMISSION_REQUEST_SETTING) {
            // Returning from the app's permission settings screen goes through the same check as a
            // grant in the dialog.
            onPermissionGranted();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addPermissionUserLocation() {
        final String permission_key = Manifest.permission.ACCESS_FINE_LOCATION;

        PreferenceManager.readPreference(this, "PERMISSION_STATUS_ACCESS_FINE_LOCATION");
        // Hands the request to UtilSinglePermission with the preference key for its saved status
        // and the request code that onRequestPermissionsResult later passes back.
        new UtilSinglePermission(mContext)
                .setKeySharedPref("PERMISSION_STATUS_ACCESS_FINE_LOCATION")
                .setNameManifestPermission(permission_key)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .addSinglePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the grant result to UtilSinglePermission, which calls onPermissionGranted on this
        // activity. The same request code as in addPermissionUserLocation is needed for the result
        // to be recognized.
        new UtilSinglePermission(mContext)
                .setGrantResultsArray(grantResults)
                .setRequestCode(requestCode)
                .setCustomRequestCode(Constants.PERMISSION_CALLBACK_CONSTANT)
                .setNameManifestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setTitleDialog(getString(R.string.text_permission_title_location))
                .setMessageBodyDialog(getString(R.string.text_permission_location))
                .setPermissionName(getString(R.string.text_location))
                .setCustomRequestPermissionSetting(Constants.PERMISSION_REQUEST_SETTING)
                .setPermissionCallBack(this)
                .checkOnRequestPermissionsResult();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    public void onPermissionGranted() {
        // Restarts the activity with its own intent only when fine location is now granted, so the
        // map and location flow run again with the permission in place.
        if (UtilSinglePermission.checkPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startActivity(getIntent());

        }
    }
}
