/*
 * Small static helpers: read the device's ANDROID_ID from secure settings, test a string for true
 * ignoring case, and split a full name into first and last name saved in preferences.
 */
package com.brirorel.android.Util.CustomViews;

import android.content.Context;
import android.provider.Settings;

import com.brirorel.android.manager.PreferenceManager;

public class Utils {
    public static String getDeviceId(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return android_id;
    }

    public static Boolean isTrue(String value){
        // value must be non-null; TRUE and True also return true.
        return value.equalsIgnoreCase("true");
    }

    public static void saveFirstAndLastName(Context context, String fullName){
        if(fullName != null) {

            // The name is split on single spaces: the last piece becomes the last name and all
            // earlier pieces, rejoined with spaces, the first name, so Ana Maria Pop gives Ana
            // Maria and Pop, and a single word gives an empty first name.
            String[] parts = fullName.split(" ");
            String firstName = "";
            for (int i = 0; i < parts.length - 1; i++) {
                firstName = firstName + parts[i] + " ";
            }
            String lastName = parts[parts.length - 1];

            PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_USERNAME", firstName.trim());
            PreferenceManager.savePreference(context, "USER_PROFILE_IN_USER_LAST_NAME", lastName);

        } else {
            // A null name stores a single space for both first and last name.
            PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_USERNAME", " ");
            PreferenceManager.savePreference(context, "USER_PROFILE_IN_USER_LAST_NAME", " ");
        }
    }
}
