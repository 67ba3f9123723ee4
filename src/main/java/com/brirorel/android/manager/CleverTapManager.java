/*
 * Sends analytics events and user profile properties to the CleverTap SDK. One static CleverTapAPI
 * handle is obtained lazily from the application context on first use. If the SDK throws for
 * missing metadata or permissions, the handle stays null, the call sends nothing, and the next
 * call tries again. UserProfileProperties flattens a CleverTapUserModel into a map of named
 * single-value properties, including notification settings, sets list properties through separate
 * multi-value calls, and pushes the map last.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.CleverTapUserModel;
import com.brirorel.android.api.objects.NotificationObject;
import com.brirorel.android.api.objects.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class CleverTapManager {

    /**
     * Null until getInstance succeeds, and shared by every method here.
     */
    private static CleverTapAPI cleverTap;

    private static void getCleverTap(Context context) {

        try {
            // Using the application context means the caller's Activity is not kept in this static
            // field.
            cleverTap = CleverTapAPI.getInstance(context.getApplicationContext());
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {

        }

    }

    /**
     * The property map is passed to the SDK together with the event name.
     */
    public static void pushEvent(Context context, HashMap<String, Object> prodViewedAction, String eventName) {
        if (cleverTap == null) {
            getCleverTap(context);
        }
        if (cleverTap != null) {
            cleverTap.event.push(eventName, prodViewedAction);
        }
    }

    public static void pushEvent(Context context, String eventName) {
        if (cleverTap == null) {
            getCleverTap(context);
        }
        if (cleverTap != null) {
            cleverTap.event.push(eventName);
        }
    }

    public static void UserProfileProperties(Context context, CleverTapUserModel model) {
        if (cleverTap == null) {
            getCleverTap(context);
        }
        // A null model or a missing SDK handle means nothing is sent.
        if (model != null && cleverTap != null) {
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();

            profileUpdate.put("Name", model.getName());
            profileUpdate.put("First Name", model.getFirstName());
            profileUpdate.put("Identity", model.getUserId());
            profileUpdate.put("Email", model.getEmail());
            profileUpdate.put("Phone", model.getPhoneNumber());
            // Built by concatenation, so calling code "1" and number "5550100" give "+15550100". A
            // null part becomes the text "null".
            profileUpdate.put("Full Phone Number", "+" + model.getPhoneCallingCode() + model.getPhoneNumber());

            // Gender and DOB are added only when non-null, while the other properties are put even
            // when their value is null.
            if (model.getGender() != null) {
                profileUpdate.put("Gender", model.getGender());
            }

            if (model.getDateOfBirth() != null) {
                profileUpdate.put("DOB", model.getDateOfBirth());
            }

            profileUpdate.put("Guest", model.isGuestUser());

            profileUpdate.put("Reward Points", model.getRewardPoints());
            profileUpdate.put("Points Away From Claim", model.getPointsAwayFromClaim());
            profileUpdate.put("Claimed Points", model.isClaimedPoints());

            profileUpdate.put("Last Date Of Reservation", model.getLastDateOfReservation());
            profileUpdate.put("Last Restaurant Reserved", model.getLastRestReserved());
            profileUpdate.put("Number Of Reservations", model.getNumberOfReservations());
            profileUpdate.put("Number Of Reviews", model.getNumberOfReviews());
            profileUpdate.put("Number Of App Opens", model.getNumberOfAppOpens());
            // for cohort purpose
            profileUpdate.put("Cohort Week", model.getCohortWeek());
            profileUpdate.put("Cohort Month", model.getCohortMonth());
            profileUpdate.put("Cohort Year", model.getCohortYear());
            profileUpdate.put("Customer Type", model.getCustomerType());
            profileUpdate.put("User Type", model.getUserType());
            profileUpdate.put("Reservations away from bonus", model.getReservationsAwayFromBonus());
            // Joins the year and month number with a comma and no zero padding, so March gives a
            // value ending in ",3".
            profileUpdate.put("Last updated", DateTime.now().getYear() + "," + DateTime.now().getMonthOfYear());
            if (model.getUserProfileData() != null) {
                profileUpdate.put("Residency Location", model.getUserProfileData().getHomeCityId());
                profileUpdate.put("Work Location", model.getUserProfileData().getWorkCityId());
                profileUpdate.put("Title", model.getUserProfileData().getTitle());
                // The job role is sent as its toString, or as an empty string when absent.
                profileUpdate.put("Job Role", model.getUserProfileData().getJobRole() != null ? model
                        .getUserProfileData().getJobRole().toString() : "");
                profileUpdate.put("Smoker", model.getUserProfileData().isSmoker());
                profileUpdate.put("Alchohol consumer", model.getUserProfileData().isAlcohol());

                // Adds the notification settings into the same map, so they go out with the single
                // push at the end.
                getNotificationObject(profileUpdate, model.getUserProfileData());

                // UIUtils converts each id list to strings, and the list is sent as a multi-value
                // property only when non-empty. An empty list sends nothing for that key.
                ArrayList<String> preferredCuisines = UIUtils.getIdsFromListOfLong(model
                        .getUserProfileData().getPreferedCuisines());
                if (preferredCuisines.size() > 0) {
                    //save the array list of preferred cuisine Id under the key
                    cleverTap.profile.setMultiValuesForKey("Preferred Cuisines", preferredCuisines);
                }

                ArrayList<String> preferredFeatures = UIUtils.getIdsFromListOfLong(model
                        .getUserProfileData().getPreferedFeatures());
                if (preferredFeatures.size() > 0) {
                    //save the array list of preferred feature Id under the key
                    cleverTap.profile.setMultiValuesForKey("Preferred Features", preferredFeatures);
                }

                ArrayList<String> allergies = UIUtils.getIdsFromListOfLong(model
                        .getUserProfileData().getAllergies());
                if (allergies.size() > 0) {
                    //save the array list of alergies Id under the key
                    cleverTap.profile.setMultiValuesForKey("Allergies ", allergies);
                }
            }
            // A null list is replaced by an empty one, which the size check then skips.
            ArrayList<String> bookedRestaurants = (model.getBookedRestaurants() != null) ? model.getBookedRestaurants() : new ArrayList<String>();
            if (bookedRestaurants.size() > 0) {
                cleverTap.profile.setMultiValuesForKey("Booked Restaurants", bookedRestaurants);
            }

            ArrayList<String> bookedCuisines = (model.getBookedCuisines() != null) ? model.getBookedCuisines() : new ArrayList<String>();
            if (bookedCuisines.size() > 0) {
                cleverTap.profile.setMultiValuesForKey("Booked Cuisines", bookedCuisines);
            }

            ArrayList<String> favouriteRestaurants = (model.getFavouriteRestaurants() != null) ? model
                    .getFavouriteRestaurants() : new ArrayList<String>();
            if (favouriteRestaurants.size() > 0) {
                cleverTap.profile.setMultiValuesForKey("Favourite Restaurants", favouriteRestaurants);
            }

            // pushing the entire profile properties
            cleverTap.profile.push(profileUpdate);
        }
    }

    /**
     * Maps five known notification keys to profile property names and ignores other keys. Each
     * entry needs a non-null key, because equals is called on it. A repeated key overwrites the
     * earlier value in the map.
     */
    private static void getNotificationObject(HashMap<String, Object> profileUpdate, UserProfileData
            userProfileData) {
        if (userProfileData.getNotification() != null && !userProfileData.getNotification().isEmpty()) {
            for (NotificationObject notificationObject : userProfileData.getNotification()) {
                if (notificationObject.getKey().equals("locationBasedNotification")) {
                    profileUpdate.put("Location based notification", notificationObject.getValue());
                }
                if (notificationObject.getKey().equals("promotionsOffersNotifications")) {
                    profileUpdate.put("Offers notification", notificationObject.getValue());
                }

                if (notificationObject.getKey().equals("newlyAddedRestaurants")) {
                    profileUpdate.put("New restaurants notification", notificationObject.getValue());
                }

                if (notificationObject.getKey().equals("dontRecieveNotification")) {
                    profileUpdate.put("Notifications off", notificationObject.getValue());
                }

                if (notificationObject.getKey().equals("backgroundLocation")) {
                    profileUpdate.put("Background location", notificationObject.getValue());
                }
            }
        }
    }

}
