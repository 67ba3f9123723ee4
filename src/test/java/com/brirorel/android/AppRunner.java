package com.brirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.backend.BackendServer;
import com.squareup.okhttp.ConnectionPool;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a phone would under Robolectric: the backend replacement on this machine, the
 * launcher activity from the manifest, and each activity the app starts in turn.
 */
public final class AppRunner {
    private static BackendServer backend;

    private AppRunner() {
    }

    /** The backend's host name, known only through the hosts file that the build names. */
    private static final String HOST = "backend.brirorel.test";

    /**
     * Starts the replacement once per JVM and points the app's end points at it, by a host name
     * that the phone's name look-up knows while its network is up.
     */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            // The phone (a phone in Dubai: surefire sets the time zone) and the replacement share
            // one stopped clock, this day at 19:00, so the tests see the same hours at any time.
            long evening = org.joda.time.LocalDate.now().toDateTime(new org.joda.time.LocalTime(19, 0)).getMillis();
            DateTimeUtils.setCurrentMillisFixed(evening);
            System.setProperty("brirorel.backend.now", java.time.Instant.ofEpochMilli(evening).toString());
            // Name look-ups are not cached, so the network state below takes effect at once.
            Security.setProperty("networkaddress.cache.ttl", "0");
            Security.setProperty("networkaddress.cache.negative.ttl", "0");
            backend = BackendServer.start(0);
            network(true);
            String url = "http://" + HOST + ":" + backend.port();
            System.setProperty("brirorel.endPoint", url);
            System.setProperty("brirorel.selectCityEndPoint", url);
        }
        return backend;
    }

    /**
     * Takes the phone's network down or up: without it the open connections are gone and the
     * backend's name no longer resolves, as on a phone with no connection (surefire sets
     * jdk.net.hosts.file).
     */
    public static void network(boolean up) throws IOException {
        ConnectionPool.getDefault().evictAll();
        try (FileOutputStream hosts = new FileOutputStream(System.getProperty("jdk.net.hosts.file"))) {
            hosts.write((up ? "127.0.0.1 " + HOST + "\n" : "").getBytes("UTF-8"));
        }
    }

    /**
     * Puts the phone at this place, in the city (a GPS fix, which the app is allowed to read), and
     * gives the phone's geocoder the address there, as a phone's geocoder has one.
     */
    public static void locate(double latitude, double longitude, String city) {
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, city);
        address.setLocality(city);
        address.setAdminArea(city);
        PlayServices.ShadowPhoneGeocoder.answer(address);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The app's version name, as the manifest gives it. */
    public static String version() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** The onboarding has been seen for this version, as on every start after the first. */
    public static void onboardingSeen() throws Exception {
        PreferenceManager.savePreference(RuntimeEnvironment.getApplication(), "APP_VERSION", version());
    }

    /**
     * Starts the app as on any start after the first (the onboarding seen) and returns Home, once
     * its first page of places has loaded.
     */
    public static Activity home() throws Exception {
        onboardingSeen();
        Activity main = reach(launch(), MainActivity_.class);
        settle(() -> shown(main, "restaurantsListView"), 20000);
        return main;
    }

    /**
     * Starts the app on a first start, takes the onboarding's Log in and signs in there with the
     * given e-mail and password; returns the activity once the sign-in has been answered.
     */
    public static Activity signIn(String email, String password) throws Exception {
        Activity startup = launch();
        settle(() -> shown(startup, "btn_login_boarding"), 20000);
        view(startup, "btn_login_boarding").performClick();
        Activity main = reach(startup, MainActivity_.class);
        settle(() -> shown(main, "loginBtn"), 20000);
        ((TextView) view(main, "emailEditText")).setText(email);
        ((TextView) view(main, "passwordEditText")).setText(password);
        view(main, "loginBtn").performClick();
        settle(() -> !PreferenceManager.readPreference(main, "RO_PREF_AUTH_TOKEN").isEmpty(), 20000);
        settle(() -> false, 1000);
        return main;
    }

    /** Lets the main looper and the network run until the condition holds or the time is up. */
    public static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Launches the activity that the manifest names as the launcher. */
    public static Activity launch() throws Exception {
        backend();
        // A launch starts the app's process anew: the support library's LocalBroadcastManager, which
        // keeps the Application it first saw (an earlier test's), starts again with this phone's.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names, once the manifest names it (as on a phone). */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AssertionError("the manifest does not name " + intent.getComponent());
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The next activity of the app that this one started, running, or null when it started none in
     * time; a screen outside the app (the permission request of the start) is passed over.
     */
    public static Activity next(Activity from, long millis) throws Exception {
        Intent[] started = new Intent[1];
        settle(() -> {
            if ((started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() == null) {
                System.out.println("Started outside the app: " + started[0]);
                started[0] = null;
            }
            return started[0] != null;
        }, millis);
        return started[0] == null ? null : start(started[0]);
    }

    /**
     * Follows the activities that this one hands on to until one of the given type runs (or
     * none follows in time); that one, or the last.
     */
    public static Activity reach(Activity activity, Class<? extends Activity> type) throws Exception {
        for (Activity next; !type.isInstance(activity) && (next = next(activity, 20000)) != null; ) {
            activity = next;
        }
        return activity;
    }

    /** Follows the activities that this one hands on to; the last one, once it has settled. */
    public static Activity follow(Activity activity) throws Exception {
        for (Activity next; (next = next(activity, 15000)) != null; ) {
            activity = next;
        }
        settle(() -> false, 2000);
        return activity;
    }

    /** The view of the activity's window with this id name. */
    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Whether the view with this id name is on the screen. */
    public static boolean shown(Activity activity, String idName) {
        View view = view(activity, idName);
        return view != null && view.isShown();
    }

    /** Each visible view of the screen with its id name, class and text, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(new String(new char[depth]).replace('\0', ' '))
                    .append(id.isEmpty() ? "-" : id).append(' ')
                    .append(view.getClass().getSimpleName()).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
