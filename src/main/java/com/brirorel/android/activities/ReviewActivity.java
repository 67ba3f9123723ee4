/*
 * Screen for writing a new restaurant review or editing an existing one, with food, atmosphere and
 * service star bars plus a comment box. The intent extras decide the mode and pre-fill the form
 * through one of the initAddReview overloads, which also set outletId and restaurantName for later
 * use. Pressing the share button sends the review through Retrofit. On success it logs analytics
 * and moves to either the place screen or the reservations list, depending on the flags the chosen
 * mode set. Pending requests are kept in apiCalls and cancelled in onStop.
 */
package com.brirorel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EActivity;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.LatestPendingReview;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.ApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class ReviewActivity extends BaseActivity {

    /**
     * Set only when opened from the pending-review popup; a successful submit then also pushes a
     * "pop up" analytics event.
     */
    private boolean isPopup;
    /**
     * Set by both modes that start from a VISIT extra; after success it sends the user back to the
     * reservations list instead of the place screen.
     */
    private boolean isMyReservationList;
    /**
     * Set in update mode; it changes the button label, the analytics event name and whether UPDATE
     * or SUCCESS is sent to the next screen.
     */
    private boolean isUpdatedReview;
    /**
     * Restaurant id sent with the review and in analytics; whichever initAddReview runs fills it,
     * and it stays 0 if no known extra matched.
     */
    private long outletId;
    private String restaurantName;
    private ScrollView scrollView;
    /**
     * Bottom edge of the comment box, recorded on touch; it stays 0 until the user touches the
     * box, and while it is 0 onShowKeyboard does not scroll.
     */
    private float userCommentEditTextHeight;
    /**
     * Holds each submitted request so onStop can cancel them; the list is emptied after
     * cancelling.
     */
    private List<Call> apiCalls = new ArrayList<Call>();
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before the layout is inflated, so a process whose shared resources were
        // reclaimed goes back through app start-up.
        if(AppResourcesManager.isAppResourcesKilled()) AppResourcesManager.restartApp(this);

        setContentView(R.layout.activity_review);

        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.review));

        // The toolbar uses a custom view set up by ActionbarManager, so the back arrow is found
        // inside that view and gets its own click handler.
        ImageView backView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

        initView();
    }

    /**
     * Popup mode: restaurant data comes from LATEST_PENDING_REVIEW, and the RATING float extra
     * gives the starting value for all three bars.
     */
    private void isFromPopUp(){
        isPopup = true;
        LatestPendingReview latestPendingReview = (LatestPendingReview) getIntent().getExtras().getSerializable("LATEST_PENDING_REVIEW");
        float rating = getIntent().getExtras().getFloat("RATING");
        initAddReview(latestPendingReview, rating);
    }

    /**
     * Update mode: ratings and comment come from RESTAURANT_REVIEW. The restaurant comes from
     * PLACE_SUMMARY if present, otherwise from VISIT, which also marks the reservation-list
     * origin.
     */
    private void isUpdateReview() {
        isUpdatedReview = true;
        Button shareExperienceBtn = (Button) findViewById(R.id.shareExperienceBtn);
        shareExperienceBtn.setText(this.getResources().getString(R.string.update_review_btn));
        RestaurantReview restaurantReview = (RestaurantReview) getIntent().getExtras().getSerializable("RESTAURANT_REVIEW");
        if(getIntent().getExtras().containsKey("PLACE_SUMMARY")) {
            PlaceSummary placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
            initAddReview(placeSummary, restaurantReview);
        }
        else{
            isMyReservationList = true;
            Visit visit = (Visit) getIntent().getExtras().getSerializable("VISIT");
            initAddReview(visit, restaurantReview);
        }
    }

    /**
     * New review started from a place page; all three bars start at 5 stars.
     */
    private void isAddReviewFromPlaceScreen(){
        PlaceSummary placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        initAddReview(placeSummary, 5);
    }

    /**
     * New review started from a reservation; all three bars start at 5 stars and success returns
     * to the reservations list.
     */
    private void isAddReviewFromReservationScreen(){
        isMyReservationList = true;
        Visit visit = (Visit) getIntent().getExtras().getSerializable("VISIT");
        initAddReview(visit, 5);
    }

    /**
     * Keeps each bar at one star or more: any value below 2, such as 0.5 or 1.5, is replaced by 1,
     * so a bar can't be cleared to zero.
     */
    private void setMinReviewToOne() {
        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);

        foodRatingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 2) {
                    foodRatingView.setRating(1);
                }
            }
        });

        atmosphereRatingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 2) {
                    atmosphereRatingView.setRating(1);
                }
            }
        });

        serviceRatingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating < 2) {
                    serviceRatingView.setRating(1);
                }
            }
        });
    }

    private void initView() {

        setMinReviewToOne();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        EditText userComment = (EditText) findViewById(R.id.userComment);

        // The first matching extra picks the mode, in this order. RESTAURANT_REVIEW must be tested
        // before VISIT and PLACE_SUMMARY because an update intent carries one of those too.
        // getExtras() must not be null here.
        if (getIntent().getExtras().containsKey("LATEST_PENDING_REVIEW")) {
            isFromPopUp();
        }
        else if (getIntent().getExtras().containsKey("RESTAURANT_REVIEW")) {
            isUpdateReview();
        }
        else if (getIntent().getExtras().containsKey("VISIT")) {
            isAddReviewFromReservationScreen();
        }
        else if (getIntent().getExtras().containsKey("PLACE_SUMMARY")) {
            isAddReviewFromPlaceScreen();
        }

        Button shareExperienceBtn = (Button) findViewById(R.id.shareExperienceBtn);

        shareExperienceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReview();
            }
        });

        // Returns false so the touch still reaches the EditText for focus and cursor handling.
        userComment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                userCommentEditTextHeight = v.getBottom();
                return false;
            }
        });

    }

    /**
     * Submits the form as it stands. The form and button are hidden first, so the request can't be
     * sent again while it is pending.
     */
    private void addReview() {

        showProgress();

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);
        final EditText userComment = (EditText) findViewById(R.id.userComment);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        // Ratings are cut to whole stars before sending, so 3.5 becomes "3". All values go as
        // strings, together with the saved auth token.
        Call<ApiResponse> call = service.addUserReview(PreferenceManager.readPreference(this,
                "RO_PREF_AUTH_TOKEN"), outletId + "", (int) foodRatingView.getRating() + "",
                (int) serviceRatingView.getRating() + "", (int) atmosphereRatingView.getRating() + "", userComment.getText() + "");

        // Tracked so onStop can cancel it if the user leaves before the reply arrives.
        apiCalls.add(call);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                // A null body or getSuccess() returning false counts as failure; an error toast is
                // shown only when the server supplied error text.
                if (response.body() != null && response.body().getSuccess()){
                    if(isPopup)
                        addReviewEventToCleverTap("pop up", restaurantName, foodRatingView.getRating() + ", " + atmosphereRatingView.getRating() +
                                ", " + serviceRatingView.getRating(), userComment.getText() + "");
                    // Not opened from the reservations list: log the event and return to the place
                    // screen's reviews.
                    if(!isMyReservationList) {
                        addReviewEventToCleverTap("my reservations", restaurantName, foodRatingView.getRating() + ", " + atmosphereRatingView.getRating() +
                                ", " + serviceRatingView.getRating(), userComment.getText() + "");
                        if (isUpdatedReview)
                            GoogleAnalyticsManager.sendScreenView(ReviewActivity.this, mTracker, "Sign up");
                            else GoogleAnalyticsManager.sendScreenView(ReviewActivity.this, mTracker, "leave review  -restaurant");
                            goToMyPlaceScreen();
                    }
                    else {
                        // Opened from the reservations list: log the event and restart the main
                        // screen on its reservations section.
                        addReviewEventToCleverTap("my reservations", restaurantName, foodRatingView.getRating() + ", " + atmosphereRatingView.getRating() +
                                ", " + serviceRatingView.getRating(), userComment.getText() + "");
                            if (isUpdatedReview)
                                GoogleAnalyticsManager.sendScreenView(ReviewActivity.this, mTracker, "Sign up");
                            else
                                GoogleAnalyticsManager.sendScreenView(ReviewActivity.this, mTracker, "leave review  - my reservations");
                            backToMyReservations();
                        }
                    } else {
                        if(response.body() != null && response.body().getError() != null)
                            Toast.makeText(ReviewActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                // Runs on every onResponse path, including after the navigation calls above have
                // finished the activity.
                hideProgress();
            }
            @Override
            public void onFailure(Throwable t) {

                hideProgress();
                // Network trouble is detected in three ways: unknown host, a timeout, or a
                // SocketException whose message matches the socket_timeout string ignoring case.
                // These all get the no-connectivity message.
                if((t instanceof UnknownHostException) || (t instanceof SocketTimeoutException) || ((t instanceof  SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(ReviewActivity.this, ReviewActivity.this.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException){
                    Toast.makeText(ReviewActivity.this, ReviewActivity.this.getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ReviewActivity.this, ReviewActivity.this.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds one property map with the logged-in email and selected city from preferences, plus
     * the restaurant and review fields. New reviews go to CleverTap as "leave review" and to
     * Adjust; updates go only to CleverTap as "update review".
     */
    private void addReviewEventToCleverTap(String source, String restaurantName, String rating, String reviewText) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("user id", PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL"));
        prodViewedAction.put("source", source);
        prodViewedAction.put("restaurant id", outletId);
        prodViewedAction.put("restaurant name", restaurantName);
        prodViewedAction.put("rating", rating);
        prodViewedAction.put("review text", reviewText);
        prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));

        if(!isUpdatedReview) {
            CleverTapManager.pushEvent(this, prodViewedAction, "leave review");
            AdjustManager.addEvent("leave review", "YOUR_ADJUST_EVENT_TOKEN");
        }
        else CleverTapManager.pushEvent(this, prodViewedAction, "update review");
    }

    /**
     * Opens the place screen on tab 2, passing the displayed restaurant name and an UPDATE or
     * SUCCESS flag. CLEAR_TOP reuses a PlaceActivity already in the back stack by removing the
     * activities above it, and finish() drops this screen as well.
     */
    private void goToMyPlaceScreen() {

        TextView restaurantNameTxt = (TextView) findViewById(R.id.restaurantNameTxt);

        Intent intent = new Intent(this, PlaceActivity_.class);
        intent.putExtra("PLACE_NAME", restaurantNameTxt.getText());
        intent.putExtra("SELECTED_TAB", 2);
        if (isUpdatedReview)
            intent.putExtra("UPDATE", true);
        else intent.putExtra("SUCCESS", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        // Scrolls only after the comment box has been touched. The target is a fixed 220 dp offset
        // converted to pixels, not the recorded bottom edge.
        if(userCommentEditTextHeight != 0)
            this.scrollView.smoothScrollTo(0, UIUtils.dpToPx(this, 220));
    }

    private void backToMyReservations() {
        Intent intent = new Intent(this, MainActivity_.class);
        intent.putExtra("SELECTED_MENU_ITEM", MainActivity.RESERVATION);
        if (isUpdatedReview)
            intent.putExtra("UPDATE", true);
        else intent.putExtra("SUCCESS", true);
        // NEW_TASK with CLEAR_TASK empties the whole task, so the main screen starts as its only
        // activity with the reservations item selected.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Popup overload: puts the same star value on all three bars and takes the restaurant id
     * directly from the pending review.
     */
    private void initAddReview(LatestPendingReview latestPendingReview, float rating) {

        initMainView(latestPendingReview.getRestaurantImageUrl(), latestPendingReview.getRestaurantName());

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);

        foodRatingView.setRating(rating);
        atmosphereRatingView.setRating(rating);
        serviceRatingView.setRating(rating);

        outletId = latestPendingReview.getRestaurantId();
        restaurantName = latestPendingReview.getRestaurantName();
    }

    private void initAddReview(Visit visit, float rating) {

        // The visit's image path and place name fill the header; the place id is turned into the
        // long outletId below.
        initMainView(visit.getImageUrl(), visit.getPlaceName());

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);

        foodRatingView.setRating(rating);
        atmosphereRatingView.setRating(rating);
        serviceRatingView.setRating(rating);

        outletId = Long.valueOf(visit.getPlaceId());
        restaurantName = visit.getPlaceName();
    }

    private void initAddReview(PlaceSummary placeSummary, int rating) {

        // The image path is the first entry of getImages() plus ".jpg", so the list must have at
        // least one entry. The int rating widens to float for setRating.
        initMainView(placeSummary.getImages().get(0) + ".jpg", placeSummary.getName());

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);

        foodRatingView.setRating(rating);
        atmosphereRatingView.setRating(rating);
        serviceRatingView.setRating(rating);

        outletId = placeSummary.getPlaceId();
        restaurantName = placeSummary.getName();
    }

    /**
     * The update overloads set each bar from the stored review and pre-fill the comment, so
     * submitting without changes sends the old values again.
     */
    private void initAddReview(Visit visit, RestaurantReview restaurantReview) {
        initMainView(visit.getImageUrl(), visit.getPlaceName());

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);
        final EditText userComment = (EditText) findViewById(R.id.userComment);

        foodRatingView.setRating(restaurantReview.getFoodRating());
        atmosphereRatingView.setRating(restaurantReview.getAtmosphereRating());
        serviceRatingView.setRating(restaurantReview.getServiceRating());
        userComment.setText(restaurantReview.getComment());

        outletId = Long.valueOf(visit.getPlaceId());
        restaurantName = visit.getPlaceName();

    }

    private void initAddReview(PlaceSummary placeSummary, RestaurantReview restaurantReview){
        // Same header rule as the PlaceSummary add overload: getImages() must have at least one
        // entry.
        initMainView(placeSummary.getImages().get(0) + ".jpg", placeSummary.getName());

        final RatingBar foodRatingView = (RatingBar) findViewById(R.id.foodRatingView);
        final RatingBar atmosphereRatingView = (RatingBar) findViewById(R.id.atmosphereRatingView);
        final RatingBar serviceRatingView = (RatingBar) findViewById(R.id.serviceRatingView);
        final EditText userComment = (EditText) findViewById(R.id.userComment);

        foodRatingView.setRating(restaurantReview.getFoodRating());
        atmosphereRatingView.setRating(restaurantReview.getAtmosphereRating());
        serviceRatingView.setRating(restaurantReview.getServiceRating());
        userComment.setText(restaurantReview.getComment());

        outletId = placeSummary.getPlaceId();
        restaurantName = placeSummary.getName();
    }

    /**
     * The image size is not known until layout, so loading waits for the first pre-draw pass, when
     * the measured width and height are set. The listener removes itself so the load happens once,
     * and returning true lets that frame draw.
     */
    private void initMainView(final String placeImg, String placeName) {

        final ImageView restaurantImg = (ImageView) findViewById(R.id.restaurantImg);
        TextView restaurantNameTxt = (TextView) findViewById(R.id.restaurantNameTxt);

        ViewTreeObserver vto = restaurantImg.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                restaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = restaurantImg.getMeasuredWidth();
                int height = restaurantImg.getMeasuredHeight();
                // The URL is the stored image prefix, then the size segment from
                // ImageManager.urlPrefix(width, height), then the image path. wide_placeholder is
                // shown until the image loads.
                ImageManager.loadImg(ReviewActivity.this, PreferenceManager.readPreference(ReviewActivity.this, "PREF_IMAGES_PREFIX") + ImageManager.urlPrefix(width, height) + placeImg, restaurantImg, R.drawable.wide_placeholder, width, height);
                return true;
            }
        });

        restaurantNameTxt.setText(placeName);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Cancels outstanding review requests whenever the screen stops being visible.
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls(){
        for(Call call : apiCalls){
            System.out.println("call cancelled");
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * Replaces the form and button with the spinner; hideProgress does the exact reverse.
     */
    private void showProgress() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.loading_spinner);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        Button shareExperienceBtn = (Button) findViewById(R.id.shareExperienceBtn);
        mainLayout.setVisibility(View.GONE);
        shareExperienceBtn.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.loading_spinner);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        Button shareExperienceBtn = (Button) findViewById(R.id.shareExperienceBtn);
        progress.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        shareExperienceBtn.setVisibility(View.VISIBLE);
    }

}
