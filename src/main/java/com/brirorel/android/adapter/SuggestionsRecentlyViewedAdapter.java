/*
 * Shows recently viewed places as cards with a name, an image and a cuisine line, and opens a
 * place screen when the image is tapped. Image loading waits until the image view has been
 * measured, so the requested size matches the size on screen. A tap first logs an analytics event.
 * It then checks the cached init response to see whether the place is offline, and passes that
 * flag, the place id and the cached response to the place activity.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;
import java.util.List;

public class SuggestionsRecentlyViewedAdapter extends RecyclerView.Adapter<SuggestionsRecentlyViewedAdapter.MyViewHolder> {

    private List<PlaceSummaryInList> mPlaces;
    private Context mContext;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public TextView cuisine;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.titleTxt);
            image = (ImageView) view.findViewById(R.id.img);
            cuisine = (TextView) view.findViewById(R.id.cuisineTxt);
        }
    }


    public SuggestionsRecentlyViewedAdapter(List<PlaceSummaryInList> places, Context context) {
        this.mPlaces = places;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestions_recently_viewed_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final PlaceSummaryInList place = mPlaces.get(position);
        holder.title.setText(place.getName());

        // The view's width and height are zero before layout, so loading is deferred to the first
        // pre-draw pass.
        ViewTreeObserver vto = holder.image.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first, so the load runs once per bind even though
                // pre-draw fires on every frame.
                holder.image.getViewTreeObserver().removeOnPreDrawListener(this);
                int imageViewHeight = holder.image.getMeasuredHeight();
                int imageViewWidth = holder.image.getMeasuredWidth();
                // The URL is assembled from the stored image prefix, then a size segment from
                // ImageManager.urlPrefix, then the place's own image URL.
                if (mContext != null) {
                    ImageManager.loadImg(mContext,
                            PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(imageViewWidth, imageViewHeight) +
                                    place.getImageUrl(), holder.image, imageViewWidth, imageViewHeight);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addsSelectedRecentlyViewedEventToCleverTap(place);
                // The numeric place id is turned into a string for both the offline lookup and the
                // intent extra.
                boolean isRestaurantOffline = UIUtils.checkIsRestaurantOffline(String.valueOf(place.getPlaceId()), CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
                goToPlaceActivity(String.valueOf(place.getPlaceId()), isRestaurantOffline);
            }
        });

        holder.cuisine.setText(getCuisine(place));
    }

    /**
     * mContext must be an Activity, because it is cast to apply the slide-in transition right
     * after the screen starts.
     */
    private void goToPlaceActivity(String placeId, boolean isRestaurantOffline) {

        Intent intent = new Intent(mContext, PlaceActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        intent.putExtra("PLACE_ID", placeId);
        intent.putExtra("IS_OFFLINE_PLACES", isRestaurantOffline);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    private void addsSelectedRecentlyViewedEventToCleverTap(PlaceSummaryInList place) {

        HashMap<String, Object> selectedRecentlyViewedDetail = new HashMap<>(); //add clevertap event
        selectedRecentlyViewedDetail.put("restaurant name", place.getName());
        selectedRecentlyViewedDetail.put("user id", PreferenceManager.readPreference(mContext, "RO_PREF_LOGGED_IN_EMAIL"));
        selectedRecentlyViewedDetail.put("cuisine", getCuisine(place));
        selectedRecentlyViewedDetail.put("neighbourhood", place.getNeighborhood());
        selectedRecentlyViewedDetail.put("restaurant id", place.getPlaceId());
        selectedRecentlyViewedDetail.put("city id", PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));

        CleverTapManager.pushEvent(mContext, selectedRecentlyViewedDetail, "recently viewed restaurant clicked");
    }

    /**
     * Joins the cuisine names looked up by id in the cached map. For example, ids 3 and 7 naming A
     * and B build "A, B, " (length 6); trim gives "A, B," and cutting to the untrimmed length
     * minus 2, which is 4, yields "A, B". No ids yield an empty string.
     */
    private String getCuisine(PlaceSummaryInList place) {
        String cuisine = "";
        for (int cuisineId : place.getCuisines()) {
            cuisine += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + cuisineId) + ", ";
        }
        if (!cuisine.isEmpty()) {
            cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
        }
        return cuisine;
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }
}
