/*
 * Static helpers send a screen view or an event hit to the tracker passed in. After either hit, if
 * the stored auth token is non-empty, a second screen-view hit is sent with the stored login email
 * in custom dimension 1. The screen name set on the tracker stays in place for later hits.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This class is for Google Analytics for sending Screen View and Event Log
 *
 */
public class GoogleAnalyticsManager
{

    public static void sendScreenView(Context context, Tracker mTracker, String screenName)
    {
        // The name is kept on the tracker, so the extra logged-in hit and later hits carry it as
        // well.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // If a user is logged-in
        if (!PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals(""))
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL"))
                    .build());
    }

    /**
     * Even after an event, the extra logged-in hit is a screen view carrying whatever screen name
     * the tracker already holds.
     */
    public static void sendScreenEvent(Context context, Tracker mTracker, String category, String action, String label)
    {

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

        // If a user is logged-in
        if (!PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals(""))

            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL"))
                    .build());
    }
}
