package com.brirorel.android.manager;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs app events to Facebook through the SDK's AppEventsLogger (set up in GlobalApplication).
 * Names are either the SDK's standard events ("fb_mobile_content_view", ...) or the app's own
 * ("open app", "use filters", ...).
 */
public class FacebookEventManager {

    public static void logEvent(Context context, String eventName) {
        AppEventsLogger.newLogger(context).logEvent(eventName);
    }

    public static void logEvent(Context context, String eventName, Bundle parameters) {
        AppEventsLogger.newLogger(context).logEvent(eventName, parameters);
    }
}
