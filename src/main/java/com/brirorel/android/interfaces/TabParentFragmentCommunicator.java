package com.brirorel.android.interfaces;

/**
 * Communicator between restaurant details tab layout parent fragment and its child fragments.
 */
public interface TabParentFragmentCommunicator {

    void selectPage(int pageIndex);

    void expandAppBar();

    void showHideProgress();

    void addRestaurantViewedEventToCleverTap(String placeId);
}
