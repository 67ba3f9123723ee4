/*
 * Sets the phone's location, opens the restaurant filter from Home's Restaurants tab and taps the
 * distance sort. It then runs the service that the tap started by hand. The test checks that the
 * service writes the latitude and longitude into preferences as strings, and that a later location
 * replaces them.
 */
package com.brirorel.android.service;

import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirorel.android.AppRunner;
import com.brirorel.android.fragment.RestaurantsFragment;
import com.brirorel.android.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background location service, started from the restaurant filter's distance sort,
 * keeps the phone's location for the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationServiceTest {

    /**
     * Starts the backend before each test, ahead of AppRunner.home().
     */
    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @Test
    public void aDistanceSortHasTheServiceStoreThePhonesLocation() throws Exception {
        // The location is set before Home opens, as latitude, longitude and a city name.
        AppRunner.locate(25.2048, 55.2708, "Dubai");
        Activity main = AppRunner.home();
        tab(main, 1);
        in(page(main, RestaurantsFragment.class), "filterBtn").performClick();
        Activity filter = AppRunner.next(main, 3000);

        AppRunner.view(filter, "btnDistanceSort").performClick();
        // The condition is never true, so this only lets 300 pass before the started service is
        // looked for.
        AppRunner.settle(() -> false, 300);
        // The system runs the service that the app started.
        Intent service = shadowOf(filter.getApplication()).getNextStartedService();
        assertNotNull(AppRunner.screen(filter), service);
        // Builds the service from that intent and calls onCreate and then onStartCommand, with
        // flags 0 and start id 1.
        Robolectric.buildService(BackgroundLocationService.class, service).create().startCommand(0, 1);

        // Waits up to 5000 until the latitude preference is no longer empty, then compares the
        // values with the ones given to locate.
        AppRunner.settle(() -> !PreferenceManager.readPreference(filter, "PREF_USER_LOCATION_LAT").isEmpty(), 5000);
        assertEquals("25.2048", PreferenceManager.readPreference(filter, "PREF_USER_LOCATION_LAT"));
        assertEquals("55.2708", PreferenceManager.readPreference(filter, "PREF_USER_LOCATION_LONG"));

        // The phone moves on: the location update that the service asked for replaces it.
        AppRunner.locate(25.0805, 55.1403, "Dubai");
        // The condition is never true, so this just lets 300 pass for the update to arrive before
        // the new values are read.
        AppRunner.settle(() -> false, 300);
        assertEquals("25.0805", PreferenceManager.readPreference(filter, "PREF_USER_LOCATION_LAT"));
        assertEquals("55.1403", PreferenceManager.readPreference(filter, "PREF_USER_LOCATION_LONG"));
    }
}
