/*
 * Gathers a missing phone number or email, or both, before a reservation moves on to confirmation.
 * onCreate reads the place, promotion, capacity result and reservation element from the intent,
 * then setScreenHeader shows only the inputs whose stored login preference is empty. The flag and
 * the dial code field open a country picker that sets isoCode, the flag image and the dial code.
 * Next validates just the visible inputs, takes each value from its input or, when hidden, from
 * preferences, passes a UserProfileData to UserProfileManager, stores the three contact values and
 * calls AvailabilityManager.goToConfirm with the intent's objects.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.UserProfileData;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.UserProfileManager;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Call;

/**
 * Implements OnClickListener itself, so the flag, the dial code field and the Next button share
 * one onClick that switches on the view id.
 */
public class CompleteDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView flagImg;
    private EditText dialCodeEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private Button nextBtn;
    private CountryPicker picker;
    /**
     * ISO code of the selected country, for example "US"; set from the prefilled dial code at
     * start and from each picker choice, sent as the phone country and used to build the flag
     * drawable name.
     */
    private String isoCode;
    private LinearLayout phoneView;

    private TextView enterPhoneEmailTxt;

    private Tracker mTracker;

    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    private ReservationResultElement reservationResultElement;
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private String orderReference, smoking, specialRequests;
    private boolean isWaiting;

    private boolean mContentLoaded = true;
    /**
     * The activity itself, handed to UserProfileManager.
     */
    private Context mContext = this;
    /**
     * Requests cancelled and cleared in onStop and onDestroy.
     */
    private List<Call> apiCalls = new ArrayList<>();

    private ProgressBar mLoadingView;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppResourcesManager reports the app's resources as killed, the app is restarted;
        // onCreate still goes on with the setup below afterwards.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }
        // Extras are read before the layout is set up.
        initializeExtras();
        setContentView(R.layout.activity_complete_details);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.complete_details));
        ImageView backBtn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);

        // The back arrow sits in the action bar's custom view and closes the screen with the
        // slide-right transition.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });
        // Views are looked up only after setContentView and the toolbar setup.
        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsManager.sendScreenView(this, mTracker, "Complete Profile Information");

    }

    /**
     * Needs an intent with extras. The reservation element is read from the "ReservationResultElement" key.
     */
    private void initializeExtras() {
        // A missing key leaves its field null; each cast expects the stored Serializable to be of
        // the named class, otherwise a ClassCastException is thrown.
        placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        promotionSummary = (PromotionSummary) getIntent().getExtras().getSerializable("PROMOTION_SUMMARY");
        capacityReservationQueryResult = (CapacityReservationQueryResult) getIntent().getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        reservationResultElement = (ReservationResultElement) getIntent().getExtras().getSerializable("ReservationResultElement");
    }

    private void initializeViews() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        mLoadingView = (ProgressBar) findViewById(R.id.loading_spinner);
        enterPhoneEmailTxt = (TextView) findViewById(R.id.enterPhoneEmailTxt);
        flagImg = (ImageView) findViewById(R.id.flagImg);
        dialCodeEditText = (EditText) findViewById(R.id.dialCodeEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        // Must follow the lookups above, since it changes the header text and the visibility of
        // the phone row and email field.
        setScreenHeader();
        dialCodeEditText.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Creates picker, which the next line needs to map the dial code to a country.
        initializeCountryPicker();
        // The starting country comes from whatever dial code the layout prefills; isoCode is
        // lowercased into a drawable name, so "US" gives "flag_us".
        Country country = picker.getCountryOfDialCode(this, dialCodeEditText.getText().toString());
        isoCode = country.getCode();
        String drawableName = "flag_" + isoCode.toLowerCase(Locale.ENGLISH);
        // getResId yields 0 when no drawable has that name.
        flagImg.setImageResource(getResId(drawableName));

    }

    private void initializeCountryPicker() {
        picker = CountryPicker.newInstance("Select Country");
        flagImg.setOnClickListener(this);
    }

    private void setScreenHeader() {
        phoneView = (LinearLayout) findViewById(R.id.phoneView);
        String userPhoneNumber = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE");
        String userEmail = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL");
        // Both values empty: the phone row and the email field are shown and the header text stays
        // as the layout sets it.
        if (userPhoneNumber.equals("") && userEmail.equals(""))
        {
            phoneView.setVisibility(View.VISIBLE);
            emailEditText.setVisibility(View.VISIBLE);
        }
        else
            if (userPhoneNumber.equals(""))
            {
                // Only the phone is missing: the header asks for a phone and only the phone row is
                // made visible.
                enterPhoneEmailTxt.setText(getResources().getString(R.string.enter_phone));
                phoneView.setVisibility(View.VISIBLE);

            }
            else
                if (userEmail.equals(""))
                {
                    // Only the email is missing. When both are stored no input is made visible
                    // here, so isValid passes both checks and Next uses the stored values.
                    enterPhoneEmailTxt.setText(getResources().getString(R.string.enter_email));
                    emailEditText.setVisibility(View.VISIBLE);
                }
    }


    /**
     * Each contact value comes from its input when that input is visible, else from the stored
     * preference; for example, with only the email shown, phone and country code are the stored
     * ones and the email is the typed text.
     */
    private void nextClicked() {
        if (isValid()) {
            String phone = "";
            if (phoneView.getVisibility() == View.VISIBLE)
                phone = phoneEditText.getText().toString();
            else
                phone = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_PHONE");

            String countryCode = "";
            // A visible phone row pairs the typed number with the picker's isoCode, never with the
            // stored ISO code.
            if (phoneView.getVisibility() == View.VISIBLE)
                countryCode = isoCode;
            else
                countryCode = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_ISO_CODE");

            String email = "";
            if (emailEditText.getVisibility() == View.VISIBLE)
                email = emailEditText.getText().toString();
            else
                email = PreferenceManager.readPreference(this, "RO_PREF_LOGGED_IN_EMAIL");


            // The remaining profile fields are carried over from preferences unchanged, and the
            // stored username is sent as the first name.
            String gender = PreferenceManager.readPreference(CompleteDetailsActivity.this, "PREF_LOGGED_IN_GENDER");
            String dob = PreferenceManager.readPreference(CompleteDetailsActivity.this, "PREF_LOGGED_IN_DOB");
            String username = PreferenceManager.readPreference(CompleteDetailsActivity.this, "RO_PREF_LOGGED_IN_USERNAME");
            String lastName = PreferenceManager.readPreference(CompleteDetailsActivity.this, "USER_PROFILE_IN_USER_LAST_NAME");
            String cityId = PreferenceManager.readPreference(CompleteDetailsActivity.this, "PREF_SELECTED_CITY_ID");

            updateProfile(email, countryCode, phone, gender, dob, username, lastName, cityId);
        }
    }


    /**
     * Parses dob by fixed positions, so it expects a form like "1990-04-23", which gives [1990, 4,
     * 23]; a null or empty dob gives an empty list, and a shorter or non-numeric string throws.
     */
    public void updateProfile(String emailAddress, String phoneCountry, String phoneNumber, String gender, String dob, String firstName, String lastName, String city) {


        List<Long> dobList = new ArrayList<>();
        if (dob != null && !TextUtils.isEmpty(dob)) {
            dobList.add(Long.parseLong(dob.substring(0, 4)));
            dobList.add(Long.parseLong(dob.substring(5, 7)));
            dobList.add(Long.parseLong(dob.substring(8, 10)));
        }

        UserProfileData userProfileData = new UserProfileData();
        userProfileData.setEmailAddress(emailAddress);
        userProfileData.setPhoneCountry(phoneCountry);
        userProfileData.setPhoneNumber(phoneNumber);
        userProfileData.setGender(gender);
        userProfileData.setDob(dobList);
        userProfileData.setFirstName(firstName);
        userProfileData.setLastName(lastName);
        userProfileData.setCity(city);

        // Only the constructor is called and the instance is not kept; saving preferences and
        // navigation follow as soon as it returns.
        new UserProfileManager(mContext, userProfileData, true, null, "",true, null);

        updateUserPreferences(emailAddress, phoneCountry, phoneNumber);

    }


    /**
     * Saves the three contact values under the keys that setScreenHeader and nextClicked read,
     * then moves on to confirmation.
     */
    public void updateUserPreferences(String emailAddress, String phoneCountry, String phoneNumber) {
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_ISO_CODE", phoneCountry);
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_EMAIL", emailAddress);
        PreferenceManager.savePreference(this, "RO_PREF_LOGGED_IN_PHONE", phoneNumber);

        // The reservation element, capacity result, promotion and place passed here are the
        // objects read from the intent extras.
        AvailabilityManager.goToConfirm(
                this,
                reservationResultElement,
                capacityReservationQueryResult, promotionSummary, null,
                smoking,
                specialRequests,
                placeSummary,
                null,
                null, null);
    }


    private boolean isValid() {
        // A hidden input counts as valid; a visible one must be non-empty and pass its validator.
        // isValidPhone signals success with a non-null result and is given isoCode and the dial
        // code field.
        boolean phoneValid = phoneView.getVisibility() != View.VISIBLE || (!Validator.haveEmptyFields(this, phoneEditText) &&
                Validator.isValidPhone(this, phoneEditText, isoCode, dialCodeEditText) != null);
        boolean emailValid = emailEditText.getVisibility() != View.VISIBLE || (!Validator.haveEmptyFields(this, emailEditText) && Validator.isValidEmail(this, emailEditText));
        return phoneValid && emailValid;
    }

    /**
     * Flips mContentLoaded, which starts true with the form shown, and applies it: true to false
     * shows the spinner, false to true shows the form.
     */
    public void showContentOrLoadingIndicator() {
        mContentLoaded = !mContentLoaded;
        showContentOrLoadingIndicator(mContentLoaded);
    }

    private void showContentOrLoadingIndicator(boolean contentLoaded) {

        // One duration drives both fades, so the two views cross-fade together.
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
                        // Removes the faded view from layout once its fade-out completes;
                        // setListener(null) on a later toggle drops this listener when the view is
                        // shown again.
                        hideView.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * The listener is set after show() is called; a choice updates isoCode, the flag and the dial
     * code field, then dismisses the picker, so picking code "FR" sets the "flag_fr" drawable.
     */
    void flagClicked() {
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                isoCode = code;
                String drawableName = "flag_" + isoCode.toLowerCase(Locale.ENGLISH);
                flagImg.setImageResource(getResId(drawableName));
                dialCodeEditText.setText(dialCode);
                picker.dismiss();
            }
        });
    }

    /**
     * Looks up a drawable by name in this app's package; Resources.getIdentifier returns 0 when no
     * such drawable exists.
     */
    private int getResId(String drawableName) {

        Resources r = getResources();
        return r.getIdentifier(drawableName, "drawable", getPackageName());
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancels and forgets every call in apiCalls when the screen is stopped; onDestroy does
        // the same.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }

    /**
     * Not synchronized; its callers here are the lifecycle methods onStop and onDestroy.
     */
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }


    @Override
    public void onClick(View v) {
        // The dial code field and the flag both open the country picker.
        switch (v.getId()) {
            case R.id.dialCodeEditText:
            case R.id.flagImg: {
                flagClicked();
                break;
            }
            case R.id.nextBtn: {
                // Hides the keyboard before validating and moving on.
                UIUtils.hideVirtualKeyboard(this);
                nextClicked();
                break;
            }
        }
    }
}
