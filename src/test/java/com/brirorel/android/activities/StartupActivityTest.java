/*
 * Robolectric tests of the app's start, driven through AppRunner against a backend that is fetched
 * before each test. Each test opens the app with AppRunner.home or AppRunner.launch, waits with
 * AppRunner.settle until a view shows or a preference changes, then checks the screen reached and
 * what was stored. Selected city, app version and tokens are read back from the stored preferences
 * through PreferenceManager. The network is switched back on after every test, so a test that cuts
 * it cannot leave the next one offline.
 */
package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brirorel.android.AppRunner;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.backend.BackendSeed;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The start, the city and the first-run onboarding, and no connection and a lost process,
 * against the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * Application context that all tests use to read the stored preferences the screens write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Fetches the backend before each test; the returned server is not kept here, since later
        // calls ask AppRunner for it again.
        AppRunner.backend();
    }

    @After
    public void networkUp() throws Exception {
        // Runs even when a test fails, so a test that called network(false) never leaves the next
        // one without a connection.
        AppRunner.network(true);
    }


    /**
     * A missing list counts as 0 rows, so the caller's "> 0" check fails as an assertion instead
     * of throwing.
     */
    private static int places(Activity main) {
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        return list == null ? 0 : list.getCount();
    }

    private static String city(Activity main) {
        // Throws rather than returning null when the spinner is not found or has nothing selected.
        return ((Spinner) AppRunner.view(main, "citySpinner")).getSelectedItem().toString();
    }

    @Test
    public void launchDetectsTheCityAndOpensHome() throws Exception {
        Activity activity = AppRunner.home();

        assertTrue(activity instanceof MainActivity_);
        // City id "1" is the one expected to be detected, and the spinner must then show Dubai.
        assertEquals("1", PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"));
        assertEquals("Dubai", city(activity));
        assertTrue(places(activity) > 0);
    }

    @Test
    public void anUndetectedCityIsPickedFromTheList() throws Exception {
        // Onboarding is marked as seen so the start goes straight to the city step.
        AppRunner.onboardingSeen();
        JsonArray networks = BackendSeed.networks(AppRunner.backend());
        JsonArray saved = new JsonArray();
        saved.addAll(networks);
        // Copies the seeded networks, then empties that same array in place, which stops city
        // detection; the test relies on it being the array the backend answers from.
        while (networks.size() > 0) {
            networks.remove(0);
        }
        Activity startup = AppRunner.launch();
        try {
            AppRunner.settle(() -> AppRunner.shown(startup, "citiesListView"), 15000);
        } finally {
            // Restores the networks in finally, so a wait that times out still leaves them for
            // later tests.
            networks.addAll(saved);
        }
        ListView cities = (ListView) AppRunner.view(startup, "citiesListView");
        assertEquals(3, cities.getCount());

        // Row index 1 is the second city; choosing it must store id "2" (Abu Dhabi).
        cities.getChildAt(1).performClick();
        Activity main = AppRunner.reach(startup, MainActivity_.class);

        assertTrue(AppRunner.screen(main), main instanceof MainActivity_);
        assertEquals("2", PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"));
        assertEquals("Abu Dhabi", city(main));
    }

    @Test
    public void aGuestOnANewVersionSeesTheOnboardingAndItsLoginLeadsToSignIn() throws Exception {
        // Onboarding is not marked as seen here, so the start shows it.
        Activity startup = AppRunner.launch();
        AppRunner.settle(() -> AppRunner.shown(startup, "btn_login_boarding"), 15000);
        View login = AppRunner.view(startup, "btn_login_boarding");
        assertTrue(login.isShown());

        login.performClick();
        Activity main = AppRunner.reach(startup, MainActivity_.class);
        AppRunner.settle(() -> AppRunner.shown(main, "loginBtn"), 15000);

        // The -1 default tells a missing extra apart from menu position 0.
        assertEquals(0, main.getIntent().getIntExtra("SELECTED_MENU_ITEM", -1));
        // Once the onboarding is left, the stored APP_VERSION equals the running version.
        assertEquals(AppRunner.version(), PreferenceManager.readPreference(context, "APP_VERSION"));
        assertTrue(AppRunner.view(main, "loginBtn").isShown());
    }

    @Test
    public void changingTheCityReloadsHome() throws Exception {
        Activity main = AppRunner.home();

        ((Spinner) AppRunner.view(main, "citySpinner")).setSelection(2);
        // Selection index 2 must store city id "3"; the wait polls the preference for up to 15 s
        // before asserting.
        AppRunner.settle(() -> "3".equals(PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID")), 15000);

        assertEquals("3", PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"));
        assertEquals("Beirut", city(main));
    }

    /** Home opened again after the process was lost, its cached city answers gone. */
    @Test
    public void aLostProcessRestartsFromTheStart() throws Exception {
        Activity main = AppRunner.home();
        Field cache = CacheManagerUpdated.class.getDeclaredField("instance");
        cache.setAccessible(true);
        // Clearing the static "instance" field resets the cache, as if the process had been
        // killed.
        cache.set(null, null);

        // As on a phone, a screen that finishes in onCreate goes straight to onDestroy.
        Activity again = Robolectric.buildActivity(MainActivity_.class, main.getIntent()).create().destroy().get();

        assertTrue(again.isFinishing());
        // The recreated Home must finish and its next started activity must be the start screen.
        Intent restart = shadowOf(again).getNextStartedActivity();
        assertEquals(StartupActivity_.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void withoutAConnectionTryAgainContinuesOnceOnline() throws Exception {
        AppRunner.onboardingSeen();
        AppRunner.network(false);
        Activity startup = AppRunner.launch();
        AppRunner.settle(() -> AppRunner.shown(startup, "btn_try_again"), 15000);
        assertTrue(AppRunner.screen(startup), AppRunner.shown(startup, "btn_try_again"));

        // The connection comes back before the tap; otherwise the retry would only show the
        // offline screen again.
        AppRunner.network(true);
        AppRunner.view(startup, "btn_try_again").performClick();

        Activity next = AppRunner.reach(startup, MainActivity_.class);
        assertTrue(next + AppRunner.screen(next), next instanceof MainActivity_);
    }

    /** A signed-in user who starts the app without a connection stays signed in. */
    @Test
    public void withoutAConnectionTheStoredLoginIsKept() throws Exception {
        AppRunner.signIn("omar@example.com", "Secret123");
        String durable = PreferenceManager.readPreference(context, "RO_PREF_DURABLE_TOKEN");
        // A non-empty token here keeps the later equality from passing on two empty strings.
        assertFalse(durable.isEmpty());

        AppRunner.network(false);
        Activity startup = AppRunner.launch();
        AppRunner.settle(() -> AppRunner.shown(startup, "btn_try_again"), 15000);
        // A condition that is never true makes settle wait its full 1000 ms, giving pending work
        // time to clear tokens before they are checked.
        AppRunner.settle(() -> false, 1000);

        assertEquals(durable, PreferenceManager.readPreference(context, "RO_PREF_DURABLE_TOKEN"));
        assertFalse(PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").isEmpty());
    }
}
