/*
 * Host contract for reservation login and sign-up screens: progress, login or sign-up with an
 * email, and switching between the two links.
 */
package com.brirorel.android.interfaces;

public interface ReservationLoginActivityCommunicator {
    void showProgress();
    void hideProgress();

    void onLoginClicked(String email);
    void signUpClicked(String email);
    void signUpLinkClicked();
    void onLoginLinkClicked();
}
