package com.brirorel.android.Util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brirorel.android.service.BroadCastLocationReceiver;

/**
 * This class is used to get GPS receiver, send, put extra
 */

public class GpsUtil {
    /**
     *This method is used to get current location of this device
     */
    public static void startGetLocation(Context mContext){
        // Sends an empty "SERVICE_ACTION" broadcast. It reaches only receivers registered through
        // LocalBroadcastManager in this process, such as the one added by startBroadCastLocation.
        Intent sIntent = new Intent();
        sIntent.setAction("SERVICE_ACTION");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sIntent);
    }

    /**
     *This method is used to get location with only lat and long
     */
    public static void startGetLocation(Context mContext,
                                        String locLat, String locLong){
        Intent sIntent = new Intent();
        sIntent.setAction("SERVICE_ACTION");
        // Coordinates travel as strings under "Latitude" and "Longitude".
        sIntent.putExtra("Latitude",locLat);
        sIntent.putExtra("Longitude",locLong);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sIntent);
    }

    /**
     *This method is used to get location with only lat, long and provider
     */
    public static void startGetLocation(Context mContext,
                                        String locLat, String locLong, String mProvider){
        Intent sIntent = new Intent();
        sIntent.setAction("SERVICE_ACTION");
        sIntent.putExtra("Latitude",locLat);
        sIntent.putExtra("Longitude",locLong);
        // The provider goes under "Provider" next to the coordinates.
        sIntent.putExtra("Provider",mProvider);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(sIntent);
    }

    /**
     *This method is used to start broadcast location change receiver
     */
    public static void startBroadCastLocation(Context mContext){
        // Each call registers another receiver and keeps no reference to it. Calling twice
        // delivers every broadcast to two receivers.
        BroadCastLocationReceiver mBroadCast = new BroadCastLocationReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadCast,
                new IntentFilter("SERVICE_ACTION"));
    }
}
