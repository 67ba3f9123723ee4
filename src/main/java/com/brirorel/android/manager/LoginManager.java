/*
 * Copies the fields of a successful connect response into stored preferences, so later code can
 * read the signed-in user's id, tokens and profile details. It then hands the profile data to
 * UserProfileManager. Every field is read from response.getResult(), so the response must carry a
 * result.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.response.ConnectApiResponse;

import org.joda.time.DateTime;

public class LoginManager {


    public static void storeUserData(Context context, ConnectApiResponse response) {
        PreferenceManager.savePreference(context, "PREF_USER_ID", response.getResult().getPersonId());


        // Records when the tokens were saved, as Joda's ISO-8601 text of the current time.
        PreferenceManager.savePreference(context, "PREF_TOKEN_LAST_DATE", DateTime.now().toString());

        //Save the tokens
        PreferenceManager.savePreference(context, "RO_PREF_DURABLE_TOKEN", response.getResult().getDurableToken());
        PreferenceManager.savePreference(context, "RO_PREF_AUTH_TOKEN", response.getResult().getToken());

        //Save some user data
        PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_EMAIL", response.getResult().getEmail());
        // Concatenating with an empty string stores the value's text form; the country fields
        // below are stored the same way.
        PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_PHONE", "" + response.getResult().getPhone());
        Utils.saveFirstAndLastName(context, response.getResult().getName());
        PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_COUNTRY_ID", "" + response.getResult().getCountryId());
        PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_COUNTRY_CODE", "" + response.getResult().getCountryCode());
        PreferenceManager.savePreference(context, "RO_PREF_LOGGED_IN_ISO_CODE", "" + response.getResult().getCountryIso2());
        PreferenceManager.savePreference(context, "PREF_LOGGED_IN_IMAGE_URL", response.getResult().getImage());
        // Date of birth and gender are written only when present, so when either is absent any
        // value saved by an earlier login stays.
        if (response.getResult().getDob() != null)
            PreferenceManager.savePreference(context, "PREF_LOGGED_IN_DOB", DateTimeUtil.getLocalDate(response.getResult().getDob()).toString(DateTimeUtil.dateApiFormat));
        if (response.getResult().getGender() != null)
            PreferenceManager.savePreference(context, "PREF_LOGGED_IN_GENDER", "" + response.getResult().getGender());

        // Profile preferences are applied last, after all the stored fields.
        UserProfileManager manager = new UserProfileManager(context);
        manager.updateUserPreferences(response.getResult().getUserProfileData());
    }

}
