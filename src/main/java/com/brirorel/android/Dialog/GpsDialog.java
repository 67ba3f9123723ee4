package com.brirorel.android.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brirorel.android.R;

/**
 * Asks the user to turn on location services, with a button to the system's location settings.
 */
public class GpsDialog {

    /**
     * The view that asked (may be null) is disabled while the dialog is up, so repeated taps do
     * not stack dialogs, and enabled again when it closes.
     */
    public static void showGPSAlertToUser(final Context context, final View trigger) {
        if (trigger != null) {
            trigger.setEnabled(false);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.gps_network_not_enabled)
                .setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (!(context instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (trigger != null) {
                    trigger.setEnabled(true);
                }
            }
        });
        dialog.show();
    }
}
