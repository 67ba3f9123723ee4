/*
 * A chained-setter helper for asking for one runtime permission from an Activity or a Fragment.
 * The caller configures it, then calls addSinglePermission to check or request the permission.
 * Later, the caller passes the result's request code and grant array back and calls
 * checkOnRequestPermissionsResult. Depending on state, the code fires the PermissionCallBack,
 * shows a rationale dialog, shows a dialog leading to settings, or asks the system. A
 * per-permission preference records that a prompt has been made.
 */
package com.brirorel.android.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brirorel.android.Dialog.PermissionDialog;
import com.brirorel.android.R;
import com.brirorel.android.interfaces.PermissionCallBack;
import com.brirorel.android.manager.PreferenceManager;

public class UtilSinglePermission {

    /**
     * Must be an Activity, because the rationale checks and the activity request cast it.
     */
    private Context mContext;
    private Fragment mFragment;
    private String mTitleDialog, mMessageBodyDialog;
    private int mRequestCode;
    /**
     * Used for the system request and the rationale dialog; checkOnRequestPermissionsResult acts
     * only when mRequestCode equals it.
     */
    private int mCustomRequestCode;
    private int[] mGrantResults;
    /**
     * Human-readable name used in the settings dialog text, separate from
     * mStrManifestPermissionName, the manifest string checked with the system.
     */
    private String mPermissionName;
    private String mStrManifestPermissionName;
    /**
     * Preference key that this class sets to "true" after each prompt.
     */
    private String mSharedPrefPermissionStatus;
    /**
     * Request code handed to the dialog that leads to settings.
     */
    private int mCustomRequestPermissionSetting;
    private PermissionCallBack mCallBack;

    public UtilSinglePermission(Context context) {
        this.mContext = context;
    }

    public UtilSinglePermission setFragment(Fragment fragment) {
        this.mFragment = fragment;
        return this;
    }

    public UtilSinglePermission setKeySharedPref(String keySharedPrefPermissionStatus) {
        this.mSharedPrefPermissionStatus = keySharedPrefPermissionStatus;
        return this;
    }

    public UtilSinglePermission setNameManifestPermission(String strManifestPermissionName) {
        this.mStrManifestPermissionName = strManifestPermissionName;
        return this;
    }

    public UtilSinglePermission setTitleDialog(String titleDialog) {
        this.mTitleDialog = titleDialog;
        return this;
    }

    public UtilSinglePermission setMessageBodyDialog(String bodyDialog) {
        this.mMessageBodyDialog = bodyDialog;
        return this;
    }

    public UtilSinglePermission setPermissionName(String permissionName) {
        this.mPermissionName = permissionName;
        return this;
    }

    public UtilSinglePermission setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;

    }

    public UtilSinglePermission setCustomRequestCode(int customRequestCode) {
        this.mCustomRequestCode = customRequestCode;
        return this;
    }

    public UtilSinglePermission setGrantResultsArray(int[] grantResults) {
        this.mGrantResults = grantResults;
        return this;

    }

    public UtilSinglePermission setCustomRequestPermissionSetting(int requestPermissionSetting) {
        this.mCustomRequestPermissionSetting = requestPermissionSetting;
        return this;
    }

    public UtilSinglePermission setPermissionCallBack(PermissionCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    /**
     * Returns true only when the permission is already granted, after firing the callback.
     * Otherwise it starts one of four prompts and returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean addSinglePermission() {
        if (ActivityCompat.checkSelfPermission(mContext, mStrManifestPermissionName) == PackageManager.PERMISSION_GRANTED) {
            if (mCallBack != null) {
                mCallBack.onPermissionGranted();
            }

            return true;
        } else {
            // The system reports a rationale due after a denial that did not block further
            // requests.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, mStrManifestPermissionName)) {
                new PermissionDialog(mContext, mTitleDialog, mMessageBodyDialog,
                        mStrManifestPermissionName, mCustomRequestCode).setCustomFragment(mFragment).showAlert();
            } else if (PreferenceManager.readPreference(mContext, mSharedPrefPermissionStatus).equalsIgnoreCase("false")) {
                // The settings redirect is chosen only when the stored value is "false", ignoring
                // case, and no rationale is due; this method itself only ever writes "true".
                new PermissionDialog(mContext, getStringTitleOfSettingsAlert(),
                        getStringMessageOfSettingsAlert(), mCustomRequestPermissionSetting)
                        .setCustomFragment(mFragment).showAlertToSendRedirectToSettings();
            } else if (mFragment != null) {
                // Requesting through the fragment routes the result to the fragment's
                // onRequestPermissionsResult; otherwise the activity receives it.
                mFragment.requestPermissions(new String[]{mStrManifestPermissionName},
                        mCustomRequestCode);
            } else {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{mStrManifestPermissionName}, mCustomRequestCode);
            }
            // Written after whichever prompt was shown.
            PreferenceManager.savePreference(mContext, mSharedPrefPermissionStatus, "true");
            return false;
        }
    }

    /**
     * setRequestCode and setGrantResultsArray must first receive the values from
     * onRequestPermissionsResult. For example, code 5 against custom code 5 with grants
     * {PERMISSION_GRANTED} fires onPermissionGranted. An empty array, as on a cancelled request,
     * counts as a denial.
     */
    public void checkOnRequestPermissionsResult() {
        if (mRequestCode == mCustomRequestCode){
            if ((mGrantResults.length > 0) && (mGrantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (mCallBack != null) {
                    mCallBack.onPermissionGranted();
                }
            }else{
                // After a denial the rationale dialog is shown again if the system allows it;
                // otherwise the user is pointed to settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, mStrManifestPermissionName)) {
                    new PermissionDialog(mContext, mTitleDialog, mMessageBodyDialog,
                            mStrManifestPermissionName, mCustomRequestCode)
                            .setCustomFragment(mFragment).showAlert();
                } else {
                    new PermissionDialog(mContext, getStringTitleOfSettingsAlert(),
                            getStringMessageOfSettingsAlert(), mCustomRequestPermissionSetting)
                            .setCustomFragment(mFragment).showAlertToSendRedirectToSettings();
                }
            }
        }
    }

    private void proceedAfterPermission(Context context) {
        //We've got the permission, now we can proceed further
        Toast.makeText(context, "We got the Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * For example, mPermissionName "Camera" gives "Camera " followed by the localized title text.
     */
    private String getStringTitleOfSettingsAlert() {
       return mPermissionName + " " + mContext.getString(R.string.text_permission_title_permission_required);
    }

    private String getStringMessageOfSettingsAlert() {
        return mContext.getString(R.string.text_permission_send_to_setting_part_1) + mPermissionName
                + " " + mContext.getString(R.string.text_permission_send_to_setting_part_2);
    }

    /**
     * Checks only; it never requests the permission or fires a callback.
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

}
