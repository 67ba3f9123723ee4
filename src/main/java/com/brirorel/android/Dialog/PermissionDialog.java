/*
 * A caller builds the dialog with one of the two constructors, may call setCustomFragment, then
 * calls showAlert or showAlertToSendRedirectToSettings. The positive button leads to
 * requestPermission or openAppSettings, and both read the same fields. mFragment, when set, takes
 * precedence over mContext as the receiver of the request or of the settings result. The negative
 * button only closes the dialog, so the caller gets no callback on cancel.
 */
package com.brirorel.android.Dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.brirorel.android.R;

/**
 * The two explanation dialogs of UtilSinglePermission. showAlert explains a permission and asks
 * for it again; showAlertToSendRedirectToSettings, for a permission the system no longer asks for,
 * opens the app's settings page. The answer goes to the fragment given to setCustomFragment, or
 * else to the activity that mContext is (onRequestPermissionsResult or onActivityResult with the
 * request code).
 */
public class PermissionDialog {

    /**
     * Builds both dialogs, and when it is an Activity it is also the fallback receiver of the
     * permission request or the settings result.
     */
    private Context mContext;
    private String mTitle;
    private String mMessage;
    /**
     * Null when built with the four-argument constructor, and requestPermission then asks for
     * nothing.
     */
    private String mManifestPermission;
    /**
     * Comes back unchanged in onRequestPermissionsResult or onActivityResult, so the receiver can
     * tell which request answered.
     */
    private int mRequestCode;
    private Fragment mFragment;

    /**
     * For showAlert: manifestPermission is asked for with requestCode.
     */
    public PermissionDialog(Context context, String title, String message, String manifestPermission, int requestCode) {
        this.mContext = context;
        this.mTitle = title;
        this.mMessage = message;
        this.mManifestPermission = manifestPermission;
        this.mRequestCode = requestCode;
    }

    /**
     * For showAlertToSendRedirectToSettings: the settings page is started with requestCode.
     */
    public PermissionDialog(Context context, String title, String message, int requestCode) {
        // No permission is stored, so calling showAlert on a dialog built this way shows it, but
        // its allow button requests nothing.
        this(context, title, message, null, requestCode);
    }

    /**
     * Returns this so it can be chained before show. The fragment is read only when a button is
     * tapped.
     */
    public PermissionDialog setCustomFragment(Fragment fragment) {
        this.mFragment = fragment;
        return this;
    }

    public void showAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(R.string.core_permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermission();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showAlertToSendRedirectToSettings() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(R.string.core_permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void requestPermission() {
        if (mManifestPermission == null) {
            return;
        }
        // A fragment's own requestPermissions sends the result to that fragment's
        // onRequestPermissionsResult and not to the host activity's. With neither a fragment nor
        // an Activity context, nothing is requested.
        if (mFragment != null) {
            mFragment.requestPermissions(new String[]{mManifestPermission}, mRequestCode);
        } else if (mContext instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{mManifestPermission}, mRequestCode);
        }
    }

    private void openAppSettings() {
        // The package URI points the system at this app's own details page, where the user can
        // switch the permission on by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mRequestCode);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, mRequestCode);
        } else {
            // A plain Context cannot get a result back, and starting an activity from outside an
            // Activity needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
