/*
 * Requests the first page of places for the stored city, using the saved filters and user
 * location, and copies the result into the shared cache. The constructor starts the request at
 * once, so the callback must be ready when it is passed in. On a response with a body, the cache's
 * city place list is replaced and filled before onSuccessFilterPlaceManager is called. A null body
 * reports failure directly. A failed call shows a toast and then reports failure.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Loads the first page of places of the selected city with the saved filters.
 */
public class FilterPlaceManager
{

    private Context mContext;
    private CallBackFilterPlaceManager mCallBack;

    public FilterPlaceManager(Context mContext, CallBackFilterPlaceManager mCallBack)
    {
        this.mContext = mContext;
        this.mCallBack = mCallBack;
        // The request starts here, so each construction sends a new request.
        getFilteredPlaces();
    }

    private void getFilteredPlaces()
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        String userDistanceLong = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LONG");
        String userDistanceLat = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LAT");
        // Both coordinates are cleared only when both are empty; if just one is empty, both stored
        // strings are sent as read.
        if (TextUtils.isEmpty(userDistanceLong)
                && TextUtils.isEmpty(userDistanceLat))
        {
            userDistanceLong = null;
            userDistanceLat = null;
        }

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // Filter values are read from PlacesFiltersManager at the moment the request is built, so
        // later filter changes need a new FilterPlaceManager.
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity
                (PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"),
                        "0",
                        "20",
                        PlacesFiltersManager.getSortType(mContext),
                        PlacesFiltersManager.getCuisineFilter(mContext),
                        PlacesFiltersManager.getNeighborhoodFilter(mContext),
                        PlacesFiltersManager.getFeaturesFilter(mContext),
                        PlacesFiltersManager.getStylesFilter(mContext),
                        PlacesFiltersManager.getPriceRangeFilter(mContext),
                        PlacesFiltersManager.hasExclusivePromotions(mContext),
                        PlacesFiltersManager.hasRedeemPoints(mContext),
                        userDistanceLat, userDistanceLong, null);

        call.enqueue(new Callback<PlacesPageApiResponse>()
        {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit)
            {
                // With a null body, failure is reported.
                if (response.body() != null)
                {

                    // The cached list is replaced with a new empty list before filling, so places
                    // from an earlier load never remain.
                    CacheManagerUpdated.getInstance().setLoadedCityPlaces(new ArrayList<PlaceSummaryInList>());
                    // Any exception while copying, such as a null result or places list, is caught
                    // and not reported, so success is still signalled with whatever was added,
                    // possibly nothing.
                    try
                    {
                        for (PlaceSummaryInList place : response.body().getResult().getPlaces())
                        {
                            CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);
                        }
                    } catch (Exception e)
                    {
                        e.getCause();
                    }
                    mCallBack.onSuccessFilterPlaceManager();
                } else
                {
                    mCallBack.onFailureFilterPlaceManager();
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Unknown-host, timeout and socket errors whose message matches the timeout string
                // count as no connectivity; every other failure shows the generic error toast.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                {
                    Toast.makeText(mContext, mContext.getResources().
                            getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else
                {

                    Toast.makeText(mContext, mContext.getResources().
                            getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

                mCallBack.onFailureFilterPlaceManager();
            }
        });
    }

    /**
     * Exactly one of the two methods is called for each request.
     */
    public interface CallBackFilterPlaceManager
    {
        void onSuccessFilterPlaceManager();

        void onFailureFilterPlaceManager();
    }

}
