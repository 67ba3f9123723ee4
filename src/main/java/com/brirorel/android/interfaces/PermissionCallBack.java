/*
 * Single callback invoked once a requested permission has been granted.
 */
package com.brirorel.android.interfaces;

public interface PermissionCallBack {
    void onPermissionGranted();
}
