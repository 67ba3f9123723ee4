/*
 * Runs the sign-in screen, with email and password or Facebook, and walks each successful sign-in
 * through a fixed chain of asynchronous calls. The chain is login or connectToFacebook, then
 * loginSucceeded, then getCollectionsOfSelectedCity, then getLoyaltyAvailalePoints, and finally
 * endLoginView, which hands control to the hosting activity. Progress display, sign-up, and the
 * end of the chain are all routed to whichever host activity type matches first in a chain of
 * instanceof checks. State shared beyond this class is the static fBLogin flag and
 * StartupActivity.goToReferralAfterRegistration, which endLoginView reads and clears, as does
 * onDestroy. Results are persisted through PreferenceManager, CacheManagerUpdated and
 * LoginManager, and analytics events go to Google Analytics, Adjust and CleverTap along the way.
 */
package com.brirorel.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.TextChange;
import com.brirorel.android.R;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.UserPropertiesUtil;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.activities.AddReviewLoginActivity;
import com.brirorel.android.activities.ForgotPasswordActivity_;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.LoginAfterTimeSlotActivity;
import com.brirorel.android.activities.MainActivity;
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

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EFragment
public class LoginFragment extends Fragment {


    /**
     * The view fields are bound in initializeView during onCreateView, so every listener and
     * callback that reads them depends on that having run first.
     */
    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginBtn;
    private Button signupBtn;
    private TextView forgotPasswordTxt;

    /**
     * Static, so it is shared by every instance. It is set to true on every activity result this
     * fragment receives, and set to false only when the server accepts a Facebook login.
     */
    public static boolean fBLogin;
   

    /**
     * Created in onCreateView before initializeFb registers the Facebook callback on it, and later
     * fed activity results in onActivityResult.
     */
    private CallbackManager callbackManager;


    private Tracker mTracker;
    /**
     * Taken from the inflated root view and used by initializeFb to load the Facebook icon, so it
     * must be assigned before initializeFb is called.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come before initializeFb, which registers the LoginButton callback on this
        // manager.
        callbackManager = CallbackManager.Factory.create();
        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // The view is inflated without a parent, so the fragment manager attaches it itself.
        View rootView = inflater.inflate(R.layout.fragment_login, null);
        mContext = rootView.getContext();

        // Order matters here: mContext is already set for initializeFb, and onBackpress requests
        // focus on the root view last so its key listener receives the back key.
        initializeFb(rootView);
        initializeView(rootView);
        // Only writes signing-key hashes to the log and has no effect on the screen.
        showHashKey(getActivity());
        onBackpress(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        // The screen view and the Adjust "Login" event are sent on every resume, so each return to
        // this screen counts again.
        super.onResume();
        //SENDING SCREEN VIEW
        GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Login");
        AdjustManager.addEvent("Login");
    }


    /**
     * For each signing certificate of the named package, logs the Base64 of its SHA digest under
     * the tag "KeyHash:". If the package is not installed or the algorithm is unavailable, the
     * exception is swallowed and nothing is logged.
     */
    public static void showHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.brirorel.client",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is made for each signature, so each logged line is the hash of
                // one certificate alone.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Styles the Facebook LoginButton, requests its read permissions, routes its activity launches
     * through this fragment, and wires its result callback into the server login.
     */
    private void initializeFb(View rootView) {
        LoginButton loginButton;
        loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        float scale = 1.45f;
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.com_facebook_button_icon);
        // Bounds are the intrinsic size times 1.45, truncated to int. For example, a 24 px wide
        // icon becomes (int) 34.8 = 34 px.
        icon.setBounds(0, 0, (int) (icon.getIntrinsicWidth() * scale), (int) (icon.getIntrinsicHeight() * scale));
        loginButton.setCompoundDrawablesRelative(null, null, null, null);

