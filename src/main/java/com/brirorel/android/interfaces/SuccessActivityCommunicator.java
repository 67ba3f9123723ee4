/*
 * Lets a screen ask its host to show or hide progress.
 */
package com.brirorel.android.interfaces;

public interface SuccessActivityCommunicator {
    void showProgress();
    void hideProgress();
}
