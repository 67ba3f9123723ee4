/*
 * Shows each reservation area from an availability query for one restaurant as a row of previous,
 * current and next time-slot buttons, and routes the user's choice toward confirmation. Launch
 * extras supply the place, the query result, the promotion, the visit, earlier selections and the
 * chosen min spend. The @AfterViews hook builds the header and one block per area into mainLayout.
 * A slot whose time differs from the requested time triggers a new availability request over
 * Retrofit, which replaces the stored query result before routing; a slot at the requested time
 * routes at once. Routing may clear the chosen section and min spend, or ask the user first,
 * before AvailabilityManager.goToConfirm receives the current state.
 */
package com.brirorel.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

@EActivity
public class AreaSelectionActivity extends AppCompatActivity {
    @ViewById(R.id.mainLayout)
    LinearLayout mainLayout;
    @ViewById(R.id.tv_header_restaurant)
    TextView headerTxt;
    @ViewById(R.id.pro_bar_show_progress)
    ProgressBar mProgressBar;
    @ViewById(R.id.tool_bar)
    Toolbar toolbar;
    /**
     * Captures the activity itself; the toasts and the alert dialog use it as their context.
     */
    private Context mContext = this;
    private Tracker mTracker;



    @Extra("PLACE_SUMMARY")
    PlaceSummary placeSummary;
    @Extra("CAPACITY_RESERVATION_QUERY_RESULT")
    CapacityReservationQueryResult capacityReservationQueryResult;
    @Extra("PROMOTION_SUMMARY")
    PromotionSummary promotionSummary;

