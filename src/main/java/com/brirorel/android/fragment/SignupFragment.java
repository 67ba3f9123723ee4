/*
 * Registers a user either by email, password, names and phone number or through Facebook login,
 * then finishes sign-in by loading follow-up data and handing control back to whichever host
 * activity holds the fragment. The email path runs onClick, then isValid, then signup. The
 * Facebook path runs from the LoginButton callback into connectToFacebook. On success both paths
 * call signupSucceeded, which stores the user and fetches the city's collections, then loyalty
 * points, and finally endSignupView picks the next screen. Progress and navigation reach the host
 * through instanceof checks, and isoCode, set from the dial code or the country picker, feeds both
 * validation and the request.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.TextChange;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UserPropertiesUtil;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.activities.AddReviewLoginActivity;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.LoginAfterTimeSlotActivity;
import com.brirorel.android.activities.MyLoyaltyLoginActivity;
import com.brirorel.android.activities.StartupActivity;
import com.brirorel.android.api.objects.UserBean;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.ConnectApiResponse;
import com.brirorel.android.api.response.LoyaltyAvailablePointsApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.LoginManager;
import com.brirorel.android.manager.PreferenceManager;
import com.squareup.okhttp.OkHttpClient;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EFragment
public class SignupFragment extends Fragment implements View.OnClickListener {

    /**
     * Created anew in each initializeFb call; onActivityResult forwards results to it so the
     * LoginButton callback can fire, which means it is null until the first onResume.
     */
    private CallbackManager callbackManager;
    private LinearLayout loginView, layoutFlag;

    private EditText firstNameEditText, dialCodeEditText, lastNameEditText, emailEditText, passwordEditText, phoneEditText;

    private Button signupBtn;
    /**
     * phoneNumber is written by isValid from the phone validator and read by onClick for the
     * request. isoCode is seeded in initializeView from the dial code text and replaced whenever
     * the picker reports a selection.
     */
    private String phoneNumber, isoCode;
    /*Country Picker*/
    private CountryPicker picker;
    /**
     * Shows the chosen country's flag; only the picker listener in flagClicked changes its image.
     */
    private ImageView flagImg;
    /**
     * Analytics tracker taken from the application in onCreateView and used for the screen view
     * and the signup event.
     */
    private Tracker mTracker;

    public SignupFragment() {
        // Required empty public constructor
    }


    /**
     * The tracker and picker are created before inflation because onResume, initializeView and
     * flag clicks all rely on them; the root view also gets the back-key handler here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        picker = CountryPicker.newInstance("Select Country");
        View view = inflater.inflate(R.layout.fragment_signup, null);
        onBackPressed(view);
        return view;
    }

    /**
     * Runs on every return to the foreground, so the screen view and Adjust event are sent each
     * time, and both init methods re-bind views, listeners and a fresh CallbackManager against
     * getView().
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Sign up");
        AdjustManager.addEvent("Sign up");
        initializeFb(getView());
        initializeView(getView());
    }

    /**
     * Reads the signing certificates of the package named in the call, hashes each with SHA and
     * logs the Base64 form under the "KeyHash:" tag; if the package or algorithm is missing the
     * exception is swallowed and nothing is logged.
     */
    public static void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.brirorel.client",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (NoSuchAlgorithmException ignored) {

        }
    }


    /**
     * Styles the Facebook login button from dimension resources, then creates the callback
     * manager, sets read permissions and registers the callback that starts the backend login with
     * the returned token.
     */
    private void initializeFb(View view) {

        LoginButton loginButton = (LoginButton) view.findViewById(R.id.login_button);

        //Re-sizing image
        float scaleXY = (float) 1.45;
        Drawable facebookButtonDrawable = ContextCompat.getDrawable(getContext(), R.drawable.com_facebook_button_icon);
        // Bounds are the intrinsic size scaled by 1.45 and truncated by the int cast; an icon of
        // 20 by 20 pixels gives 29 by 29, and one of 21 gives 30 because 30.45 truncates.
        facebookButtonDrawable.setBounds(0, 0, (int) (facebookButtonDrawable.getIntrinsicWidth() * scaleXY), (int) (facebookButtonDrawable.getIntrinsicHeight() * scaleXY));
        // Clears all four relative compound drawables on the button.
        loginButton.setCompoundDrawablesRelative(null, //LEFT
                null, //TOP
                null, //RIGHT
                null); //BOTTOM

        loginButton.setCompoundDrawablePadding(getActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));

        // Relative padding means start and end follow layout direction; the end side is fixed at
        // 0.
        loginButton.setPaddingRelative(getActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                0,
                getActivity().getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));

        // A new manager each time; onActivityResult only reaches the one created most recently,
        // which is the one the button is registered with.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList("public_profile",
                "email "));
        // The wrapper sends the login activity launch through this fragment, so its result arrives
        // in this fragment's onActivityResult and from there reaches callbackManager.
        loginButton.setFragment(new NativeFragmentWrapper(this));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The CleverTap event on the next line is pushed as soon as the backend request is
                // queued, before the server has answered.
                connectToFacebook(loginResult.getAccessToken().getToken());
                addRewardsClaimSuccessEventToCleverTap("authentication type", "facebook");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {

                Toast.makeText(getActivity(), "Facebook Error: " + exception.getMessage()
                        + ", "
                        + exception.getCause(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Delegates activity starts and results to the wrapped fragment. It is never attached to an
     * activity here; its only role is to let the login button launch through the real fragment.
     */
    public class NativeFragmentWrapper extends Fragment {

        private final Fragment nativeFragment;

        public NativeFragmentWrapper(Fragment nativeFragment) {
            this.nativeFragment = nativeFragment;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            nativeFragment.startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            nativeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Builds an event map from the selected city preference plus one caller-given key and value,
     * and pushes it as "rewards claim success". The login link on the loyalty host, for example,
     * sends city_id together with "authentication method" set to "log in".
     */
    private void addRewardsClaimSuccessEventToCleverTap(String strType, String strEventName) {

        HashMap<String, Object> prodViewedAction = new HashMap<>();
        prodViewedAction.put("city_id", PreferenceManager.readPreference(getContext(), "PREF_SELECTED_CITY_ID"));
        prodViewedAction.put(strType, strEventName);

        CleverTapManager.pushEvent(getContext(), prodViewedAction, "rewards claim success");
    }


    /**
     * Forwards every result to the Facebook manager. It depends on initializeFb having run in
     * onResume, since callbackManager is only assigned there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Re-binds every view and click listener on each resume. The dial code field is made
     * non-typeable but stays clickable, so it only changes through the picker.
     */
    private void initializeView(View view) {
        phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
        flagImg = (ImageView) view.findViewById(R.id.flagImg);
        layoutFlag = (LinearLayout) view.findViewById(R.id.lLayoutFlagSingUp);
        dialCodeEditText = (EditText) view.findViewById(R.id.dialCodeEditText);
        firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        signupBtn = (Button) view.findViewById(R.id.signupBtn);
        loginView = (LinearLayout) view.findViewById(R.id.loginView);
        // A null key listener blocks keyboard input but keeps clicks, which onClick routes to the
        // picker.
        dialCodeEditText.setKeyListener(null);
        layoutFlag.setOnClickListener(this);
        dialCodeEditText.setOnClickListener(this);
        loginView.setOnClickListener(this);
        signupBtn.setOnClickListener(this);

        // Maps whatever dial code the field currently shows to a country, so isoCode is set before
        // the user ever opens the picker; isValid and signup both read it.
        Country country = picker.getCountryOfDialCode(getActivity(), dialCodeEditText.getText().toString());
        isoCode = country.getCode();

    }


    /**
     * Checks run in a fixed order: empty fields, then phone, then email, then password. The first
     * failure returns false and later checks are skipped. The phone check also fills phoneNumber,
     * which onClick reads straight afterwards.
     */
    private boolean isValid() {

        if (Validator.haveEmptyFields(getActivity(), emailEditText, passwordEditText, firstNameEditText, lastNameEditText, phoneEditText)) {
            return false;
        }

        // The validator returns the number to send, or null when the phone is rejected, so one
        // call serves both as the check and as the value source.
        phoneNumber = Validator.isValidPhone(getActivity(), phoneEditText, isoCode, dialCodeEditText);
        if (phoneNumber == null) {
            return false;
        }

        if (!Validator.isValidEmail(getActivity(), emailEditText)) {
            return false;
        }

        if (!Validator.isValidPassword(getContext(), passwordEditText, passwordEditText))
            return false;

        return true;
    }


    /**
     * Sends the email registration with platform "ANDROID" and shows progress first. Every
     * response or failure that arrives while the fragment is still added hides it again. The name
     * argument comes from onClick as first and last name joined by one space, for example "Ana"
     * and "Lee" give "Ana Lee".
     */
    public void signup(String email, String password, String name, String city, String phone, String isoCode) {
        // The rewards event is sent only when the host is the loyalty login screen.
        if (getActivity() instanceof MyLoyaltyLoginActivity) {
            addRewardsClaimSuccessEventToCleverTap("authentication method", "signup");
        }
        showProgress();
        // This client, with 30 second connect and read timeouts, serves only this request; the
        // other calls in this class build Retrofit with its default client.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30L, TimeUnit.SECONDS);
        client.setReadTimeout(30L, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ConnectApiResponse> call = service.signup(email, password, name, city, phone, isoCode, "ANDROID");
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
                // Responses that arrive after the fragment has left its activity are dropped,
                // since getActivity and the resources would no longer be usable.
                if (isAdded() && !isDetached()) {
                    if (response.body() != null) {
                        // Only a successful body continues into the signup chain; otherwise the
                        // server's error text is shown.
                        if (response.body().getSuccess()) {

                            addSignupEventEventToCleverTap("EMAIL");
                            signupSucceeded(response.body(), "EMAIL");

                        } else {
                            Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        }


                        // This analytics event and the Adjust event below go out whenever a body
                        // was parsed, whether or not getSuccess was true.
                        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker,
                                "Backend Action",
                                "Operation Success",
                                "User - Sign up");
                        AdjustManager.addEvent("user_signup_success");
                    }
                    // Also reached when the body is null, so progress is hidden for any response
                    // while added.
                    hideProgress();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded() && !isDetached()) {
                    // Unknown host, timeout, or a SocketException whose message matches
                    // socket_timeout (case ignored) shows the connectivity message. A
                    // SocketException whose message matches socket_closed shows nothing, because
                    // both parts of the else-if condition are false. Any other failure shows the
                    // generic error.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if (!(t instanceof SocketException) || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                    hideProgress();
                }
            }

        });
    }


    /**
     * Tries host types in a fixed order and uses the first match; a host of none of these types
     * gets no progress indicator. Since MainActivityCommunicator is an interface, an activity
     * matching several types gets only the earliest one.
     */
    private void showProgress() {
        if (getActivity() instanceof MyLoyaltyLoginActivity) {
            ((MyLoyaltyLoginActivity) getActivity()).showProgress();
        } else if (getActivity() instanceof LoginAfterTimeSlotActivity) {
            ((LoginAfterTimeSlotActivity) getActivity()).showProgress();
        } else if (getActivity() instanceof AddReviewLoginActivity) {
            ((AddReviewLoginActivity) getActivity()).showProgress();
        } else if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivityCommunicator) getActivity()).showProgress();
        }
    }


    /**
     * Uses the same order as showProgress, so the host that showed progress is the one asked to
     * hide it.
     */
    private void hideProgress() {
        if (getActivity() instanceof MyLoyaltyLoginActivity) {
            ((MyLoyaltyLoginActivity) getActivity()).hideProgress();
        } else if (getActivity() instanceof LoginAfterTimeSlotActivity) {
            ((LoginAfterTimeSlotActivity) getActivity()).hideProgress();
        } else if (getActivity() instanceof AddReviewLoginActivity) {
            ((AddReviewLoginActivity) getActivity()).hideProgress();
        } else if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivityCommunicator) getActivity()).hideProgress();
        }
    }


    /**
     * Starts loading search data for the selected city, stores the user data while still added,
     * then continues into the collections request, which goes on to loyalty points and final
     * navigation.
     */
    private void signupSucceeded(ConnectApiResponse connectApiResponse, String authenticationType) {
        String cityId = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");
        LoadCitySearchDataManager.loadSearchData(getActivity(), cityId);

        if (isAdded())
            LoginManager.storeUserData(getActivity(), connectApiResponse);

        // User data is stored before this request is built, and the request reads
        // RO_PREF_AUTH_TOKEN from preferences.
        getCollectionsOfSelectedCity(connectApiResponse, authenticationType);
    }


    /**
     * Reads location, token and city id from preferences and requests the city's collections.
     * Longitude is passed before latitude, matching the service method's parameter order. Only a
     * successful body moves on to caching the result and starting the loyalty and user-property
     * calls.
     */
    public void getCollectionsOfSelectedCity(final ConnectApiResponse connectApiResponse, final String authenticationType) {

        String user_location_lat = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LAT");
        String user_location_lng = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LONG");
        String strToken = PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN");

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(strToken, PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"), user_location_lng, user_location_lat, "2");
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // The cached response is kept in the CacheManagerUpdated singleton for
                        // other screens to read.
                        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(response.body());
                        getLoyaltyAvailalePoints(authenticationType);
                        sendUserPropertiesToCleverTap(connectApiResponse);
                    }

                }

            }

            // Unlike signup, every SocketException other than the timeout message is silent here,
            // whatever its message.
            @Override
            public void onFailure(Throwable t) {

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Takes the token and user type from the signup response's user object and hands them to
     * UserPropertiesUtil, which makes its own call.
     */
    private void sendUserPropertiesToCleverTap(ConnectApiResponse connectApiResponse) {
        UserBean userBean = connectApiResponse.getResult();
        UserPropertiesUtil.getUserPropertiesResponseCall(getActivity(), userBean.getToken(), userBean.getUserType());

    }


    /**
     * Decides the screen after signup. A pending referral jump takes priority over the host type.
     * Otherwise the host's own sign-in or sign-up handler runs, checked in the order shown, and a
     * host of none of these types is left where it is.
     */
    private void endSignupView(String authenticationType) {
        if (StartupActivity.goToReferralAfterRegistration) {
            // The static flag is cleared before navigating so the referral jump happens only once;
            // onDestroy clears it as well.
            StartupActivity.goToReferralAfterRegistration = false;
            ((MainActivityCommunicator) getActivity()).selectInviteFriendsFromSideMenu();
        } else if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivityCommunicator) getActivity()).signIn();
        } else if (getActivity() instanceof MyLoyaltyLoginActivity) {
            ((MyLoyaltyLoginActivity) getActivity()).signUpClicked("EMAIL");
        } else if (getActivity() instanceof LoginAfterTimeSlotActivity) {
            ((LoginAfterTimeSlotActivity) getActivity()).signUpClicked("EMAIL");
        } else if (getActivity() instanceof AddReviewLoginActivity) {
            ((AddReviewLoginActivity) getActivity()).signUpClicked("EMAIL");
        }
    }


    /**
     * Requests loyalty points using the stored token and the selected city's country id turned
     * into a string (an id of 3 becomes "3"). On success it saves eleven values to preferences,
     * and the completed-target boolean is stored as "true" or "false".
     */
    public void getLoyaltyAvailalePoints(final String authenticationType) {

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<LoyaltyAvailablePointsApiResponse> call = service.getLoyaltyAvailablePoints(PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN"), CityManager.getSelectedCity().getCountryId() + "");
        call.enqueue(new Callback<LoyaltyAvailablePointsApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyAvailablePointsApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(getActivity(), "COMPLETED_USER_RESERVATIONS_IN_MONTH", response.body().getResult().getNumberOfCompleterReservationsPerMonth());
                        PreferenceManager.savePreference(getActivity(), "COMPLETED_RESERVATION_TARGET_FOR_MONTH", response.body().getResult().isCompletedTargetForMonth() + "");
                        PreferenceManager.savePreference(getActivity(), "USER_AVAILABLE_LOYALTY_POINT", response.body().getResult().getAvailablePoints().getValue());
                        PreferenceManager.savePreference(getActivity(), "USER_AVAILABLE_LOYALTY_CONVERTED_VALUE", response.body().getResult().getAvailablePoints().getConvertedValue());
                        PreferenceManager.savePreference(getActivity(), "USER_AVAILABLE_LOYALTY_CURRENCY", response.body().getResult().getAvailablePoints().getCurrency());
                        PreferenceManager.savePreference(getActivity(), "USER_REDEEMABLE_LOYALTY_POINT", response.body().getResult().getMaxRedemptionPoints().getValue());
                        PreferenceManager.savePreference(getActivity(), "USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE", response.body().getResult().getMaxRedemptionPoints().getConvertedValue());
                        PreferenceManager.savePreference(getActivity(), "USER_REDEEMABLE_LOYALTY_CURRENCY", response.body().getResult().getMaxRedemptionPoints().getCurrency());
                        PreferenceManager.savePreference(getActivity(), "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE", response.body().getResult().getCompleteProfilePoints().getValue());
                        PreferenceManager.savePreference(getActivity(), "USER_LOYALTY_COMPLETE_PROFILE_CONVERTED_VALUE", response.body().getResult().getCompleteProfilePoints().getConvertedValue());
                        PreferenceManager.savePreference(getActivity(), "USER_LOYALTY_COMPLETE_PROFILE_CURRENCY", response.body().getResult().getCompleteProfilePoints().getCurrency());

                    } else {
                        Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }

                }

                // Reached for any response, including a null body or a failed result, so
                // navigation goes ahead even when the points could not be saved.
                endSignupView(authenticationType);
            }

            @Override
            public void onFailure(Throwable t) {
                // Navigation happens before the error toast, so a network failure here still ends
                // the signup flow.
                endSignupView(authenticationType);

                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * This and the four handlers below clear a field's error as soon as its text changes, so an
     * error shown on a field goes away once the user edits it.
     */
    @TextChange(R.id.emailEditText)
    void editTextEmailChange() {
        emailEditText.setError(null);
    }

    @TextChange(R.id.passwordEditText)
    void editTextPasswordChange() {
        passwordEditText.setError(null);
    }

    @TextChange(R.id.firstNameEditText)
    void editTextFisrtNameChange() {
        firstNameEditText.setError(null);
    }

    @TextChange(R.id.lastNameEditText)
    void editTextLastNameChange() {
        lastNameEditText.setError(null);
    }

    @TextChange(R.id.phoneEditText)
    void editTextPhoneChange() {
        phoneEditText.setError(null);
    }


    /**
     * Exchanges the Facebook access token for a backend session through socialLogin with provider
     * "FACEBOOK", the app id resource and platform "ANDROID". Progress is shown here and hidden as
     * soon as any response or failure arrives.
     */
    public void connectToFacebook(String accessToken) {

        showProgress();


        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);

        Call<ConnectApiResponse> call = service.socialLogin("FACEBOOK", accessToken, "", getResources().getString(R.string.app_id), "ANDROID");
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
                // This response checks only isDetached, and progress is hidden before the body is
                // examined.
                if (!isDetached()) {
                    hideProgress();
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            // successfully signed in
                            AdjustManager.addEvent("user_signup_success");
                            addSignupEventEventToCleverTap("FACEBOOK");
                            // The host-specific signUpClicked("FACEBOOK") below runs at once,
                            // while the collections and points requests started by signupSucceeded
                            // are still in flight.
                            signupSucceeded(response.body(), "FACEBOOK");
                            if (getActivity() instanceof MyLoyaltyLoginActivity) {
                                ((MyLoyaltyLoginActivity) getActivity()).signUpClicked("FACEBOOK");
                            } else if (getActivity() instanceof AddReviewLoginActivity) {
                                ((AddReviewLoginActivity) getActivity()).signUpClicked("FACEBOOK");
                            } else if (getActivity() instanceof LoginAfterTimeSlotActivity) {
                                ((LoginAfterTimeSlotActivity) getActivity()).signUpClicked("FACEBOOK");
                            }
                        } else {
                            //failed sign in
                            Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Hidden before the guard, so the host's progress is cleared even when the
                // fragment has gone.
                hideProgress();

                // isAdded is checked first, so getActivity is non-null by the time isFinishing is
                // called; the short-circuit order matters.
                if (isAdded() && !getActivity().isFinishing() && !isDetached()) {
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                            (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if (!(t instanceof SocketException)
                            || !getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Hides the soft keyboard using the focused view's window token when any view has focus, so it
     * does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        // Hide the keypad
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        super.onPause();
    }


    /**
     * The flag area and the dial code field both open the picker. The login link goes to the host,
     * and here MainActivityCommunicator is checked before MyLoyaltyLoginActivity, unlike
     * showProgress. The signup button hides the keyboard, validates, then sends.
     */
    @Override
    public void onClick(View view) {

        int viewID = view.getId();

        switch (viewID) {
            case R.id.lLayoutFlagSingUp:
            case R.id.dialCodeEditText:
                flagClicked();
                break;
            case R.id.loginView:
                if (getActivity() instanceof LoginAfterTimeSlotActivity) {
                    ((LoginAfterTimeSlotActivity) getActivity()).onLoginLinkClicked();
                } else if (getActivity() instanceof AddReviewLoginActivity) {
                    ((AddReviewLoginActivity) getActivity()).onLoginLinkClicked();
                } else if (getActivity() instanceof MainActivityCommunicator) {
                    ((MainActivityCommunicator) getActivity()).selectMenuItem(0);
                } else if (getActivity() instanceof MyLoyaltyLoginActivity) {
                    ((MyLoyaltyLoginActivity) getActivity()).onLoginLinkClicked();
                    // Only the loyalty host records the switch to log-in as a rewards event.
                    addRewardsClaimSuccessEventToCleverTap("authentication method", "log in");
                }
                break;
            case R.id.signupBtn:
                // Hide the keypad
                UIUtils.hideVirtualKeyboard(getActivity());
                // The phoneNumber and isoCode sent come from the validation that just ran and from
                // the last country chosen; the city comes from preferences.
                if (isValid()) {
                    signup(emailEditText.getText().toString(), passwordEditText.getText().toString(),
                            firstNameEditText.getText().toString() + " " + lastNameEditText.getText().toString(),
                            PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"), phoneNumber, isoCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picker dialog, then sets a new listener, replacing the one from any earlier click.
     * A selection updates isoCode, the flag image and the dial code field, then dismisses the
     * dialog.
     */
    private void flagClicked() {

        // Show the CountryPicker invoker Dialog Fragment
        picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");

        // Pick country and set its resource id to Flag ImageView
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                isoCode = code;
                // Builds the drawable name from the country code, so "EG" gives "flag_eg".
                // Locale.ENGLISH keeps lowercasing the same on every device; under a Turkish
                // locale "IT" would become a dotless-i name that matches no resource.
                String mDrawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                int resID = getResId(mDrawableName);
                flagImg.setImageResource(resID);
                dialCodeEditText.setText(dialCode);
                // Dismiss the dialog
                picker.dismiss();
            }
        });
    }

    /**
     * Looks a drawable up by name in this app's package; Resources.getIdentifier returns 0 when no
     * drawable has that name.
     */
    private int getResId(String drawableName) {

        Resources res = getActivity().getResources();
        return res.getIdentifier(drawableName, "drawable", getActivity().getPackageName());
    }

    /**
     * Pushes a "user signup" event carrying the authentication type and selected city id, and
     * records the matching Adjust event with its event token.
     */
    private void addSignupEventEventToCleverTap(String authenticationType) {

        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

        prodViewedAction.put("authentication type", authenticationType);
        prodViewedAction.put("city_id", PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));

        CleverTapManager.pushEvent(getActivity(), prodViewedAction, "user signup");
        AdjustManager.addEvent("user signup", "YOUR_ADJUST_EVENT_TOKEN");

    }

    /**
     * Clears the static referral flag so a signup screen created later does not inherit a pending
     * jump to invite-friends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StartupActivity.goToReferralAfterRegistration = false;
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus so key events reach its
     * listener. The back key is consumed on both press and release but navigates home only on
     * release, so one press navigates once. Other keys return false and pass through.
     */
    private void onBackPressed(View v) {
        //go to Home on back key
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    flag = true;
                }
                return flag;

            }
        });
    }
}
