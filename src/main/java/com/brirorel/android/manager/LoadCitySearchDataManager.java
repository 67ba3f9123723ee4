/*
 * Loads a city's search data in two chained asynchronous requests: search tags first, then, only
 * when an auth token is stored, recently viewed places. Each result that arrives non-null is
 * stored in the CacheManagerUpdated singleton. After the last step, a MainActivity context is
 * asked to refresh its search suggestions. A failure in either request is only logged, and a
 * failure in the first stops the chain, so neither the second request nor the refresh happens.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.util.Log;

import com.brirorel.android.R;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.api.response.RecentlyViewedRestaurantsApiResponse;
import com.brirorel.android.api.response.SearchTagsApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class LoadCitySearchDataManager {

    public static void loadSearchData(final Context context, final String cityId){
        getSearchTags(context,cityId);
    }

    private static void getSearchTags(final Context context,final String cityId) {
        // No custom HTTP client is set, so Retrofit's default client is used.
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final BrirorelAPIV2 service =  retrofit.create(BrirorelAPIV2.class);
        final Call<SearchTagsApiResponse> call = service.getSearchTags(cityId);
        call.enqueue(new Callback<SearchTagsApiResponse>() {
            @Override
            public void onResponse(Response<SearchTagsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    // A null body or result leaves the cached tags as they were, but the chain
                    // still goes on.
                    if (response.body().getResult() != null){
                        CacheManagerUpdated.getInstance().setSearchTags(response.body().getResult());
                    }
                }
                // A non-empty stored token leads to the second request, which then does the
                // refresh; otherwise the refresh happens here.
                if (!(PreferenceManager.readPreference(context,"RO_PREF_AUTH_TOKEN").equals(""))){
                    LoadCitySearchDataManager.getRecentlyViewedRestaurants(context,cityId);
                }else{
                    // Only a MainActivity is refreshed, and the cast relies on MainActivity
                    // implementing RefreshSearchCallback.
                    if (context instanceof MainActivity){
                        ((RefreshSearchCallback)context).refreshSearchViewWithSuggestionsFragment();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureState(t, context);
            }
        });
    }

    /**
     * Called at the end of the chain, whether or not new data was cached.
     */
    public interface RefreshSearchCallback{
        void refreshSearchViewWithSuggestionsFragment();
    }

    private static void getRecentlyViewedRestaurants(final Context context, final String cityId) {
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final BrirorelAPIV2 service =  retrofit.create(BrirorelAPIV2.class);
        // The same stored token is sent with this request.
        final Call<RecentlyViewedRestaurantsApiResponse> call = service.getRecentlyViewedRestaurants(PreferenceManager.readPreference(context,"RO_PREF_AUTH_TOKEN"),cityId);
        call.enqueue(new Callback<RecentlyViewedRestaurantsApiResponse>() {
            @Override
            public void onResponse(Response<RecentlyViewedRestaurantsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getResult() != null){
                        CacheManagerUpdated.getInstance().setRecentlyViewedCityPlaces(response.body().getResult());
                    }
                }
                if (context instanceof MainActivity){
                    ((RefreshSearchCallback)context).refreshSearchViewWithSuggestionsFragment();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureState(t, context);
            }
        });
    }

    /**
     * Failures are logged at debug level with the exception message as the tag. Connection-type
     * failures log the no_connectivity string, other SocketExceptions log nothing, and the rest
     * log error_occured.
     */
    private static void onFailureState(Throwable t, Context context){
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
            Log.d(t.getMessage(), context.getResources().getString(R.string.no_connectivity));
        } else if (t instanceof SocketException) {
            //other socket errors are not logged
        } else {
            Log.d(t.getMessage(), context.getResources().getString(R.string.error_occured));
        }
    }
}
