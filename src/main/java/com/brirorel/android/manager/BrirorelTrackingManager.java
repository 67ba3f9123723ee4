/*
 * Sends one tracking request for the current user and only logs how it ends. It reads the stored
 * user id and the logged-in email from preferences, either of which may be null. It adds the
 * device id and the channel string resource, builds a Retrofit client that uses Gson conversion
 * and the OkHttpManager client, and enqueues the call so it runs asynchronously. Nothing is
 * returned to the caller and no failure is retried.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.util.Log;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.Utils;
import com.brirorel.android.api.response.ApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class BrirorelTrackingManager {

    public static void brirorelUserTracking(Context context){

        String accessToken = null;
        String email = null;
        // The value stored under the user-id key is sent as the access token argument of the
        // tracking call.
        if(PreferenceManager.readPreference(context, "PREF_USER_ID") != null){
            accessToken = PreferenceManager.readPreference(context, "PREF_USER_ID");
        }else{
            accessToken = null;
        }
        if(PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL") != null){
            email = PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL");
        }else{
            email = null;
        }
        String deviceId = Utils.getDeviceId(context);
        String channel = context.getString(R.string.channel_name);
        // A new Retrofit instance is built on every call; only the OkHttp client comes from
        // elsewhere.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpManager.getOkHttpClient())
                .build();

        BrirorelAPIV2 brirorelAPIV2 = retrofit.create(BrirorelAPIV2.class);
        Call<ApiResponse> call = brirorelAPIV2.brirorelUserTracking(deviceId, email, accessToken, channel);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                // A body whose getSuccess() is false logs nothing at all; only a null body logs
                // failure in this callback.
                if(response.body() != null){
                    if(response.body().getSuccess()){
                        Log.d("reserve out tracking", "success");
                    }
                }else{
                    Log.d("reserve out tracking", "failure");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network and conversion errors arrive here instead of onResponse.
                Log.d("reserve out tracking", "failure");
            }
        });
    }
}
