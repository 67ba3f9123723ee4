/*
 * Lets the user change the covers, date and time of a booking at one place, then checks
 * availability for the new choice and passes the result on to AvailabilityManager. Starting values
 * come from the intent extras, either from a visit being edited or from a passed date, time and
 * covers. If no place summary arrives, it is fetched first, and the form is built only after it
 * loads. Each field opens a list dialog built from the place's data, and a date change can reset
 * the time when the place uses dynamic slots. The search button sends an availability request, and
 * depending on the reply the code may fetch promotion details, warn that a promotion or minimum
 * spend will be lost, or show an error, while a shared flag swaps the form and the spinner and
 * tracked calls are cancelled when the screen stops.
 */
package com.brirorel.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.DaySlots;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.api.response.PromotionSummaryApiResponse;
import com.brirorel.android.constants.Constants;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Screen state lives in fields shared with the network callbacks, so each callback reads whatever
 * those fields hold when it runs, not what they held when the request was sent.
 */
public class EditReservationActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Tracker mTracker;
    private EditText coversEditText;
    private EditText dateEditText;
    private EditText timeEditText;
    private Button findATableBtn;
    private String selectedCovers;
    private String selectedDate;
    private String selectedTime;
    /**
     * Holds the picker dialog currently shown, so the item listeners and the background click can
     * dismiss it; opening another list replaces the reference.
     */
    private Dialog dialog;
    private String placeId;
    private PlaceSummary placeSummary;
    private Visit visit;//visit will be contain the visit to edit details.
    private String dateExtra;
    private String timeExtra;
    private String coversExtra;
    private List<String> datesOriginalFormat = new ArrayList<>();//dates in the api date pattern
    //show loading views
    private boolean mContentLoaded = true;
    private LinearLayout contentLayout;
    private ProgressBar mLoadingView;
    /**
     * Place and availability requests are kept here so onStop and onDestroy can cancel them; the
     * promotion request is held apart in promotionSummaryCall and is cancelled only in onDestroy.
     */
    private List<Call> apiCalls = new ArrayList<>();
    private Call<PromotionSummaryApiResponse> promotionSummaryCall;
    /**
     * Same object as this activity, used where the callbacks and dialogs need a Context.
     */
    private Context mContext = this;
    private PromotionSummary promotionSummary;
    /**
     * Read from the intent and only forwarded to AvailabilityManager when the search goes on; this
     * screen never changes it.
     */
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;
    private PackageUserSelection mPackageUserSelectionAnyChange;
    private Section mSelectedAreaSection;
    private MinSpent mSelectedAreaSectionMinSpent;
    private String smoking;
    private String specialRequests;
    /**
     * Set when a lost promotion meets a visit with a minimum spend or a seated section and that
     * notice is shown; afterwards startActivityAfterCheckItems skips its own minimum-spend prompt,
     * and the flag is forwarded to AvailabilityManager.
     */
    private boolean isHavePromoWithMinSpend = false;
    /**
     * Recomputed by getDatesArray each time the list opens; if the field's date is not found in
     * the list, the old value is kept.
     */
    private int selectedDateItemPosition; //save the selected date position in menu
    private int selectedTimeItemPosition;//save the selected time position in menu
    private int selectedCoversItemPosition;//save the selected covers position in menu
 @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app's shared resources were lost, a restart is requested; the rest of onCreate
        // still runs after that call.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
        }

        // Extras are read before the layout so placeSummary is known when the choice between
        // loading and building is made below; getExtras() is used with no null check, so this
        // screen must be started with extras.
        initializeExtras();

        setContentView(R.layout.activity_edit_reservation);
        //set toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        //initalize tracker
        GlobalApplication application = (GlobalApplication) getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        //customize actionbar
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.edit_reservation));

        // The up arrow lives in the custom action bar view set up just above, so this lookup must
        // come after that customization.
        ImageView upImg = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The screen closes with a slide to the right.
                overridePendingTransition(R.animator.push_right_in,R.animator.push_right_out);
            }
        });

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);

        if (placeSummary == null) {//no place summary passed, so load it first
            getPlaceDetails();
        } else {
            // With a summary already passed, the form is built at once and no network call is
            // made.
            initialize();
        }
    }

    private void getPlaceDetails() {
        // First toggle: mContentLoaded goes from true to false, so the spinner fades in while the
        // place loads.
        showContentOrLoadingIndicator(); //toggle loading view

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails(placeId);
        // Registered so that onStop can cancel it if the user leaves before the reply arrives.
        apiCalls.add(call);

        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                // Second toggle brings the content back whether or not a body arrived; with no
                // body the form is never filled in.
                showContentOrLoadingIndicator(); //toggle loading view

                if (response.body() != null) {
                    placeSummary = response.body().getResult();
                    initialize();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Socket exceptions are told apart by message, compared with the localized
                // socket_timeout and socket_closed strings; a closed socket is ignored with no
                // message.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && 
                        getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //handle no internet connectivity on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && getResources()
                        .getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    //do nothing so no need to inform the user
                } else {
                    //handle error on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

                // Failure also toggles only once, so the loading state is undone exactly once per
                // request.
                showContentOrLoadingIndicator(); //toggle loading view
            }
        });
    }

    private void initialize() {
        //set the preselected date time covers
        initializeSelection();
        // The selection must be settled first, because initializeViews writes the selected values
        // into the fields.
        initializeViews();
    }

    private void initializeSelection() {
        /**
         * when a visit is edited the values are preselected from the visit object, otherwise
         * from dateExtra, timeExtra, coversExtra
         */
        if (visit != null) {

            //convert visit arrival date time to date time object
            DateTime arrivalDateTime = DateTimeUtil.getDateTime(visit.getArrival());

            /**
             * if new date, time and covers were passed then follow the new selection
             */
            if (!TextUtils.isEmpty(dateExtra) && !TextUtils.isEmpty(timeExtra) && !TextUtils.isEmpty(coversExtra)) {
                // The passed values are used only when all three are non-empty; if any one is
                // missing, all three come from the visit instead.
                selectedDate = dateExtra;
                selectedTime = timeExtra;
                selectedCovers = coversExtra;
            } else {//here will make pre selection from visit object
                selectedTime = DateTimeUtil.getLocalDateOfDateTime(arrivalDateTime, DateTimeUtil.timeViewFormat);

                // The date uses the same dateViewFormat as getDatesArray, which lets that list
                // find this date and preselect it.
                selectedDate = arrivalDateTime.toString(DateTimeUtil.dateViewFormat);

                // Covers is a number on the visit, turned into text for the field.
                selectedCovers = "" + visit.getCovers();
            }

        } else {
            // Without a visit the extras are taken as they are and may be null, in which case the
            // fields start empty.
            selectedDate = dateExtra;
            selectedTime = timeExtra;
            selectedCovers = coversExtra;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Google Analytics
        GoogleAnalyticsManager.sendScreenView(EditReservationActivity.this, mTracker, "Edit Reservation");
    }

    private void initializeExtras() {
        // Optional extras are read only when present; the others below are read directly and are
        // null when absent.
        if (getIntent().getExtras().containsKey("SMOKING")) {
            smoking = getIntent().getExtras().getString("SMOKING");
        }

        if (getIntent().getExtras().containsKey("SPECIAL_REQUESTS")) {
            specialRequests = getIntent().getExtras().getString("SPECIAL_REQUESTS");
        }

        if (getIntent().getExtras().containsKey("PROMOTION_SUMMARY")) {
            promotionSummary = (PromotionSummary) getIntent().getExtras().getSerializable("PROMOTION_SUMMARY");
        }
        visit = (Visit) getIntent().getExtras().getSerializable("VISIT");
        // The raw cast to Set is unchecked; the set is only forwarded to AvailabilityManager.
        selectedGroupItemsBeforeAnyChanges = (Set) getIntent().getExtras().getSerializable("SELECTED_GROUP_ITEMS");
        mPackageUserSelectionAnyChange = (PackageUserSelection) getIntent().getExtras().getSerializable("PackageUserSelection");
        mSelectedAreaSection = (Section) getIntent().getExtras().getSerializable("SELECTED_AREA_SECTION");
        mSelectedAreaSectionMinSpent = (MinSpent) getIntent().getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
        placeSummary = (PlaceSummary) getIntent().getExtras().getSerializable("PLACE_SUMMARY");
        dateExtra = getIntent().getExtras().getString("DATE");
        timeExtra = getIntent().getExtras().getString("TIME");
        coversExtra = getIntent().getExtras().getString("COVERS");
        // placeId is read only by getPlaceDetails, which runs when no PLACE_SUMMARY extra was
        // passed.
        placeId = getIntent().getExtras().getString("PLACE_ID");
    }

    private void initializeViews() {

        findATableBtn = (Button) findViewById(R.id.findATableBtn);
        coversEditText = (EditText) findViewById(R.id.coversEditText);
        dateEditText = (EditText) findViewById(R.id.dateEditText);
        timeEditText = (EditText) findViewById(R.id.timeEditText);
        TextView txtRestaurantName = (TextView) findViewById(R.id.txtRestaurantName);

        //setText for covers, date and time
        timeEditText.setText(selectedTime);
        dateEditText.setText(selectedDate);
        coversEditText.setText(selectedCovers);
        // placeSummary is non-null here because initialize runs only after it was passed or
        // loaded.
        txtRestaurantName.setText(placeSummary.getName());

        findATableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //get promotionId from the visit if there is one, otherwise from the promotion summary.
                String promotionId = null;
                // The visit's promotion id wins over the summary's; with neither, null is sent and
                // availability is checked without a promotion.
                if (visit != null) {
                    promotionId = visit.getPromotionId();
                } else if (promotionSummary != null) {
                    promotionId = promotionSummary.getId() + "";
                }

                checkAvailability(promotionId);
            }
        });

        coversEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on each tap, so the preselected position follows the value
                // now in the field.
                final String[] arr = getCoversArray();
                ListView list = showDialog(getResources().getString(R.string.Covers), arr, selectedCoversItemPosition);

                // showDialog returns null when there is one value or none, so no dialog opens and
                // there is nothing to listen to.
                if (list != null) {
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (arr.length > 1) {
                                coversEditText.setText(arr[position].toString());
                                dialog.dismiss();
                            }
                            view.setSelected(true);
                        }
                    });
                }
            }
        });

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDatesArray always returns 90 entries, so this dialog always opens and the
                // length check below always passes.
                final String[] arr = getDatesArray();
                ListView list = showDialog(getResources().getString(R.string.date), arr, selectedDateItemPosition);

                if (arr.length > 1) {
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dateEditText.setText(arr[position].toString());
                            dialog.dismiss();
                            view.setSelected(true);
                        }
                    });
                }
            }
        });

        /**
         * when the date changes and the place uses dynamic time slots, the time edit text is reset to a proper value
         */
        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change of the text, including the picker's setText, and delegates
                // to the dynamic-slot check.
                changeTimeSelection();
            }
        });

        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times depend on the date now in the field, because dynamic slots differ by
                // weekday.
                final String[] arr = getTimesArray(dateEditText.getText().toString());
                ListView list = showDialog(getResources().getString(R.string.time), arr, selectedTimeItemPosition);

                if (arr.length > 1) {
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            timeEditText.setText(arr[position].toString());
                            dialog.dismiss();
                            view.setSelected(true);
                        }
                    });
                }
            }
        });
    }

    private void changeTimeSelection() {
        //get selected date
        String selectedDateViewFormat = dateEditText.getText().toString();
        // Regular times are left alone when the date changes; only a place with dynamic slots for
        // the new date gets a new default time.
        if (placeSummary != null && placeSummary.isDynamicTimeSlots(selectedDateViewFormat)) {
            initializeDynamicTimeDefaultValue();
        }
    }

    private void initializeDynamicTimeDefaultValue() {
        String selectedDateViewFormat = dateEditText.getText().toString();
        // The literal words TODAY and TOMORROW are mapped to real dates before parsing; any other
        // text is passed on as a dateViewFormat date.
        if (selectedDateViewFormat.equals("TODAY")) {
            selectedDateViewFormat = LocalDate.now().toString(DateTimeUtil.dateViewFormat);
        } else if (selectedDateViewFormat.equals("TOMORROW")) {
            selectedDateViewFormat = LocalDate.now().plusDays(1).toString(DateTimeUtil.dateViewFormat);
        }

        // An empty list leaves the time field unchanged, since the loop body never runs.
        String[] timesArr = getTimesArray(selectedDateViewFormat);

        // Example: with three slots, if isPastTime is true for the first two, the third is set; if
        // it is true for all three, the third is still set as the last entry.
        for (int j = 0; j < timesArr.length; j++) {

            // Each entry is parsed back from its view text to a LocalTime so it can be rewritten
            // in the API format that isPastTime receives, along with the city's time zone.
            LocalTime timeInApiFormat = DateTimeUtil.getLocalTimeOfFormat(timesArr[j], DateTimeUtil.timeViewFormat);

            //pick the first time that is not in the past in that time zone, or the last one.
            if (!DateTimeUtil.isPastTime(DateTimeUtil.formatDate(selectedDateViewFormat, DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat), timeInApiFormat.toString(DateTimeUtil.timeApiFormat), placeSummary.getCity().getDateTimeZone())) {
                if (SelectAvailabilityManager.getTime() == timesArr[j]) {
                    timeEditText.setText(timesArr[j]);
                } else {
                    timeEditText.setText(timesArr[j]);
                }
                break;
            } else if (j == timesArr.length - 1) {
                timeEditText.setText(timesArr[j]);
                break;
            }
        }
    }

    private ListView showDialog(String name, Object[] values, int selectedItemPosition) {
        ListView list = null;
        // A dialog is built only for more than one value, since a single choice has nothing to
        // pick; otherwise null is returned and callers must check for it.
        if (values.length > 1) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditReservationActivity.this);

            View dialogView = getLayoutInflater().inflate(R.layout.popup_list, null);
            TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
            title.setText(name);

            // Tapping the dialog's root view closes it.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.setView(dialogView);
            list = (ListView) dialogView.findViewById(R.id.listView);
            list.setAdapter(new CustomListAdapter(EditReservationActivity.this, values));

            // Stored in the shared dialog field so the item listeners set up by the callers can
            // dismiss it.
            dialog = dialogBuilder.create();
            dialog.show();
            // Scrolls to the remembered position after show so the current value is in view; that
            // position was set by the array builder called just before.
            list.setSelection(selectedItemPosition);
        }

        return list;
    }

    private String[] getDatesArray() {
        String dateInView = dateEditText.getText().toString();

        List<String> datesArray = new ArrayList<>();

        datesOriginalFormat.add(LocalDate.now().toString(getResources().getString(R.string.api_date_pattern)));
        // Today and tomorrow are matched by their formatted date, though the list shows them with
        // the today and tomorrow labels.
        if (LocalDate.now().toString(DateTimeUtil.dateViewFormat).equals(dateInView)) {
            selectedDateItemPosition = 0;
        }

        datesOriginalFormat.add(LocalDate.now().plusDays(1).toString(getResources().getString(R.string.api_date_pattern)));
        if (LocalDate.now().plusDays(1).toString(DateTimeUtil.dateViewFormat).equals(dateInView)) {
            selectedDateItemPosition = 1;
        }

        datesArray.add(getResources().getString(R.string.today));
        datesArray.add(getResources().getString(R.string.tomorrow));

        // Days 2 to 89 follow, giving 90 entries in all; each index i equals its list position, so
        // i can be stored as the selection directly, e.g. the date six days ahead sits at position
        // 6.
        for (int i = 2; i < 90; i++) {
            datesOriginalFormat.add(new LocalDateTime().plusDays(i).toString(getResources().getString(R.string.api_date_pattern)));
            datesArray.add(new LocalDateTime().plusDays(i).toString(DateTimeUtil.dateViewFormat));

            if (new LocalDateTime().plusDays(i).toString(DateTimeUtil.dateViewFormat).equals(dateInView)) {
                selectedDateItemPosition = i;
            }
        }
        return datesArray.toArray(new String[datesArray.size()]);
    }

    private String[] getCoversArray() {
        String coversInView = coversEditText.getText().toString();

        //check for null
        int minCovers = placeSummary.getMinimumCover() == null ? 1 : placeSummary.getMinimumCover();
        int maxCovers = placeSummary.getMaximumCover() == null ? 20 : placeSummary.getMaximumCover();
        List<String> coversArray = new ArrayList<>();
        // j counts list positions apart from i because the list starts at minCovers, not zero;
        // with a minimum of 2, "4" lands at position 2.
        int j = 0;
        for (int i = minCovers; i <= maxCovers; i++) {
            coversArray.add(String.valueOf(i));

            if (String.valueOf(i).equals(coversInView)) {
                selectedCoversItemPosition = j;
            }
            j++;
        }

        // When the passed array is smaller than the list, List.toArray allocates a new array of
        // the full size, so every value from minCovers to maxCovers is returned.
        return coversArray.toArray(new String[maxCovers - minCovers]);
    }

    private String[] getTimesArray(String selectedDateViewFormat) {
        // The same dynamic-slot check as changeTimeSelection picks the source, so the picker and
        // the default time come from the same list.
        if (placeSummary != null && placeSummary.isDynamicTimeSlots(selectedDateViewFormat)) {
            return getTodaysDynamicValues(selectedDateViewFormat);
        } else {
            return getRegularTimeValues();
        }
    }

    private String[] getTodaysDynamicValues(String currentDate) {
        String currentDayName = DateTimeUtil.getDayOfWeek(DateTimeUtil.getLocalDateOfFormat(currentDate, DateTimeUtil.dateViewFormat)
                .getDayOfWeek());

        DaySlots currentDayDynamicTime = null;
        // When several slots share the day name, the last one is kept because the loop goes on
        // after a match.
        for (DaySlots daySlot : placeSummary.getDayTimeslots()) {
            if (currentDayName.equalsIgnoreCase(daySlot.getDayName())) {
                currentDayDynamicTime = daySlot;
            }
        }

        return getDynamicTimesArr(currentDayDynamicTime.getTimes());
    }

    private String[] getDynamicTimesArr(List<List<Long>> currentDayDynamicTime) {
        // Each inner list becomes one time through DateTimeUtil.getLocalTime, shown in
        // timeViewFormat and kept in the place's order.
        String[] timesArr = new String[currentDayDynamicTime.size()];

        int i = 0;
        for (List<Long> time : currentDayDynamicTime) {
            timesArr[i] = DateTimeUtil.getLocalTime(time).toString(DateTimeUtil.timeViewFormat);
            i++;
        }
        return timesArr;
    }

    private String[] getRegularTimeValues() {
        String timeInView = timeEditText.getText().toString();

        List<String> timesArray = new ArrayList<>();

        //check for null
        LocalTime startTime = placeSummary.getOpenTime() != null ? DateTimeUtil.getLocalTime(placeSummary.getOpenTime()) : new LocalTime(8, 0);  //08:00
        LocalTime endTime = placeSummary.getCloseTime() != null ? DateTimeUtil.getLocalTime(placeSummary.getCloseTime()) : new LocalTime(00, 00);  //12:00 AM

        int i = 0;

        // The loop stops when startTime reaches endTime or when the next 30-minute step would
        // pass it. LocalTime wraps past midnight, so a
        // close time earlier than the open time still ends the loop. For example, 18:00 to 02:00
        // gives 16 entries.
        while (!startTime.isEqual(endTime)) {
            timesArray.add(DateTimeUtil.formatTime12(startTime.toString()));

            if (DateTimeUtil.formatTime12(startTime.toString()).equals(timeInView)) {
                // i counts only added entries, so it equals the list position of the matching
                // time.
                selectedTimeItemPosition = i;
            }

            // stop when the close time falls before the next step
            if (DateTimeUtil.millisUntil(startTime, endTime) < 30 * DateTimeConstants.MILLIS_PER_MINUTE) {
                break;
            }
            startTime = startTime.plusMinutes(30);

            i++;
        }

        return timesArray.toArray(new String[timesArray.size()]);
    }

    private void checkAvailability(String promotionId) {
        // First toggle of the pair; the matching one runs in getAvailability's onResponse or
        // onFailure.
        showContentOrLoadingIndicator(); //toggle loading view

        getAvailability(dateEditText.getText().toString(), timeEditText.getText().toString(),
                coversEditText.getText().toString(), promotionId);
    }

    private void getAvailability(String date, String time, String covers, final String promotionId) {
        //convert selected time to 24 format.
        String convertedTime = DateTimeUtil.formatTime(time, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);

        String token = null; //no user logged in
        // When the stored token is empty, null is sent in its place.
        if (!PreferenceManager.readPreference(EditReservationActivity.this, "RO_PREF_AUTH_TOKEN").equals("")) {
            token = PreferenceManager.readPreference(EditReservationActivity.this, "RO_PREF_AUTH_TOKEN");
        }

        // A visit id is sent only when editing a visit; for a new search it is null.
        String visitId = visit == null ? null : visit.getVisitId();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The date goes through UIUtils.getSelectedDate and the time through the API conversion
        // above, while covers are sent as the field's text.
        Call<AvailabilityApiResponse> call = service.getAvailability(token, String.valueOf(placeSummary.getPlaceId()), covers, UIUtils.getSelectedDate(date, mContext),
                convertedTime, promotionId, visitId, true, true, 3);
        apiCalls.add(call);

        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                System.out.println("request  "+response.raw().request().urlString());
                showContentOrLoadingIndicator(); //toggle loading view

                if (response.body() != null) {
                    // A successful reply goes on to the promotion and area checks; promotionId !=
                    // null tells the next step whether a promotion was part of the request.
                    if (response.body().getSuccess()) {
                        checkAvailabilityResponseToSetTarget(response, promotionId != null);
                    } else {
                        //check if there is no min spend booking with min spend in the new selection
                        if (!isPromotionStillAvailable(response.body()) && visit != null && (visit.getMinSpendVisitResponse() != null || visit.getSelectedSection() != null)) {
                            isHavePromoWithMinSpend = true;
                            showAlertDialogIfNoMinSpendWithArea(response);
                        } else if (!isPromotionStillAvailable(response.body())) {
                            showPromotionRemovedWarningPopup();
                        } else { //failure - server side error
                            //show error to the user
                            Toast.makeText(EditReservationActivity.this, response.body().getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && 
                        getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //handle no internet connectivity on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && getResources()
                        .getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    //do nothing so no need to inform the user
                } else {
                    //handle error on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

                showContentOrLoadingIndicator(); //toggle loading view
            }
        });
    }

    private void checkAvailabilityResponseToSetTarget(Response<AvailabilityApiResponse> response, boolean isHavePromotionId) {
        /**
         * if the booking has a promotion but there is no promotion summary, load the promotion details first
         */
        if (isHavePromotionId && visit != null && visit.getPromotionId() != null && promotionSummary == null) {
            getPromotionDetails(visit.getPlaceId(), visit.getPromotionId(), response);
        } else {//there is no promotion in booking or the promotion summary is already known
            startActivityAfterCheckItems(response);
        }
    }

    private void startActivityAfterCheckItems(Response<AvailabilityApiResponse> result) {
        // Without a visit there is no earlier booking to compare, so the result goes straight on.
        if (visit == null) {
            goToEditReservationCheckAvailability(result.body().getResult());
        } else {
            // The current element of the visit's own area decides the outcome; if that area is
            // missing from the reply, the result is passed on with no checks.
            ReservationResultElement resultElement = getReservationResultElement(result.body().getResult());
            if (resultElement == null) {
                goToEditReservationCheckAvailability(result.body().getResult());
                return;
            }
            /**
             * on edit reservation cases
             * will check there is min spend if selected area have min spend selected and new selection have no min spend will show confirmation pop up
             * check if not still promotion available then show alert
             * check if new booking available
             * if else - show toast message
             */
            if (resultElement.getAvailable().equalsIgnoreCase(getString(R.string.available_state)) || resultElement.getAvailable().equalsIgnoreCase(getString(R.string.payment_required_state)) || resultElement.getAvailable().equalsIgnoreCase(getString(R.string.waiting_list_state))) {
                //check if there is no min spend booking with min spend in the new selection
                if ((!isHavePromoWithMinSpend && (visit.getMinSpendVisitResponse() != null || visit.getSelectedSection() != null)) &&
                        getIfNoMinSpendWitNewRequest(result.body().getResult().getResults())) {
                    showAlertDialogIfNoMinSpendWithArea(result);
                } else {
                    goToEditReservationCheckAvailability(result.body().getResult());
                }
            } else {
                // A state other than available, payment required or waiting list is handled like a
                // failed reply: promotion loss with minimum spend or section, promotion loss
                // alone, or else the element's own message.
                if (!isPromotionStillAvailable(resultElement) && visit != null && (visit.getMinSpendVisitResponse() != null || visit.getSelectedSection() != null)) {
                    isHavePromoWithMinSpend = true;
                    showAlertDialogIfNoMinSpendWithArea(result);
                } else if (!isPromotionStillAvailable(resultElement)) {
                    showPromotionRemovedWarningPopup();
                } else {
                    //show error to the user
                    Toast.makeText(mContext, resultElement.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * go to Edit completeReservation after checking availability
     *
     * @param capacityReservationQueryResult
     */
    private void goToEditReservationCheckAvailability(CapacityReservationQueryResult capacityReservationQueryResult) {
        // Date and time are passed as the field texts in view format, not converted to the API
        // format.
        AvailabilityManager.editReservationCheckAvailability(this, capacityReservationQueryResult, placeSummary, promotionSummary != null ? promotionSummary : null,
                dateEditText.getText().toString(), timeEditText.getText().toString(), visit,
                smoking, specialRequests, selectedGroupItemsBeforeAnyChanges, mSelectedAreaSection, mSelectedAreaSectionMinSpent, isHavePromoWithMinSpend);
    }

    /**
     * get if not have min spend in new select and booking have min spend and require payment
     *
     * @param results
     * @return
     */
    private boolean getIfNoMinSpendWitNewRequest(List<ReservationResultArea> results) {
        // Only the first area matching the visit's area id is checked and the loop stops there;
        // false is returned when no area matches.
        boolean requiredPay = false;

        for (ReservationResultArea resultArea : results) {
            if (String.valueOf(resultArea.getAreaId()).equals(visit.getAreaId())) {
                if (resultArea.getMinSpendOptions() == null && resultArea.getMinSpendInfo() == null && visit.getMinSpendVisitResponse() != null &&
                        visit.getMinSpendVisitResponse().isPaymentRequired()) {
                    requiredPay = true;
                }
                break;
            }
        }

        return requiredPay;
    }

    /**
     * Show alert
     *
     * @param result
     */
    private void showAlertDialogIfNoMinSpendWithArea(final Response<AvailabilityApiResponse> result) {
        // Proceeding with a reply that has no result clears the promotion and checks again with no
        // promotion id; with a result, it goes on with that result. The negative button only
        // closes the dialog.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.note_change_data)
                .setPositiveButton(R.string.text_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //recheck without promotion or go on with the result
                        if (result.body().getResult() == null) {
                            promotionSummary = null;
                            checkAvailability(null);
                        } else {
                            goToEditReservationCheckAvailability(result.body().getResult());
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void getPromotionDetails(String placeId, String promotionId, final Response<AvailabilityApiResponse> availabilityApiResponse) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<PromotionSummaryApiResponse> call = service.getPromotionSummary(
                placeId, promotionId);
        // Kept outside apiCalls, so onStop leaves it running and only onDestroy cancels it.
        promotionSummaryCall = call;

        call.enqueue(new Callback<PromotionSummaryApiResponse>() {
            @Override
            public void onResponse(Response<PromotionSummaryApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    promotionSummary = response.body().getResult();

                    // The held availability reply is evaluated again now that promotionSummary is
                    // set, with no new availability request.
                    startActivityAfterCheckItems(availabilityApiResponse);
                } else {
                    // With no body the flow stops here after the error toast, and no loading
                    // toggle is involved.
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext
                        .getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    //handle no internet connectivity on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && mContext.getResources()
                        .getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    t.getMessage();
                    //do nothing so no need to inform the user
                } else {
                    //handle error on UI
                    Toast.makeText(EditReservationActivity.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private ReservationResultElement getReservationResultElement(CapacityReservationQueryResult capacityReservationQueryResult) {
        for (ReservationResultArea reservationResultArea : capacityReservationQueryResult.getResults()) {
            // The area id is compared as text with the visit's area id; the current element of the
            // first match is returned, or null after the loop when none matches.
            if (String.valueOf(reservationResultArea.getAreaId()).equals(!TextUtils.isEmpty(visit.getAreaId()) ? visit.getAreaId() : "")) {
                return reservationResultArea.getCurrent();
            }
        }

        return null;
    }

    private PackageUserSelection setPackageUserSelectionQuantity(PackageUserSelection packageUserSelection) {
        //updating the selection qty
        for (UserPackage userPackage : packageUserSelection.getUserPackages()) {
            userPackage.getPromotionPackage().setTotalQuantity(userPackage.getSelectedQty());
        }

        return packageUserSelection;
    }

    private boolean isPromotionStillAvailable(ReservationResultElement resultElement) {
        // Returns false only when the state equals the closed-state string and the message equals
        // the promotion-not-available text; any other pairing counts as still available.
        return !(resultElement.getAvailable().equals(getString(R.string.state_closed)) && resultElement.getMessage()
                .equals(getResources().getString(R.string.promotion_not_available_api_msg)));
    }

    private boolean isPromotionStillAvailable(AvailabilityApiResponse availabilityApiResponse) {
        // Returns false only for an unsuccessful reply whose error equals the
        // promotion-not-available text.
        return !(!availabilityApiResponse.getSuccess() && availabilityApiResponse.getError()
                .equals(getResources().getString(R.string.promotion_not_available_api_msg)));
    }

    private String getPromotionName() {
        String promoName = "";
        // The visit's title is preferred; with neither a visit nor a summary, an empty name goes
        // into the warning text.
        if (visit != null) {
            promoName = visit.getPromotionTitle();
        } else if (promotionSummary != null) {
            promoName = promotionSummary.getName();
        }

        return promoName;
    }

    private void showPromotionRemovedWarningPopup() {
        // A local dialog, separate from the shared picker dialog field.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_lose_promotion_warning);

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        Button proceed = (Button) dialog.findViewById(R.id.proceed);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        txt.setText(getResources().getString(R.string.promotion_lose_warning_1) + " " + getPromotionName() + " " + getResources().getString(R.string.promotion_lose_warning_2));

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry passes a null promotion id, so checkAvailabilityResponseToSetTarget
                // skips the promotion fetch and the result is forwarded without a summary.
                promotionSummary = null;
                checkAvailability(null);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //toggle loading view
    public void showContentOrLoadingIndicator() {
        // With mContentLoaded starting true, the first call shows the spinner and the second
        // brings the content back.
        mContentLoaded = !mContentLoaded;

        showContentOrLoadingIndicator(mContentLoaded);
    }

    private void showContentOrLoadingIndicator(boolean contentLoaded) {
        // Decide which view to hide and which to show.
        final View showView, hideView;
        final int mShortAnimationDuration = Constants.mShortAnimationDuration;
        showView = contentLoaded ? contentLayout : mLoadingView;
        hideView = contentLoaded ? mLoadingView : contentLayout;

        // The incoming view starts transparent and then fades in, so it does not flash at full
        // opacity.
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        showView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        // The outgoing view is set to GONE only when its fade ends, so it stops taking layout
        // space without cutting the animation short.
        hideView.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls are cancelled whenever the screen leaves view, and the list is cleared so later
        // cancels do not touch them again.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
        if (promotionSummaryCall != null) {
            // The promotion request is cancelled only here, since it is not in apiCalls.
            promotionSummaryCall.cancel();
        }
    }

    //cancel active api calls
    private void cancelActiveApiCalls() {
        for (Call call : apiCalls) {
            call.cancel();
        }

        apiCalls.clear();
    }

    /**
     * List adapter for the picker dialogs that shows each value's toString in a popup_list_item
     * row.
     */
    public class CustomListAdapter extends BaseAdapter {
        private Context mContext;
        private Object[] values;
        private LayoutInflater inflator;

        public CustomListAdapter(Context context, Object[] arr) {
            this.mContext = context;
            this.values = arr;
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the value; the click listeners read the value from their
            // own arrays instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MainListHolder mHolder;

            // Rows are recycled: a row is inflated only when none is given, and its holder is kept
            // as the view tag so findViewById is not repeated.
            if (convertView == null) {

                mHolder = new MainListHolder();
                v = inflator.inflate(R.layout.popup_list_item, null);
                mHolder.text = (TextView) v.findViewById(R.id.txt);

                v.setTag(mHolder);
            } else {
                mHolder = (MainListHolder) v.getTag();
            }

            mHolder.text.setText(values[position].toString());
            // setPadding takes pixels, so this spacing looks smaller on denser screens.
            mHolder.text.setPadding(20, 20, 20, 20);

            return v;

        }

        class MainListHolder {
            private TextView text;
        }
    }
}
