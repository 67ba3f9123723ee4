/*
 * Listener told the new value whenever a HorizontalNumberPicker changes, with the picker itself.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.Util.CustomViews.HorizontalNumberPicker;

public interface HorizontalNumberPickerListener {

    void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value);
}
