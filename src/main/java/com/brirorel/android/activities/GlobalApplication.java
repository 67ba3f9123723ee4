package com.brirorel.android.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.brirorel.android.BuildConfig;
import com.brirorel.android.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import io.branch.referral.Branch;

/**
 * The app's process: sets up the outside SDKs that the screens use without setting them up
 * (Facebook, Branch, Adjust) and hands out the Google Analytics trackers. The keys and ids are
 * placeholders in strings; with them the SDKs run but their servers accept nothing.
 */
public class GlobalApplication extends Application {

    /**
     * The trackers the app uses; one Tracker is kept for each.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private final Map<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Facebook 4.42: the app id must be set before the SDK starts (the manifest carries none).
        FacebookSdk.setApplicationId(getString(R.string.app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Registers Branch's activity callbacks, so Branch.getInstance() works in the screens.
        Branch.getAutoInstance(this);

        // Adjust: BuildConfig.ADJUST is the environment ("production" or "sandbox"). It starts only
        // with a valid 12-character app token; otherwise it logs an error and stays off.
        AdjustConfig adjustConfig = new AdjustConfig(this, getString(R.string.core_adjust_app_token), BuildConfig.ADJUST);
        Adjust.onCreate(adjustConfig);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * The tracker for this name, created on first use from the tracking id in strings.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.core_ga_tracking_id));
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }

    /**
     * Adjust counts sessions from onResume/onPause of every activity.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
