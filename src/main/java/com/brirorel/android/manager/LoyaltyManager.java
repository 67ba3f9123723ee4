/*
 * Looks up loyalty point values in a places-init response by matching each collectable point's
 * key, ignoring case, against a string resource. Both methods return the first match's value, or
 * an empty string when no key matches.
 */
package com.brirorel.android.manager;

import android.content.Context;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.CollectablePoint;
import com.brirorel.android.api.response.PlacesInitApiResponse;

public class LoyaltyManager {

    public static String getWelcomePoints(Context context, PlacesInitApiResponse placesResponse) {
        String value = "";
        for (CollectablePoint collectablePoint : placesResponse.getResult().getLoyalty().getCollectablePointList()) {
            // The resource string is fetched again for every point, and the loop stops at the
            // first match, so a later duplicate key is ignored.
            if (collectablePoint.getKey().equalsIgnoreCase(context.getResources().getString(R.string.loyalty_welcome_points_api))) {
                value = collectablePoint.getValue().getValue();
                break;
            }
        }

        return value;
    }

    public static String getSingleReservationsPoints(Context context, PlacesInitApiResponse placesResponse) {
        String value = "";
        for (CollectablePoint collectablePoint : placesResponse.getResult().getLoyalty().getCollectablePointList()) {
            if (collectablePoint.getKey().equalsIgnoreCase(context.getResources().getString( R.string.loyalty_reservation_points_api))) {
                value = collectablePoint.getValue().getValue();
                break;
            }
        }

        return value;
    }

}
