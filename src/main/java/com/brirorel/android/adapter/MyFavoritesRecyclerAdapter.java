/*
 * Lists favorite places as cards showing name, star rating, cuisines, neighborhood, price range
 * and image. onBindViewHolder gets the average rating and the cuisine line from helper methods,
 * which look cuisine names up by id in the cached places init response. The holder can also ask
 * for confirmation and then remove its row from the list in place.
 */
package com.brirorel.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.FavoritesPlace;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.List;
import java.util.Locale;

public class MyFavoritesRecyclerAdapter extends RecyclerView.Adapter<MyFavoritesRecyclerAdapter.CustomViewHolder  > {
    private List<FavoritesPlace> places;
    private Context mContext;

    public MyFavoritesRecyclerAdapter(Context context, List<FavoritesPlace> places) {
        this.places = places;
        this.mContext = context;
    }



    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null root, so the XML root's layout params are not applied; RecyclerView
        // params are set below to make the card full width.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.favorites_list_item, null, false);

        CustomViewHolder viewHolder = new CustomViewHolder(view,mContext);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        FavoritesPlace favoritesPlace = places.get(i);

        //Setting text view title
        customViewHolder.restaurantNameTxt.setText(Html.fromHtml(favoritesPlace.getName()));

        // A new star view is built on each bind, and the container is emptied first so recycled
        // holders do not stack ratings.
        RatingStarsView starsRatingView = new RatingStarsView(mContext,getOverAllRate(favoritesPlace));
        customViewHolder.starsRatingView.removeAllViews();
        customViewHolder.starsRatingView.addView(starsRatingView.getView());

        customViewHolder.restaurantCuisineTxt.setText(getCuisine(favoritesPlace));

        customViewHolder.restaurantLocationTxt.setText(favoritesPlace.getNeighborhood());

        customViewHolder.txtPriceRange.setText(UIUtils.getPriceRanges(favoritesPlace.getPriceRange()));

        // The image URL is the stored prefix preference, then "crop/200x200/webp/", then the
        // place's image path.
        ImageManager.loadImg(mContext, PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX")+"crop/200x200/webp/"+ favoritesPlace.getImageUrl(), customViewHolder.restaurantImg);
    }

    /**
     * Joins cuisine names with ", " after looking each id up, as a string key, in the cached
     * cuisine map.
     */
    private String getCuisine(FavoritesPlace place){
        String cuisine="";
        for (int cuisinId : place.getCuisines()) {
            cuisine+=CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get(cuisinId+"")+", ";
        }

        if(!cuisine.isEmpty()) {
            // Trimming drops the final space, and cutting to the untrimmed length minus 2 drops
            // the final comma. For example, "A, B, " (length 6) becomes "A, B".
            cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
        }
        return cuisine;
    }

    /**
     * Averages the scores and rounds to two decimals through formatting. For example, scores 4.0
     * and 3.5 give 3.75.
     */
    private Double getOverAllRate(FavoritesPlace favoritesPlace){
        Double overallRate = 0.0;
        // With no ratings the result stays 0.0, and there is no division by zero.
        if(favoritesPlace.getRatings().size()>0) {
            for (List<Object> lst : favoritesPlace.getRatings()) {
                // Each rating entry carries its score at index 1.
                overallRate += (double)lst.get(1);
            }
            // Locale.US keeps the decimal point parseable by Double.valueOf
            overallRate = Double.valueOf(String.format(Locale.US, "%.2f",overallRate/favoritesPlace.getRatings().size()));
        }
        return overallRate;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return (null != places ? places.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder  {
        protected TextView restaurantNameTxt,restaurantCuisineTxt,restaurantLocationTxt;
        protected RelativeLayout starsRatingView;
        protected TextView txtPriceRange;
        protected ImageView restaurantImg;

        public CustomViewHolder(View view, Context mContext) {
            super(view);

            this.restaurantNameTxt = (TextView) view.findViewById(R.id.restaurantNameTxt);
            this.restaurantCuisineTxt = (TextView) view.findViewById(R.id.restaurantCuisineTxt);
            this.restaurantLocationTxt = (TextView) view.findViewById(R.id.restaurantLocationTxt);
            this.starsRatingView = (RelativeLayout) view.findViewById(R.id.starsRatingView);
            this.txtPriceRange = (TextView) view.findViewById(R.id.txtPriceRange);
            this.restaurantImg = (ImageView) view.findViewById(R.id.restaurantImg);
        }

        /**
         * Removes the row from the shared list and notifies only that position, so the remaining
         * rows animate into place.
         */
        private void deleteFavoriteAt(int position){
            FavoritesPlace favoritesPlace = places.get(position);
            places.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Asks for confirmation before deleting this holder's place.
         */
        private void showConfirmDialog(){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is read when Yes is pressed, so it reflects any rows removed
                    // since the dialog opened.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            deleteFavoriteAt(getAdapterPosition());
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }
}
