/*
 * Listener told the new value whenever a CustomPickerGroupsMenu changes, passing the picker
 * instance.
 */
package com.brirorel.android.interfaces;

import com.brirorel.android.Util.CustomViews.CustomPickerGroupsMenu;

public interface ListenerPickerGroups {

    void onHorizontalNumberPickerChanged(CustomPickerGroupsMenu horizontalNumberPicker, int value);
}
