package com.brirorel.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * The phone's own Google Play services and geocoder under Robolectric, registered for every run in
 * robolectric.properties (play-services-location 16.0.0 stays the served library). Play services
 * is on the phone; the GoogleApiClient that GoogleApiClient.Builder builds connects and tells its
 * connection callbacks; FusedLocationApi answers the phone's own location from Robolectric's
 * LocationManager, or none where the phone has none; the geocoder answers the address that the
 * run gave with the phone's location ({@link AppRunner#locate}). Only the members the app calls.
 */
public final class PlayServices {
    private PlayServices() {
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowGooglePlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The client that GoogleApiClient.Builder.build() returns (zaaw in play-services-base 16.0.1). */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw")
    public static class ShadowGoogleApiClient {
        private Handler handler;
        private List<GoogleApiClient.ConnectionCallbacks> callbacks;
        private boolean connected;

        @Implementation
        protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings,
                GoogleApiAvailability availability, Api.AbstractClientBuilder<?, ?> signIn, Map<?, ?> apis,
                List<GoogleApiClient.ConnectionCallbacks> callbacks, List<?> failedListeners, Map<?, ?> clients,
                int clientId, int signInMode, ArrayList<?> apiCallbacks, boolean fromDeserialization) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        /** Connects later on the client's looper, as Play services answers. */
        @Implementation
        protected void connect() {
            handler.post(() -> {
                if (!connected) {
                    connected = true;
                    for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                        callback.onConnected(null);
                    }
                }
            });
        }

        @Implementation
        protected void disconnect() {
            connected = false;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }
    }

    /** LocationServices.FusedLocationApi (zzq in play-services-location 16.0.0). */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class ShadowFusedLocationApi {
        private static LocationManager phone() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return phone().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            phone().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getInterval(), 0,
                    listener::onLocationChanged, Looper.getMainLooper());
            return null;
        }
    }

    /** The geocoder: the address the run gave for the phone's location, or none. */
    @Implements(Geocoder.class)
    public static class ShadowPhoneGeocoder {
        private static Context phone;
        private static List<Address> addresses;

        static void answer(Address address) {
            phone = RuntimeEnvironment.getApplication();
            addresses = Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A run's phone is its own Application: an address given in an earlier test is not this phone's.
            return phone == RuntimeEnvironment.getApplication() ? addresses : new ArrayList<Address>();
        }
    }
}
