/*
 * Opens the app named by CAREEM_PACKAGE through its URI scheme when it is installed, and otherwise
 * opens that app's store page as a link. The visit argument is not used.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brirorel.android.api.objects.Visit;

public class CareemManager {

    private static final String CAREEM_PACKAGE = "com.careem.acma";

    public static void launchCareem(Activity context, Visit visit) {

        if (isPackageInstalled(context, CAREEM_PACKAGE)) {
            String uri = "careem://";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } else {
            openLink(context, "https://play.google.com/store/apps/details?id=com.careem.acma");
        }
    }

    /**
     * Detects installation by asking PackageManager for the package info. NameNotFoundException
     * means the package is not installed, so the method returns false.
     */
    static boolean isPackageInstalled(Context context, String packageId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    static void openLink(Activity activity, String link) {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the link's handler in its own task.
        linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        linkIntent.setData(Uri.parse(link));
        activity.startActivity(linkIntent);
    }

}
