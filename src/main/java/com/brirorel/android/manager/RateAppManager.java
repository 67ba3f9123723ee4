package com.brirorel.android.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brirorel.android.R;

/**
 * Sends the user to the app's store page to rate it.
 */
public class RateAppManager {

    /**
     * Opens the Play Store app on this app's page; without the store app, the web page opens.
     */
    public static void rate(Activity activity) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(market);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.brirorel_play_store_app_link))));
        }
    }
}
