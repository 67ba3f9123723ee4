/*
 * Listener receiving current progress along with current duration, both as ints.
 */
package com.brirorel.android.interfaces;

public interface OnProgressBarListener {

    void onProgressChange(int currentProgress,int currentDuration);

}