    /**
     * Read from intent extras; date and time appear in the header, and time is the requested slot
     * that each tapped button's time is compared against.
     */
    private String date, time, covers;
    private Visit visit;
    /**
     * Forwarded unchanged to the confirmation step.
     */
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;
    /**
     * The section and min spend chosen earlier; routing may set them to null before they are
     * forwarded, so a cleared choice never reaches confirmation.
     */
    private Section mSelectedSection;
    private MinSpent mSelectedMinSpend;
    /**
     * When true, goToSpecificPage takes the direct path and never shows the min-spend warning
     * dialog.
     */
    private boolean mLostPromotionWithMinSpend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //If Restart app Since Low Memory
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(AreaSelectionActivity.this);
        }

        // Reads the plain extras before the layout is set; getExtras() is dereferenced directly,
        // so the launching intent must carry a bundle.
        initializeExtras();

        setContentView(R.layout.activity_area_selection);

        // Setup Our Toolbar:
        setSupportActionBar(toolbar);

        // Obtain the shared Tracker instance for help Google Analytics.
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // Installs the custom action bar view that holds upImg and chatImg; setActionBarHandlers
        // and the upImg lookup below depend on this running first.
        ActionbarManager.cutomizeActionbarWithChat(getSupportActionBar(),getResources().getString(R.string.area_selection));

        setActionBarHandlers();

        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applies the slide-right exit animation; onBackPressed uses the same pair so both
                // exits look alike.
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
            }
        });

    }

    private void setActionBarHandlers() {

        // Opens the live chat screen with group id and licence from resources, and logs the tap to
        // Google Analytics, CleverTap and Adjust.
        ImageView chatImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.chatImg);
        chatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.sendScreenEvent(AreaSelectionActivity.this,mTracker,"UI Action","Tap Event","Area Selection - Chat with us");

                Intent intent = new Intent(AreaSelectionActivity.this, ChatWindowActivity.class);
                intent.putExtra("KEY_GROUP_ID", getResources().getString(R.string.live_chat_group_id));
                intent.putExtra("KEY_LICENCE_NUMBER", getResources().getString(R.string.live_chat_group_number));
                startActivity(intent);

                CleverTapManager.pushEvent(AreaSelectionActivity.this, "live chat");
                AdjustManager.addEvent("live chat","ADJUST_EVENT_TOKEN");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the progress bar here restores the list when the user returns from a screen
        // started while a request was in flight.
        GoogleAnalyticsManager.sendScreenView(AreaSelectionActivity.this, mTracker, "Multi-Area Selection");
        setHideProgressBar();
    }

    private void initializeExtras() {
        date = getIntent().getExtras().getString("DATE");
        time = getIntent().getExtras().getString("TIME");
        covers = getIntent().getExtras().getString("COVERS");
        visit = (Visit) getIntent().getExtras().getSerializable("VISIT");
        // Unchecked cast of whatever Serializable the caller stored under this key.
        selectedGroupItemsBeforeAnyChanges = (Set<GroupItem>) getIntent().getExtras().getSerializable("SELECTED_GROUP_ITEMS");
        mSelectedSection = (Section) getIntent().getExtras().getSerializable("SELECTED_AREA_SECTION");
        mSelectedMinSpend = (MinSpent) getIntent().getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
        mLostPromotionWithMinSpend = getIntent().getExtras().getBoolean("LOST_PROMOTION_WITH_MIN_SPEND");
    }

    @AfterViews
    void prepare() {
        // Runs after view injection, so headerTxt and mainLayout are non-null here; placeSummary
        // must also be set for the header.
        fillHeader();
    }

    private void fillHeader() {
        // Builds the header as HTML with the place name bolded and the date and time bolded, then
        // fills in the area rows.
        headerTxt.setText(Html.fromHtml(getResources().getString(R.string.we_found_a_new_options) + "<strong><font color=\"#c5c5c5\">" + placeSummary.getName() + "</font></strong>" + getResources().getString(R.string.restaurant_on) + "<b><font color=\"#c5c5c5\">" + date + "</font></b>" + getResources().getString(R.string.at) + "<b><font color=\"#c5c5c5\">" + time + "</font></b>."));
        getAreaLayout();
    }

    private void getAreaLayout() {
        // cnt is the index of the current area, so a separator goes between areas but not after
        // the last: three areas give name, buttons, line, name, buttons, line, name, buttons.
        int cnt = 0;
        for (ReservationResultArea area : capacityReservationQueryResult.getResults()) {
            mainLayout.addView(getAreaNameLayout(area));
            mainLayout.addView(getButtonsLayout(capacityReservationQueryResult, area));
            if (cnt != capacityReservationQueryResult.getResults().size() - 1)
                mainLayout.addView(getLineLayout());
            cnt++;
        }
    }

    private View getLineLayout() {
        // A full-width divider 1dp tall with 5dp margins on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(this, 1));
        layoutParams.setMargins(UIUtils.dpToPx(this, 5), UIUtils.dpToPx(this, 5), UIUtils.dpToPx(this, 5), UIUtils.dpToPx(this, 5));
        View line = new View(this);
        line.setBackgroundResource(R.color.light_gray_seperator);
        line.setLayoutParams(layoutParams);
        return line;
    }

    private TextView getAreaNameLayout(ReservationResultArea area) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 5));
        TextView areaName = new TextView(this);
        areaName.setText(area.getAreaName() + ":");
        areaName.setTextColor(Color.parseColor("#383840"));
        areaName.setLayoutParams(lp);
        // The setTextAppearance(int) overload exists only from API 23, so older devices use the
        // context overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            areaName.setTextAppearance(getApplicationContext(), R.style.boldText);
        else
            areaName.setTextAppearance(R.style.boldText);
        // Set after the text appearance so 15sp overrides any size the style applies.
        areaName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return areaName;
    }

    private ViewGroup getButtonsLayout(CapacityReservationQueryResult capacityReservationQueryResult,ReservationResultArea area) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 10), UIUtils.dpToPx(this, 15));
        LinearLayout btnsLine = new LinearLayout(this);
        btnsLine.setOrientation(LinearLayout.HORIZONTAL);
        btnsLine.setLayoutParams(lp);
        btnsLine.setGravity(Gravity.CENTER_HORIZONTAL);
        // When the check returns true, the row holds only the current element's message in place
        // of buttons.
        if (isAreaAvailableForReservations(area)) {
            btnsLine.addView(getAreaErrorView(area.getCurrent()));
        } else {
            // Three buttons share the row equally; a missing previous or next element yields a
            // blank button with a null tag and no click listener.
            Button prevBtn = getBtn(area.getPrevious());
            Button currentBtn = getBtn(area.getCurrent());
            Button nextBtn = getBtn(area.getNext());
            btnsLine.addView(prevBtn);
            btnsLine.addView(currentBtn);
            btnsLine.addView(nextBtn);
            // Blank neighbour buttons are labelled from the arrival time: an arrival of 7:00 PM
            // gives 06:30 PM and 07:30 PM. They stay unclickable because getBtn added no listener.
            DateTime dt = DateTimeUtil.getDateTime(capacityReservationQueryResult.getArrival());
            if (prevBtn.getText().toString().equals(""))
                prevBtn.setText(dt.toLocalTime().minusMinutes(30).toString("hh:mm a"));
            if (nextBtn.getText().toString().equals(""))
                nextBtn.setText(dt.toLocalTime().plusMinutes(30).toString("hh:mm a"));
        }
        return btnsLine;
    }

    /**
     * Returns true only when there is no previous element, no next element, and the current
     * element's state matches none of the three resource states (ignoring case). For example, a
     * current state equal to available_state gives false and shows buttons, while any other state
     * with no neighbours gives true and shows the message. The current element and its state must
     * be non-null.
     */
    private boolean isAreaAvailableForReservations(ReservationResultArea area) {
        boolean isCurrentJustAvailable = false;
        if (area.getCurrent().getAvailable().equalsIgnoreCase(getResources().getString(R.string.available_state)) || area.getCurrent().getAvailable().equalsIgnoreCase(getResources().getString(R.string.payment_required_state)) || area.getCurrent().getAvailable().equalsIgnoreCase(getResources().getString(R.string.waiting_list_state)))
            isCurrentJustAvailable = true;

        return !(area.getPrevious() != null || area.getNext() != null || isCurrentJustAvailable);
    }

    private TextView getAreaErrorView(ReservationResultElement element) {
        // Zero width with weight 1 makes the message take the full row, like the three buttons
        // together.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(UIUtils.dpToPx(this, 0), UIUtils.dpToPx(this, 45), 1.0f);
        btnLp.setMargins(UIUtils.dpToPx(this, 10), 0, UIUtils.dpToPx(this, 10), 0);
        TextView txt = new TextView(this);
        txt.setLayoutParams(btnLp);
        txt.setTypeface(txt.getTypeface(), android.graphics.Typeface.ITALIC);
        txt.setTextColor(Color.parseColor("#a9afb9"));
        txt.setText(element.getMessage());
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return txt;
    }

    /**
     * A non-null element gives a button labelled with its time in 12-hour form, tagged with the
     * element, coloured by its state and clickable. A null element gives a blank button coloured
     * for an empty state, tagged null and with no listener.
     */
    private Button getBtn(ReservationResultElement specialRequest) {
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(UIUtils.dpToPx(this, 0), UIUtils.dpToPx(this, 45), 1.0f);
        btnLp.setMargins(UIUtils.dpToPx(this, 10), 0, UIUtils.dpToPx(this, 10), 0);
        final Button btn = new Button(this);
        btn.setLayoutParams(btnLp);
        if (specialRequest != null) {
            btn.setText(DateTimeUtil.formatTime12(DateTimeUtil.getTime(specialRequest.getTime())));
            btn.setTag(specialRequest);

            AvailabilityManager.setBtnColor(this, btn,specialRequest.getAvailable());
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNewRequestEqualTheOldRequest(btn);
                }
            });
        } else {
            btn.setText("");
            btn.setTag(specialRequest);

            AvailabilityManager.setBtnColor(this, btn,"");
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        return btn;
    }

    /**
     * Compares the requested time, converted into the view format, with the tapped element's time
     * in the same format. If they differ, availability is re-queried at the new time. If they
     * match and the visit's area equals the element's area, it goes straight to confirmation;
     * otherwise it goes through goToSpecificPage.
     */
    private void checkNewRequestEqualTheOldRequest(Button btn) {
        ReservationResultElement reservationResultElement = (ReservationResultElement) btn.getTag();
        String timeToCompare = DateTimeUtil.formatTime(time, DateTimeUtil.timeViewFormatOrigin, DateTimeUtil.timeViewFormat);
        String oldResultTime = DateTimeUtil.formatTime(DateTimeUtil.getTime(reservationResultElement.getTime()), DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat);
        // Uses the visit's promotion id only when a promotion summary is present; with no visit or
        // no summary the id stays empty.
        String promoId = "";
        if (visit != null)
            promoId = visit.getPromotionId();
        if (promotionSummary == null && visit != null)
            promoId = "";
        if (!timeToCompare.equals(oldResultTime)) {
            setShowProgressBar();
            // oldResultTime is in view format here; getAvailability converts it back to the API
            // format before sending.
            getAvailability(DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(), oldResultTime, String.valueOf(capacityReservationQueryResult.getCovers()), promoId, btn);
        } else {
            // The visit stores its area id as a string, so the element's numeric id is converted
            // before comparing.
            if (visit != null && visit.getAreaId().equals(String.valueOf(((ReservationResultElement) btn.getTag()).getAreaId())))
                goToConfirmPage(btn);
            else
                goToSpecificPage(btn);
        }
    }

    private void goToSpecificPage(Button btn) {
        // The direct path is taken with no visit, after a lost promotion, or when the visit has
        // neither a min-spend response nor a section. It silently drops choices that no longer
        // apply and confirms; otherwise the user may be warned first.
        if (visit == null || mLostPromotionWithMinSpend || (visit.getMinSpendVisitResponse() == null && visit.getSelectedSection() == null)) {
            getSelectedAreaFromNewRequest(btn);
            goToConfirmPage(btn);
        } else {
            goToConfirmOrWarnIfNoMinSpend(((ReservationResultElement) btn.getTag()), btn);
        }
    }

    private void goToConfirmPage(Button btn) {
        // Passes the current field values, so any clearing of section or min spend must happen
        // before this call.
        AvailabilityManager.goToConfirm(this,((ReservationResultElement) btn.getTag()), capacityReservationQueryResult,promotionSummary,visit,placeSummary, selectedGroupItemsBeforeAnyChanges,mSelectedSection,mSelectedMinSpend);
    }

    /**
     * The section is cleared when the area qualifies under areaHasNoMinSpend. The min
     * spend is cleared when the area has no options list. An area id not found in the results
     * leaves both as they are.
     */
    private void getSelectedAreaFromNewRequest(Button btn) {
        // Finds the first result area whose id equals the tapped element's area id.
        boolean isFoundArea = false;
        ReservationResultArea selectedResultArea = null;
        for (ReservationResultArea reservationResultArea : capacityReservationQueryResult.getResults()) {
            if ((((ReservationResultElement) btn.getTag()).getAreaId() == reservationResultArea.getAreaId())) {
                isFoundArea = true;
                selectedResultArea = reservationResultArea;
                break;
            }
        }
        if (isFoundArea) {
            if (areaHasNoMinSpend(selectedResultArea))
                mSelectedSection = null;
            // Only a null options list clears the min spend; an empty list leaves it as it is.
            if (selectedResultArea.getMinSpendOptions() == null)
                mSelectedMinSpend = null;
        }
    }

    /**
     * Looks up the tapped element's area the same way. An area not found, or one that still offers
     * min spend, goes straight to confirmation; one with none asks the user first.
     */
    private void goToConfirmOrWarnIfNoMinSpend(ReservationResultElement resultElement, Button btn) {
        boolean isFoundArea = false;
        ReservationResultArea selectedResultArea = null;
        for (ReservationResultArea reservationResultArea : capacityReservationQueryResult.getResults()) {
            if ((resultElement.getAreaId() == reservationResultArea.getAreaId())) {
                isFoundArea = true;
                selectedResultArea = reservationResultArea;
                break;
            }
        }
        if (isFoundArea) {
            if (areaHasNoMinSpend(selectedResultArea)) {
                showAlertDialogIfNoMinSpendWithArea(btn);
            } else {
                goToConfirmPage(btn);
            }
        } else {
            goToConfirmPage(btn);
        }
    }

    /**
     * Evaluated only when there is no visit, the visit has no min-spend response, or that response
     * requires payment; otherwise it returns false. It then returns true when the area has neither
     * min-spend info nor options. It also returns true when options are missing or the info needs
     * no payment, and either the scope is AREA with no options or the scope is SECTION with no
     * sections. For example, SECTION scope, no payment required, two options and zero sections
     * gives true.
     */
    private boolean areaHasNoMinSpend(ReservationResultArea selectedResultArea) {
        boolean isNoMinSpendFound = false;
        if (visit == null || visit.getMinSpendVisitResponse() == null || visit.getMinSpendVisitResponse().isPaymentRequired()) {
            if (selectedResultArea.getMinSpendInfo() == null && (selectedResultArea.getMinSpendOptions() == null || selectedResultArea.getMinSpendOptions().size() == 0)) {
                isNoMinSpendFound = true;
            } else if (selectedResultArea.getMinSpendOptions() == null || selectedResultArea.getMinSpendOptions().size() == 0 || !selectedResultArea.getMinSpendInfo().isPaymentRequired()) {
                if (selectedResultArea.getMinSpendInfo() != null && (selectedResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.AREA)) && (selectedResultArea.getMinSpendOptions() == null || selectedResultArea.getMinSpendOptions().size() == 0)) {
                    isNoMinSpendFound = true;
                } else if (selectedResultArea.getMinSpendInfo() != null && (selectedResultArea.getMinSpendInfo().getMinSpendScope().equals(MinSpendInfo.MinSpendScope.SECTION)) && (selectedResultArea.getAreaSections() == null || selectedResultArea.getAreaSections().size() == 0)) {
                    isNoMinSpendFound = true;
                }
            }
        }
        return isNoMinSpendFound;
    }

    private void showAlertDialogIfNoMinSpendWithArea(final Button btn) {
        // Proceed clears both the section and the min spend before confirming; No only dismisses,
        // leaving the user on this screen to pick again.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.note_change_data)
                .setPositiveButton(R.string.text_proceed,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedSection = null;
                                mSelectedMinSpend = null;
                                goToConfirmPage(btn);
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Sends a new availability request for the tapped slot. A stored auth token that reads as
     * empty is sent as null, and the visit id is sent only when a visit exists. A fresh Retrofit
     * client is built for each call and the request is enqueued asynchronously.
     */
    private void getAvailability(final String date, final String time, String covers, String promoId, final Button btn) {
        final String authToken;
        if (PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals(""))
            authToken = null;
        else
            authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        String visitId = null;
        if (visit != null)
            visitId = visit.getVisitId();
        if (TextUtils.isEmpty(promoId)) promoId = "";
        // Converts the view-format time back to the API format the service expects.
        String newTimeSelected = DateTimeUtil.formatTime(time, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
        Retrofit retrofit;
        retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The promotion id is passed in the argument slot after the time; the remaining fixed
        // arguments are passed as they stand.
        final String finalVisitToken = promoId;
        Call<AvailabilityApiResponse> call = service.getAvailability(authToken, String.valueOf(placeSummary.getPlaceId()), covers, date, newTimeSelected, finalVisitToken, visitId, true, true, 3);
        call.enqueue(new retrofit.Callback<AvailabilityApiResponse>() {

            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                // A missing body shows a generic error, and an unsuccessful body shows the
                // server's error text. On success the stored query result is replaced and routing
                // runs again with the same button, whose tag still holds the element from the
                // earlier result; the displayed rows are not rebuilt.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        if (response != null) {
                            setHideProgressBar();
                            AreaSelectionActivity.this.capacityReservationQueryResult = response.body().getResult();
                            goToSpecificPage(btn);
                        }
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_SHORT).show();
                        setHideProgressBar();
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                    setHideProgressBar();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Unknown host, socket timeout, or a socket exception whose message matches the
                // timeout or closed resource strings (ignoring case) all show the no-connectivity
                // toast; any other failure shows the generic error.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage())))
                    Toast.makeText(mContext, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else if (t instanceof SocketException && getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))
                    Toast.makeText(mContext, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(mContext, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                // Every failure path restores the list so the user can tap another slot.
                setHideProgressBar();
            }
        });
    }

    /**
     * The progress bar and the area list are shown one at a time: while a request runs, the list
     * is hidden so no other slot can be tapped.
     */
    private void setShowProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    private void setHideProgressBar() {
        mainLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Uses the same slide-right animation as the up arrow when leaving the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }
}
