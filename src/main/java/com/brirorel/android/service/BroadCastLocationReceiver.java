/*
 * Receives broadcasts that carry "Latitude" and "Longitude" string extras and saves them as the
 * user location preferences. A broadcast with no extras instead starts BackgroundLocationService.
 */
package com.brirorel.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brirorel.android.manager.PreferenceManager;

public class BroadCastLocationReceiver extends BroadcastReceiver {

    public BroadCastLocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // Bundle.getString returns null for an absent key, and that null is passed on to
            // savePreference as is.
            String setLocationLat = bundle.getString("Latitude");
            String setLocationLong = bundle.getString("Longitude");

            PreferenceManager.savePreference(context, "PREF_USER_LOCATION_LAT", setLocationLat);
            PreferenceManager.savePreference(context, "PREF_USER_LOCATION_LONG", setLocationLong);
        } else {

            // Starting an already running service creates no second instance. It only triggers
            // another onStartCommand, which returns early while the client is connected or
            // connecting.
            Intent serviceIntent = new Intent(context, BackgroundLocationService.class);
            context.startService(serviceIntent);

        }

    }
}
