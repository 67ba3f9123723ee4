package com.brirorel.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.api.objects.DaySlots;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.interfaces.SearchAvailabilityCommunicator;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.SelectAvailabilityManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Lets the user pick a party size, date and time for a promotion, shows the choice as a hint in a
 * collapsible header, and reports it to the host activity, which must implement
 * SearchAvailabilityCommunicator.
 */
@EFragment
public class PromotionSelectAvailabilityFragment extends Fragment implements
        NumberPicker.OnValueChangeListener {

    protected NumberPicker mPickerTime, mPickerDate, mPickerCovers;
    //select availability
    private LinearLayout viewSelectAvailability;
    private PlaceSummary placeSummary;
    private PromotionSummary promotionSummary;
    private String[] timesArr, datesArr, coversArr;
    private String selectedTimeApiFormat, selectedDateApiFormat, selectedCoversApiFormat;
    private TextView txtFindTable;
    private boolean mCollapsed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_availability, null);

        initializeView(view);

        initializeVerticalList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //on app entered from background - check initial selection date isn't past day
        if (CacheManagerUpdated.getInstance().getAppEnteredFromBackground()) {

            // Rebuilt only after returning from background and only if the selected date is now
            // past.
            if ((selectedDateApiFormat != null) &&
                    (SelectAvailabilityManager.isPastDate(selectedDateApiFormat))) {

                // Child 1 is the picker group added by initializeVerticalList; it is rebuilt so
                // the lists start from the current day again.
                viewSelectAvailability.removeViewAt(1);
                initializeVerticalList();
            }
        }
        setSearchText();
    }

    private void initializeView(View view) {
        // Both arguments are read without a null check on the Bundle, so the fragment must be
        // created with arguments. The place's city supplies the time zone for past-time checks.
        promotionSummary = (PromotionSummary) getArguments().getSerializable("PROMOTION_SUMMARY");
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");

        viewSelectAvailability = (LinearLayout) view.findViewById(R.id.viewSelectAvailability);
        txtFindTable = (TextView) view.findViewById(R.id.txtFindTable);
        RelativeLayout viewFindTable = (RelativeLayout) view.findViewById(R.id.viewFindTable);
        viewFindTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideSearchAvailability();
            }
        });
    }

    @AfterViews
    public void prepare() {
    }

    private void initializeVerticalList() {
        ViewGroup newView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.search_availability_view_group, viewSelectAvailability, false);

        // Clears any listener left on this view's animator.
        newView.animate().alpha(1)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        // Index 1 requires the layout to already hold one child ahead of the picker group. Other
        // code finds the group by this index.
        viewSelectAvailability.addView(newView, 1);

        Button btnFindTable = (Button) newView.findViewById(R.id.btnFindTable);

        mPickerCovers = (NumberPicker) newView.findViewById(R.id.number_picker_covers);
        mPickerDate = (NumberPicker) newView.findViewById(R.id.number_picker_date);
        mPickerTime = (NumberPicker) newView.findViewById(R.id.number_picker_time);

        btnFindTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findATable();
            }
        });

        getDateTimeCoversLists();
        initializeSelection(datesArr, timesArr, coversArr);
        initializeNumberPickersValues();

        //hide time,date & covers views and show Find Table View
        ((ViewGroup) viewSelectAvailability.getChildAt(1)).setVisibility(View.GONE);

        ((SearchAvailabilityCommunicator) getActivity()).onSelectAvailabilityParametersChanged(selectedDateApiFormat,
                selectedTimeApiFormat, selectedCoversApiFormat);
    }

    private void getDateTimeCoversLists() {
        //datesArr
        datesArr = getDatesArray();
        // The first date is the provisional selection, and the times are loaded for it.
        selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[0],
                DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);

        //timesArr
        timesArr = getTimesArray(selectedDateApiFormat);

        //coversArr
        coversArr = getCoversArray();
    }

    private void initializeNumberPickersValues() {
        try {
            setPickerData(mPickerTime, timesArr);
            setPickerData(mPickerDate, datesArr);
            setPickerData(mPickerCovers, coversArr);

            // The picker values are set after all three data sets are in place.
            mPickerCovers.setValue(indexOfPickerCovers(selectedCoversApiFormat, coversArr));
            mPickerDate.setValue(indexOfPickerDate(selectedDateApiFormat, datesArr));
            mPickerTime.setValue(indexOfPickerTime(selectedTimeApiFormat, timesArr));

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void setPickerData(android.widget.NumberPicker picker, String[] arr) {
        // The range is shrunk to 0 and the old labels cleared before the new range is set. This
        // keeps a picker from ever holding a range wider than its labels array when the list
        // grows. The labels go in last, once the range matches arr.length - 1.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(arr.length - 1);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        picker.setDisplayedValues(arr);
    }

    /**
     * Return the position of the entry in the list of the Covers Entries, to provide proper position
     * for the NumberPicker.
     *
     * @param searchValue : String, the number of covers we are looking for
     * @param arrayList   : String[], the covers array
     *
     * @return : int, the position of the covers entry in the array, or -1 if not found.
     */
    public int indexOfPickerCovers(String searchValue, String[] arrayList) {

        //put value of people on arrayList
        for (int i = 0; i < arrayList.length; i++) {
            // Covers entries are built as "<n> " plus the people string, so the search value is
            // rebuilt the same way before comparing.
            if ((searchValue + " " +
                    getResources().getString(R.string.people)).equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the position of the entry in the list of the Times Entries, to provide proper position
     * for the NumberPicker.
     *
     * @param searchValue : String, the time in api format we are looking for
     * @param arrayList   : String[], the times array
     *
     * @return : int, the position of the time in the array, or -1 if not found.
     */
    public int indexOfPickerTime(String searchValue, String[] arrayList) {
        String strTime = DateTimeUtil.formatTime(searchValue,
                DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat);

        //put value of time on arrayList
        for (int i = 0; i < arrayList.length; i++) {
            if (strTime.equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return the position of the entry in the list of the Dates Entries, to provide proper position
     * for the NumberPicker.
     *
     * @param searchValue : String, the date in api format we are looking for
     * @param arrayList   : String[], the dates array
     *
     * @return : int, the position of the date in the array, or -1 if not found.
     */
    public int indexOfPickerDate(String searchValue, String[] arrayList) {
        // put value of date on arrayList
        String anotherDate = DateTimeUtil.formatDate(searchValue, DateTimeUtil.dateApiFormat,
                DateTimeUtil.dateViewFormat);

        for (int i = 0; i < arrayList.length; i++) {
            if (anotherDate.equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.number_picker_covers: {
                if (coversArr[newVal].length() > 0) {
                    // Strips the " <people>" suffix, leaving the bare number; an entry built from
                    // 4 yields "4".
                    selectedCoversApiFormat = coversArr[newVal].substring(0, coversArr[newVal].
                            indexOf(" " + getResources().getString(R.string.people)));
                }
                break;
            }

            case R.id.number_picker_date: {
                // The date selection follows the new value, and the times are reloaded below.
                if (datesArr.length > 0) {
                    // Today and tomorrow are matched against freshly formatted strings; other
                    // labels are parsed back from view format.
                    if (datesArr[newVal].equalsIgnoreCase(LocalDate.now().toString(DateTimeUtil.dateViewFormat))) {
                        selectedDateApiFormat = LocalDate.now().toString(DateTimeUtil.dateApiFormat);
                    } else if (datesArr[newVal].equalsIgnoreCase(LocalDate.now().
                            plusDays(1).toString(DateTimeUtil.dateViewFormat))) {
                        selectedDateApiFormat = LocalDate.now().plusDays(1).toString(DateTimeUtil.dateApiFormat);
                    } else {
                        selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[newVal],
                                DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
                    }
                }
                resetTimes(selectedDateApiFormat);
                break;
            }

            case R.id.number_picker_time: {
                final String time = timesArr[newVal];
                // An empty label leaves the previous time selected.
                if (!time.equals("")) {
                    selectedTimeApiFormat = DateTimeUtil.formatTime(time, DateTimeUtil.timeViewFormat,
                            DateTimeUtil.timeApiFormat);
                }
                break;
            }
        }
        setSearchText();
    }

    /**
     * Reloads the times for the given date and selects the first one.
     */
    private void resetTimes(String selectedDateApiFormat) {
        // Moves the selection to index 0 before the times array is swapped, so the old index is
        // not carried into a shorter list.
        mPickerTime.setValue(mPickerTime.getMinValue());
        timesArr = getTimesArray(selectedDateApiFormat);
        if (timesArr.length > 0) {
            selectedTimeApiFormat = DateTimeUtil.formatTime(timesArr[0],
                DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
        }
        setPickerData(mPickerTime, timesArr);
    }

    private void initializeSelection(String[] datesArr, String[] timesArr, String[] coversArr) {
        // initialize with default values
        if (coversArr.length > 0) {
            selectedCoversApiFormat = coversArr[0].substring(0, coversArr[0].
                    indexOf(" " + getResources().getString(R.string.people)));
        }

        // Picks the first date that is not past. For a later date it stops here, and resetTimes
        // below reloads that date's times and selects the first one. For today it picks the first
        // time not yet past in the place's city time zone and returns.
        for (int i = 0; i < datesArr.length; i++) {
            String dateStr = datesArr[i];

            //make sure selection is not of past date
            if (!SelectAvailabilityManager.isPastDate(DateTimeUtil.formatDate(datesArr[i],
                    DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat))) {
                LocalDate date = DateTimeUtil.getLocalDateOfFormat(dateStr, DateTimeUtil.dateViewFormat);
                //check if date is after today
                if (date.isAfter(LocalDate.now())) {
                    selectedTimeApiFormat = DateTimeUtil.formatTime(timesArr[0],
                            DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                    selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[i],
                            DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
                    break;
                } else {
                    selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[i],
                            DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
                    selectedTimeApiFormat = null;
                    //check if time is passed for current date
                    for (int j = 0; j < timesArr.length; j++) {
                        String timeStr = timesArr[j];
                        LocalTime time = DateTimeUtil.getLocalTimeOfFormat(timeStr,
                                DateTimeUtil.timeViewFormat);
                        if (!DateTimeUtil.isPastTime(date.toString(DateTimeUtil.dateApiFormat),
                                time.toString(DateTimeUtil.timeApiFormat),
                                this.placeSummary.getCity().getDateTimeZone())) {
                            selectedTimeApiFormat = DateTimeUtil.formatTime(timeStr,
                                    DateTimeUtil.timeViewFormat, DateTimeUtil.timeApiFormat);
                            break;
                        }
                    }
                    if (selectedTimeApiFormat != null){
                        return;
                    }
                }
            }
        }
        // reload the times for the selected date and select the first one
        resetTimes(selectedDateApiFormat);
    }

    private void setSearchText() {
        // Dates and times are stored in API format and converted back to view format for display.
        this.txtFindTable.setHint("Table for " + selectedCoversApiFormat + " on " + DateTimeUtil.formatDate(selectedDateApiFormat, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat) + " at " + DateTimeUtil.formatTime(selectedTimeApiFormat, DateTimeUtil.timeApiFormat, DateTimeUtil.timeViewFormat));
    }

    private void showHideSearchAvailability() {

        ImageView openViewImg = (ImageView) getView().findViewById(R.id.openViewImg);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_3);
        Drawable mCollapseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_2);
        // The icon is chosen from the state before this toggle.
        openViewImg.setImageDrawable(mCollapsed ? drawable : mCollapseDrawable);

        final ViewGroup view = (ViewGroup) viewSelectAvailability.getChildAt(1);

        if (view.getVisibility() == View.GONE) {
            // show it
            this.mCollapsed = false;
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.animate().alpha(1f);
        } else {
            // hide it
            this.mCollapsed = true;
            // Hidden immediately, so the fade-out is not seen. The listener removes itself because
            // view.animate() reuses one animator per view, and a leftover listener would fire on
            // the next show animation.
            view.setVisibility(View.GONE);
            view.animate().alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                            view.animate().setListener(null);
                        }
                    });
        }
    }

    private void findATable() {

        // Past-time check uses the place's city time zone. Only a valid choice is reported, and
        // then the panel collapses.
        if (DateTimeUtil.isPastTime(selectedDateApiFormat, selectedTimeApiFormat,
                this.placeSummary.getCity().getDateTimeZone())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.passed_time_error), Toast.LENGTH_LONG).show();
        } else {
            ((SearchAvailabilityCommunicator) getActivity()).onSelectAvailabilityParametersChanged(selectedDateApiFormat,
                    selectedTimeApiFormat, selectedCoversApiFormat);
            showHideSearchAvailability();
        }
    }

    private String[] getCoversArray() {
        // Defaults of 2 and 18 apply when the promotion value is null or 0. 2..18 gives 17
        // entries; a minimum above the maximum gives an empty array.
        Integer minCovers = 2, maxCovers = 18;

        if (promotionSummary != null) {
            minCovers = promotionSummary.getMinCover() != null && promotionSummary.getMinCover() != 0 ?
                    promotionSummary.getMinCover() : minCovers;

            maxCovers = promotionSummary.getMaxCover() != null && promotionSummary.getMaxCover() != 0 ?
                    promotionSummary.getMaxCover() : maxCovers;
        }

        List<String> coversArray = new ArrayList<>();
        for (int i = minCovers; i <= maxCovers; i++) {
            coversArray.add(String.valueOf(i) + " " + getResources().getString(R.string.people));
        }

        return coversArray.toArray(new String[coversArray.size()]);
    }

    /**
     * Returns the times for the given date: the dynamic times of the place if it has dynamic
     * time slots for that date, otherwise the regular times.
     *
     * @return Array with all times of the day - the dynamic times if there are any.
     */
    private String[] getTimesArray(String selectedDateApiFormat) {
        if (placeSummary == null) {
            return getRegularTimeValues();
        }

        // isDynamicTimeSlots is given the date in view format.
        return !placeSummary.isDynamicTimeSlots(DateTimeUtil.formatDate(selectedDateApiFormat,
                DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat)) ?
                getRegularTimeValues() : getTodaysDynamicValues(selectedDateApiFormat);
    }

    /**
     * The function picks up the day slots for the day of week of the selected date, and goes over
     * its time slots to collect the dynamic times.
     *
     * @return String Array with all times of the day - the dynamic times if there are any.
     */
    private String[] getTodaysDynamicValues(String selectedDateApiFormat) {
        String selectedDayOfWeek = UIUtils.getDayOfTheWeek(selectedDateApiFormat);
        //Get the specific Day slots for the selected day
        DaySlots thisDaySlots = null;
        // The day name is matched case-insensitively against the weekday of the selected date.
        for (DaySlots daySlots : placeSummary.getDayTimeslots()) {
            if (selectedDayOfWeek.equalsIgnoreCase(daySlots.getDayName())) {
                thisDaySlots = daySlots;
                break;
            }
        }
        return getDynamicTimesArr(thisDaySlots.getTimes());
    }

    private String[] getDynamicTimesArr(List<List<Long>> times) {
        LocalTime promotionStartTime = getPromotionStartTime();
        LocalTime promotionEndTime = getPromotionEndTime();

        List<String> timesList = new ArrayList<>();
        Integer count = 0;
        for (List<Long> time : times) {
            LocalTime slotTime = DateTimeUtil.getLocalTime(time);
            if (isTimeWithinPromotionStartEndTimeRange(promotionStartTime, promotionEndTime, slotTime)) {
                timesList.add(slotTime.toString(DateTimeUtil.timeViewFormat));
                count++;
            }
        }

        // Falls back to the regular 30-minute times when no slot falls inside the promotion
        // window.
        if (timesList.size() != 0) {
            String[] newTimesArr = new String[timesList.size()];
            timesList.toArray(newTimesArr);
            return newTimesArr;
        }

        return getRegularTimeValues();
    }

    /**
     * function checks whether slot time is within the promotion start-end time range.
     *
     * @param startTime promotion start time
     * @param endTime   promotion end time
     * @param slotTime  time to check if within time range
     */
    private boolean isTimeWithinPromotionStartEndTimeRange(LocalTime startTime, LocalTime endTime, LocalTime slotTime) {
        return DateTimeUtil.isTimeWithinPromotionStartEndTimeRange(selectedDateApiFormat, startTime, endTime, slotTime,
                this.placeSummary.getCity().getDateTimeZone());
    }

    private LocalTime getPromotionStartTime() {
        // A missing start time defaults to 08:00.
        return promotionSummary.getStartTime() == null ? new LocalTime(8, 0, 0) :
                DateTimeUtil.getLocalTime(promotionSummary.getStartTime());
    }

    private LocalTime getPromotionEndTime() {
        // A missing end time defaults to midnight, so regular times run to the end of the day.
        return promotionSummary.getEndTime() == null ? new LocalTime(0, 0, 0) :
                DateTimeUtil.getLocalTime(promotionSummary.getEndTime());
    }

    private String[] getRegularTimeValues() {
        List<String> timesArray = new ArrayList<>();
        LocalTime promotionStartTime = getPromotionStartTime();
        LocalTime promotionEndTime = getPromotionEndTime();

        int spanMillis = DateTimeUtil.millisUntil(promotionStartTime, promotionEndTime);

        //get times with interval of 30 minutes
        for (int i = 0; i * 30 * DateTimeConstants.MILLIS_PER_MINUTE < spanMillis; i++) {
            timesArray.add(DateTimeUtil.formatTime12(promotionStartTime.toString()));
            promotionStartTime = promotionStartTime.plusMinutes(30);
        }

        return timesArray.toArray(new String[timesArray.size()]);
    }

    private String[] getDatesArray() {
        List<String> datesArray = new ArrayList<>();

        // A promotion without dates offers 90 days starting today.
        if (promotionSummary.getDates().size() == 0) {
            return getDefaultDateArray();
        }

        int i = 1;
        for (List<Long> dateAsList : promotionSummary.getDates()) {
            LocalDate date = DateTimeUtil.getLocalDate(dateAsList);

            datesArray.add(date.toString(DateTimeUtil.dateViewFormat));
            i++;
        }
        return datesArray.toArray(new String[datesArray.size()]);
    }

    private String[] getDefaultDateArray(){
        List<String> datesArray = new ArrayList<>();
        for (int i=0; i <90; i++){

            // Day 0 is today in the device's default time zone.
            LocalDateTime date = new LocalDateTime().plusDays(i);
            datesArray.add(date.toString(DateTimeUtil.dateViewFormat));
        }
        datesArr =new String[datesArray.size()];
        return datesArray.toArray(new String[datesArray.size()]);
    }
}
