/*
 * Callbacks that report changed cover, date and time choices and show or hide the reserve area.
 */
package com.brirorel.android.interfaces;

public interface SearchAvailabilityCommunicator {
    void onSelectAvailabilityParametersChanged(
            String cover,
            String selectedDate,
            String selectedTime
    );

    void hideReserveButtonArea();

    void showReserveButtonArea();

}
