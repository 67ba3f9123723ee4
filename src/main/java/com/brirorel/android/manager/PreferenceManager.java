/*
 * Reads and writes string settings in one private SharedPreferences file shared by the app's
 * managers. Reads never return null: missing keys and stored "null" text both come back as "".
 * Logging out blanks the user's saved values.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static final String PREF_KEY = "RESERVE_OUT_PREF";

    public static void savePreference(Context context, String propertyName,
                                      String property) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY,
                Context.MODE_PRIVATE);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        pref.edit().putString(propertyName, property).apply();
    }

    public static String readPreference(Context context, String property){
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // A missing key returns the default "", and the text "null" in any case is also mapped to
        // "".
        return pref.getString(property, "") != null && !"null".equalsIgnoreCase(pref.getString(property, "")) ? pref.getString(property, "") : "";
    }


    public static boolean containsProperty(Context context, String property) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY,
                Context.MODE_PRIVATE);
        return pref.contains(property);
    }

    /**
     * Values are overwritten with "" rather than removed, so containsProperty still reports these
     * keys afterwards.
     */
    public static void clearLoggedInUserPreferences(Context context) {
        savePreference(context, "RO_PREF_AUTH_TOKEN", "");
        savePreference(context, "RO_PREF_DURABLE_TOKEN", "");
        savePreference(context, "PREF_USER_ID", "");
        savePreference(context, "RO_PREF_LOGGED_IN_USERNAME", "");
        savePreference(context, "USER_PROFILE_IN_USER_LAST_NAME", "");
        savePreference(context, "RO_PREF_LOGGED_IN_ISO_CODE", "");
        savePreference(context, "RO_PREF_LOGGED_IN_EMAIL", "");
        savePreference(context, "RO_PREF_LOGGED_IN_PHONE", "");
        savePreference(context, "PREF_LOGGED_IN_GENDER", "");
        savePreference(context, "PREF_LOGGED_IN_DOB", "");
        savePreference(context, "PREF_LOGGED_IN_IMAGE_URL", "");

    }


}
