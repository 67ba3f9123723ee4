/*
 * Fetches the user's properties from the API asynchronously with the given bearer token. It then
 * merges in local data, passes the profile to CleverTapManager.UserProfileProperties, and records
 * in the FIRST_RESERVATION preference whether any reservation exists. The method returns right
 * away, and all results are handled in the Retrofit callback.
 */
package com.brirorel.android.Util;

import android.content.Context;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.CleverTapUserModel;
import com.brirorel.android.api.response.CleverTapUserPropertiesResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class UserPropertiesUtil {

    /**
     * Each call builds a fresh Retrofit instance. The Gson converter parses the response body into
     * CleverTapUserPropertiesResponse.
     */
    public static void getUserPropertiesResponseCall(final Context context, String bearerAuthorization, final String userType ){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<CleverTapUserPropertiesResponse> call = service.getUserPropertiesResponseCall(bearerAuthorization);

        call.enqueue(new Callback<CleverTapUserPropertiesResponse>() {
            public void onResponse(Response<CleverTapUserPropertiesResponse > response, Retrofit retrofit) {
                if ( response != null && response.body() != null ) {
                    CleverTapUserModel user;
                    if ( response.body().getResultUserModel() != null) {
                        user = response.body().getResultUserModel();
                    }else {
                        // A missing user model is replaced by an empty one, so the app-open count
                        // and user type are still sent.
                        user = new CleverTapUserModel();
                    }

                    // The app-open count comes from local preferences and overwrites whatever the
                    // server returned.
                    String NUMBER_OF_APP_OPENS = PreferenceManager.readPreference(context, "NUMBER_OF_APP_OPENS");
                    user.setNumberOfAppOpens(NUMBER_OF_APP_OPENS);
                    user.setUserType(userType);

                    CleverTapManager.UserProfileProperties(context,user);

                    // FIRST_RESERVATION changes only when the server sends a non-empty count,
                    // which must be a decimal number string. For example, "3" stores "false" and
                    // "0" stores "true".
                    if (user.getNumberOfReservations() != null && !user.getNumberOfReservations().equals("")) {
                        int mNumberOfReservations = Integer.valueOf(response.body().getResultUserModel().getNumberOfReservations());

                        if ( mNumberOfReservations > 0) {
                            PreferenceManager.savePreference(context, "FIRST_RESERVATION", "false");
                        }else{
                            PreferenceManager.savePreference(context, "FIRST_RESERVATION", "true");
                        }
                    }
                }
            }

            // Only network failure types are inspected, and nothing is saved or retried, so the
            // preferences keep their earlier values.
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    t.getMessage();
                }
            }
        });
    }
}
