/*
 * Started, unbound location service that asks the system to restart it with START_STICKY. onCreate
 * builds a Play services client for the fused location API and a high-accuracy request, and
 * onStartCommand connects that client. Once onConnected fires, this object is registered as the
 * location listener and the last known position is forwarded. After that, each fix arrives through
 * onLocationChanged. Every position becomes latitude and longitude strings that go to
 * GpsUtil.startGetLocation and into a "georadius entered" event.
 */
package com.brirorel.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.brirorel.android.Util.GpsUtil;
import com.brirorel.android.manager.CleverTapManager;

import java.util.HashMap;

public class BackgroundLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    

    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL = 150000L;
    // The fastest update frequency, in milliseconds
    public static final long FASTEST_INTERVAL = 30000L;

    private LocationRequest mLocationRequest;

    private Location mCurrentLocation;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set once in onCreate. When false, onStartCommand never connects and onDestroy skips the
     * disconnect.
     */
    private boolean servicesAvailable = false;
    /**
     * Latest coordinates as Double.toString text, so 51.5 becomes "51.5". Overwritten on every
     * fix.
     */
    private String setLocationLat, setLocationLong;

    /**
     * Set when connect is called and cleared only by onConnectionFailed or onDestroy. It stops
     * onStartCommand from issuing a second connect while one is pending.
     */
    private boolean mInProgress;

    private Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();

        buildGoogleApiClient();
        mInProgress = false;
        createLocationRequest();

        servicesAvailable = servicesConnected();

        setUpLocationClientIfNeeded();

        GpsUtil.startBroadCastLocation(this);
        intent = new Intent("SERVICE_ACTION");
    }


    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with high accuracy priority.
     */
    protected void createLocationRequest() {

        mLocationRequest = LocationRequest.create();

        // Set the periodic location update interval (in milliseconds).

        mLocationRequest.setInterval(1000000L);

        mLocationRequest.setFastestInterval(1000000L);


        // Set the priority of the request

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Skips connecting when Play services are unavailable, the client is already connected, or
        // a connect is pending.
        if (!servicesAvailable || mGoogleApiClient.isConnected() || mInProgress)
            return START_STICKY;

        setUpLocationClientIfNeeded();
        // && binds tighter than ||, so this reads as "not connected, or not connecting and not in
        // progress". Past the early return the client is not connected, so the block runs.
        if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting() && !mInProgress) {
            mInProgress = true;
            mGoogleApiClient.connect();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Turn off the request flag
        mInProgress = false;
        Log.i("** Destroy service **", "Stop Location service");
        // The client is disconnected only when Play services were available. Nulling it afterwards
        // makes onConnected skip its work if that callback still arrives.
        if (servicesAvailable && mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            // Destroy the current location client
            mGoogleApiClient = null;
        }

        super.onDestroy();
    }

    /**
     * Requests location updates if the location client is not set up
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null)
            startLocationUpdates();

    }


    protected void startLocationUpdates() {
        // Updates are requested only when fine or coarse location permission is granted; otherwise
        // no listener is registered. The fused API expects a connected client here, which
        // onConnected provides.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Connected to Google Play services
        if (mGoogleApiClient != null) {
            startLocationUpdates();
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mCurrentLocation = LocationServices.FusedLocationApi
                        .getLastLocation(mGoogleApiClient);

                // getLastLocation can return null when no fix is known. Reading it then throws
                // NullPointerException, which is caught, so nothing is stored or sent until
                // onLocationChanged delivers a fix.
                try {
                    setLocationLat = Double.toString(mCurrentLocation.getLatitude());
                    setLocationLong = Double.toString(mCurrentLocation.getLongitude());
                    GpsUtil.startGetLocation(this, setLocationLat, setLocationLong);
                    addGeoEventToCleverTap(setLocationLat, setLocationLong);

                } catch (NullPointerException npe) {
                    // No last known location available
                }
            }

        }

    }

    /**
     * Builds a map with the coordinate strings under "Latitude" and "Longitude" and pushes it as
     * one event. This runs on every forwarded position, so the number of events follows the number
     * of fixes.
     */
    private void addGeoEventToCleverTap(String setLocationLat, String setLocationLong) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

        prodViewedAction.put("Latitude", setLocationLat);
        prodViewedAction.put("Longitude", setLocationLong);

        CleverTapManager.pushEvent(this, prodViewedAction, "georadius entered");

        System.out.println("georadius Entered");
    }

    @Override
    public void onLocationChanged(Location loc) {

        setLocationLat = Double.toString(loc.getLatitude());
        setLocationLong = Double.toString(loc.getLongitude());
        GpsUtil.startGetLocation(this, setLocationLat, setLocationLong);
        addGeoEventToCleverTap(setLocationLat, setLocationLong);

    }

    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the flag lets the next onStartCommand attempt to connect again.
        mInProgress = false;
        if (!connectionResult.hasResolution()) {
        }


    }
}