        loginButton.setCompoundDrawablePadding(getActivity().getResources()
                .getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
        // Relative padding is applied in the order start, top, end and bottom. The end padding is
        // 0 and the other three come from dimension resources.
        loginButton.setPaddingRelative(getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.fb_margin_override_top),
                        0,
                getActivity().getResources()
                        .getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email "));
        // The wrapper forwards startActivityForResult and onActivityResult to this fragment, so
        // the Facebook login result arrives in this fragment's onActivityResult.
        NativeFragmentWrapper fragmentWrapper = new NativeFragmentWrapper();
        fragmentWrapper.setNativeFragment(this);
        loginButton.setFragment(fragmentWrapper);
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook token is passed on; the app's own session comes from the
                // server in connectToFacebook. The loyalty host also gets a CleverTap event at
                // this point, before the server has answered.
                connectToFacebook(loginResult.getAccessToken().getToken());
                if (getActivity() instanceof MyLoyaltyLoginActivity)
                    addRewardsClaimSuccessEventToCleverTap("authentication type", "facebook");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                // The toast shows the exception message and its cause joined by a comma; either
                // may print as "null".
                Toast.makeText(getActivity(), "Facebook" + " Error: " +
                        exception.getMessage() + ", " +
                        exception.getCause(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for any request code and any result code, before the result is forwarded.
        fBLogin = true;
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches the result to the FacebookCallback registered in initializeFb.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the form views and sets up the login, sign-up and forgot-password click handlers.
     */
    private void initializeView(View view) {
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        signupBtn = (Button) view.findViewById(R.id.signupBtn);
        forgotPasswordTxt = (TextView) view.findViewById(R.id.forgotPasswordTxt);

        //SETTING LISTENERS
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes even when validation
                // stops the login.
                UIUtils.hideVirtualKeyboard(getActivity());
                if(isValid()){
                    login(emailEditText.getText().toString(), passwordEditText.getText().toString());
                }
            }
        });

        // Host types are tested in a fixed order and the first match wins. A host that matches
        // none of them gets no reaction to the tap.
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof MyLoyaltyLoginActivity) {
                   // On the loyalty host this event uses the key "authentication method"; the
                   // Facebook path uses "authentication type".
                   addRewardsClaimSuccessEventToCleverTap("authentication method", "signup");
                    ((MyLoyaltyLoginActivity) getActivity()).signUpLinkClicked();
                }else if(getActivity() instanceof  LoginAfterTimeSlotActivity) {
                    ((LoginAfterTimeSlotActivity) getActivity()).signUpLinkClicked();
                }else if(getActivity() instanceof  AddReviewLoginActivity) {
                    ((AddReviewLoginActivity) getActivity()).signUpLinkClicked();
                }else if (getActivity() instanceof MainActivityCommunicator) {
                    ((MainActivityCommunicator) getActivity()).selectMenuItem(MainActivity.SIGN_UP_GUEST);
                }
            }
        });

        //FORGOT PASSWORD
        forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgotPasswordActivity_.class);
                getActivity().startActivity(intent);
                // Applies the push-left animation to the transition into the forgot-password
                // screen.
                getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
            }
        });
    }

    /**
     * Sends a "rewards claim success" CleverTap event whose map holds the selected city id from
     * preferences plus the one key/value pair the caller passes in.
     */
    private void addRewardsClaimSuccessEventToCleverTap(String strType, String strEventName) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        Object name = PreferenceManager.readPreference(getContext(), "PREF_SELECTED_CITY_ID");
        prodViewedAction.put("city_id", name);
        prodViewedAction.put(strType, strEventName);
        CleverTapManager.pushEvent(getContext(), prodViewedAction, "rewards claim success");
    }

    /**
     * The && short-circuits, so the email format is checked only when neither field is empty.
     */
    private boolean isValid() {
        return ! Validator.haveEmptyFields(getActivity(), emailEditText, passwordEditText)
                && Validator.isValidEmail(getActivity(), emailEditText);
    }

    /**
     * Starts the email login. On the loyalty host it logs the CleverTap event when the attempt
     * starts, shows progress, then sends the request asynchronously with a Retrofit instance built
     * for this call.
     */
    public void login(String email, String password) {
        if (getActivity() instanceof MyLoyaltyLoginActivity) {
            addRewardsClaimSuccessEventToCleverTap("authentication method", "log in");
        }
        //SHOWING PROGRESS
        showProgress();
        // prepare Retrofit call
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //Creating an object of our api interface
        BrirorelAPIV2 api = retrofit.create(BrirorelAPIV2.class);

        Call<ConnectApiResponse> call = api.login(email, password, "ANDROID");

        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
                // When the fragment is detached the whole response is ignored, including
                // hideProgress, because getActivity would return null.
                if (isAdded()) {
                    // This is saved before the body is checked, so any HTTP response writes
                    // "EMAIL", including failed ones.
                    PreferenceManager.savePreference(getActivity(), "LOGIN_TYPE", "EMAIL");

                    //PARSING JSON
                    if (response.body() != null) {
                        // Only a successful body starts the loginSucceeded chain; otherwise the
                        // server's error text is shown.
                        if (response.body().getSuccess()) {
                            AdjustManager.addEvent("user_login_success");
                            loginSucceeded(response.body(), "EMAIL");
                            addLoginEventEventToCleverTap("EMAIL");
                        } else {
                            Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        }

                        // This analytics event is sent for every non-null body, whether or not the
                        // login succeeded.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Backend Action")
                                .setAction("Operation Success")
                                .setLabel("User - Normal Login")
                                .build());
                    }

                    // This runs right after loginSucceeded has called showProgress and enqueued
                    // the collections request, whose callback hides progress again.
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Because && binds tighter than ||, the message comparison applies only to
                // SocketException. An UnknownHostException or SocketTimeoutException always shows
                // the no-connectivity toast.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())) {
                    Toast.makeText(getActivity(), getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {

                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                hideProgress();
            }
        });
    }

    /**
     * Shows progress through whichever host type matches first. A host that matches none of them
     * shows nothing.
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
     * Mirrors showProgress with the same host order, so show and hide reach the same activity.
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
     * Shows progress, starts loading search data for the selected city, stores the user data if
     * the fragment is still attached, then continues to the collections request.
     */
    private void loginSucceeded(ConnectApiResponse connectApiResponse, String authenticationType) {
        //STORING DATA
        showProgress();

        // This runs before the isAdded check, so search data is requested even if the fragment has
        // been detached.
        LoadCitySearchDataManager.loadSearchData(getActivity(),
                PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));
        if (isAdded()) {
            LoginManager.storeUserData(getActivity(), connectApiResponse);
        }

        getCollectionsOfSelectedCity(connectApiResponse,authenticationType);
    }

    /**
     * Requests collections for the selected city using the stored auth token and location from
     * preferences. It sends longitude before latitude, then the literal string "2".
     */
    public void getCollectionsOfSelectedCity( final ConnectApiResponse connectApiResponse,  final String authenticationType ) {
        String lat = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LAT");
        String lon = PreferenceManager.readPreference(getActivity(), "PREF_USER_LOCATION_LONG");
        String Authorization =  PreferenceManager.readPreference( getActivity(), "RO_PREF_AUTH_TOKEN" );
        // prepare Retrofit call
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 api = retrofit.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = api.getCollectionsOfSelectedCity(
                Authorization,
                PreferenceManager.readPreference( getActivity(), "PREF_SELECTED_CITY_ID" ),
                lon,
                lat,
                2+"");
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(final Response<CollectionsApiResponse> response, Retrofit retrofit) {
                // Only a successful body continues the chain to getLoyaltyAvailalePoints, which is
                // what eventually reaches endLoginView. Any other outcome stops the chain here,
                // with progress hidden.
                if(response.body()!=null){
                    if(response.body().getSuccess()){
                        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(response.body());

                        getLoyaltyAvailalePoints(authenticationType);
                        sendUserPropertiesToCleverTap(connectApiResponse);
                    }
                }

                // This runs on every response, after the next request may already have been
                // enqueued.
                hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {

                hideProgress();
                // Unlike login and connectToFacebook, every SocketException other than the timeout
                // message is silent here, not only the closed-socket one.
                if(t instanceof UnknownHostException || t instanceof SocketTimeoutException || ( t instanceof SocketException &&  getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(getActivity(), getResources().getString( R.string.no_connectivity ),Toast.LENGTH_LONG).show();

                }else if(t instanceof SocketException){

                }else{
                    Toast.makeText(getActivity(), getResources().getString( R.string.error_occured ), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Passes the logged-in user's token and user type from the login response to
     * UserPropertiesUtil.
     */
    private void sendUserPropertiesToCleverTap( final  ConnectApiResponse loginApiResponse ) {
        UserBean userBean = loginApiResponse.getResult();
        UserPropertiesUtil.getUserPropertiesResponseCall( getActivity(), userBean.getToken(), userBean.getUserType() );
    }

    /**
     * This is the last step of a login. The referral flag wins over any host type; otherwise the
     * first matching host is told that the login finished, with the authentication type.
     */
    private void endLoginView(String authenticationType) {

        if (StartupActivity.goToReferralAfterRegistration) {
            // The flag is cleared before navigating, so the invite-friends redirect happens only
            // once.
            StartupActivity.goToReferralAfterRegistration = false;
            ((MainActivityCommunicator) getActivity()).selectInviteFriendsFromSideMenu();
        } else if (getActivity() instanceof MyLoyaltyLoginActivity) {
            ((MyLoyaltyLoginActivity) getActivity()).onLoginClicked(authenticationType);
        } else if (getActivity() instanceof LoginAfterTimeSlotActivity) {
            ((LoginAfterTimeSlotActivity) getActivity()).onLoginClicked(authenticationType);
        } else if (getActivity() instanceof AddReviewLoginActivity) {
            ((AddReviewLoginActivity) getActivity()).onLoginClicked(authenticationType);
        } else if (getActivity() instanceof MainActivityCommunicator) {
            ((MainActivityCommunicator) getActivity()).signIn();
        }

    }

    /**
     * Fetches the user's loyalty points for the selected city's country, caches them in
     * preferences, and then ends the login view whatever the outcome.
     */
    public void getLoyaltyAvailalePoints( final  String authenticationType ) {
        // prepare Retrofit call
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 api = retrofit.create(BrirorelAPIV2.class);

        Call<LoyaltyAvailablePointsApiResponse> call = api.getLoyaltyAvailablePoints(
                PreferenceManager.readPreference( getActivity(), "RO_PREF_AUTH_TOKEN" ),
                CityManager.getSelectedCity().getCountryId()+"");
        call.enqueue(new Callback<LoyaltyAvailablePointsApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyAvailablePointsApiResponse> response, Retrofit retrofit) {
                // When the fragment is detached nothing runs, including endLoginView.
                if (isAdded()) {

                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            // Eleven preferences are written from the result: monthly reservation
                            // count and target flag, then value, converted value and currency for
                            // the available, redeemable and complete-profile points.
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
                            // The error is shown, but the login still completes at endLoginView
                            // below.
                            Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                        }
                    }

                    // This is reached for any response while attached, including a null body, so
                    // points data is not required to finish the login.
                    endLoginView(authenticationType);

                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) {
                    // On a network failure the login still completes first; the toast is shown
                    // afterwards.
                    endLoginView(authenticationType);
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                    } else if (t instanceof SocketException) {

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
	
	/**
	 * Clears any error shown on the email field as soon as its text changes.
	 */
	@TextChange(R.id.emailEditText)
    void editTextEmailChange(){
        emailEditText.setError(null);
    }

    /**
     * Clears any error shown on the password field as soon as its text changes.
     */
    @TextChange(R.id.passwordEditText)
    void editTextPasswordChange(){
        passwordEditText.setError(null);
    }

    /**
     * Exchanges the Facebook access token for an app session by calling socialLogin with provider
     * "FACEBOOK", an empty third argument, the app_id string resource, and "ANDROID".
     */
    public void connectToFacebook( final String accessToken  ) {
        showProgress();

        // prepare Retrofit call
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 api = retrofit.create(BrirorelAPIV2.class);

        Call<ConnectApiResponse> call = api.socialLogin("FACEBOOK", accessToken, "", getResources().getString( R.string.app_id ), "ANDROID");
        call.enqueue(new Callback<ConnectApiResponse>() {
            @Override
            public void onResponse(Response<ConnectApiResponse> response, Retrofit retrofit) {
                // Writes the request URL to standard output.
                System.out.println("response "+response.raw().request().urlString());

                if(response.body()!=null){
                    if(response.body().getSuccess()){

                        // The only place fBLogin is cleared, and only after the server accepts the
                        // Facebook login.
                        fBLogin = false;

                        // Unlike the email path, LOGIN_TYPE is written only on success.
                        PreferenceManager.savePreference(getActivity(), "LOGIN_TYPE", "FACEBOOK");
                        addLoginEventEventToCleverTap("FACEBOOK");
                        loginSucceeded(response.body(), "FACEBOOK");

                    }else{
                        Toast.makeText(getActivity(), response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                    // Both events are sent for any non-null body, including an unsuccessful one.
                    GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "Backend Action", "Operation Success", "User - Facebook Login");
                    AdjustManager.addEvent("user_login_success");
                }
                hideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // This uses the same network classification as login: only a closed-socket
                // SocketException stays silent.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || ( t instanceof SocketException &&  getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if(t instanceof SocketException &&  getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())){

                }else{
                    Toast.makeText(getActivity(), getResources().getString( R.string.error_occured ), Toast.LENGTH_LONG).show();
                }

                hideProgress();
            }
        });

    }

    /**
     * A forwarding fragment. setNativeFragment must be called before either override runs, or
     * nativeFragment is null.
     */
    public static class NativeFragmentWrapper extends Fragment {
        private Fragment nativeFragment;

        public void setNativeFragment(Fragment fragment) {
            this.nativeFragment = fragment;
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

    @Override
    public void onPause() {
        //HIDING KEYBOARD ON PAUSE
        if(getActivity().getCurrentFocus() != null) {
            // Hides the keyboard for the focused view before the pause proceeds. If nothing has
            // focus, this step is skipped.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag on destroy stops a pending referral redirect from carrying over to a
        // later login.
        StartupActivity.goToReferralAfterRegistration = false;
    }

    /**
     * Sends a "user login" CleverTap event with the authentication type and the selected city id
     * from preferences.
     */
    private void addLoginEventEventToCleverTap(String authenticationType) {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("authentication type", authenticationType);
        Object name = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");
        prodViewedAction.put("city_id", name);
        CleverTapManager.pushEvent(getActivity(), prodViewedAction, "user login");
    }

    private void onBackpress(View rootView) {
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up, but navigation happens only on
                // ACTION_UP, so one press goes home exactly once. Other keys return false and pass
                // through.
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    return true;
                }
                return false;
            }
        } );

    }
}
