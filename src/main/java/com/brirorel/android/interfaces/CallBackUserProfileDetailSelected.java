/*
 * Callback that reports which user-profile entry was selected, as a string.
 */
package com.brirorel.android.interfaces;

public interface CallBackUserProfileDetailSelected {
    void onCallBackUserProfileItemSelected(String itemSelected);
}
