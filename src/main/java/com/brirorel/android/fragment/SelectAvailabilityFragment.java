/*
 * Lets a person choose date, time and party size on three NumberPickers in a collapsible panel
 * below a one-line summary header, and passes the choice to the hosting fragment or activity as
 * API-format strings. The three selected* string fields hold the current choice. The picker lists
 * are built from those fields, onValueChange writes picker moves back into them, and setSearchText
 * redraws the header from them. findATable checks the choice against the city's time zone, logs
 * analytics events, and then calls onSelectAvailabilityParametersChanged on the parent
 * PlaceOverviewFragment or on the activity. The panel is inserted once as child 1 of
 * viewSelectAvailability and is shown or hidden with a fade or instantly, depending on the host
 * activity.
 */
package com.brirorel.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.PlaceActivity;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.DaySlots;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.PlaceOverviewAvailabilityCommunicator;
import com.brirorel.android.interfaces.PromotionsAndRestaurantFragmentCommunicator;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.SelectAvailabilityManager;
import com.brirorel.android.objects.AvailabilityValues;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Implements OnValueChangeListener so that setPickerData can register this fragment on every
 * non-empty picker; onValueChange then tells the three pickers apart by view id.
 */
@EFragment
public class SelectAvailabilityFragment extends Fragment implements NumberPicker.OnValueChangeListener {

    /**
     * Child 1 of this layout is the picker panel; initializeVerticalList adds it once, and both
     * toggle methods find it with getChildAt(1).
     */
    private LinearLayout viewSelectAvailability;
    /**
     * Starts true to match the panel being added as GONE; showHideSearchAvailability reads it to
     * pick the arrow drawable before the toggle flips it.
     */
    private boolean mCollapsed = true;
    /**
     * True only while Find a table runs findATable, so that the passed-time toast answers a
     * person's pick and not the search that onResume repeats by itself.
     */
    private boolean mFindTableTapped;
    private TextView txtFindTable;
    /**
     * An empty string means no choice, so getDate, getTime and getCovers fall back to
     * SelectAvailabilityManager defaults.
     */
    private String selectedTimeApiFormat;
    private String selectedDateApiFormat;
    /**
     * Holds only the number, such as "4"; the picker rows carry the " people" suffix, which
     * onValueChange strips.
     */
    private String selectedCoversApiFormat;
    private NumberPicker mPickerCovers;
    private NumberPicker mPickerTime;
    private NumberPicker mPickerDate;
    /**
     * Picker index equals array index in all three arrays, so onValueChange can read arr[newVal]
     * directly.
     */
    private String[] datesArr;
    private String[] timesArr;
    private String[] coversArr;
    private CountryCityApiResponse countryCityApiResponse;
    private AvailabilityValues availabilityValues;
    private PlaceSummary placeSummary;
    /**
     * Only ever set to true, in getTimesArray; onValueChange uses it to rebuild the time list when
     * the date changes.
     */
    private boolean isDynamic;
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        // A restored state wins over the cache; findATable needs this response to look up the
        // city's time zone.
        if (savedInstanceState != null && savedInstanceState.getSerializable("COUNTRY_CITIES_API_RESPONSE") != null) {
            countryCityApiResponse = (CountryCityApiResponse) savedInstanceState.getSerializable("COUNTRY_CITIES_API_RESPONSE");
        } else {
            countryCityApiResponse = CacheManagerUpdated.getInstance().getSelectedCountryCityApiResponse();
        }
        // Both arguments are optional. placeSummary narrows covers and times to one place, and
        // availabilityValues seeds the choice when the host is PlaceActivity.
        if (getArguments() != null) {
            if (getArguments().containsKey("PLACE_SUMMARY")) {
                placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
            }
            if (getArguments().containsKey("AVAILABILITY_VALUES")) {
                availabilityValues = (AvailabilityValues) getArguments().getSerializable("AVAILABILITY_VALUES");
            }
        }

        View view = inflater.inflate(R.layout.fragment_select_availability, null);
        viewSelectAvailability = (LinearLayout) view.findViewById(R.id.viewSelectAvailability);
        txtFindTable = (TextView) view.findViewById(R.id.txtFindTable);

