/*
 * Callbacks for a retry action after a socket timeout and for starting and stopping swipe refresh.
 */
package com.brirorel.android.interfaces;

public interface CallBackSocketTimeOut {
    void onClickTryAgainIfSocketTimeOut();
    void onStopSwipeRefresh();
    void onStartSwipeRefresh();
}
