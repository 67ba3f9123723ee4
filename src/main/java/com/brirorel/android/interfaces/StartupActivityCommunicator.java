package com.brirorel.android.interfaces;

public interface StartupActivityCommunicator {
    /**
     * Signals that the Startup activity should start HomeActivity.
     */
    void goToHomeActivity();

    void endOnboarding(Integer backgroundImage);
}
