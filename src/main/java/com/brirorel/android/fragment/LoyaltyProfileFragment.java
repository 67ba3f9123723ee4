/*
 * Shows the signed-in user's loyalty rewards screen: it fetches loyalty info over the network and
 * fills in points, the redeem threshold, milestones, a progress bar and extra-points rows.
 * onCreateView chooses the places-init response from saved state or the cache, then calls
 * getLoyaltyInfo. getLoyaltyInfo shows a spinner and enqueues a Retrofit call; on success it hands
 * the result to initializeViews, and on failure it calls errorOccurred, which swaps in a
 * no-connection fragment. The placesInitApiResponse field must be set before initializeViews runs,
 * because the welcome, per-reservation and complete-profile point lookups read it. progressBar and
 * mMaxProgress are set in initializeViews and read later by onProgressChange.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomFieldWithTextView;
import com.brirorel.android.Util.CustomViews.CustomProgressBarWithText;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.LoyaltyLandingActivity;
import com.brirorel.android.activities.LoyaltyProfileActivity;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.activities.TermsAndConditionsActivity;
import com.brirorel.android.api.objects.LoyaltyInfo;
import com.brirorel.android.api.objects.LoyaltyPoints;
import com.brirorel.android.api.response.LoyaltyInfoApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.OnProgressBarListener;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.LoyaltyManager;
import com.brirorel.android.manager.PreferenceManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements the progress-bar listener so onProgressChange hears the bar's updates. It also
 * implements the custom-field callback so taps on such a field route to the user profile.
 */
@EFragment
public class LoyaltyProfileFragment extends Fragment implements OnProgressBarListener,CustomFieldWithTextView.CallBackCustomFieldWithTextView {

