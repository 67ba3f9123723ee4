/*
 * A login screen for the reservation flow that hosts login and sign-up fragments in one container
 * and switches between them through communicator callbacks. A successful login or sign-up sets
 * MainActivity.reservationLoggedIn, passes the reservation objects read from the intent extras on
 * to confirmation, and finishes. showProgress and hideProgress both flip a single flag that
 * cross-fades between content and spinner, so they need to be called in alternating pairs. Tracked
 * API calls are cancelled on stop and on destroy.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.ReservationLoginActivityCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class LoginAfterTimeSlotActivity extends AppCompatActivity implements ReservationLoginActivityCommunicator {

    private FrameLayout contentLayout;
    private ProgressBar mLoadingView;
    /**
     * True means the content is shown; every toggle flips it.
     */
    private boolean mContentLoaded = true;
    private Toolbar toolbar;
    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    private ReservationResultElement reservationResultElement;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private boolean multiArea;

    /**
     * Calls listed here are cancelled and the list emptied on stop and on destroy.
     */
    private List<Call> apiCalls = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks AppResourcesManager to restart the app when it reports its resources gone.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }

        // Reads the extras before the layout is built; the starting intent needs an extras bundle,
        // since getExtras is dereferenced directly.
        initializeExtras();
        setContentView(R.layout.activity_reservation_login);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        initializeViews();
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(),
                getResources().getString(R.string.log_in));
        // The login form is shown first; the sign-up and login links swap fragments in the same
        // container.
        ApplicationFragmentManager.addLoginFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);

        ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }

    private void initializeExtras() {
        placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) getIntent().getExtras().getSerializable("PROMOTION_SUMMARY");
        multiArea = getIntent().getExtras().getBoolean("MULTI_AREA");
        capacityReservationQueryResult = (CapacityReservationQueryResult) getIntent().getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        reservationResultElement = (ReservationResultElement) getIntent().getExtras().getSerializable("ReservationResultElement");
    }

    private void initializeViews() {
        contentLayout = (FrameLayout) findViewById(R.id.reservationLoginFragmentContainer);
        mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
    }

    /**
     * Flips the flag and then cross-fades: starting from true, showProgress shows the spinner and
     * hideProgress brings the content back.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        // Decide which view to hide and which to show.
        final View showView = contentLoaded ? contentLayout : mLoadingView;
        final View hideView = contentLoaded ? mLoadingView : contentLayout;

        // Set the "show" view to 0% opacity,
        // but keep it visible so that it will be drawn on screen.
        showView.setAlpha(0f);
        // The view is made visible before the fade. The setListener(null) below drops any end
        // listener left by an earlier hide of this same view, which would otherwise set it GONE
        // after it fades in.
        showView.setVisibility(View.VISIBLE);

        // Animate
        showView.animate().alpha(1f)
                .setDuration(Constants.mShortAnimationDuration)
                .setListener(null);

        // Animate the "hide" view to 0% opacity
        hideView.animate()
                .alpha(0f)
                .setDuration(Constants.mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE only after the fade ends, so the view stays drawn while it
                        // fades and then takes no layout space.
                        hideView.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Sets the logged-in flag before handing off to confirmation with the stored reservation
     * objects and nulls for the other arguments; finish removes this screen so back does not
     * return to it.
     */
    private void continueToConfirm() {
        MainActivity.reservationLoggedIn = true;
        AvailabilityManager.goToConfirm(this, reservationResultElement, capacityReservationQueryResult,
                promotionSummary, null, placeSummary, null, null, null);
        finish();
    }

    /**
     * Login and sign-up both go on to confirmation, and authenticationType is not used.
     */
    @Override
    public void onLoginClicked(String authenticationType) {
        continueToConfirm();
    }

    @Override
    public void signUpLinkClicked() {
        ApplicationFragmentManager.addSignUpFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);
    }

    @Override
    public void signUpClicked(String authenticationType) {
        continueToConfirm();
    }

    @Override
    public void onLoginLinkClicked() {
        ApplicationFragmentManager.addLoginFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);
    }

    @Override
    public void showProgress() {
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
     * Each call is cancelled and the list cleared, so a later onStop or onDestroy finds nothing to
     * cancel again.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }
}
