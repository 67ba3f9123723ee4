/*
 * Shows a user's favorite places in a ListView and pages more of them in from the server as the
 * list is scrolled to its end. Rows are built from the places list, which starts as the first
 * response's results and grows as later pages are appended. While more pages may exist, the last
 * position shows a progress bar instead of a place and triggers loadMoreFavorites. isLoading and
 * noMorePlaces, both updated from the request callbacks, keep to one request at a time and stop
 * paging after an empty page. Selection is a map from row position to flag; it tints rows and
 * drives removeSelectedItems, which drops the places locally and then asks the server to delete
 * them.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.FavoritesPlace;
import com.brirorel.android.api.response.ApiResponse;
import com.brirorel.android.api.response.FavoritesApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * This class provide favorites list to view that can be added in {@link android.widget.ListView}
 */
public class FavoritesListAdapter extends ArrayAdapter<FavoritesPlace> {

    /**
     * Page counter of this adapter; it advances with each page request.
     */
    private int pageNumber = 1;
    /**
     * Set before a page request is queued and cleared in both request callbacks, so a redraw of
     * the last row during a request starts no second one.
     */
    private boolean isLoading = false;

    private Context context;

    /**
     * This the favorites details.
     */
    private FavoritesApiResponse favoritesApiResponse;
    private List<FavoritesPlace> places;
    /**
     * Set once a successful page comes back empty; from then on the last position is drawn as a
     * normal place row.
     */
    private boolean noMorePlaces = false;
    /**
     * Keys are row positions; getView only checks whether a key is present, not its Boolean value.
     */
    private HashMap<Integer, Boolean> mSelection = new HashMap<>();

    /**
     * This is the constructor to add all details about favorite places.
     */
    public FavoritesListAdapter(Context context, FavoritesApiResponse favoritesApiResponse) {
        super(context, R.layout.fragment_favorites, favoritesApiResponse.getResult());
        System.gc();
        this.favoritesApiResponse = favoritesApiResponse;
        this.places = favoritesApiResponse.getResult();
        this.context = context;
    }