    /**
     * Stays null until a successful response reaches initializeViews; onProgressChange
     * dereferences it, so it must only fire after that.
     */
    private CustomProgressBarWithText progressBar;
    /**
     * Comes from saved state when present, otherwise from the shared cache. It is read for welcome
     * points, single-reservation points and complete-profile points.
     */
    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Holds available points as the server's string; onProgressChange truncates it through Double
     * to compare with the bar's current value.
     */
    private String mMaxProgress;
    /**
     * Obtained once in onCreateView. The redeem button and onItemClickCustomFieldWithText send
     * their analytics events through it.
     */
    private Tracker mTracker;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_loyalty_profile, null);

        GlobalApplication application = (GlobalApplication)getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // Saved state wins over the cache, so a recreated fragment keeps the response it had
        // before. The key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        } else {
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
        }
        // When app resources were killed, the app is restarted and no fetch is started, so the
        // view stays in its inflated state.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(getActivity());
        } else {
            getLoyaltyInfo(view);
        }

        // The back-key handler is installed only when the host activity implements
        // MainActivityCommunicator; other hosts keep default back behaviour.
        if(getActivity() instanceof MainActivityCommunicator) {
            onBackPressed(view);
        }

        return view;
    }



    /**
     * showProgress and hideProgress are mirror images. They look the views up from the root passed
     * in, which lets the network callback call them with the same root it captured.
     */
    private void showProgress(View view) {
        ProgressBar loading_spinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        LinearLayout main_view = (LinearLayout) view.findViewById(R.id.main_view);
        loading_spinner.setVisibility(View.VISIBLE);
        main_view.setVisibility(View.GONE);
    }

    private void hideProgress(View view) {
        ProgressBar loading_spinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        LinearLayout main_view = (LinearLayout) view.findViewById(R.id.main_view);
        loading_spinner.setVisibility(View.GONE);
        main_view.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the screen from a successful response. It also reads placesInitApiResponse, so that
     * field must be non-null here. The milestones are drawn before the threshold text, and the
     * bar's listener is attached before its progress is set.
     */
    private void initializeViews(View view, final LoyaltyInfo loyaltyInfo) {

        TextView pending_info_txt = (TextView) view.findViewById(R.id.pending_info_txt);
        TextView tv_target_points = (TextView) view.findViewById(R.id.tv_target_points);
        TextView tv_target_value = (TextView) view.findViewById(R.id.tv_target_value);
        TextView tv_earned_points = (TextView) view.findViewById(R.id.tv_earned_points);
        TextView tv_pending_points = (TextView) view.findViewById(R.id.tv_pending_points);
        TextView tv_profile_redeem_points = (TextView) view.findViewById(R.id.tv_profile_redeem_points);
        TextView tv_min_points_to_redeem = (TextView) view.findViewById(R.id.tv_min_points_to_redeem);
        progressBar = (CustomProgressBarWithText) view.findViewById(R.id.progress_bar_points);
        TextView tv_congrats = (TextView) view.findViewById(R.id.tv_congrats);
        LinearLayout new_loyalty_member_view = (LinearLayout) view.findViewById(R.id.new_loyalty_member_view);
        Button btn_profile_redeem_now = (Button) view.findViewById(R.id.btn_profile_redeem_now);

        // Only a new member sees the banner. Its text combines a bold greyed congratulation with
        // the welcome-point count taken from the places-init data.
        if (loyaltyInfo.isNewLoyaltyMember()) {
            tv_congrats.setText(Html.fromHtml("<b><font color=\"#c5c5c5\">" + getResources().getString(R.string.congrats) + " </font></b>" + getResources().getString(R.string.You_have_earned) + " " + LoyaltyManager.getWelcomePoints(getActivity(), placesInitApiResponse) + " " + getResources().getString(R.string.welcome_points)));

            new_loyalty_member_view.setVisibility(View.VISIBLE);
        } else {
            new_loyalty_member_view.setVisibility(View.GONE);
        }

        // The "1 Reservation = " prefix is a literal, so it is not localized, unlike the points
        // word after it.
        tv_min_points_to_redeem.setText("1 Reservation = " + LoyaltyManager.getSingleReservationsPoints(getActivity(), placesInitApiResponse) + " " + getResources().getString(R.string.points));

        initializeMilestonesPart(view, loyaltyInfo);

        //2000 default value
        String minPointsToRedeem = "2000";
        if (loyaltyInfo.getRedemptionOptions().size() > 1) {
            // Redeem threshold is the option just before the last one; with four options it reads
            // index 2. With fewer than two options, the "2000" default above stays.
            minPointsToRedeem = loyaltyInfo.getRedemptionOptions().get(loyaltyInfo.getRedemptionOptions().size() - 2).getValue();
        }

        // The reservations count is parsed with Integer.valueOf in each branch, and a non-numeric
        // value throws NumberFormatException. For example, "3" with threshold "2000" takes the
        // plural branch and shows "3 reservations" in bold, then the to-collect string and "2000".
        // A negative count matches no branch, so the text stays as laid out.
        if (Integer.valueOf(loyaltyInfo.getReservationsNeededToRedeemPoints()) == 1 ) {
            tv_profile_redeem_points.setText(Html.fromHtml("<b><font color=\"#1d1d26\">" + loyaltyInfo.getReservationsNeededToRedeemPoints() + " " + getResources().getString(R.string.reservation) + "</font></b> " + getResources().getString(R.string.to_collect_min) + " " + minPointsToRedeem));

        } else if (Integer.valueOf(loyaltyInfo.getReservationsNeededToRedeemPoints()) > 1 ) {
            tv_profile_redeem_points.setText(Html.fromHtml("<b><font color=\"#1d1d26\">" + loyaltyInfo.getReservationsNeededToRedeemPoints() + " " + getResources().getString(R.string.reservations) + "</font></b> " + getResources().getString(R.string.to_collect_min) + " " + minPointsToRedeem));

        } else if (Integer.valueOf(loyaltyInfo.getReservationsNeededToRedeemPoints()) == 0) {

            // Zero reservations needed selects the longer "exceeds" message, which is shown at
            // 12sp. The button is relabelled to redeem now.
            tv_profile_redeem_points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv_profile_redeem_points.setText(getResources().getString(R.string.exceeds_15000_1) +" "+ minPointsToRedeem + " " + getResources().getString(R.string.exceeds_15000_2));

            btn_profile_redeem_now.setText(getResources().getString(R.string.redeem_now));
        }

        // Target and available values are shown as the raw strings the server sent. Only the
        // target line appends the points label; the converted-value line appends the currency.
        tv_target_points.setText(loyaltyInfo.getTargetPoints().getValue() + " " + getResources().getString(R.string.points));
        tv_target_value.setText(loyaltyInfo.getTargetPoints().getConvertedValue() + " " + loyaltyInfo.getTargetPoints().getCurrency());
        tv_earned_points.setText(loyaltyInfo.getAvailablePoints().getValue());
        tv_pending_points.setText(loyaltyInfo.getPendingPoints().getValue());


        // Taps are handled in priority order. A redeem place list opens that collection.
        // Otherwise, a host that is not MainActivity is relaunched into MainActivity with the
        // profile item selected. Otherwise, the host is cast to MainActivityCommunicator and the
        // browse item is selected from the side menu.
        btn_profile_redeem_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "My rewards - Reserve now");
                if(loyaltyInfo.getRedeemPlaceList() != null) {
                    goToRedeemPlaceList(loyaltyInfo);
                } else if(!(getActivity() instanceof MainActivity)) {
                    goToMainMenuAndSelectProfile();
                } else {
                    ((MainActivityCommunicator) getActivity()).selectBrowseFromSideMenu();
                }
            }
        });

        //Init custom progress bar
        mMaxProgress = loyaltyInfo.getAvailablePoints().getValue();
        // Text is hidden while the bar is configured, then shown again at the end. The max and
        // progress are both truncated through Double. For example, target "5000" and available
        // "1250.7" give max 5000 and progress 1250. The listener is attached before setProgress so
        // that onProgressChange can see the change.
        if(progressBar!= null) {
            progressBar.setProgressTextVisibility(CustomProgressBarWithText.ProgressTextVisibility.Invisible);
            progressBar.setPrefix(loyaltyInfo.getAvailablePoints().getValue());
            progressBar.setMax(Double.valueOf(loyaltyInfo.getTargetPoints().getValue()).intValue());
            progressBar.setReachedBarHeightDP(1, 35);
            progressBar.setProgressTextSizeSP(2, 10);
            progressBar.setProgressTextColor(Color.WHITE);
            progressBar.setOnProgressBarListener(this);
            progressBar.setProgress(Double.valueOf(loyaltyInfo.getAvailablePoints().getValue()).intValue());
            progressBar.setProgressTextVisibility(CustomProgressBarWithText.ProgressTextVisibility.Visible);
        }

        // Tapping the pending-info text shows a plain dialog with the pending-points explanation,
        // with no buttons.
        pending_info_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.pending_info)).show();

            }
        });

        initializeLearnMoreView(view);
        initializeTermsOfUseView(view);

        // Boolean.valueOf yields true only for "true" in any letter case, so a missing preference
        // counts as an incomplete profile. The complete-profile points are read from the
        // places-init data; the monthly-bonus figures come from the loyalty response.
        initExtraPointsView(view, Boolean.valueOf(PreferenceManager.readPreference(getContext(), "USER_PROFILE_IS_ALREADY_COMPLETED_PROFILE")),
                placesInitApiResponse.getResult().getLoyalty().getCompleteProfilePoints().getValue().getValue(),
                loyaltyInfo.getMonthlyUserReservationsBonus().getLoyaltyPoints(),
                loyaltyInfo.getMonthlyUserReservationsBonus().getReservationsCount(),
                loyaltyInfo.getMonthlyUserReservationsBonus().getMonth(),
                loyaltyInfo.getMonthlyUserReservationsBonus().getTargetReservationsCount());
    }

    /**
     * Passes the redeem list's id under PLACE_LIST_ID. The slide transition is applied after
     * startActivity so that it affects this launch.
     */
    private void goToRedeemPlaceList(LoyaltyInfo loyaltyInfo) {
        Intent intent = new Intent(getActivity(), CollectionActivityUpdated.class);
        intent.putExtra("PLACE_LIST_ID", loyaltyInfo.getRedeemPlaceList().getId());
        startActivity(intent);

        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Splits the extra-points section into two independent rows: the complete-profile row and the
     * monthly-reservations row.
     */
    private void initExtraPointsView(View view, boolean profileCompleted, String completeProfilePoints,
                                     String monthlyReservationsPoints, int numberOfMonthlyReservations,
                                     String currentMonth, int numberOfResToGetExtraPoints) {
        initCompleteProfileExtraPoints(view, profileCompleted, completeProfilePoints);
        initMonthlyReservationsExtraPoints(view, monthlyReservationsPoints, numberOfMonthlyReservations,
                currentMonth, numberOfResToGetExtraPoints);
    }

    /**
     * A completed profile hides the row entirely. Otherwise the row shows the reward and opens the
     * profile: in place inside MainActivity, or by relaunching MainActivity from any other host.
     */
    private void initCompleteProfileExtraPoints(View view, boolean profileCompleted, String completeProfilePoints) {
        LinearLayout completeProfileView = (LinearLayout) view.findViewById(R.id.completeProfileView);
        TextView completeProfilePointsTxt = (TextView) view.findViewById(R.id.completeProfilePointsTxt);

        if (profileCompleted) {
            completeProfileView.setVisibility(View.GONE);

        } else {
            completeProfilePointsTxt.setText(completeProfilePoints + " " + getString(R.string.points));
            completeProfileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() instanceof MainActivity) {
                        ((MainActivityCommunicator) getActivity()).selectUserProfile();
                    } else {
                        goToMainMenuAndSelectProfile();
                    }
                }
            });
        }

    }

    /**
     * The month name is inserted as received. The target count is shown bold and grey through the
     * HTML markup.
     */
    private void initMonthlyReservationsExtraPoints(View view, String monthlyReservationsPoints, int numberOfMonthlyReservations,
                                                    String currentMonth, int numberOfResToGetExtraPoints) {
        TextView monthReservationsCompletedPointsTxt = (TextView) view.findViewById(R.id.monthReservationsCompletedPointsTxt);
        TextView monthReservationsCompletedDescTxt = (TextView) view.findViewById(R.id.monthReservationsCompletedDescTxt);
        monthReservationsCompletedDescTxt.setText(Html.fromHtml("When you honor <strong><font color=\"#c5c5c5\">" + numberOfResToGetExtraPoints + "</font></strong> reservations in " + currentMonth));
        monthReservationsCompletedPointsTxt.setText(monthlyReservationsPoints + " " + getString(R.string.points));

        drawMonthlyReservationsIndicator(view, numberOfMonthlyReservations, numberOfResToGetExtraPoints);
    }

    /**
     * Appends filled checks for reservations done, then empty checks for the rest. For example, 2
     * done with a target of 5 adds 2 filled and 3 empty icons. When done reaches or passes the
     * target, the second loop runs zero times, so only filled icons appear. Icons are added to
     * whatever children the container already holds.
     */
    private void drawMonthlyReservationsIndicator(View view, int numberOfMonthlyReservations, int numberOfResToGetExtraPoints) {
        LinearLayout monthReservationsCompleteIndicatorView = (LinearLayout) view.findViewById(R.id.monthReservationsCompleteIndicatorView);

        for (int i = 0; i < numberOfMonthlyReservations; i++) {
            ImageView imgView = getGreenImageView(true);
            monthReservationsCompleteIndicatorView.addView(imgView);
        }

        for (int i = 0; i < numberOfResToGetExtraPoints - numberOfMonthlyReservations; i++) {
            ImageView imgView = getGreenImageView(false);
            monthReservationsCompleteIndicatorView.addView(imgView);
        }
    }

    /**
     * Each icon is a 17dp square with 5dp margins left and right. The flag picks the check_on or
     * check_off drawable.
     */
    private ImageView getGreenImageView(boolean on) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dpToPx(getActivity(), 17), UIUtils.dpToPx(getActivity(), 17));
        ImageView imgView = new ImageView(getActivity());

        lp.setMargins(UIUtils.dpToPx(getActivity(), 5), 0, UIUtils.dpToPx(getActivity(), 5), 0);
        imgView.setLayoutParams(lp);

        if(on) {
            imgView.setImageResource(R.drawable.check_on);
        } else {
            imgView.setImageResource(R.drawable.check_off);
        }

        return imgView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives the bar's change notifications. It depends on mMaxProgress having been set in
     * initializeViews before the listener was attached.
     */
    @Override
    public void onProgressChange(int current, int max) {
        // Like setProgress, this goes through Double, so decimal available points are accepted and
        // truncated. Once the bar reaches that value, the listener is removed and this
        // check runs only once.
        int getMaxAvailablePoints = Double.valueOf(mMaxProgress).intValue();
        if (current == getMaxAvailablePoints) {
            progressBar.setProgressTextVisibility(CustomProgressBarWithText.ProgressTextVisibility.Visible);
            progressBar.setOnProgressBarListener(null);
        }
    }

    /**
     * The branch depends on the number of redemption options. Zero options leave both milestone
     * views untouched. With one or more options the centre layout is made visible. Two options
     * show option 0 in the centre. Three options show options 0 and 1 in the first-quarter and
     * centre slots, and four options show options 1 and 2. One option, or more than four, leaves
     * the centre text unchanged.
     */
    private void initializeMilestonesPart(View view, LoyaltyInfo loyaltyInfo) {

        if (loyaltyInfo.getRedemptionOptions().size() == 0) {
            // server return empty array of values
        } else {

            LinearLayout mLayoutMilestonesFirstQuarter = (LinearLayout) view.findViewById(R.id.ly_show_milestones_first_quarter);
            LinearLayout mLayoutMilestonesCenter = (LinearLayout) view.findViewById(R.id.ly_show_milestones_center);
            TextView mMilestonesCenterValue = (TextView) view.findViewById(R.id.tv_set_milestones_center);
            TextView mMilestonesFirstValue = (TextView) view.findViewById(R.id.tv_milestones_first_quarter);


            mLayoutMilestonesCenter.setVisibility(View.VISIBLE);

            if (loyaltyInfo.getRedemptionOptions().size() == 2) {

                String firstValue = getStringMilestonesValue(loyaltyInfo, 0);

                mMilestonesCenterValue.setText(firstValue);

            } else if (loyaltyInfo.getRedemptionOptions().size() == 3) {

                mLayoutMilestonesFirstQuarter.setVisibility(View.VISIBLE);


                String firstValue = getStringMilestonesValue(loyaltyInfo, 0);
                String secValue = getStringMilestonesValue(loyaltyInfo, 1);

                mMilestonesFirstValue.setText(firstValue);
                mMilestonesCenterValue.setText(secValue);

            } else if (loyaltyInfo.getRedemptionOptions().size() == 4) {

                mLayoutMilestonesFirstQuarter.setVisibility(View.VISIBLE);


                String firstValue = getStringMilestonesValue(loyaltyInfo, 1);
                String secValue = getStringMilestonesValue(loyaltyInfo, 2);

                mMilestonesFirstValue.setText(firstValue);
                mMilestonesCenterValue.setText(secValue);

            }
        }
    }

    /**
     * Joins converted value and currency with a space; a converted value "10" and currency "EUR"
     * give "10 EUR". The index must lie within the options list.
     */
    @NonNull
    private String getStringMilestonesValue(LoyaltyInfo loyaltyInfo, int i) {
        return loyaltyInfo.getRedemptionOptions().get(i).getConvertedValue() + " " + loyaltyInfo.getRedemptionOptions().get(i).getCurrency();
    }

    /**
     * Opens the loyalty landing screen on top of the current activity, without finishing it.
     */
    private void initializeLearnMoreView(View view) {

        TextView tv_learn_more = (TextView) view.findViewById(R.id.tv_learn_more);
        tv_learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LoyaltyLandingActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Opens the terms screen on top of the current activity, without finishing it.
     */
    private void initializeTermsOfUseView(View view) {

        TextView tv_profile_terms_of_use = (TextView) view.findViewById(R.id.tv_profile_terms_of_use);
        tv_profile_terms_of_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the task so MainActivity starts fresh with the profile item selected, then finishes
     * the current activity. It is shared by the redeem button and the complete-profile row.
     */
    private void goToMainMenuAndSelectProfile() {
        Intent intent = new Intent(getActivity(), MainActivity_.class);
        intent.putExtra("SELECTED_MENU_ITEM", MainActivity.USER_PROFILE_INDEX);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Get loyalty info
     */
    private void getLoyaltyInfo(final View view) {
        // A new Retrofit instance is built on each call. The country id is looked up from the
        // selected city id; that id is parsed with Integer.valueOf, so a missing or non-numeric
        // preference throws before any request is made.
        showProgress(view);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<LoyaltyInfoApiResponse> call = service.getLoyaltyInfo(
                PreferenceManager.readPreference(getActivity(), "RO_PREF_AUTH_TOKEN"),
                CityManager.getCountryCity(Integer.valueOf(PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"))).getCountryId() + "",
                PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID"));

        // Both callbacks return early when the fragment is no longer added, because the view,
        // resources and activity they touch may be gone by then.
        call.enqueue(new Callback<LoyaltyInfoApiResponse>() {
            @Override
            public void onResponse(Response<LoyaltyInfoApiResponse> response, Retrofit retrofit) {
                if(isAdded()) {
                    hideProgress(view);
                    // A null body and a body whose success flag is false both end in the error
                    // view, without any toast.
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {
                            initializeViews(view, response.body().getResult());
                        } else {
                            errorOccurred(view);
                        }
                    } else {
                        errorOccurred(view);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isAdded()) {
                    return;
                }
                hideProgress(view);
                // Unknown host, socket timeout, or a SocketException whose message matches the
                // socket_timeout string all show the no-connectivity toast. Any other
                // SocketException shows no toast, and every other failure shows the generic error
                // toast. The error view appears in all of these cases.
                if ((t instanceof UnknownHostException) || (t instanceof SocketTimeoutException) || ((t instanceof SocketException) && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //show no connectivity
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if(!(t instanceof SocketException)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                errorOccurred(view);
            }

        });
    }


    /**
     * Hides the content and shows the error container. It then places a no-connection fragment
     * there through the activity's fragment manager, replacing whatever the container held.
     */
    private void errorOccurred(View view) {
        LinearLayout main_view = (LinearLayout) view.findViewById(R.id.main_view);
        main_view.setVisibility(View.GONE);


        FrameLayout errorFragmentContainer = (FrameLayout)view.findViewById(R.id.errorFragmentContainer);
        errorFragmentContainer.setVisibility(View.VISIBLE);

        ApplicationFragmentManager.addNoConnectionFragment(getActivity().getSupportFragmentManager(), R.id.errorFragmentContainer, ApplicationFragmentManager.FragmentAction.REPLACE,getResources().getString(R.string.error_occured_try_again));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field under the same key that onCreateView reads. If the field holds null at
        // save time, restoring falls back to the cache again.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }

    /**
     * The root view is made focusable and given focus so that it receives key events. Back is
     * consumed on both key down and key up, but navigation to the home fragment happens only on
     * key up, so one press navigates once.
     */
    private void onBackPressed(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Logs a screen view first. Inside LoyaltyProfileActivity, it relaunches MainActivity in a
     * cleared task with the profile item selected. Any other host is cast to MainActivity and
     * asked to select that item directly.
     */
    @Override
    public void onItemClickCustomFieldWithText(int tag) {
        GoogleAnalyticsManager.sendScreenView(getContext(), this.mTracker, "profile_link_rewards");
        if(getActivity() instanceof LoyaltyProfileActivity) {
            Intent intent = new Intent(getActivity(), MainActivity_.class);
            intent.putExtra("SELECTED_MENU_ITEM", MainActivity.USER_PROFILE_INDEX);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            ((MainActivity)getActivity()).selectItem(MainActivity.USER_PROFILE_INDEX);
        }

    }

}
