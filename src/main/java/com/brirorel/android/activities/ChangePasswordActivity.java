/*
 * Lets a signed-in user change their password from a three-field form. A button press validates
 * the fields, swaps the form for a spinner through the mContentLoaded toggle, and starts
 * changePassword, which AndroidAnnotations runs on a background thread and which queues a Retrofit
 * request carrying the stored auth token. The reply or failure toggles the form back and shows a
 * toast; on success it also stores the returned tokens and closes the screen. Queued calls are
 * kept in apiCalls, which is also the lock for mDestroyed, so onStop and onDestroy can cancel
 * whatever is still pending.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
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

@EActivity
public class ChangePasswordActivity extends AppCompatActivity {

    @ViewById(R.id.btnChangePassword)
    Button btnChangePassword;

    @ViewById(R.id.progress)
    ProgressBar mLoadingView;

    @ViewById(R.id.contentLayout)
    LinearLayout contentLayout;

    @ViewById(R.id.tool_bar)
    Toolbar toolbar;

    @ViewById(R.id.editTextCurrentPassword)
    EditText editTextCurrentPassword;

    @ViewById(R.id.editTextNewPassword)
    EditText editTextNewPassword;

    @ViewById(R.id.editTextConfirmNewPassword)
    EditText editTextConfirmPassword;

    private Tracker mTracker;
    /**
     * Starts true because the form is visible on entry; each showContentOrLoadingIndicator() call
     * flips it, so one request flips it twice and ends back at true.
     */
    private boolean mContentLoaded = true;
    /**
     * Requests queued by changePassword, kept so cancelActiveApiCalls can cancel them; the list is
     * also the monitor that guards mDestroyed.
     */
    private List<Call> apiCalls = new ArrayList<>();
    /**
     * True once onDestroy has run; guarded by apiCalls.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);


        // The toolbar field is filled in by the generated subclass once the content view is set,
        // so setSupportActionBar has to come after setContentView.
        setSupportActionBar(toolbar);

        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.change_password));
        // The back arrow is looked up in the action bar's custom view rather than the activity
        // layout; tapping it closes the screen with the slide-right transition.
        ImageView backBtn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as another screen view.
        GoogleAnalyticsManager.sendScreenView(this, mTracker, "Change Password");

    }

    @Click(R.id.btnChangePassword)
    void changePasswordPressed() {
        UIUtils.hideVirtualKeyboard(this);
        if (isValidInput()) {
            // First toggle of the pair: mContentLoaded goes from true to false, so the spinner
            // fades in and the form fades out until a callback toggles it back.
            showContentOrLoadingIndicator();

            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // Hides the keyboard from the focused view's window before the request starts.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            changePassword();
        }

    }

    /**
     * The field texts and stored auth token are read here, off the main thread, at the time of the
     * tap.
     */
    @Background
    public void changePassword() {

        // An analytics event is sent for every attempt, before the request is even built.
        GoogleAnalyticsManager.sendScreenEvent(this, mTracker, "Backend Action", "Operation Success", "User - Change Request");

        // Build entire Retrofit object that contains URI information
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Interface instance
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);


        // Prepare the call
        Call<ConnectApiResponse> call = service.changePassword(
                PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN"),
                editTextCurrentPassword.getText().toString(),
                editTextNewPassword.getText().toString(),
                editTextConfirmPassword.getText().toString());

        // changePassword runs off the main thread, so the destroyed check and the add share one
        // lock with onDestroy: a call made after onDestroy set mDestroyed is cancelled at once,
        // otherwise it is recorded for cancelActiveApiCalls.
        synchronized (apiCalls) {
            if (mDestroyed) {
                call.cancel();
            } else {
                apiCalls.add(call);
            }
        }

        // enqueue returns at once; one of the two callbacks below reports the outcome.
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {

                // Second toggle of the pair, done before any branch so the form comes back whether
                // the change succeeded, was refused or had no body.
                showContentOrLoadingIndicator();

                // A response without a body shows the generic error with the form.
                if (response.body() != null) {
                    // On success the toast is shown, the new tokens replace the stored ones and
                    // the screen closes; on refusal the server's error text is shown and the form
                    // stays for another try.
                    if (response.body().getSuccess()) {

                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.password_changed), Toast.LENGTH_LONG).show();
                        updateUserData(response.body());
                        finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {



                // Network trouble shows the no-connectivity message: an unknown host, a timeout,
                // or a SocketException whose message equals the socket_timeout string, ignoring
                // case.
                if (t instanceof UnknownHostException ||
                        t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {

                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();

                } else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // A closed socket shows no message.
                } else {
                    // Any other failure, including a SocketException with a different message,
                    // shows the generic error.
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

                // Toggles the form back in all three failure branches, also when no message was
                // shown.
                showContentOrLoadingIndicator();


            }
        });

    }

    /**
     * Both the durable and the session token are overwritten from the result, so getResult() must
     * be present whenever getSuccess() is true.
     */
    private void updateUserData(ConnectApiResponse response) {
        PreferenceManager.savePreference(this, "RO_PREF_DURABLE_TOKEN", response.getResult().getDurableToken());
        PreferenceManager.savePreference(this, "RO_PREF_AUTH_TOKEN", response.getResult().getToken());
    }

    private boolean isValidInput() {

        // Short-circuits: the password check runs only when none of the three fields is empty. The
        // current password is not passed to isValidPassword, which gets the confirm and new fields
        // in that order.
        return !Validator.haveEmptyFields(this, editTextCurrentPassword, editTextNewPassword, editTextConfirmPassword) &&
                Validator.isValidPassword(this, editTextConfirmPassword, editTextNewPassword);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar home item closes the screen with the same slide-right transition as the
            // back arrow; other items fall through to the superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // finish and the transition run before super.onBackPressed, so the slide-right animation
        // is set for this exit.
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

        super.onBackPressed();

    }


    /**
     * Flips mContentLoaded and applies it: true to false shows the spinner, false to true shows
     * the form again. Calls must come in pairs to end with the form visible.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    private void showContentOrLoadingIndicator(boolean contentLoaded) {

        // The same duration is used for the fade-in and the fade-out, so the two views cross-fade
        // together.
        int mShortAnimationDuration = Constants.mShortAnimationDuration;

        // Decide which view to hide and which to show.
        final View showView = contentLoaded ? contentLayout : mLoadingView;
        final View hideView = contentLoaded ? mLoadingView : contentLayout;

        // Set the "show" view to 0% opacity, but visible, so that it can be animated
        // to 100% opacity.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);

        // Animate the "show" view to 100% opacity, and clear any animation
        // listener set on the view. Remember that listeners are not limited to
        // the specific animation describes in the chained method calls.
        // Listeners are set differently for different views.
        showView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        // Animate the "hide" view to 0% opacity. After the animation ends, set its visibility
        // to GONE as an optimization step so it won't participate in layout passes.
        hideView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each view alternates between the show and hide roles, so a view faded
                        // out on one toggle carries this GONE listener until the next toggle
                        // clears it with setListener(null).
                        hideView.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels and forgets pending calls whenever the screen is stopped; mDestroyed stays false
        // here, so a tap after returning can queue new ones.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (apiCalls) {
            // Set under the same lock changePassword uses, so a background call that has not been
            // recorded yet sees the flag and cancels itself.
            mDestroyed = true;
        }
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls(){
        // The lock is held across cancel and clear, so no call can be added in between and then
        // dropped from the list without being cancelled.
        synchronized (apiCalls) {
            for(Call call : apiCalls){
                call.cancel();
            }
            apiCalls.clear();
        }
    }

}
