// Stand-in for Google Maps (play-services-maps), whose served builds are AndroidX only and do not
// fit this support-library app. Written from the callers PlaceOverviewFragment,
// RestaurantMapActivity and RestaurantsMapActivity; nothing is drawn as a map.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to set up: marker images are kept as resource ids.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
