package com.brirorel.android.interfaces;

import android.view.View;

import com.brirorel.android.objects.availability.CapacityReservationQueryResult;

/**
 * Host contract for the availability part of a place overview. It reports changes to date, time
 * and party size, toggles the reserve button area, and switches a given view between slots,
 * regular time slots, error, offline and online states. It also shows either the content or a
 * loading indicator.
 */
public interface PlaceOverviewAvailabilityCommunicator {

    void onSelectAvailabilityParametersChanged(String selectedDate, String selectedTime, String selectedPartySize);

    void showReserveButtonArea();

    void hideReserveButtonArea();

    void showSlots(View view);

    void showErrorView(View convertView, String errorTitle);

    /**
     * This overload builds the error from a CapacityReservationQueryResult plus rcp, while the
     * other takes a ready title.
     */
    void showErrorView(View convertView, CapacityReservationQueryResult capacityReservation, String rcp);

    void hideErrorView(View convertView);

    void showOfflineRestaurantView(View convertView);

    void showRegularTimeSlots(View convertView, CapacityReservationQueryResult capacityReservation);

    void showOnlineRestaurantView(View convertView);

    void showContentOrLoadingIndicator();
}