        RelativeLayout viewFindTable = (RelativeLayout) view.findViewById(R.id.viewFindTable);
        // Tapping the header toggles the picker panel open or closed.
        viewFindTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideSearchAvailability();
            }
        });

        // Runs after txtFindTable and viewSelectAvailability are found, because it uses both.
        initializeVerticalList();
        return view;
    }

    /**
     * When the stored date has passed, for example on resume the next day, all three choices are
     * cleared and rebuilt from manager defaults. For Home and collection hosts the search is then
     * rerun; mFindTableTapped is false here, so no passed-time toast is shown.
     */
    public void onResume() {
        if (SelectAvailabilityManager.isPastDate(selectedDateApiFormat)) {
            selectedDateApiFormat = "";
            selectedTimeApiFormat = "";
            selectedCoversApiFormat = "";
            // In PlaceActivity the getters read availabilityValues first, so it must be replaced
            // too, or the old past date would come back.
            availabilityValues = new AvailabilityValues(SelectAvailabilityManager.getDate(), SelectAvailabilityManager.getTime(), SelectAvailabilityManager.getCovers());
            initializeVerticalList();
            if (getActivity() instanceof MainActivityCommunicator || getActivity() instanceof CollectionActivityUpdated) {
                findATable();
            }
        }
        // Refreshes the header even when nothing was reset.
        setSearchText();
        super.onResume();
    }

    @AfterViews
    public void prepare() {

    }

    /**
     * Builds the panel on the first call, then recomputes everything. The order matters: date and
     * covers first, because the time list depends on the selected date; then the lists; then the
     * time, which for dynamic slots needs timesArr; then the header and picker positions.
     */
    private void initializeVerticalList() {
        // Child 1 is missing only on the first call; later calls from onResume reuse the panel and
        // its pickers.
        if (viewSelectAvailability.getChildAt(1) == null) {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    R.layout.search_availability_view_group, viewSelectAvailability, false);
            viewSelectAvailability.addView(newView, 1);
            Button btnFindTable = (Button) newView.findViewById(R.id.btnFindTable);
            mPickerCovers = (NumberPicker) newView.findViewById(R.id.number_picker_covers);
            mPickerDate = (NumberPicker) newView.findViewById(R.id.number_picker_date);
            mPickerTime = (NumberPicker) newView.findViewById(R.id.number_picker_time);
            btnFindTable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag wraps only this call, so a passed-time toast appears for a tap and
                    // not for automatic searches.
                    mFindTableTapped = true;
                    findATable();
                    mFindTableTapped = false;
                    // Closes the panel after a search request.
                    showHideSearchAvailability();
                }
            });

            ((ViewGroup) viewSelectAvailability.getChildAt(1)).setVisibility(View.GONE);

        }
        initializeDateAndCoversSelection();
        getDateTimeCoversLists();
        initializeTimeSelection();
        setSearchText();
        initializeNumberPickersValues();
        // Inside a place overview, the search runs at once with the initial values.
        if (getParentFragment() instanceof PlaceOverviewFragment) {
            findATable();
        }

    }

    private void getDateTimeCoversLists() {
        datesArr = getDatesArray();
        // The time list depends on the date, because dynamic slots differ by weekday.
        timesArr = getTimesArray(selectedDateApiFormat);
        coversArr = getCoversArray();
    }

    private void initializeNumberPickersValues() {
        try {
            // Each array is set on its picker first, so the picker range covers the index passed
            // to setValue; each index lookup returns -1 when the value is not in its list.
            setPickerData(mPickerTime, timesArr);
            setPickerData(mPickerDate, datesArr);
            setPickerData(mPickerCovers, coversArr);
            mPickerCovers.setValue(indexOfPickerCovers(selectedCoversApiFormat, coversArr));
            mPickerDate.setValue(indexOfPickerDate(selectedDateApiFormat, datesArr));
            mPickerTime.setValue(indexOfPickerTime(selectedTimeApiFormat, timesArr));
        } catch (Exception e) {
           e.getMessage();
        }
    }

    /**
     * With dynamic slots for the selected date, the default is the first slot still ahead;
     * otherwise getTime keeps the current choice or falls back to the default.
     */
    private void initializeTimeSelection() {
        if (placeSummary != null && placeSummary.isDynamicTimeSlots(DateTimeUtil.formatDate(selectedDateApiFormat, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat))) {
            initializeDynamicTimeDefaultValue();
        } else {
            selectedTimeApiFormat = getTime();
        }
    }

    /**
     * Walks the slots in order and stores the first one not yet past for the selected date in the
     * place's city time zone. Example: slots 6:00 PM, 7:00 PM and 8:00 PM viewed today at 7:30 PM
     * give 8:00 PM in API format. If every slot is past, the last slot is taken; an empty list
     * leaves the choice unchanged.
     */
    private void initializeDynamicTimeDefaultValue() {
        for (int j = 0; j < timesArr.length; j++) {
            String timeStr = timesArr[j];
            LocalTime time = DateTimeUtil.getLocalTimeOfFormat(timeStr, DateTimeUtil.timeViewFormat);
            if(!DateTimeUtil.isPastTime(selectedDateApiFormat, time.toString(DateTimeUtil.timeApiFormat), placeSummary.getCity().getDateTimeZone())){
                if (getTime() == timesArr[j]) {
                    selectedTimeApiFormat = DateTimeUtil.formatTime(timeStr, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                    break;
                } else {
                    selectedTimeApiFormat = DateTimeUtil.formatTime(timeStr, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                    break;
                }
            }else{
                // Reached only while slots are still past; on the last one it is taken anyway so a
                // time is always stored.
                if(j == (timesArr.length -1)){
                    selectedTimeApiFormat = DateTimeUtil.formatTime(timeStr, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                    break;
                }
            }

        }
    }

    /**
     * The parameter shadows the field. The first slot of the new list becomes the choice, matching
     * picker index 0; an empty list keeps the old time and shows a blank row.
     */
    private void resetTimes(String selectedDateApiFormat) {
        mPickerTime.setValue(mPickerTime.getMinValue());
        timesArr = getTimesArray(selectedDateApiFormat);
        if (timesArr.length > 0) {
            selectedTimeApiFormat = DateTimeUtil.formatTime(timesArr[0], DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
        }
        setPickerData(mPickerTime, timesArr);
    }

    /**
     * Public entry that toggles the panel closed or open like a header tap.
     */
    public void cancel() {
        showHideSearchAvailability();
    }

    private void setPickerData(NumberPicker picker, String[] arr) {
        // NumberPicker rejects displayed values shorter than its range, so values and range are
        // cleared to 0..0 before a shorter array is swapped in.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        if (arr.length == 0) {
            // An empty list shows one blank row, and no listener is set on this path.
            picker.setDisplayedValues(new String[]{""});
            return;
        }

        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(arr.length - 1);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        picker.setDisplayedValues(arr);
    }

    /**
     * Matches the "N people" row text; a value outside the list, such as "20" when rows run 2 to
     * 18, gives -1.
     */
    public int indexOfPickerCovers(String searchValue, String[] arrayList) {
        int i;
        for (i = 0; i < arrayList.length; i++) {
            if ((searchValue + " " + getResources().getString(R.string.people)).equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts the API time to the view format, then looks for an exact string match.
     */
    public int indexOfPickerTime(String searchValue, String[] arrayList) {
        String strTime = DateTimeUtil.formatTime(searchValue,
                DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat);
        int i;
        for (i = 0; i < arrayList.length; i++) {
            if (strTime.equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Today and tomorrow map to rows 0 and 1 because those rows show words, not dates. The checks
     * sit inside the loop, so an empty array returns -1; any other date is converted to the view
     * format and matched.
     */
    public int indexOfPickerDate(String searchValue, String[] arrayList) {
        int i;
        boolean isToday = LocalDate.now().toString(getResources().getString(R.string.api_date_pattern)).equals(searchValue);
        boolean isTomorrow = LocalDate.now().plusDays(1).toString(getResources().getString(R.string.api_date_pattern)).equals(searchValue);
        String anotherDate = DateTimeUtil.formatDate(searchValue,
                DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat);
        for (i = 0; i < arrayList.length; i++) {
            if (isToday) {
                return 0;
            }

            if (isTomorrow) {
                return 1;
            }

            if (anotherDate.equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int id = picker.getId();
        switch (id) {
            case R.id.number_picker_covers:

                if (coversArr[newVal].length() > 0) {
                    // Keeps the text before " people", so "4 people" becomes "4".
                    selectedCoversApiFormat = coversArr[newVal].substring(0, coversArr[newVal].indexOf(" " + getResources().getString(R.string.people)));
                }
                break;
            case R.id.number_picker_time:
                String time = timesArr[newVal];
                if (!time.equals("")) {
                    selectedTimeApiFormat = DateTimeUtil.formatTime(time, DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                }
                break;

            case R.id.number_picker_date:
                // getDatesArray always returns 90 rows, so this holds. Rows 0 and 1 are the words
                // for today and tomorrow and are computed from the current date rather than
                // parsed.
                if (datesArr.length > 2) {
                    if (newVal == 0) {
                        selectedDateApiFormat = LocalDate.now().toString(DateTimeUtil.dateApiFormat);
                    } else if (newVal == 1) {
                        selectedDateApiFormat = LocalDate.now().plusDays(1).toString(DateTimeUtil.dateApiFormat);
                    } else {
                        selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[newVal], DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
                    }
                }
                // A new weekday may have different dynamic slots, so the time list is rebuilt and
                // reset to its first slot.
                if (isDynamic) {
                    resetTimes(selectedDateApiFormat);
                }

                break;

        }
        setSearchText();
    }


    /**
     * In PlaceActivity with passed values, each call also overwrites the field from
     * availabilityValues. Otherwise a non-empty field is kept and an empty or null one falls back
     * to SelectAvailabilityManager. getCovers and getTime follow the same rule for their fields.
     */
    private String getDate() {
        String selectedDateApiFormat;
        if (getActivity() instanceof PlaceActivity && availabilityValues != null) {
            this.selectedDateApiFormat = availabilityValues.getDate();
            selectedDateApiFormat = this.selectedDateApiFormat;

        } else {
            if (this.selectedDateApiFormat != null && !this.selectedDateApiFormat.equals("")) {
                selectedDateApiFormat = this.selectedDateApiFormat;
            } else {
                selectedDateApiFormat = SelectAvailabilityManager.getDate();
            }
        }
        return selectedDateApiFormat;
    }

    private String getCovers() {
        String selectedCoversApiFormat;
        if (getActivity() instanceof PlaceActivity && availabilityValues != null) {
            this.selectedCoversApiFormat = availabilityValues.getCovers();
            selectedCoversApiFormat = this.selectedCoversApiFormat;
        } else {
            if (this.selectedCoversApiFormat != null && !this.selectedCoversApiFormat.equals("")) {
                selectedCoversApiFormat = this.selectedCoversApiFormat;
            } else {
                selectedCoversApiFormat = SelectAvailabilityManager.getCovers();
            }
        }
        return selectedCoversApiFormat;
    }

    private String getTime() {
        String selectedTimeApiFormat;
        if (getActivity() instanceof PlaceActivity && availabilityValues != null) {
            this.selectedTimeApiFormat = availabilityValues.getTime();
            selectedTimeApiFormat = this.selectedTimeApiFormat;
        } else {
            if (this.selectedTimeApiFormat != null && !this.selectedTimeApiFormat.equals("")) {
                selectedTimeApiFormat = this.selectedTimeApiFormat;
            } else {
                selectedTimeApiFormat = SelectAvailabilityManager.getTime();
            }
        }
        return selectedTimeApiFormat;
    }

    /**
     * In PlaceActivity, covers are clamped into the place's range with a toast. Example: covers
     * "2" with a minimum of 4 becomes "4". Here placeSummary must be set and the covers string
     * must parse as an integer.
     */
    private void initializeDateAndCoversSelection() {
        selectedDateApiFormat = getDate();
        selectedCoversApiFormat = getCovers();
        if (getActivity() instanceof PlaceActivity) {
            if (placeSummary.getMinimumCover() != null && Integer.valueOf(getCovers()) < placeSummary.getMinimumCover()) {
                selectedCoversApiFormat = placeSummary.getMinimumCover() + "";
                Toast.makeText(getActivity(), "This restaurant takes a minimum of " + placeSummary.getMinimumCover() + " covers", Toast.LENGTH_LONG).show();

            } else if (placeSummary.getMaximumCover() != null && Integer.valueOf(getCovers()) > placeSummary.getMaximumCover()) {
                selectedCoversApiFormat = placeSummary.getMaximumCover() + "";
                Toast.makeText(getActivity(), "This restaurant takes a maximum  of " + placeSummary.getMaximumCover() + " covers", Toast.LENGTH_LONG).show();
            } else {
                selectedCoversApiFormat = getCovers();
            }
        } else {
            selectedCoversApiFormat = getCovers();
        }
    }


    /**
     * Builds the header from the three fields. A date equal to today or tomorrow, or already
     * holding that word, is shown as the word, any other date in view format, and the time in view
     * format. selectedDateApiFormat must not be null here.
     */
    private void setSearchText() {
        boolean isToday = LocalDate.now().toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat);
        boolean isTomorrow = LocalDate.now().plusDays(1).toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat);

        if (isToday || selectedDateApiFormat.equals(getResources().getString(R.string.today))) {
            String setDate = getResources().getString(R.string.today);
            txtFindTable.setText("Table for " + selectedCoversApiFormat + " " + setDate + " at " + DateTimeUtil.formatTime(selectedTimeApiFormat, DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat));
        } else if (isTomorrow || selectedDateApiFormat.equals(getResources().getString(R.string.tomorrow))) {
            String setDate = getResources().getString(R.string.tomorrow);
            txtFindTable.setText("Table for " + selectedCoversApiFormat + " " + setDate + " at " + DateTimeUtil.formatTime(selectedTimeApiFormat, DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat));
        } else {
            txtFindTable.setText("Table for " + selectedCoversApiFormat + " " + "on" + " " + DateTimeUtil.formatDate(selectedDateApiFormat, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat) + " at " + DateTimeUtil.formatTime(selectedTimeApiFormat, DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat));
        }
    }

    /**
     * The arrow is chosen from mCollapsed before the toggle changes it, and the keyboard is hidden
     * first. MainActivity and CollectionActivityUpdated fade the panel; PlaceActivity toggles it
     * instantly; other hosts only get the icon change.
     */
    private void showHideSearchAvailability() {
        ImageView openViewImg = (ImageView) getView().findViewById(R.id.openViewImg);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_3);
        Drawable mCollapseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_2);
        openViewImg.setImageDrawable(mCollapsed ? drawable : mCollapseDrawable);
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        if (getActivity() instanceof MainActivity) {
            withAnimation();
        } else if (getActivity() instanceof PlaceActivity) {
            withoutAnimation();
        } else if (getActivity() instanceof CollectionActivityUpdated) {
            withAnimation();
        }
    }

    /**
     * The activity must implement SearchAvailabilityCommunicator. Opening sets alpha to 0 and
     * fades it to 1; closing fades it to 0 and sets GONE only when the fade ends.
     */
    private void withAnimation() {
        final ViewGroup view = (ViewGroup) viewSelectAvailability.getChildAt(1);
        if (view.getVisibility() == View.GONE) {
            ((SearchAvailabilityCommunicator) getActivity()).hideReserveButtonArea();
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.0f);
            mCollapsed = false;
            view.animate().alpha(1.0f);
            if (getParentFragment() instanceof RestaurantsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).showOverlayView();
            } else if (getActivity() instanceof CollectionActivityUpdated) {
                ((PromotionsAndRestaurantFragmentCommunicator) getActivity()).showOverlayView();
            } else if (getActivity() instanceof CollectionActivityUpdated) {
                ((PromotionsAndRestaurantFragmentCommunicator) getActivity()).showOverlayView();
            }
        } else {
            ((SearchAvailabilityCommunicator) getActivity()).showReserveButtonArea();
            mCollapsed = true;
            view.animate().alpha(0.0f).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                            // The animator keeps its listener, so it is removed here; otherwise
                            // the next fade-in would also set the panel GONE when it ends.
                            view.animate().setListener(null);
                        }
                    }
            );

            if (getParentFragment() instanceof RestaurantsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).hideOverlayView();
            } else if (getActivity() instanceof CollectionActivityUpdated) {
                ((PromotionsAndRestaurantFragmentCommunicator) getActivity()).hideOverlayView();
            }
        }
    }

    /**
     * Toggles at once and tells a PlaceOverviewFragment parent to hide or show its reserve button
     * area.
     */
    private void withoutAnimation() {
        final ViewGroup view = (ViewGroup) viewSelectAvailability.getChildAt(1);
        if (view.getVisibility() == View.GONE) {
            if (getParentFragment() instanceof PlaceOverviewFragment) {
                ((PlaceOverviewAvailabilityCommunicator) getParentFragment()).hideReserveButtonArea();
            }
            view.setVisibility(View.VISIBLE);
            mCollapsed = false;

            if (getParentFragment() instanceof RestaurantsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).showOverlayView();
            }
        } else {
            if (getParentFragment() instanceof PlaceOverviewFragment) {
                ((PlaceOverviewAvailabilityCommunicator) getParentFragment()).showReserveButtonArea();
            }
            mCollapsed = true;
            view.setVisibility(View.GONE);

            if (getParentFragment() instanceof RestaurantsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).hideOverlayView();
            }
        }
    }

    /**
     * Reads the selected city id from preferences and takes the time zone of the matching city in
     * the cached response; it stays empty if none matches. A past choice stops here; otherwise
     * analytics events are logged and the values go to the host.
     */
    private void findATable() {
        String cityId = PreferenceManager.readPreference(getActivity(), "PREF_SELECTED_CITY_ID");
        String cityDateTimeZone = "";
        for (CountryCity city:countryCityApiResponse.getResult().getCities()) {
            if (city.getCityId() == Integer.valueOf(cityId)){
                cityDateTimeZone = city.getDateTimeZone();
            }
        }
        // A past date and time is not searched: PlaceOverviewFragment shows it in its error view,
        // other hosts (Home, collections) as a toast when a person picked it with Find a table.
        if (DateTimeUtil.isPastTime(selectedDateApiFormat,selectedTimeApiFormat,cityDateTimeZone)){
            if (getParentFragment() instanceof PlaceOverviewFragment) {
                ((PlaceOverviewAvailabilityCommunicator) getParentFragment()).showErrorView(null,getResources().getString(R.string.passed_time_error));
            } else if (mFindTableTapped) {
                Toast.makeText(getActivity(), getResources().getString(R.string.passed_time_error), Toast.LENGTH_LONG).show();
            }
        } else {
            // Home hosts log Home-labelled events plus the search event; all other hosts log
            // Restaurant Details events.
            if (getActivity() instanceof MainActivityCommunicator) {
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Home - Find Availability Request");
                AdjustManager.addEvent("Home - Find Availability Request");
                facebookLog();
            } else {
                FacebookEventManager.logEvent(getActivity(), "request restaurant availability");
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Restaurant Details - Find Availability Request");
                AdjustManager.addEvent("Restaurant Details - Find Availability Request");
            }
            // A PlaceOverviewFragment parent takes precedence over the activity; other hosts
            // receive nothing.
            if (getParentFragment() instanceof PlaceOverviewFragment) {
                ((SearchAvailabilityCommunicator) getParentFragment()).onSelectAvailabilityParametersChanged(selectedDateApiFormat, selectedTimeApiFormat, selectedCoversApiFormat);
            } else if (getActivity() instanceof MainActivity) {
                ((SearchAvailabilityCommunicator) getActivity()).onSelectAvailabilityParametersChanged(selectedDateApiFormat, selectedTimeApiFormat, selectedCoversApiFormat);
            } else if (getActivity() instanceof CollectionActivityUpdated) {
                ((SearchAvailabilityCommunicator) getActivity()).onSelectAvailabilityParametersChanged(selectedDateApiFormat, selectedTimeApiFormat, selectedCoversApiFormat);
            }
        }
    }

    /**
     * Joins the ids of up to the first 10 loaded places, each followed by a space, so ids 11 and
     * 12 give "11 12 ".
     */
    private void facebookLog() {
        int max = 10;
        String ids = "";
        if (CacheManagerUpdated.getInstance().getLoadedCityPlaces().size() < 10) {
            max = CacheManagerUpdated.getInstance().getLoadedCityPlaces().size();
        }
        for (int i = 0; i < max; i++) {
            ids = ids + CacheManagerUpdated.getInstance().getLoadedCityPlaces().get(i).getPlaceId() + " ";
        }
        Bundle parameters = new Bundle();
        parameters.putString("RESTAURANT_ID", ids);
        FacebookEventManager.logEvent(getActivity(), "fb_mobile_search", parameters);
    }

    /**
     * Builds an inclusive range of "N people" rows, 2 to 18 by default, or 17 rows; a place may
     * replace either bound on its own, and a minimum above the maximum gives an empty list.
     */
    private String[] getCoversArray() {
        int minCovers = 2;
        int maxCovers = 18;

        if (placeSummary != null) {
            if (placeSummary.getMinimumCover() == null) {
                minCovers = 2;
            } else {
                minCovers = placeSummary.getMinimumCover();
            }
            if (placeSummary.getMaximumCover() == null) {
                maxCovers = 18;
            } else {
                maxCovers = placeSummary.getMaximumCover();
            }
        }
        List<String> coversArray = new ArrayList<String>();
        for (int i = minCovers; i <= maxCovers; i++) {
            coversArray.add(String.valueOf(i) + " " + getResources().getString(R.string.people));
        }
        return coversArray.toArray(new String[coversArray.size()]);
    }

    /**
     * Uses the place's weekday slots when the date has dynamic slots, otherwise half-hour steps
     * from the opening time.
     */
    private String[] getTimesArray(String selectedDateApiFormat) {
        String[] todaysDynamicValues;

        if (placeSummary != null && placeSummary.isDynamicTimeSlots(DateTimeUtil.formatDate(selectedDateApiFormat, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat))) {
            isDynamic = true;
            todaysDynamicValues = getTodaysDynamicValues(selectedDateApiFormat);
        } else {
            todaysDynamicValues = getRegularTimeValues();
        }

        return todaysDynamicValues;
    }

    /**
     * Works for any given date, not only today. Matches the weekday name case-insensitively and
     * takes the first match; the place must list slots for that weekday, or thisDaySlots is still
     * null when getTimes is called.
     */
    private String[] getTodaysDynamicValues(String selectedDateApiFormat) {
        String selectedDayOfWeek = UIUtils.getDayOfTheWeek(selectedDateApiFormat);
        DaySlots thisDaySlots = null;

        for (DaySlots daySlots : placeSummary.getDayTimeslots()) {

            if (selectedDayOfWeek.equalsIgnoreCase(daySlots.getDayName())) {
                thisDaySlots = daySlots;
                break;
            }
        }

        return getDynamicTimesArr(thisDaySlots.getTimes());
    }

    /**
     * Turns each inner list of longs into a LocalTime through DateTimeUtil.getLocalTime and
     * formats it in the view format.
     */
    private String[] getDynamicTimesArr(List<List<Long>> times) {
        String[] timesArr = new String[times.size()];
        int i = 0;
        for (List<Long> time : times) {
            timesArr[i] = DateTimeUtil.getLocalTime(time).toString(DateTimeUtil.timeViewFormat);
            i++;
        }
        return timesArr;
    }

    /**
     * Starts at the opening time or 8:00, and ends 30 minutes after closing so the closing time
     * itself becomes a slot.
     */
    private String[] getRegularTimeValues() {
        List<String> timesArray = new ArrayList<>();
        LocalTime startTime = new LocalTime(8, 0);
        LocalTime endTime = new LocalTime(0, 0);
        int i = 0;
        if (placeSummary != null) {
            if (placeSummary.getOpenTime() == null) {
                startTime = new LocalTime(8, 0);
            } else {
                startTime = DateTimeUtil.getLocalTime(placeSummary.getOpenTime());
            }
            if (placeSummary.getCloseTime() == null) {
                endTime = new LocalTime(0, 0);
            } else {
                endTime = DateTimeUtil.getLocalTime(placeSummary.getCloseTime()).plusMinutes(30);
            }
        }
        // Half-hour slots from opening time up to (but excluding) the end time
        int millisToEnd = DateTimeUtil.millisUntil(startTime, endTime);
        // Adds a slot while count × 30 minutes is below millisToEnd. When that span is 150
        // minutes, counts 0 to 4 give five slots, such as 12:00 to 14:00 for a place open from
        // 12:00 to 14:00.
        while (timesArray.size() * 30 * DateTimeConstants.MILLIS_PER_MINUTE < millisToEnd) {
            timesArray.add(DateTimeUtil.formatTime12(startTime.toString()));
            startTime = startTime.plusMinutes(30);
            if (DateTimeUtil.formatTime24(DateTimeUtil.formatTime12(startTime.toString())).equals(selectedTimeApiFormat)) {
                i++;
            }
        }
        return timesArray.toArray(new String[timesArray.size()]);
    }

    /**
     * Returns 90 rows: the words for today and tomorrow, then the dates 2 to 89 days ahead in view
     * format.
     */
    private String[] getDatesArray() {
        List<String> datesArray = new ArrayList<String>();
        datesArray.add(getResources().getString(R.string.today));
        datesArray.add(getResources().getString(R.string.tomorrow));
        for (int i = 2; i < 90; i++) {
            LocalDateTime date = new LocalDateTime().plusDays(i);
            datesArray.add(date.toString(DateTimeUtil.dateViewFormat));
        }
        datesArr = new String[datesArray.size()];
        return datesArray.toArray(new String[datesArray.size()]);
    }

    /**
     * Saves the country and city response that onCreateView restores before it falls back to the
     * cache.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        outState.putSerializable("COUNTRY_CITIES_API_RESPONSE", countryCityApiResponse);
    }
}
