/*
 * A single callback asking the implementer to update a view's size.
 */
package com.brirorel.android.interfaces;

public  interface UpdateViewSizeInterface {
     void updateViewSize();
}
