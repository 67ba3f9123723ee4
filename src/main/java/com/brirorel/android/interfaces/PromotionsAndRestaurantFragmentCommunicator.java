/*
 * Callback pair for showing and hiding an overlay view.
 */
package com.brirorel.android.interfaces;

public interface PromotionsAndRestaurantFragmentCommunicator {
    void showOverlayView();

    void hideOverlayView();
}