    /**
     * Builds the row of a favorite place; the last row shows a progress bar and loads the next page.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;
        // Only one request for the next page is in flight at a time, however often the last row
        // is redrawn.
        if (position == favoritesApiResponse.getResult().size() - 1 && !noMorePlaces) {
            if (!isLoading) {
                isLoading = true;
                loadMoreFavorites(context);
            }
            // While more pages may exist, the last position holds the progress bar rather than its
            // place, so that place is only shown once paging ends.
            rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar, null, true);
        } else {
            // A new row is inflated on every call and the passed-in view is not reused, so the
            // rating view added below always goes into an empty container rather than stacking on
            // an earlier one.
            rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorites_list_item, null, true);
            rowView.setTag(places.get(position));
            rowView.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
            // Selected positions get the light gray background instead of the default light one.
            if (mSelection.get(position) != null) {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            }

            TextView restaurantCuisineTxt = (TextView) rowView.findViewById(R.id.restaurantCuisineTxt);
            TextView restaurantLocationTxt = (TextView) rowView.findViewById(R.id.restaurantLocationTxt);
            TextView restaurantNameTxt = (TextView) rowView.findViewById(R.id.restaurantNameTxt);
            TextView txtPriceRange = (TextView) rowView.findViewById(R.id.txtPriceRange);
            ImageView restaurantImg = (ImageView) rowView.findViewById(R.id.restaurantImg);
            RelativeLayout ratingView = (RelativeLayout) rowView.findViewById(R.id.starsRatingView);

            RatingStarsView starsRatingView = new RatingStarsView(context, getOverAllRate(places.get(position)));
            ratingView.addView(starsRatingView.getView());

            txtPriceRange.setText(UIUtils.getPriceRanges(places.get(position).getPriceRange()));
            restaurantCuisineTxt.setText(getCuisine(position));
            restaurantLocationTxt.setText(places.get(position).getNeighborhood());
            restaurantNameTxt.setText(favoritesApiResponse.getResult().get(position).getName());

            // The image URL joins the stored image prefix preference, a fixed 200x200 webp crop
            // path and the place's image path.
            ImageManager.loadImg(
                    context,
                    PreferenceManager.readPreference(context, "PREF_IMAGES_PREFIX") + "crop/200x200/webp/" + favoritesApiResponse.getResult().get(position).getImageUrl(),
                    restaurantImg
            );
        }

        return rowView;
    }

    /**
     * This method used to get all cuisines of place and return as a {@link String}.
     * An unknown cuisine gives an empty result.
     */
    private String getCuisine(int position) {
        // Looks up each cuisine id, in its string form, in the cached init response's cuisine map
        // and joins the names with ", ".
        String cuisine = "";
        for (int cuisineId : places.get(position).getCuisines()) {
            String cuisinName = CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + cuisineId);

            // A single id with no name makes the whole result empty; the id is not just skipped.
            if (cuisinName == null) {
                cuisine = "";
                return cuisine;
            }

            cuisine += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + cuisineId) + ", ";
        }

        if (!cuisine.isEmpty()) {
            // Removes the trailing separator: "Italian, Sushi, " (16 chars) trims to 15 chars, and
            // substring(0, 14) leaves "Italian, Sushi".
            cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
        }
        return cuisine;
    }

    /**
     * Average of the place ratings, rounded to two decimals.
     */
    private Double getOverAllRate(FavoritesPlace favoritesPlace) {
        // Each rating entry is read as a list whose second element is a Double score; a place with
        // no ratings gets 0.0.
        Double overallRate = 0.0;
        if (favoritesPlace.getRatings().size() > 0) {
            for (Object entry : favoritesPlace.getRatings()) {
                List<Object> lst = (List<Object>) entry;
                overallRate += (Double) lst.get(1);
            }
            // Formatting with Locale.US keeps a dot as the decimal separator so Double.valueOf can
            // parse it; for scores 4.0, 3.5 and 5.0 the mean 4.1666... becomes 4.17.
            overallRate = Double.valueOf(String.format(Locale.US, "%.2f", (overallRate / favoritesPlace.getRatings().size())));
        }

        return overallRate;
    }

    /**
     * Requests the next page of favorites; an empty page ends the list.
     */
    private void loadMoreFavorites(final Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The page sent is the current counter, which is then incremented, so successive requests
        // ask for pages 1, 2, 3 and so on.
        Call<FavoritesApiResponse> call = service
                .getUserFavorites(PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN"), "" + pageNumber++);

        call.enqueue(new Callback<FavoritesApiResponse>() {
            @Override
            public void onResponse(Response<FavoritesApiResponse> response, Retrofit retrofit) {
                // Cleared before the body is checked, so a null body or an error response still
                // lets a later redraw of the last row send the next request.
                isLoading = false;
                if (response.body() != null) {

                    if (response.body().getSuccess()) {
                        // An empty successful page stops paging and the list redraws so the last
                        // row becomes a normal item; otherwise the new places are appended.
                        if (response.body().getResult().size() == 0) {

                            noMorePlaces = true;
                            notifyDataSetChanged();
                        } else {
                            // New places go onto places, the list the rows read from, and the
                            // refresh redraws the list with them.
                            places.addAll(response.body().getResult());
                            notifyDataSetChanged();
                        }
                    } else {

                        // An unsuccessful response shows the server's error text and leaves paging
                        // on, so the next request asks for the following page number.
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                isLoading = false;
                // An unknown host, a socket timeout, or a socket error whose message matches the
                // timeout string shows the no-connectivity message; any other error except a
                // closed socket shows the generic one.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // Socket closed errors are ignored.
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This update current selected position
     */
    public void setNewSelection(int position, boolean value) {
        // Stores the flag under the position and redraws; any stored value, even false, makes
        // getView draw the row as selected.
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * This used to remove the selection of an item
     */
    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    /**
     * This method used to clear all selection.
     */
    public void clearSelection() {
        // Replaces the map instead of clearing it; the redraw removes every tint.
        mSelection = new HashMap<>();
        notifyDataSetChanged();
    }

    /**
     * Collects the places at the selected positions first and then removes them by equality in one
     * pass, so every position is read before any removal shifts the list. The list is redrawn
     * before the server call, which receives only the place ids as strings.
     */
    public void removeSelectedItems() {
        List<FavoritesPlace> temp = new ArrayList<>();

        for (int position : mSelection.keySet()) {
            temp.add(places.get(position));
        }

        places.removeAll(temp);
        notifyDataSetChanged();

        List<String> placesIds = new ArrayList<>();
        for (FavoritesPlace place : temp) {
            placesIds.add("" + place.getPlaceId());
        }

        removeFavorites(placesIds);
    }

    /**
     * This method used to remove the given places from the favorites
     */
    private void removeFavorites(List<String> placesIds) {
        // Builds a Retrofit client with Gson conversion at the shared endpoint and sends the ids
        // with the stored auth token. Neither callback changes the list: an unsuccessful response
        // shows the server's error, and a failure shows a message chosen the same way as for
        // paging.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ApiResponse> call = service
                .deleteFavorites(PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN"), placesIds);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {

                    if (!response.body().getSuccess()) {

                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // Socket closed errors are ignored.
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
