/*
 * Feeds a ListView with reviews: either those of one place or, when no place is given, those
 * returned by the user-reviews call. Further pages load as the last row is drawn. Each getView
 * call builds one of three rows: an empty-list message, a spinner, or a clickable review that
 * opens a details screen. The spinner row also starts a fetch when none is in flight; the loading
 * flag is set before the request and cleared in every callback path. Responses are appended to the
 * same list the ArrayAdapter holds, so notifyDataSetChanged grows the row count.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.ReviewDetailsActivity_;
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

public class ReviewsListAdapter extends ArrayAdapter<RestaurantReview> {

    /**
     * This is the same list object given to the superclass, so appending to it here also changes
     * the count the ArrayAdapter reports.
     */
    private List<RestaurantReview> reviews = new ArrayList<RestaurantReview>();
    private PlaceSummary placeSummary;
    private Context context;

    private boolean ellipsize;

    /**
     * Only its result's total review count is read, to decide whether more pages exist; it must be
     * non-null with a result unless the empty-list case applies.
     */
    private ReviewsApiResponse reviewsApiResponse;

    /**
     * One counter per adapter instance, used by whichever request kind it makes. It starts at 1
     * and is post-incremented, so the first request asks for page 1.
     */
    private int pageNumber = 1;
    private boolean noMoreReviews; // Set once a page comes back empty; disables loading more reviews
    private boolean loading; // True while a page request is in flight

    public ReviewsListAdapter(Context context, ReviewsApiResponse reviewsApiResponse, List<RestaurantReview> reviews, PlaceSummary placeSummary, boolean ellipsize) {
        // This layout id is used only by ArrayAdapter's default getView, which this class
        // overrides.
        super(context, R.layout.fragment_place_reviews, reviews);
        System.gc();
        this.reviews = reviews;
        this.placeSummary = placeSummary;
        this.context = context;
        this.reviewsApiResponse = reviewsApiResponse;

        this.ellipsize = ellipsize;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View rowView;

        // A single review with id -1 marks an empty result, and the row shows the no_reviews text
        // instead.
        if(reviews.size() == 1 && reviews.get(0).getReviewId() == -1) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.empty_list, null, true);

            TextView txt = (TextView) rowView.findViewById(R.id.txt);
            txt.setText(context.getResources().getString(R.string.no_reviews));

        } else if(reviews.size() != reviewsApiResponse.getResult().getRestaurantReviewCount() && position == reviews.size()-1  && !noMoreReviews) {
            // Reached when the last row is drawn, the list is short of the server's total count
            // and no empty page has come back. The fetch runs on such a draw when no request is
            // in flight, and the last review is shown as a spinner until data arrives.
            if(!loading) loadMore();

            // Progress bar
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Example: with a total of 25 and 10 reviews loaded, drawing row 9 shows this spinner.
            // Once responses bring the list to 25, the sizes match and row 24 draws as a normal
            // review.
            rowView = inflater.inflate(R.layout.progress_bar, null, true);
        }
        else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.reviews_list_item, null, true);
            // The review rides on the row as its tag, so the click handler reads it back from the
            // clicked view.
            rowView.setTag(reviews.get(position));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ReviewDetailsActivity_.class);
                    intent.putExtra("REVIEW", (RestaurantReview) v.getTag());
                    // The slide transition that follows casts the context to Activity; any other
                    // context would throw ClassCastException there.
                    context.startActivity(intent);

                    ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                }
            });

            TextView reviewerNameTxt = (TextView) rowView.findViewById(R.id.reviewerNameTxt);
            TextView reviewDateTxt = (TextView) rowView.findViewById(R.id.reviewDateTxt);
            TextView commentTxt = (TextView) rowView.findViewById(R.id.commentTxt);
            RelativeLayout ratingView = (RelativeLayout) rowView.findViewById(R.id.starsRatingView);
            ImageView reviewerImg = (ImageView) rowView.findViewById(R.id.reviewerImg);
            TextView txtInitial = (TextView) rowView.findViewById(R.id.txtInitial);

            reviewerNameTxt.setText(reviews.get(position).getUserName());
            reviewDateTxt.setText(DateTimeUtil.getLocalDate(reviews.get(position).getReviewDateTime()).toString("dd MMMM"));
            commentTxt.setText(reviews.get(position).getComment());
            if(ellipsize) {
                commentTxt.setMaxLines(3);
                commentTxt.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Each call inflates a fresh row, so the rating container starts empty and the stars
            // are simply added.
            RatingStarsView starsRatingView = new RatingStarsView(context, reviews.get(position).getOverallRating());
            ratingView.addView(starsRatingView.getView());

            // A nonblank image URL loads a round avatar; otherwise the first character of a
            // nonblank name is shown; with neither, both views stay as inflated.
            if(reviews.get(position).getUserImg() != null && !reviews.get(position).getUserImg().isEmpty()) {
                ImageManager.loadImgCircle(context, reviews.get(position).getUserImg(), reviewerImg);
            } else if (reviews.get(position).getUserName() != null && !reviews.get(position).getUserName().isEmpty()) {
                txtInitial.setText("" + reviews.get(position).getUserName().toCharArray()[0]); // The first letter in the name.
            }
        }

        return rowView;
    }

    @Override
    public RestaurantReview getItem(int position) {
        return super.getItem(position);
    }

    private void loadMore() {
        // Set before the request so that further draws of the last row don't queue duplicate
        // fetches; each callback path resets it.
        loading = true;
        // placeSummary is fixed at construction, so an instance always takes the same branch, and
        // pageNumber only ever counts pages of one kind.
        if(placeSummary != null)
            getRestaurantReviews();
        else
            getUserReviews();
    }

    private void getRestaurantReviews() {

        // OK Start Client and assign the URL
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Get the Service Object
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Post-increment sends the current page and then advances, so pages 1, 2, 3 go out in
        // order; the counter also advances when a request fails, so the next attempt asks for the
        // following page.
        Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(PreferenceManager.readPreference(this.context, "RO_PREF_AUTH_TOKEN"), "" + placeSummary.getPlaceId(), "" + pageNumber++);
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                // Cleared first, so any outcome, including a null body, lets the next last-row
                // draw request again.
                loading = false;
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        // The empty page still goes through addAll, which adds nothing; the flag
                        // makes the next redraw show the last review instead of the spinner.
                        if(response.body().getResult().getReviews().size() == 0) {
                            noMoreReviews = true;
                        }

                        reviews.addAll(response.body().getResult().getReviews());
                        notifyDataSetChanged();

                        UIUtils.dpToPx(context, 200);
                    }
                    else {
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                loading = false;
                // Failures are sorted the same way as in the other request: connectivity message,
                // the closed-socket case without a message, or the generic error.
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                else if(t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // Closed socket: no message shown
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getUserReviews() {

        // OK Start Client and assign the URL
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Get the Service Object
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Uses the same counter as the restaurant request.
        Call<ReviewsApiResponse> call = service.getUserReviews(PreferenceManager.readPreference(this.context, "RO_PREF_AUTH_TOKEN"), "" + pageNumber++);
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                // The user-review callbacks mirror the restaurant ones, including clearing loading
                // on every path.
                loading = false;
                if (response.body() != null) {
                    if (response.body().getSuccess()) {

                        if(response.body().getResult().getReviews().size() == 0) {
                            noMoreReviews = true;
                        }

                        reviews.addAll(response.body().getResult().getReviews());
                        notifyDataSetChanged();
                    }
                    else {
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                loading = false;
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }
                else if(t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // Closed socket: no message shown
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
