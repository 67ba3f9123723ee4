/*
 * Shows a place's reviews in a RecyclerView and pages more in as the user reaches the end. When
 * the view type of the last position is asked for, a request for the next page starts, unless one
 * was already made for that index or an empty page has come back. While that request runs, the row
 * at that index shows a spinner instead of its review. The callback appends the new page to the
 * shared review list and redraws, which moves the last index further down and arms the next
 * request. An empty page sets noMoreReviews, and from then on every row binds as a plain review.
 */
package com.brirorel.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class RestaurantsReviewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * The same list object the caller passed in; page responses are appended to it, so the
     * caller's list grows too.
     */
    private List<RestaurantReview> reviews = new ArrayList<RestaurantReview>();
    private Context mContext;
    private PlaceSummary placeSummary;

    private boolean ellipsize;

    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_ITEM = 1;

    /**
     * Starts at 0 and is pre-incremented in the request, so the first fetch asks for page 1 and
     * the next for page 2.
     */
    private int pageNumber;
    private boolean noMoreReviews; // Set once a page comes back empty; disables loading more reviews

    // Positions for which more reviews were already requested
    List<Integer> positions = new ArrayList<Integer>();

    public RestaurantsReviewsListAdapter(List<RestaurantReview> reviews, Context mContext, boolean ellipsize, PlaceSummary placeSummary) {
        this.reviews = reviews;
        this.mContext = mContext;
        this.ellipsize = ellipsize;
        this.placeSummary = placeSummary;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, which holds both the review views and a progress bar;
        // viewType is not read here, and binding toggles which part is visible.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviews_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        com.brirorel.android.adapter.RestaurantsReviewsListAdapter.ViewHolder holder =  (com.brirorel.android.adapter.RestaurantsReviewsListAdapter.ViewHolder) h;

        // Goes through getItemViewType, which can itself start the page request for the last
        // index.
        if(getItemViewType(position) == VIEW_PROGRESS && !noMoreReviews) {
            holder.mainView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        else {
            holder.mainView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

            // The fragment's single entry with id -1 marks an empty result: it has no rating to draw.
            if (reviews != null && !reviews.isEmpty() && reviews.get(position) != null && reviews.get(position).getReviewId() != -1) {
                holder.reviewerNameTxt.setText(reviews.get(position).getUserName() != null && !reviews.get(position).getUserName().isEmpty() ? reviews.get(position).getUserName() : "");
                if (reviews.get(position).getReviewDateTime() != null) {
                    holder.reviewDateTxt.setText(DateTimeUtil.getLocalDate(reviews.get(position).getReviewDateTime()).toString("dd MMMM"));
                }
                holder.commentTxt.setText(reviews.get(position).getComment());

                if (ellipsize) {
                    holder.commentTxt.setMaxLines(3);
                    holder.commentTxt.setEllipsize(TextUtils.TruncateAt.END);
                }

                // Holders are reused across positions, so old stars are removed before the new
                // rating view is added; without this, stars from earlier reviews would pile up.
                holder.ratingView.removeAllViews();
                RatingStarsView starsRatingView = new RatingStarsView(mContext, reviews.get(position).getOverallRating());
                holder.ratingView.addView(starsRatingView.getView());

                // Cleared for the same reason: a review with neither image nor name would
                // otherwise keep the avatar or initial of whatever review this holder showed
                // before.
                holder.reviewerImg.setImageDrawable(null);
                holder.txtInitial.setText("");
                if (reviews.get(position).getUserImg() != null && !reviews.get(position).getUserImg().isEmpty()) {
                    ImageManager.loadImgCircle(mContext, reviews.get(position).getUserImg(), holder.reviewerImg);
                } else if (reviews.get(position).getUserName() != null && !reviews.get(position).getUserName().isEmpty()) {
                    holder.txtInitial.setText("" + reviews.get(position).getUserName().toCharArray()[0]); // The first letter in the name.
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return  reviews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last index can become a progress row. Example: with 10 reviews, position 9
        // requests page 1; once ten more arrive the size is 20, and position 19 requests page 2.
        if (position == reviews.size() - 1 && !noMoreReviews) {
            // The index stays recorded even if its request fails, so one index never requests
            // twice.
            if(!positions.contains(position)) {
                positions.add(position);
                getRestaurantReviews();
            }
            return VIEW_PROGRESS;
        }
        else
            return VIEW_ITEM;
    }

    private void getRestaurantReviews() {

        // OK Start Client and assign the URL
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Get the Service Object
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // The auth token comes from preferences; the place id and page number go out as strings,
        // followed by "10".
        Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), "" + placeSummary.getPlaceId(), "" + ++pageNumber, "10");
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                // A null body is ignored, so the last row keeps showing the spinner.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        // An empty page ends paging; the redraw then binds the last row as a
                        // review instead of a spinner.
                        if(response.body().getResult().getReviews().size() == 0) {
                            noMoreReviews = true;
                            notifyDataSetChanged();
                        }
                        else {
                            reviews.addAll(response.body().getResult().getReviews());
                            notifyDataSetChanged();
                        }
                    }
                    else {
                        // Shows the server's error text; the paging state is unchanged, so the
                        // spinner remains.
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Host lookup failures and timeouts get the connectivity message; a
                // SocketException whose message matches the socket_closed string, ignoring case,
                // is dropped without a message; anything else gets the generic error.
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                else if(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // Closed socket: no message shown
                }
                else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Holds one row's views, looked up once when the row is created; the review part and the
     * progress bar live in the same row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView reviewerNameTxt;
        TextView reviewDateTxt;
        TextView commentTxt;
        RelativeLayout ratingView;
        ImageView reviewerImg;
        TextView txtInitial;

        ProgressBar progressBar;
        LinearLayout mainView;

        public ViewHolder(View rowView) {
            super(rowView);

            reviewerNameTxt = (TextView) rowView.findViewById(R.id.reviewerNameTxt);
            reviewDateTxt = (TextView) rowView.findViewById(R.id.reviewDateTxt);
            commentTxt = (TextView) rowView.findViewById(R.id.commentTxt);
            ratingView = (RelativeLayout) rowView.findViewById(R.id.starsRatingView);
            reviewerImg = (ImageView) rowView.findViewById(R.id.reviewerImg);
            txtInitial = (TextView) rowView.findViewById(R.id.txtInitial);

            progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
            mainView = (LinearLayout) rowView.findViewById(R.id.mainView);
        }
    }
}
