/*
 * Listener pair for showing and hiding a progress indicator.
 */
package com.brirorel.android.interfaces;

public interface LoaderListner {
    void showProgress();
    void hideProgress();
}
