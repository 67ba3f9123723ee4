/*
 * Shows the confirmation screen after a reservation is made or edited, driven by the visit, place,
 * promotion and payment values passed in as intent extras. onCreate restores the places init
 * response from saved state or the cache, gets the analytics tracker, adds header and footer
 * fragments, and then, for new reservations only, schedules a rate-the-app prompt and pushes a
 * reservation event. Last, it may show a note about an amount still owed after a captured payment.
 * Fragments can toggle the loading spinner through showProgress and hideProgress, and Back always
 * leads to MainActivity_.
 */
package com.brirorel.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.interfaces.PaymentComponentsInfo;
import com.brirorel.android.interfaces.SuccessActivityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.ApplicationFragmentManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@EActivity
public class SuccessActivity extends AppCompatActivity implements SuccessActivityCommunicator {

    /**
     * Kept so the delayed Runnable and the dialog listeners can reach the activity as a Context.
     */
    private Context mContext = this;
    private Tracker mTracker;
    @Extra("VISIT")
    Visit visit;
    @Extra("PROMOTION_SUMMARY")
    PromotionSummary promotionSummary;
    @Extra("PLACE_SUMMARY")
    PlaceSummary placeSummary;
    @Extra("IS_EDIT")
    boolean isEdit;
    @Extra("IS_WAITNING")
    boolean isWaiting;
    @Extra("LOYALTY_HAVE_VOUCHER")
    boolean isHaveVoucher;
    @Extra("PAYMENT_MASSAGE")
    List<String> mPaymentMassage;
    @Extra("IS_GUARANTEED_PAYMENT_REQUIRED")
    boolean isGuaranteedPaymentRequired;

    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Static, so its value is shared by every instance of this activity in the process;
     * showRatePopUp shows nothing while it is false.
     */
    public static boolean isPopUpShow = true;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutContent;
    /**
     * Created when the activity is instantiated on the main thread, so posted Runnables run on the
     * UI thread; onDestroy clears its queue.
     */
    private final Handler mRateHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);


        mLayoutContent = (LinearLayout) findViewById(R.id.ly_content_success_page);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_spinner_success_page);

        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }

        // The saved copy wins over the cache, so a recreated screen keeps the response it showed
        // before.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null)
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        else
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();

        // mTracker must be set here, before onResume and the rate dialog's buttons use it.
        sharedTrackerInstance();


        // Both fragments get their data straight from the extras; the header also gets the places
        // init response resolved above.
        ApplicationFragmentManager.addSuccessHeaderFragment(getSupportFragmentManager(),
                R.id.successHeaderFragmentContainer,
                isWaiting, visit, isEdit, isHaveVoucher, placeSummary, placesInitApiResponse);
        ApplicationFragmentManager.addSuccessFooterFragment(getSupportFragmentManager(),
                R.id.successFooterFragmentContainer, placeSummary,
                visit, isEdit, promotionSummary, mPaymentMassage, isGuaranteedPaymentRequired);

        // An edited reservation skips the rate prompt, and addSuccessEventToCleverTap and onResume
        // also send nothing for it.
        if (!isEdit) {
            rateTheAppOnAppStore();
        }

        // The arrival is parsed once and reused for the time, date and day-of-week fields; covers
        // become text by concatenation, so 4 is sent as "4".
        DateTime dateTimeFormat = DateTimeUtil.getDateTime(visit.getArrival());

        addSuccessEventToCleverTap(visit.getCovers() + "",
                dateTimeFormat.toString(DateTimeUtil.timeViewFormat),
                dateTimeFormat.toString(DateTimeUtil.dateViewFormat), getCuisine(), DateTimeUtil.getDayOfWeek(dateTimeFormat.getDayOfWeek()));


        // Runs last, after both fragments are added, and shows a dialog only for captured visits.
        showPopUpPaidAmountAfterCaptureIsIncreased();
    }

    public void sharedTrackerInstance() {
        // Get tracker.
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    }

    /**
     * Schedules the prompt only while the "DONT_SHOW_RATE" preference reads as the empty string;
     * choosing No or Rate stores "YES", which stops all later prompts.
     */
    public void rateTheAppOnAppStore() {

        if (PreferenceManager.readPreference(this, "DONT_SHOW_RATE").equals("")) {
            // Posted with a 1500 ms delay on mRateHandler, so onDestroy can cancel it before it
            // fires.
            mRateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatePopUp(mContext);
                }
            }, 1500L);
        }
    }

    public void showRatePopUp(final Context mContext) {
        // Checking isFinishing avoids building a dialog on an activity that is closing by the time
        // the delayed Runnable runs.
        if (isPopUpShow && !isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.layout_custom_dialog_rate, null);
            alertDialog.setView(dialogView);
            TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
            TextView txtRate = (TextView) dialogView.findViewById(R.id.txtRate);
            TextView txtLater = (TextView) dialogView.findViewById(R.id.txtLater);


            // Later only logs and dismisses without saving a preference, so the prompt can appear
            // again on the next new reservation.
            txtLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.sendScreenView(mContext, mTracker, "rate_app_later");
                    alertDialog.dismiss();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.sendScreenView(mContext, mTracker, "rate_app_no");
                    PreferenceManager.savePreference(mContext, "DONT_SHOW_RATE", "YES");
                    alertDialog.dismiss();

                }
            });
            // Saves the preference before leaving for the store, so the prompt is not offered
            // again after a rating.
            txtRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.sendScreenView(mContext, mTracker, "rate_app");
                    PreferenceManager.savePreference(mContext, "DONT_SHOW_RATE", "YES");
                    goToRateApp();
                    alertDialog.dismiss();
                }
            });


            alertDialog.show();
        }
    }

    private void showPopUpPaidAmountAfterCaptureIsIncreased() {
        if (visit.isCaptured()) {
            // The dialog appears only for a captured visit whose selected total exceeds the
            // captured amount. That amount is a string: an empty one shows nothing, and
            // parseDouble throws if it is not numeric.
            if (visit.getPaymentHistory() != null && !TextUtils.isEmpty(visit.getPaymentHistory().getCapturedAmount()) && getTotalItemSelected() > Double.parseDouble(visit.getPaymentHistory().getCapturedAmount())) {
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.popup_payment_with_capture_success_page, null);
                TextView textDialog = (TextView) dialogView.findViewById(R.id.tv_increased_amount_success_page);
                Button btnExitDialog = (Button) dialogView.findViewById(R.id.btn_exit_dialog_success_page);
                alertDialog.setView(dialogView);


                btnExitDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                PaymentComponentsInfo paymentComponentsInfo = getPaymentComponentsInfo(visit);

                // Owed amount is the total minus the captured amount; for a total of 120.0 and a
                // captured 100.0 it is 20.0.
                double estimateValue = paymentComponentsInfo.getTotalCoastItem() - Double.parseDouble(visit.getPaymentHistory().getCapturedAmount());

                // The double is appended with Java's default formatting, so 20.0 shows as "20.0"
                // rather than "20" or "20.00".
                String strDialog = getString(R.string.note_about_payment_after_capture) + paymentComponentsInfo.getCurrency() + " " + estimateValue + " at the restaurant.";
                textDialog.setText(strDialog);

                alertDialog.show();
                UIUtils.setDialogGrabWindow(alertDialog);
            }
        }
    }

    /**
     * Returns 0 when the visit has no payment component, so the comparison in the capture check
     * fails for any captured amount of zero or more.
     */
    private double getTotalItemSelected() {

        PaymentComponentsInfo paymentComponentsInfo = getPaymentComponentsInfo(visit);

        if (paymentComponentsInfo != null)
            return paymentComponentsInfo.getTotalCoastItem();
        else {
            return 0;
        }
    }

    /**
     * Checks sources in a fixed priority, prepaid promotion first, then selected items, then
     * minimum spend, and returns the first non-null; null means none applies.
     */
    private PaymentComponentsInfo getPaymentComponentsInfo(Visit visit) {

        PaymentComponentsInfo paymentComponentsInfo = null;

        if (visit.getPrePaidPromotionDetails() != null) {
            paymentComponentsInfo = visit.getPrePaidPromotionDetails();
        } else if (visit.getSelectedItemsGroup() != null) {
            paymentComponentsInfo = visit.getSelectedItemsGroup();

        } else if (visit.getMinSpendVisitResponse() != null) {
            paymentComponentsInfo = visit.getMinSpendVisitResponse();
        }
        return paymentComponentsInfo;
    }

    /**
     * Opens the store link from resources with ACTION_VIEW, so the system picks the app or browser
     * that handles that URI.
     */
    private void goToRateApp() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.brirorel_play_store_app_link)));
        startActivity(browserIntent);
    }


    /**
     * Maps the place's first cuisine id, as a string key, to its name in the init response's
     * cuisine map; an empty cuisine list yields "".
     */
    private String getCuisine() {

        String cuisine = "";
        if (placeSummary.getCuisines().size() > 0) {
            cuisine = placesInitApiResponse.getResult().getCuisines().get("" + String.valueOf(placeSummary.getCuisines().get(0)));
        }
        return cuisine;
    }


    /**
     * These events fire on every resume of a new-reservation screen, not once per reservation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isEdit) {
            GoogleAnalyticsManager.sendScreenView(this, mTracker, "Reservation Success");
            AdjustManager.addEvent("Reservation Success");
            // "first_reservation" is sent unless the stored "FIRST_RESERVATION" value equals
            // "false", case-insensitively.
            if (!PreferenceManager.readPreference(this, "FIRST_RESERVATION").equalsIgnoreCase("false")) {
                AdjustManager.addEvent("first_reservation");
            }
        }
    }

    /**
     * Starts MainActivity_ first, then lets the default handling finish this screen, then applies
     * the slide-right transition.
     */
    @Override
    public void onBackPressed() {
        mainMenu();
        super.onBackPressed();

        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    /**
     * After an edit the task is cleared and restarted on the reservations menu item; otherwise
     * activities above an existing MainActivity_ are cleared and menu item 0 is selected.
     */
    private void mainMenu() {
        Intent intent = new Intent(this, MainActivity_.class);
        if (isEdit) {
            intent.putExtra("SELECTED_MENU_ITEM", MainActivity.RESERVATION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.putExtra("SELECTED_MENU_ITEM", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }

    private void addSuccessEventToCleverTap(String covers, String time, String dateStamp, String cuisine, String dayOfWeek) {
        if (!isEdit) {
            HashMap<String, Object> prodViewedAction = new HashMap<>();
            // "reservation datestamp" is today's date, when the booking was made, while "date" and
            // "time" describe the arrival.
            prodViewedAction.put("reservation datestamp", LocalDate.now().toString(DateTimeUtil.dateViewFormat));
            prodViewedAction.put("restaurant name", placeSummary.getName());
            prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
            prodViewedAction.put("covers", covers);
            prodViewedAction.put("time", time);
            prodViewedAction.put("date", dateStamp);
            prodViewedAction.put("day", dayOfWeek);
            prodViewedAction.put("channel", "Android");
            prodViewedAction.put("cuisine name", cuisine);
            prodViewedAction.put("neighborhood", placeSummary.getNeighborhood());
            // The promotion is optional, so its key is added only when one was passed in.
            if (promotionSummary != null) {
                prodViewedAction.put("promotion name", promotionSummary.getName() + "");
            }
            prodViewedAction.put("city_id", PreferenceManager.readPreference(this, "PREF_SELECTED_CITY_ID"));
            CleverTapManager.pushEvent(this, prodViewedAction, "reservation success");
            AdjustManager.addEvent("reservation success", "YOUR_ADJUST_EVENT_TOKEN");
        }
    }

    /**
     * Both methods pass the same spinner and content views, and the boolean picks which one
     * UIUtils shows.
     */
    @Override
    public void showProgress() {
        UIUtils.showContentOrLoadingIndicator(true, mContext, mProgressBar, mLayoutContent);
    }

    @Override
    public void hideProgress() {
        UIUtils.showContentOrLoadingIndicator(false, mContext, mProgressBar, mLayoutContent);
    }


    @Override
    protected void onDestroy() {
        // Drops the pending rate prompt so its Runnable cannot run after the activity is
        // destroyed.
        mRateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the response the screen used. If that is null, restore falls back to the cache.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }
}
