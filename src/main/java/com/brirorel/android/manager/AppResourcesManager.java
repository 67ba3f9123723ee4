package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirorel.android.activities.StartupActivity_;

public class AppResourcesManager {

    /**
     * Checks if the resources required by app are still alive or not
     *
     * @return true if any one of the resources are not alive, false if
     * all resources are alive
     */
    public static boolean isAppResourcesKilled() {
        // Any missing cached response, missing result or missing selected city returns true. The
        // checks short-circuit, so getResult is only called on a non-null response.
        return CacheManagerUpdated.getInstance().getPlacesInitApiResponse() == null ||
                CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult() == null ||
                CacheManagerUpdated.getInstance().getSelectedCollectionsApiResponse() == null ||
                CacheManagerUpdated.getInstance().getSelectedCollectionsApiResponse().getResult() == null ||
                CacheManagerUpdated.getInstance().getSelectedPromotionsApiResponse() == null ||
                CacheManagerUpdated.getInstance().getSelectedPromotionsApiResponse().getResult() == null ||
                CacheManagerUpdated.getInstance().getSelectedCountryCityApiResponse() == null ||
                CacheManagerUpdated.getInstance().getSelectedCountryCityApiResponse().getResult() == null ||
                CityManager.getSelectedCity() == null;
    }

    /**
     * Restarts the app by killing all the activities and again
     * starting from StartupActivity
     *
     * @param context the context to be used for app restart
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context,
                StartupActivity_.class);
        // setFlags first drops any earlier flags. CLEAR_TASK only works together with NEW_TASK,
        // and the pair clears the whole back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The context must be an Activity, because the caller is finished after the restart
        // starts.
        context.startActivity(intent);
        ((Activity)context).finish();
    }
}
