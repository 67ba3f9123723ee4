/*
 * A single callback telling a listener that loyalty points have changed.
 */
package com.brirorel.android.interfaces;

public interface UpdateLoyaltyPoints {
    void onLoyaltyPointsUpdate();
}
