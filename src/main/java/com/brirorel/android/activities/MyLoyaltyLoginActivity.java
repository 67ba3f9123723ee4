/*
 * Hosts the login and sign-up fragments in one container. When either fragment reports a login or
 * sign-up through the ReservationLoginActivityCommunicator callbacks, it sets the logged-in flag
 * on MainActivity and replaces itself with LoyaltyProfileActivity. The fragments call showProgress
 * and hideProgress to cross-fade between the fragment container and a progress bar. Retrofit calls
 * held in apiCalls are cancelled when the screen stops or is destroyed.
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

import com.brirorel.android.R;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.ReservationLoginActivityCommunicator;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class MyLoyaltyLoginActivity extends AppCompatActivity implements ReservationLoginActivityCommunicator{
    private Toolbar toolbar;
    private  FrameLayout contentLayout;
    private ProgressBar mLoadingView;
    /**
     * Starts true, meaning the content is visible. Each toggle flips it, so showProgress and
     * hideProgress must strictly alternate, beginning with showProgress, or the wrong view ends up
     * shown.
     */
    private boolean mContentLoaded = true;
    private List<Call> apiCalls = new ArrayList<Call>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        setContentView(R.layout.activity_reservation_login);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        initializeViews();
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.log_in));
        ApplicationFragmentManager.addLoginFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);


        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

            }
        });

    }

    private void initializeViews(){
        contentLayout = (FrameLayout) findViewById(R.id.reservationLoginFragmentContainer);
        mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
    }

    /**
     * This toggles rather than setting a fixed state. From the initial true, showProgress flips
     * the flag to false and fades in the spinner, then hideProgress flips it back to true and
     * fades the content in again.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        int mShortAnimationDuration = Constants.mShortAnimationDuration;
        // With contentLoaded true the spinner is hidden and the fragment container is shown; with
        // false the two swap roles.
        final View hideView = contentLoaded ? mLoadingView : contentLayout;
        final View showView = contentLoaded ? contentLayout : mLoadingView;

        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        // The two views swap roles between calls. Clearing the listener drops an end listener left
        // from an earlier fade-out of this view, which would otherwise set it to GONE after it has
        // been shown.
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
                        // GONE is applied only after the fade ends, so the outgoing view stays
                        // visible while it fades out.
                        hideView.setVisibility(View.GONE);
                    }
                });
    }

    private void goToLoyaltyInfo(){
        MainActivity.reservationLoggedIn = true;
        Intent intent = new Intent(MyLoyaltyLoginActivity.this, LoyaltyProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        // Calling finish after startActivity takes the login screen off the back stack, so
        // pressing back on the profile does not return here.
        finish();
    }
    /* API INTERFACE METHODS*/
    @Override
    public void onLoginClicked(String authenticationType) {
        goToLoyaltyInfo();
    }

    @Override
    public void signUpLinkClicked() {
        // The sign-up and login links swap fragments in the same container, so the user can move
        // back and forth between the two forms.
        ApplicationFragmentManager.addSignUpFragment(getSupportFragmentManager(), R.id.reservationLoginFragmentContainer);
    }

    @Override
    public void signUpClicked(String authenticationType) {
        goToLoyaltyInfo();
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
     * Cancels every tracked call and empties the list. Running it from both onStop and onDestroy
     * is harmless, because the second pass finds the list empty.
     */
    private void cancelActiveApiCalls() {
        for (Call call: apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }
}
