// Stand-in for the PayFort FORT SDK, a payment service that can't be had here. Written from its one
// caller, ReservationConfirmationActivity. Payments always stay unpaid: every transaction ends in
// onFailure, never in onSuccess.
package com.payfort.fort.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FortSdk {

    private static final String PREFERENCES = "fort_sdk_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private static FortSdk instance;

    public static synchronized FortSdk getInstance() {
        if (instance == null) {
            instance = new FortSdk();
        }
        return instance;
    }

    /**
     * A random id made on first use and kept in this app's preferences, so it stays the same on
     * this device.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Ends the transaction at once in {@code callback.onFailure}: the payment service is not
     * available here, so nothing is charged or authorised and no card is stored.
     */
    public void registerCallback(Activity activity, FortRequest fortRequest, String environment, int requestCode,
                                 FortCallBackManager callBackManager, boolean showLoading,
                                 FortInterfaces.OnTnxProcessed callback) {
        Map<String, String> responseMap = new HashMap<>();
        responseMap.put("response_message", "The payment service is not available here.");
        callback.onFailure(fortRequest.getRequestMap(), responseMap);
    }
}
