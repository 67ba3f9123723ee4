// Stand-in for CleverTap's CleverTapMetaDataNotFoundException (com.clevertap.android.sdk), an
// analytics service whose served builds are AndroidX only. Declared by CleverTapAPI.getInstance
// because CleverTapManager catches it; the stand-in never throws it.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
