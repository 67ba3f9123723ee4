package com.brirorel.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.adapter.FavoritesListAdapter;
import com.brirorel.android.api.objects.FavoritesPlace;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.FavoritesApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The FavoritesFragment holds the users favorite places and handle changing
 * the selected city in the Application.
 */
@EFragment(R.layout.fragment_favorites)
public class FavoritesFragment extends Fragment {

    private ListView favoritesListView;
    private FavoritesListAdapter favoritesListAdapter;
    private FavoritesApiResponse favoritesApiResponse;
    private boolean mContentLoaded = true;
    private ProgressBar mLoadingView;
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        View mContainer = inflater.inflate(R.layout.fragment_favorites, null);
        // The back handler is attached to the root before it is returned, so it is in place as
        // soon as the view is shown.
        onBackPressed(mContainer);
        return mContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Favorites");
        View view = getView();

        // Views are looked up in onResume because getView is only available after onCreateView has
        // returned.
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);
        mLoadingView.setVisibility(View.GONE);

        // The fragment's arguments must carry the favorites response under this key. The adapter
        // adds its later pages to that response, so it is built once and keeps its page count
        // when the fragment comes back.
        favoritesApiResponse = (FavoritesApiResponse) getArguments().getSerializable("FAVORITES_API_RESPONSE");
        favoritesListView = (ListView) view.findViewById(R.id.favoritesListView);
        if (favoritesListAdapter == null) {
            favoritesListAdapter = new FavoritesListAdapter(getActivity(), favoritesApiResponse);
        }
        favoritesListView.setAdapter(favoritesListAdapter);
        setMenuActions(favoritesListView);
    }

    /**
     * When a Favorite place is clicked
     *
     * @param favoritesPlace The selected Favorite place
     */
    private void favPlaceClicked(FavoritesPlace favoritesPlace) {
        // Inactive places never open and never trigger a city change; the user only sees a toast.
        if (favoritesPlace.isActivePlace()) {
            // PLACE IS ACTIVE
            if (favoritesPlace.getCity().getCityId() == Integer.valueOf(PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID")).intValue()) {
                //User is in the place city
                openPlacePage(favoritesPlace.getName());
            } else {
                //place city is different
                showChangeCityDialog(favoritesPlace.getName(), favoritesPlace.getCity().getCityId() + "", favoritesPlace.getCity().getDisplayName());
            }
        } else {
            // PLACE IS INACTIVE
            Toast.makeText(getActivity(), R.string.restaurant_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This will ask the user to confirm he would like to save the selected city
     * as his new city in the app
     *
     * @param placeName   The place to redirect to in case the user will confirm the city change
     * @param newCityId   The Id of the new city selected by the user
     * @param newCityName The name of the new city selected by the user
     */
    private void showChangeCityDialog(final String placeName, final String newCityId, String newCityName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_change_city);
        TextView changeCityTxt = (TextView) dialog.findViewById(R.id.txt);
        Button proceed = (Button) dialog.findViewById(R.id.proceed);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        changeCityTxt.setText(getActivity().getResources().getString(R.string.change_city_dialog_1) + " " + newCityName + getActivity().getResources().getString(R.string.change_city_dialog_2));
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requests run asynchronously, so the dialog closes right away while the
                // loading indicator covers the wait.
                changeCity(placeName, newCityId);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This will trigger the changing process on the app. It will be called once the user
     * confirms the selected city.
     *
     * @param placeName The place to redirect to in case the user will confirm the city change
     * @param newCityId The Id of the new city selected by the user
     */
    private void changeCity(String placeName, String newCityId) {
        // Both filter sets are cleared before any request is sent, so they are gone even if the
        // city change then fails.
        PlacesFiltersManager.clearAllFilters(getActivity());
        PromotionsFilterManager.clearAllFilters(getActivity());
        refreshAllPages(placeName, newCityId);
    }

    /**
     * Call the backend to get the objects to refresh the local cache
     *
     * @param placeName The place to redirect to in case the user will confirm the city change
     * @param newCityId The Id of the new city selected by the user
     */
    private void refreshAllPages(String placeName, String newCityId) {
        getPlacesInit(placeName, newCityId);
    }

    /**
     * Show the loading indicator during the requests
     */
    private void showProgress() {
        if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivity) getActivity()).showContentOrLoadingIndicator();
        }
    }

    /**
     * Hide the loading indicator if the request is done
     */
    private void hideProgress() {
        if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivity) getActivity()).showContentOrLoadingIndicator();
        }
    }

    /**
     * Calls the PlacesInit API of the new city and then requests its promotions.
     *
     * @param placeName The place to redirect to in case the user will confirm the city change
     * @param newCityId The Id of the new city selected by the user
     */
    private void getPlacesInit(final String placeName, final String newCityId) {
        // This starts a strict chain: PlacesInit, then promotions, then collections, then the
        // first places page, then updateCache. Each step passes the earlier responses forward, so
        // nothing but the image prefix and the place list is cached until the last step succeeds.
        showProgress();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        final BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(newCityId);
        call.enqueue(new Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // The image prefix is stored as soon as PlacesInit succeeds, before the
                        // later requests run.
                        PreferenceManager.savePreference(getActivity(), "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());
                        getPromotionsOfSelectedCity(placeName, newCityId, response.body());
                    } else {
                        hideProgress();
                        Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                // A timeout is recognised either by exception type or by a SocketException whose
                // message equals the socket_timeout string. A message equal to socket_closed shows
                // nothing. Any other failure shows the generic error.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || ((t instanceof SocketException) && (getActivity().getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && (getActivity().getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    // closed socket: no message shown
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Get the new city promotions to update the cache and then redirect to
     * the place
     *
     * @param placeName          The place to redirect to in case the user will confirm the city change
     * @param newCityId          The Id of the new city selected by the user
     * @param placesInitResponse The response received from the PlacesInit
     */
    public void getPromotionsOfSelectedCity(final String placeName, final String newCityId, final PlacesInitApiResponse placesInitResponse) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        final BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(newCityId, "0", "20", PromotionsFilterManager.getDateFilter(getActivity()), null, null, null, null, null, null, null);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        getCollectionsOfSelectedCity(placeName, newCityId, response.body(), placesInitResponse);
                    } else {
                        Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();

                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || ((t instanceof SocketException) && (getActivity().getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && (getActivity().getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    // closed socket: no message shown
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Get the collections of the new city
     *
     * @param placeName          The place to redirect to in case the user will confirm the city change
     * @param newCityId          The Id of the new city selected by the user
     * @param promotionsResponse The promotions response from the backend
     * @param placesInitResponse The response received from the PlacesInit
     */
    public void getCollectionsOfSelectedCity(final String placeName, final String newCityId, final PromotionsApiResponse promotionsResponse, final PlacesInitApiResponse placesInitResponse) {
        String userLat = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LAT");
        String userLng = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LONG");
        String authToken = PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        final BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(authToken, newCityId, userLng, userLat, "2");
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // The shared page counter is reset only after collections succeed, so the
                        // places request that follows always fetches the first page of the new
                        // city.
                        PlacesManager.pageNumber = 0;
                        getPageRestaurantsOfSelectedCity(placeName, newCityId, response.body(), promotionsResponse, placesInitResponse);
                    } else {
                        Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
                // Search data for the new city is loaded for every response, including
                // unsuccessful or empty ones, but not from onFailure.
                LoadCitySearchDataManager.loadSearchData(getActivity(), newCityId);
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || ((t instanceof SocketException) && (getActivity().getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && (getActivity().getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    // closed socket: no message shown
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gets the first 20 places of the pagination from the backend of the new city
     * and then call the updateCache method
     *
     * @param placeName          The place to redirect to in case the user will confirm the city change
     * @param newCityId          The Id of the new city selected by the user
     * @param collectionsResponse The response for the new city collections
     * @param promotionsResponse The response for the new city promotions
     * @param placesInitResponse The response for the new city PlacesInit
     */
    private void getPageRestaurantsOfSelectedCity(final String placeName, final String newCityId, final CollectionsApiResponse collectionsResponse, final PromotionsApiResponse promotionsResponse, final PlacesInitApiResponse placesInitResponse) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        final BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The post-increment sends the current value and then bumps it. After the reset to 0 in
        // the collections callback, this request asks for page "0" and leaves pageNumber at 1, so
        // the next page load asks for "1".
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(newCityId,
                PlacesManager.pageNumber++ + "",
                "20",
                null,
                null,
                null,
                null,
                null,
                null,
                PlacesFiltersManager.hasExclusivePromotions(getContext()),
                PlacesFiltersManager.hasRedeemPoints(getContext()),
                null,
                null,null);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                if (response.body() != null && response.body().getSuccess() && response.body().getResult() != null) {
                    // The cached place list is cleared only when a successful body arrives, then refilled
                    // with this single page. Any other response keeps the previous city's places.
                    CacheManagerUpdated.getInstance().clearPlaces();
                    for (PlaceSummaryInList place : response.body().getResult().getPlaces()) {
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(place);
                    }
                    updateCache(placeName, newCityId, collectionsResponse, promotionsResponse, placesInitResponse);
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || ((t instanceof SocketException) && (getActivity().getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && (getActivity().getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    // closed socket: no message shown
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Updates the Cache with the new city objects
     *
     * @param placeName          The place to redirect to in case the user will confirm the city change
     * @param newCityId          The Id of the new city selected by the user
     * @param collectionsApiResponse The response with the new city collections
     * @param promotionsApiResponse The response with the new city promotions
     * @param placesInitApiResponse  The response with the new city PlacesInit
     */
    private void updateCache(String placeName, String newCityId, CollectionsApiResponse collectionsApiResponse,
                             PromotionsApiResponse promotionsApiResponse, PlacesInitApiResponse placesInitApiResponse) {
        // The new city ID is saved only here, after all four requests have succeeded. A failure
        // anywhere in the chain leaves the previous city selected, but the filters cleared in
        // changeCity and the image prefix saved after PlacesInit stay changed.
        PreferenceManager.savePreference(getActivity(), "PREF_SELECTED_CITY_ID", newCityId);
        CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(promotionsApiResponse);
        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(collectionsApiResponse);
        CacheManagerUpdated.getInstance().setPlacesInitApiResponse(placesInitApiResponse);
        // openPlacePage reads the PlacesInit response back from the cache, so it must run after
        // setPlacesInitApiResponse. Calling it earlier would pass the old city's data to
        // PlaceActivity.
        openPlacePage(placeName);
        hideProgress();
    }

    /**
     * Redirects the user to the PlaceActivity
     *
     * @param placeName the place to redirect to name
     */
    private void openPlacePage(String placeName) {
        Intent i = new Intent(getActivity(), PlaceActivity_.class);
        i.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        i.putExtra("PLACE_NAME", placeName);
        // The transition override must follow startActivity to apply to this launch.
        getActivity().startActivity(i);
        ((AppCompatActivity) getActivity()).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Set up the list view of the Favorites
     *
     * @param listView The Favorites listview
     */
    private void setMenuActions(ListView listView) {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The clicked position is used as a direct index into the response's result list,
                // so adapter rows must stay in the same order as that list.
                favPlaceClicked(favoritesApiResponse.getResult().get(pos));
            }
        });
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // This counts the checked rows for the action bar title. It is reset when the mode
            // starts and after a delete. For example, checking three rows and unchecking one shows
            // "2 selected".
            private int nr = 0;

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode by any route, back or finish, drops the adapter's highlight
                // state so rows don't stay marked.
                favoritesListAdapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Reset member value
                nr = 0;
                // Inflate the action mode menu
                getActivity().getMenuInflater().inflate(R.menu.test, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.drawer_item_browse:
                        nr = 0;
                        // Selected rows are removed first and the selection cleared after, so the
                        // removal still sees which rows were checked.
                        favoritesListAdapter.removeSelectedItems();
                        favoritesListAdapter.clearSelection();
                        mode.finish();
                        break;
                }
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Update the selected counter and the adapter selection
                if (checked) {
                    nr++;
                    // The adapter keeps its own selection set alongside the list's checked state,
                    // so both must be updated together.
                    favoritesListAdapter.setNewSelection(position, checked);
                } else {
                    nr--;
                    favoritesListAdapter.removeSelection(position);
                }
                // Set action bar title to selected elements number
                mode.setTitle(nr + " selected");
            }
        });
    }

    /**
     * Switches the Progress indicator with the Content or vice versa
     */
    public void showContentOrLoadingIndicator() {
        // This is a toggle, not a setter. mContentLoaded starts true, so the first call shows the
        // spinner and the next one shows the list again. showProgress and hideProgress both call
        // it, so every show must be matched by exactly one hide on each exit path of the request
        // chain.
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    /**
     * Switches the Progress indicator with the Content or vice versa
     */
    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        int mShortAnimationDuration = Constants.mShortAnimationDuration;

        final View showView = contentLoaded ? favoritesListView : mLoadingView;
        final View hideView = contentLoaded ? mLoadingView : favoritesListView;

        // Alpha is reset to 0 before the view is made visible, so the fade starts from transparent
        // instead of flashing at full opacity.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // The null listener matters because a view keeps its last animator listener. Without it,
        // an earlier fade-out listener on this same view would set it GONE when the fade-in ends.
        showView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        hideView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Handle the back button pressed event to redirect user
     * to the home page.
     *
     * @param view The root view of this fragment
     */
    private void onBackPressed(View view) {
        // Key events reach only the focused view, so the root must be focusable in touch mode and
        // hold focus for this listener to receive BACK.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    // Returning true consumes the key, so the activity's own back handling does
                    // not run while this view has focus.
                    return true;
                }
                return false;
            }
        });
    }
}
