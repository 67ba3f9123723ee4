package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;

import com.brirorel.android.AppRunner;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.time.Duration;

/**
 * The city's places on the map screen from Home's map icon, through the Google Maps
 * stand-in; Play services and the geocoder are the phone's (PlayServices).
 */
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

    /** Taps Home's map icon; the map screen, once the city's places are on it. */
    private static Activity openMap(Activity main) throws Exception {
        AppRunner.view(main, "mapView").performClick();
        Activity map = AppRunner.start(PlaceActivityTest.started(main));
        AppRunner.settle(() -> AppRunner.screen(map).contains("Sakura Garden"), 10000);
        return map;
    }

    /** Taps the info window of the marker with this title, as the map hands it on; the place. */
    private static Activity tapInfoWindow(Activity map, String title) throws Exception {
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(googleMap, "markers");
        Marker tapped = null;
        for (Marker marker : markers) {
            if (marker.getTitle().equals(title)) {
                tapped = marker;
            }
        }
        assertNotNull(AppRunner.screen(map), tapped);
        ((GoogleMap.OnInfoWindowClickListener) field(googleMap, "onInfoWindowClickListener")).onInfoWindowClick(tapped);
        return PlaceActivityTest.opened(AppRunner.start(PlaceActivityTest.started(map)));
    }

    @Test
    public void theMapShowsTheCitysPlacesAndOpensOne() throws Exception {
        Activity map = openMap(AppRunner.home());

        String screen = AppRunner.screen(map);
        assertTrue(screen, screen.contains("Trattoria del Porto"));
        assertTrue(screen, !screen.contains("Beit Teta"));
        Activity place = tapInfoWindow(map, "Sakura Garden");
        assertEquals(AppRunner.screen(place), "Sakura Garden", PlaceActivityTest.text(place, "titleTxt"));
        assertEquals(AppRunner.screen(place), "Japanese", PlaceActivityTest.text(place, "cuisineTxt"));
    }

    /** The phone in Dubai: the places come with its location, which the geocoder places in the city,
     * and the camera goes to the phone. */
    @Test
    public void withThePhoneInTheCity() throws Exception {
        AppRunner.locate(25.2048, 55.2708, "Dubai");
        Activity map = openMap(AppRunner.home());

        String screen = AppRunner.screen(map);
        assertTrue(screen, screen.contains("Trattoria del Porto"));
        CameraPosition camera = (CameraPosition) field(field(map, "googleMap"), "cameraPosition");
        assertEquals(25.2048, camera.target.latitude, 1e-6);
        assertEquals(10, camera.zoom, 0);
        Activity place = tapInfoWindow(map, "Trattoria del Porto");
        assertEquals(AppRunner.screen(place), "Trattoria del Porto", PlaceActivityTest.text(place, "titleTxt"));
    }

    /** Location services off: Cancel on the request to turn them on still leaves the city's places on the map. */
    @Test
    public void cancellingTheLocationServicesRequestStillShowsTheCitysPlaces() throws Exception {
        Activity main = AppRunner.home();
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(phone).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppRunner.view(main, "mapView").performClick();
        Activity map = AppRunner.start(PlaceActivityTest.started(main));
        AppRunner.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.settle(() -> AppRunner.screen(map).contains("Sakura Garden"), 10000);

        String screen = AppRunner.screen(map);
        assertTrue(screen, screen.contains("Sakura Garden") && screen.contains("Trattoria del Porto"));
    }
}
