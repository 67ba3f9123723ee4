/*
 * Host contract for reservation history screens to show and hide progress.
 */
package com.brirorel.android.interfaces;

public interface MyReservationsHistoryActivityCommunicator {

    void showProgress();

    void hideProgress();
}
