/*
 * Declares an empty public class that holds no state and defines no methods.
 */
package com.brirorel.android.Util.CustomViews;

public class FilterWithSpaceAdapter {
}
