// Stand-in for Google Maps (play-services-maps), whose served builds are AndroidX only and do not
// fit this support-library app. Written from the callers PlaceOverviewFragment,
// RestaurantMapActivity and RestaurantsMapActivity; nothing is drawn as a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A change of the camera, made by {@link CameraUpdateFactory}: a new target (or the same), a new
 * zoom (or the same), and a step added to the zoom.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final float zoomStep;

    /**
     * @param target   null keeps the current target
     * @param zoom     NaN keeps the current zoom
     * @param zoomStep added to the zoom
     */
    CameraUpdate(LatLng target, float zoom, float zoomStep) {
        this.target = target;
        this.zoom = zoom;
        this.zoomStep = zoomStep;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = (Float.isNaN(zoom) ? current.zoom : zoom) + zoomStep;
        return new CameraPosition(newTarget, newZoom);
    }
}
