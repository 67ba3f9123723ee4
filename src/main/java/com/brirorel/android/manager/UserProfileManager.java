/*
 * Sends the user's profile to the server, reads it back, and copies profile, notification and
 * loyalty values into string preferences that other screens read. Two constructors start work at
 * once: one fetches lookup data and hands it to a fragment callback, and the other, when its flag
 * is set, uploads the edited profile. A successful update then runs a chain: it saves preferences,
 * recomputes the completion percentage, uploads a photo if a path was given, and fetches loyalty
 * points, which ends by notifying the loyalty listener. Every request builds its own Retrofit
 * client against the same endpoint and reads the auth token from preferences when it is made. The
 * progress indicator is shown and hidden through the context only when that context implements
 * MainActivityCommunicator.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.NotificationObject;
import com.brirorel.android.api.objects.UserProfileData;
import com.brirorel.android.api.response.ImageApiResponse;
import com.brirorel.android.api.response.LoyaltyAvailablePointsApiResponse;
import com.brirorel.android.api.response.UpdateUserProfileResponse;
import com.brirorel.android.api.response.UpdateUserProfileResult;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.interfaces.UpdateLoyaltyPoints;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class UserProfileManager {
    /**
     * Set only by the lookup constructor, which is also the only caller of
     * getUserProfileLookUpData, so it is not null when the lookup response arrives.
     */
    private CallBackUserProfileFragment mCallBackUserProfileFragment;
    private Context mContext;
    /**
     * Notified once loyalty values are saved. It may be null, and the loyalty callback checks for
     * that.
     */
    private UpdateLoyaltyPoints mCallBackLoyaltyPoints;
    /**
     * Not read here; it is passed back unchanged to the fragment callback so the fragment can tell
     * which entry point opened it.
     */
    private boolean isClickFromHeaderSideMenu;
    /**
     * The edited profile that callUpdateProfile sends. setProfileComplete may change its completed
     * flag before the request is built.
     */
    private UserProfileData mUserProfileData;
    private boolean isCallUpdateProfile;
    /**
     * Used only for the analytics event sent before a photo upload.
     */
    private Tracker mTracker;
    /**
     * Path of a local JPEG to upload after a successful update. A null or empty path skips the
     * upload.
     */
    private String mImagePath;

    /**
     * Receives the lookup response together with the header or side menu flag given to the
     * constructor.
     */
    public interface CallBackUserProfileFragment {
        void CallBackResponseUserProfileFragment(UserProfileResponse userProfileResponse,boolean isClickFromHeaderSideMenu);
    }


    /**
     * Starts no request. The caller invokes getUserProfileData or updateUserPreferences
     * afterwards.
     */
    public UserProfileManager(Context context) {
        mContext = context;
    }

    /**
     * Starts no request. The listener is used only when getLoyaltyAvailablePoints runs, which
     * happens after a successful profile update.
     */
    public UserProfileManager(Context context, UpdateLoyaltyPoints mCallBackLoyaltyPoints) {
        mContext = context;
        this.mCallBackLoyaltyPoints = mCallBackLoyaltyPoints;
    }

    /**
     * All fields are assigned before callUpdateProfile, because that call reads the profile, image
     * path and tracker, and its callbacks read the loyalty listener. needToCompleteProfile is not
     * stored. It only decides whether the success toast is shown.
     */
    public UserProfileManager(Context context, UserProfileData profileData, boolean isCallUpdateProfile, Tracker mTracker, String imagePath, boolean needToCompleteProfile,UpdateLoyaltyPoints mCallBackLoyaltyPoints) {
        mContext = context;
        this.mTracker = mTracker;
        this.mImagePath = imagePath;
        mUserProfileData = profileData;
        this.isCallUpdateProfile = isCallUpdateProfile;
        this.mCallBackLoyaltyPoints=mCallBackLoyaltyPoints;
        if (this.isCallUpdateProfile) {
            callUpdateProfile(needToCompleteProfile);
        }
    }


    /**
     * The lookup request starts as soon as the object is built, so the callback must be ready to
     * accept a response.
     */
    public UserProfileManager(Context context, CallBackUserProfileFragment callBackUserProfileFragment, boolean isClickFromHeaderSideMenu) {
        mContext = context;
        this.isClickFromHeaderSideMenu = isClickFromHeaderSideMenu;
        mCallBackUserProfileFragment = callBackUserProfileFragment;
        getUserProfileLookUpData();
    }
    /*-----------------------------------------------------------------------------------------------------------------------------*/
    //1. Show user profile lookup data.........................
    private void getUserProfileLookUpData() {
        // The indicator is shown before the request and hidden in both the response path and the
        // failure path.
        setShowProgress();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<UserProfileResponse> call = service.getUserProfileResponse();
        call.enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Response<UserProfileResponse> response, Retrofit retrofit) {
                // If the HTTP status is not successful or the body is null, the fragment gets no
                // callback, but the indicator is still hidden.
                if (response.isSuccess() && response.body() != null) {
                    // Any exception thrown by the fragment callback is printed and does not stop
                    // setHideProgress below from running.
                    try {
                        mCallBackUserProfileFragment.CallBackResponseUserProfileFragment(response.body(), isClickFromHeaderSideMenu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setHideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "UserProfileResponse");
            }
        });
    }
    /*---------------------------------------------------------------------------------------------------------------------------*/


    //2. Call Update profile api call to server...................
    public void callUpdateProfile(boolean needToCompleteProfile) {
        // This must run before the request is built, because isProfileCompleted() is sent as the
        // last argument of updateInfo.
        setProfileComplete(mUserProfileData.getProgressPercent());  // if progress bar equal to 100% make profile complete true.
        setShowProgress();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Object jobRole;
        // A null job role is sent as an empty string instead of null.
        if (mUserProfileData.getJobRole() == null) jobRole = "";
        else jobRole = mUserProfileData.getJobRole();
        // An empty or null collection becomes "". A non-empty one is sent as its bracketed
        // toString with the brackets removed, so [a, b] is sent as "a, b".
        Object preferredCuisines;
        if (mUserProfileData.getPreferedCuisines() != null && !mUserProfileData.getPreferedCuisines().isEmpty())
            preferredCuisines = mUserProfileData.getPreferedCuisines();
        else preferredCuisines = "";
        String strPreferredCuisines = preferredCuisines.toString().replace("[", "").replace("]", "");
        Object preferredFeatures;
        if (mUserProfileData.getPreferedFeatures() != null && !mUserProfileData.getPreferedFeatures().isEmpty())
            preferredFeatures = mUserProfileData.getPreferedFeatures();
        else preferredFeatures = "";
        String strPreferredFeatures = preferredFeatures.toString().replace("[", "").replace("]", "");
        Object allergies;
        if (mUserProfileData.getAllergies() != null && !mUserProfileData.getAllergies().isEmpty())
            allergies = mUserProfileData.getAllergies();
        else allergies = "";
        String strAllergies = allergies.toString().replace("[", "").replace("]", "");
        Object dateOfBirth;
        if (mUserProfileData.getDob() != null && !mUserProfileData.getDob().isEmpty())
            dateOfBirth = mUserProfileData.getDob();
        else dateOfBirth = "";
        // Commas become dashes and spaces are removed, so a value whose text is "[1990, 5, 3]" is
        // sent as "1990-5-3".
        String strDateOfBirth = dateOfBirth.toString().replace("[", "").replace("]", "").replace(",", "-").replace(" ", "");
        String gender;
        // Only "male" or "female", in any case, is sent. Any other text, such as a placeholder, is
        // sent as "".
        if (mUserProfileData.getGender().equalsIgnoreCase("male") || mUserProfileData.getGender().equalsIgnoreCase("female"))
            gender = mUserProfileData.getGender();
        else gender = "";
        // The values are passed by position, so their order must match the parameter order of
        // updateInfo.
        Call<UpdateUserProfileResult> call = service.updateInfo(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"),
                mUserProfileData.getEmailAddress(),
                mUserProfileData.getCity(),
                mUserProfileData.getFirstName(),
                mUserProfileData.getLastName(),
                mUserProfileData.getPhoneCountry(),
                mUserProfileData.getPhoneNumber(),
                gender,
                strDateOfBirth,
                mUserProfileData.getHomeCityId(),
                mUserProfileData.getHomeNeigborhoodId(),
                mUserProfileData.getTitle(),
                mUserProfileData.getHomeCountryId(),
                mUserProfileData.getWorkCityId(),
                mUserProfileData.getWorkNeigborhoodId(),
                mUserProfileData.getWorkCountryId(),
                jobRole.toString(),
                strPreferredCuisines,
                strPreferredFeatures,
                strAllergies,
                mUserProfileData.isSmoker(),
                mUserProfileData.isAlcohol(),
                mUserProfileData.isLocationBasedNotification(),
                mUserProfileData.isPromotionsOffersNotifications(),
                mUserProfileData.isNewlyAddedRestaurants(),
                mUserProfileData.isDontRecieveNotification(),
                mUserProfileData.isBackgroundLocation(),
                mUserProfileData.isProfileCompleted());
        call.enqueue(new Callback<UpdateUserProfileResult>() {
            @Override
            public void onResponse(Response<UpdateUserProfileResult> response, Retrofit retrofit) {
                // A null body is treated as an error, so the generic error toast is shown.
                if (response.body() == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    setHideProgress();
                } else {
                    if (response.body().getSuccess()) {

                        // During the complete-profile flow the success toast is not shown.
                        // Preferences and loyalty points are still refreshed.
                        if (!needToCompleteProfile)
                            Toast.makeText(mContext, mContext.getString(R.string.successfully_updated_info), Toast.LENGTH_LONG).show();
                        // Saves the locally computed percentage. updateUserPreferences below calls
                        // getPercentageProgressBar, which writes this same key again, so that
                        // later value is the one that remains.
                        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR", String.valueOf(mUserProfileData.getProgressPercent()));
                        PreferenceManager.savePreference(mContext,"RO_PREF_LOGGED_IN_ISO_CODE",mUserProfileData.getPhoneCountry());
                        // Uses the profile the server returned, so preferences reflect what the
                        // server saved and not the local copy.
                        updateUserPreferences(response.body().getResult());
                        //Call upload image if user upload image on profile.
                        if (mImagePath != null && !TextUtils.isEmpty(mImagePath)) {
                            // The upload is queued separately and runs alongside the loyalty
                            // request. Neither waits for the other.
                            uploadImg(mTracker, mImagePath);
                        }
                        getLoyaltyAvailablePoints();
                        // The indicator is hidden here without waiting for the upload or the
                        // loyalty request.
                        setHideProgress();
                    } else {
                        // A body marked unsuccessful shows the server's error text.
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        setHideProgress();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "Update info");
            }
        });
    }
    /*--------------------------------------------------------------------------------------------------------------------------*/


    //3.if profile is completed then make it true.
    private void setProfileComplete(int progressBarValue) {
        // Only exactly 100 sets the flag. A lower value never clears it, so an already completed
        // profile stays completed.
        if (progressBarValue == 100)
            mUserProfileData.setProfileCompleted(true);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------*/
    //4. Upload the user profile image.
    private void uploadImg(Tracker mTracker, String mImagePath) {

        // The analytics event is recorded before the request is sent, so it is recorded whatever
        // the result.
        GoogleAnalyticsManager.sendScreenEvent(mContext, mTracker, "Backend Action", "Operation Success", "User - Update Photo Request");
        MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
        File file = new File(mImagePath);
        // The file at the path becomes the JPEG part. The path is not checked here beyond the
        // caller's null and empty test.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JPEG, file);
        System.out.println("trace content type " + requestBody.contentType());
        // A fixed plain-text description part sent with the image.
        RequestBody desc = RequestBody.create(MediaType.parse("text/plain"), "user image");
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<ImageApiResponse> call = service.uploadImage(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), requestBody, desc);
        call.enqueue(new Callback<ImageApiResponse>() {
            @Override
            public void onResponse(Response<ImageApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        Toast.makeText(mContext, mContext.getString(R.string.successfully_updated_info), Toast.LENGTH_LONG).show();
                        // The stored URL is the image value that getPercentageProgressBar reads
                        // for its image point, so the new photo counts from the next recomputation
                        // on.
                        PreferenceManager.savePreference(mContext, "PREF_LOGGED_IN_IMAGE_URL", response.body().getResult().getImage());
                        System.out.println("trace image stored as ::" + response.body().getResult().getImage());
                        setHideProgress();

                    } else
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                }
                setHideProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "Upload image");
            }
        });
    }
    /*-----------------------------------------------------------------------------------------------------------------------------*/


    //5. This method needed to get user data from server and store it in preference.
    public void getUserProfileData() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 getApi = retrofit.create(BrirorelAPIV2.class);
        // No progress indicator is shown for this request. Results only update preferences, and an
        // unsuccessful body is only logged.
        Call<UpdateUserProfileResponse> userProfileResponseCall = getApi.getUserProfileResponseCall(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"));
        userProfileResponseCall.enqueue(new Callback<UpdateUserProfileResponse>() {
            @Override
            public void onResponse(Response<UpdateUserProfileResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Stores the returned profile, including notifications and the recomputed
                        // percentage.
                        updateUserPreferences(response.body().getResult());
                        getPercentageProgressBar(response.body().getResult());
                    } else
                        Log.d("UserProfileData", response.body().getError());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "GetUserProfileData");
            }
        });
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------*/
    // get loyalty available point here.
    private void getLoyaltyAvailablePoints() {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The country id comes from the selected city in CityManager and is sent as a string made
        // by concatenation.
        Call<LoyaltyAvailablePointsApiResponse> call = service.getLoyaltyAvailablePoints(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), "" + CityManager.getSelectedCity().getCountryId());
        call.enqueue(new Callback<LoyaltyAvailablePointsApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyAvailablePointsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Each loyalty value is saved under its own key. Available points, maximum
                        // redeemable points and complete-profile points each store a value, a
                        // converted value and a currency.
                        PreferenceManager.savePreference(mContext, "COMPLETED_USER_RESERVATIONS_IN_MONTH", response.body().getResult().getNumberOfCompleterReservationsPerMonth());
                        PreferenceManager.savePreference(mContext, "COMPLETED_RESERVATION_TARGET_FOR_MONTH", response.body().getResult().isCompletedTargetForMonth() + "");
                        PreferenceManager.savePreference(mContext, "USER_AVAILABLE_LOYALTY_POINT", response.body().getResult().getAvailablePoints().getValue());
                        PreferenceManager.savePreference(mContext, "USER_AVAILABLE_LOYALTY_CONVERTED_VALUE", response.body().getResult().getAvailablePoints().getConvertedValue());
                        PreferenceManager.savePreference(mContext, "USER_AVAILABLE_LOYALTY_CURRENCY", response.body().getResult().getAvailablePoints().getCurrency());
                        PreferenceManager.savePreference(mContext, "USER_REDEEMABLE_LOYALTY_POINT", response.body().getResult().getMaxRedemptionPoints().getValue());
                        PreferenceManager.savePreference(mContext, "USER_REDEEMABLE_LOYALTY_CONVERTED_VALUE", response.body().getResult().getMaxRedemptionPoints().getConvertedValue());
                        PreferenceManager.savePreference(mContext, "USER_REDEEMABLE_LOYALTY_CURRENCY", response.body().getResult().getMaxRedemptionPoints().getCurrency());
                        PreferenceManager.savePreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_POINTS_VALUE", response.body().getResult().getCompleteProfilePoints().getValue());
                        PreferenceManager.savePreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_CONVERTED_VALUE", response.body().getResult().getCompleteProfilePoints().getConvertedValue());
                        PreferenceManager.savePreference(mContext, "USER_LOYALTY_COMPLETE_PROFILE_CURRENCY", response.body().getResult().getCompleteProfilePoints().getCurrency());
                        // The listener is called only after every key is saved, so it reads the
                        // new values.
                        if(mCallBackLoyaltyPoints!=null)
                        {
                            mCallBackLoyaltyPoints.onLoyaltyPointsUpdate();
                        }
                    } else
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureApiCall(t, "LoyaltyAvailablePoints");
            }
        });
    }


    /*---------------------------------------------------------------------------------------------------------------------------------------*/
    //6. Handling OnFailure with this method.
    private void onFailureApiCall(Throwable t, String tag) {
        // A null t.getMessage() matches neither string and is logged through String.valueOf.
        // The final setHideProgress still runs, so a failure never leaves the progress bar
        // showing. Failures are only logged and never shown to the user.
        try {
            // A host lookup failure, a timeout, or a socket exception whose message equals the
            // socket timeout text, ignoring case, forms the first case. A socket exception
            // matching the socket-closed text forms the second. Everything else falls to the last
            // branch. Each branch writes the message at info level under the given tag.
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                Log.i(tag, t.getMessage());
            else if (t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                Log.i(tag, t.getMessage());
            else Log.i(tag, String.valueOf(t.getMessage()));
            setHideProgress();
        } catch (Exception e) {
            e.getMessage();
        }
        setHideProgress();
    }

    /*--------------------------------------------------------------------------------------------------------------------------------------*/
    //Update user preferences.
    public void updateUserPreferences(UserProfileData mUserProfileData) {
        // Copies the given profile into preferences, so the parameter shadows the field of the
        // same name. For an object value that is null, String.valueOf stores the text "null"; a
        // null job role, for example, is stored as "null".
        PreferenceManager.savePreference(mContext, "RO_PREF_LOGGED_IN_EMAIL", mUserProfileData.getEmailAddress());
        PreferenceManager.savePreference(mContext, "PREF_LOGGED_IN_GENDER", mUserProfileData.getGender());
        PreferenceManager.savePreference(mContext, "PREF_LOGGED_IN_DOB", mUserProfileData.getDob() != null ? mUserProfileData.getDob().toString() : "");
        PreferenceManager.savePreference(mContext, "RO_PREF_LOGGED_IN_USERNAME", mUserProfileData.getFirstName());
        PreferenceManager.savePreference(mContext, "RO_PREF_LOGGED_IN_PHONE", mUserProfileData.getPhoneNumber());

        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PROFILE_PHONE_COUNTRY", String.valueOf(mUserProfileData.getPhoneCountry()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_HOME_CITY_ID", String.valueOf(mUserProfileData.getHomeCityId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_HOME_NEIGHBORHOOD_ID", String.valueOf(mUserProfileData.getHomeNeigborhoodId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_USER_LAST_NAME", mUserProfileData.getLastName());
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_TITLE", mUserProfileData.getTitle());
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_HOME_COUNTRY_ID", String.valueOf(mUserProfileData.getHomeCountryId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_WORK_CITY_ID", String.valueOf(mUserProfileData.getWorkCityId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_WORK_NEIGHBORHOOD_ID", String.valueOf(mUserProfileData.getWorkNeigborhoodId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_WORK_COUNTRY_ID", String.valueOf(mUserProfileData.getWorkCountryId()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_JOB_ROLE", String.valueOf(mUserProfileData.getJobRole()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PREFERRED_CUISINES", String.valueOf(mUserProfileData.getPreferedCuisines()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PREFERRED_FEATURES", String.valueOf(mUserProfileData.getPreferedFeatures()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_ALLERGIES", String.valueOf(mUserProfileData.getAllergies()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_SMOKER", String.valueOf(mUserProfileData.isSmoker()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_ALCOHOL", String.valueOf(mUserProfileData.isAlcohol()));
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PROFILE_COMPLETED", String.valueOf(mUserProfileData.isProfileCompleted()));
        PreferenceManager.savePreference(mContext,"USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE",String.valueOf(mUserProfileData.isUserAlreadyCompletedProfile()));
        // Stores the phone country under the logged-in country id key as well, so it holds the
        // same text as the phone country key above.
        PreferenceManager.savePreference(mContext,"RO_PREF_LOGGED_IN_COUNTRY_ID",String.valueOf(mUserProfileData.getPhoneCountry()));

        // The notification keys are written first, and then the completion percentage is
        // recomputed from this same profile.
        getNotificationObject(mUserProfileData);
        getPercentageProgressBar(mUserProfileData);
    }

    //setProgress in percentage format.
    private void getPercentageProgressBar(UserProfileData mUserProfileData) {
        //Check its not null or not.
        int firstName = !TextUtils.isEmpty(mUserProfileData.getFirstName()) ? 1 : 0;
        // Each of the 16 checks scores 1 or 0, and the total becomes a percentage at the end.
        int lastName = !TextUtils.isEmpty(mUserProfileData.getLastName()) ? 1 : 0;
        int emailAddress = !TextUtils.isEmpty(mUserProfileData.getEmailAddress()) ? 1 : 0;
        // The number must be longer than 7 characters: "5551234" scores 0 and "55512345" scores 1.
        int phoneNumber = (!TextUtils.isEmpty(mUserProfileData.getPhoneNumber()) && mUserProfileData.getPhoneNumber().length() > 7 ? 1 : 0);
        // A gender equal to the select-gender prompt text, ignoring case, counts as not filled.
        // The title check below works the same way with its own prompt.
        int gender = (!TextUtils.isEmpty(mUserProfileData.getGender()) && !mUserProfileData.getGender().equalsIgnoreCase(mContext.getString(R.string.text_select_your_gender)) ? 1 : 0);
        int dateOfBirth = (mUserProfileData.getDob() != null && !TextUtils.isEmpty(mUserProfileData.getDob().toString()) ? 1 : 0);
        int title = (!TextUtils.isEmpty(mUserProfileData.getTitle()) && !mUserProfileData.getTitle().equalsIgnoreCase(mContext.getString(R.string.text_select_your_title)) ? 1 : 0);
        int jobRole = ((mUserProfileData.getJobRole() != null && !TextUtils.isEmpty(mUserProfileData.getJobRole().toString()))) ? 1 : 0;
        // The home location counts if a city id other than 0 is set, or if the country id is -1.
        // The work location below follows the same rule.
        int homeLocation = ((mUserProfileData.getHomeCityId() != 0 || mUserProfileData.getHomeCountryId() == -1)) ? 1 : 0;
        int workLocation = ((mUserProfileData.getWorkCityId() != 0 || mUserProfileData.getWorkCountryId() == -1)) ? 1 : 0;
        int preferredCuisine = ((mUserProfileData.getPreferedCuisines() != null && !mUserProfileData.getPreferedCuisines().isEmpty())) ? 1 : 0;
        int preferredFeatures = (mUserProfileData.getPreferedFeatures() != null && !mUserProfileData.getPreferedFeatures().isEmpty()) ? 1 : 0;
        int allergies = (mUserProfileData.getAllergies() != null && !mUserProfileData.getAllergies().isEmpty()) ? 1 : 0;
        // The value counts unless its string form is empty or "null".
        int smoker = (!TextUtils.isEmpty(String.valueOf(mUserProfileData.isSmoker())) && !String.valueOf(mUserProfileData.isSmoker()).equals("null")) ? 1 : 0;
        int alcohol = (!TextUtils.isEmpty(String.valueOf(mUserProfileData.isAlcohol())) && !String.valueOf(mUserProfileData.isAlcohol()).equals("null")) ? 1 : 0;
        // The image point comes from the stored image URL in preferences and not from the profile
        // object.
        int image = (!TextUtils.isEmpty(PreferenceManager.readPreference(mContext, "PREF_LOGGED_IN_IMAGE_URL")) ? 1 : 0);
        int meter = (firstName + lastName + emailAddress + phoneNumber + gender + dateOfBirth + title + jobRole + homeLocation + workLocation + preferredCuisine + preferredFeatures + allergies + smoker + alcohol + image);
        // Dividing by 16.00 forces floating-point division. For example, 13 filled fields give 13
        // / 16 * 100 = 81.25, which rounds to 81, and 12 give exactly 75.
        double percentageCompleted = ((meter / 16.00) * 100.00);
        double roundValue = Math.round(percentageCompleted);
        // The rounded value is stored as an integer string, for example "81".
        PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PERCENTAGE_PROGRESS_BAR", String.valueOf((int) roundValue));
    }

    //get notification object and set it into preferences.
    private void getNotificationObject(UserProfileData mUserProfileData) {
        // A null or empty notification list leaves the five notification keys unchanged.
        if (mUserProfileData.getNotification() != null && !mUserProfileData.getNotification().isEmpty()) {
            Iterator<NotificationObject> notificationObjectIterator = mUserProfileData.getNotification().iterator();
            while (notificationObjectIterator.hasNext()) {
                NotificationObject mNotificationObject = notificationObjectIterator.next();
                // Keys are compared exactly and with case. Unknown keys are skipped, and if a key
                // appears twice, the later value is the one kept.
                if (mNotificationObject.getKey().equals("locationBasedNotification")) {
                    PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_LOCATION_BASED_NOTIFICATion", mNotificationObject.getValue());
                }
                if (mNotificationObject.getKey().equals("promotionsOffersNotifications")) {
                    PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_PROMOTIONS_OFFERS_NOTIFICATIONS", mNotificationObject.getValue());
                }
                if (mNotificationObject.getKey().equals("newlyAddedRestaurants")) {
                    PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_NEWLY_ADDED_RESTAURANTS", mNotificationObject.getValue());
                }
                if (mNotificationObject.getKey().equals("dontRecieveNotification")) {
                    PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_DONT_RECIEVE_NOTIFICATION", mNotificationObject.getValue());
                }
                if (mNotificationObject.getKey().equals("backgroundLocation")) {
                    PreferenceManager.savePreference(mContext, "USER_PROFILE_IN_BACKGROUND_LOCATION", mNotificationObject.getValue());
                }
            }
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------------*/
    //Show Progress bar for activity.
    private void setShowProgress() {
        // With any other context, such as one that does not implement MainActivityCommunicator,
        // showing and hiding do nothing.
        if (mContext instanceof MainActivityCommunicator)
            ((MainActivityCommunicator) mContext).showProgress();
    }

    //Hide Progress bar for activity.
    private void setHideProgress() {
        if (mContext instanceof MainActivityCommunicator)
            ((MainActivityCommunicator) mContext).hideProgress();
    }

}
