// Stand-in for the PayFort FORT SDK, a payment service that can't be had here. Written from its one
// caller, ReservationConfirmationActivity. Payments always stay unpaid: every transaction ends in
// onFailure, never in onSuccess.
package com.payfort.fort.android.sdk.base.callbacks;

import android.content.Intent;

/**
 * Takes the activity results forwarded by the caller. The stand-in opens no payment screen, so
 * there is never a result of its own to handle.
 */
public interface FortCallBackManager {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static FortCallBackManager create() {
            return new FortCallBackManager() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                }
            };
        }
    }
}
