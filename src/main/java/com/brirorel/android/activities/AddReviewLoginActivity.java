/*
 * Handles login or sign-up before writing a review, then sends the user to the right screen. The
 * login and sign-up fragments take turns in one container, and their callbacks come back through
 * the communicator methods. After either succeeds, getUserReview asks the reviews API about the
 * place in the PLACE_SUMMARY extra. It then opens ReviewActivity_, with the user's existing review
 * when there is one, or returns to PlaceActivity_ with a message. The loader is a single toggle
 * shared by showProgress, hideProgress and the network callbacks, so every flip needs a matching
 * one. Pending calls sit in apiCalls and are cancelled when the screen stops.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.ReservationLoginActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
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

public class AddReviewLoginActivity extends AppCompatActivity implements ReservationLoginActivityCommunicator {
    private Toolbar toolbar;
    /**
     * True means content is visible; each toggle flips it, so an unmatched call leaves the loader
     * and content swapped.
     */
    private boolean mContentLoaded = true;
    private ProgressBar mLoadingView;
    private FrameLayout contentLayout;
    private List<Call> apiCalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        setContentView(R.layout.activity_reservation_login);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Views are looked up before any toggle can run, since the animation code uses
        // contentLayout and mLoadingView.
        initializeViews();
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.log_in));
        //Adding login fragment when activity created
        ApplicationFragmentManager.addLoginFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);
        //this code add back button at the left of the screen and close it on click
        ImageView upBtn=(ImageView)getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

    }

    /**
     * Initialize all custom views like content layout, loader etc.
     */
    private void initializeViews() {
        contentLayout = (FrameLayout) findViewById(R.id.reservationLoginFragmentContainer);
        mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);

    }


    /**
     * Show loading indicator and hide content otherwise and vice versa
     */
    public void showContentOrLoadingIndicator() {
        // Decide which view to hide and which to show.
        mContentLoaded = !mContentLoaded;
        // Example: starting from true, showProgress flips to false and shows the loader; the
        // response then flips back to true and shows the content.
        showContentOrLoadingIndicator(mContentLoaded);
    }


    /**
     * Show loading indicator and hide content otherwise
     *
     * @param contentLoaded - boolean to differentiate between loading or loaded state.
     */
    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        // Decide which view to hide and which to show.
        final View hideView = contentLoaded ? mLoadingView : contentLayout;
        // contentLoaded true fades in the fragment container and fades out the progress bar; false
        // does the opposite.
        final View showView = contentLoaded ? contentLayout : mLoadingView;
        //Animation duration
        int mShortAnimationDuration = Constants.mShortAnimationDuration;
        // Set the "show" view to 0% opacity but visible, so that it is visible
        // (but fully transparent) during the animation.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // Clearing the listener drops the GONE-on-end listener left from when this view was last
        // hidden, which would otherwise hide it again after it fades in.
        showView.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
        // Animate the loading view to 0% opacity.
        // After the animation ends, set it's visibility to GONE as an optimization step (it won't
        // participate in layout passes, etc.)
        hideView.animate().alpha(0f).setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE only after the fade so the view disappears smoothly and then takes
                        // no part in layout.
                        hideView.setVisibility(View.GONE);
                    }
                });
    }



    private void startReviewActivity(PlaceSummary placeSummary){
        // Sets the shared static flag on MainActivity before leaving this screen.
        MainActivity.reservationLoggedIn = true;
        Intent intent = new Intent(this, ReviewActivity_.class);
        intent.putExtra("PLACE_SUMMARY", placeSummary);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        // finish() takes this login screen off the back stack, so going back from the review
        // screen skips it.
        finish();
    }
    /**
     * Same as the overload above, but also passes the user's existing review so the review screen
     * can show it.
     */
    private void startReviewActivity(PlaceSummary placeSummary,RestaurantReview restaurantReview){
        MainActivity.reservationLoggedIn = true;
        Intent intent = new Intent(this, ReviewActivity_.class);
        intent.putExtra("PLACE_SUMMARY", placeSummary);
        intent.putExtra("RESTAURANT_REVIEW",restaurantReview);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        finish();
    }


    private void getUserReview(){
        // Flips to the loader; onResponse and onFailure each flip back exactly once.
        showProgress();

       // Read from the launching intent; a missing PLACE_SUMMARY extra gives null and makes
       // getPlaceId() throw.
       final PlaceSummary placeSummary=(PlaceSummary)getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        //Creating new retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The token comes from the stored preference and the place id is sent as a string.
        Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"), placeSummary.getPlaceId() + "", "0");
        // Tracked so onStop or onDestroy can cancel it while it is still running.
        apiCalls.add(call);
        call.enqueue(new Callback<ReviewsApiResponse>() {

            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                // Reverses the showProgress from the start of this method, once per response. When
                // the body is null, an error message is shown and the login content stays visible.
                showContentOrLoadingIndicator();
                if (response.body() != null) {
                    // Three outcomes: allowed with an existing review opens it for editing,
                    // allowed without one opens an empty review, and not allowed shows a message
                    // and returns to the place screen.
                    if (response.body().getResult().isCanPersonReviewOutlet()) {
                        if(response.body().getResult().getUserReview() != null ){
                            startReviewActivity(placeSummary,response.body().getResult().getUserReview());

                        }else {
                            startReviewActivity(placeSummary);

                        }
                    } else {
                        Toast.makeText(AddReviewLoginActivity.this, getResources().getString(R.string.cannot_review_message), Toast.LENGTH_LONG).show();
                        goToMyPlaceScreen();
                    }
                } else {
                    Toast.makeText(AddReviewLoginActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Throwable t) {


                // Unknown host, timeout, or a SocketException whose message matches the
                // socket_timeout text (case-insensitive) all count as no connectivity.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(AddReviewLoginActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();

                } else if (t instanceof SocketException && (getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
                    // A closed socket (e.g. a cancelled call) shows no message
                } else {
                    Toast.makeText(AddReviewLoginActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                // Runs after any outcome, including the silent closed-socket case, so the loader
                // is always reversed.
                showContentOrLoadingIndicator();

            }
        });
    }


    private void goToMyPlaceScreen() {
        MainActivity.reservationLoggedIn = true;

        Intent intent=new Intent(this,PlaceActivity_.class);
        // Opens the place screen at tab 2 with SUCCESS false; CLEAR_TOP removes screens above an
        // existing PlaceActivity_ in the task.
        intent.putExtra("SELECTED_TAB",2);
        intent.putExtra("SUCCESS",false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    public void onLoginClicked(String authenticationType) {
        // Login and sign-up both lead to the same review check; authenticationType is not used.
        getUserReview();
    }

    @Override
    public void signUpLinkClicked() {
        // The sign-up fragment takes the login fragment's container.
        ApplicationFragmentManager.addSignUpFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);

    }

    @Override
    public void signUpClicked(String authenticationType) {
        getUserReview();

    }

    @Override
    public void onLoginLinkClicked() {
        ApplicationFragmentManager.addLoginFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress run the same toggle, so they only show the right view when
        // called in alternation.
        showContentOrLoadingIndicator();
    }

    @Override
    public void hideProgress() {
        showContentOrLoadingIndicator();
    }
    @Override
    protected void onStop() {
        super.onStop();
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }
    /**
     * Cancels every pending call and empties the list, so the second run from onDestroy finds
     * nothing to cancel.
     */
    private void cancelActiveApiCalls() {
        for (Call call: apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }
}
