package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.location.Location;

import com.brirorel.android.AppRunner;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.time.Duration;

/** Job M1: the city's places on the map screen, through the Google Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsMapActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    /** Lets the frames the screens still asked for run while the app is up, not in the next test. */
    @After
    public void drawPendingFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void m1_theMapShowsTheCitysPlacesAndOpensOne() throws Exception {
        Activity main = AppRunner.home();

        AppRunner.view(main, "mapView").performClick();
        Intent intent = PlaceActivityTest.started(main);
        Activity map = AppRunner.start(intent);
        AppRunner.settle(() -> false, 500);

        // Play services are not on this phone, so its location client never connects. What the
        // screen does once connected without a last known location, it is asked to do here.
        Method cityPlaces = RestaurantsMapActivity.class.getDeclaredMethod("getCityPlaces", Location.class);
        cityPlaces.setAccessible(true);
        cityPlaces.invoke(map, (Location) null);
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(googleMap, "markers");
        AppRunner.settle(() -> !markers.isEmpty(), 10000);

        String screen = AppRunner.screen(map);
        assertTrue(screen, screen.contains("Trattoria del Porto"));
        assertTrue(screen, !screen.contains("Beit Teta"));
        Marker sakura = null;
        for (Marker marker : markers) {
            if (marker.getTitle().equals("Sakura Garden")) {
                sakura = marker;
            }
        }
        assertNotNull(screen, sakura);

        // A tap on the marker's info window, as the map hands it on.
        ((GoogleMap.OnInfoWindowClickListener) field(googleMap, "onInfoWindowClickListener")).onInfoWindowClick(sakura);
        Activity place = PlaceActivityTest.opened(AppRunner.start(PlaceActivityTest.started(map)));
        assertEquals(AppRunner.screen(place), "Sakura Garden", PlaceActivityTest.text(place, "titleTxt"));
        assertEquals(AppRunner.screen(place), "Japanese", PlaceActivityTest.text(place, "cuisineTxt"));
    }
}
