/*
 * Lets the user narrow promotions to one date, picked on a wheel of 90 entries (today, tomorrow,
 * then the following 88 days), or to all days. The controls sit in a panel that fades open and
 * closed when its header is tapped. The choice lives in the shared preference
 * PREF_PROMOTIONS_FILTER_DATE. initializeViews reads it first so the picker and the all-days box
 * can be set from it, and every picker move writes it straight back. apply rewrites it, refreshes
 * the header, asks the hosting activity to reload filtered promotions and collapses the panel.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.PromotionsAndRestaurantFragmentCommunicator;
import com.brirorel.android.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class PromotionHomefilterFragment extends Fragment implements NumberPicker.OnValueChangeListener {

    protected NumberPicker mPickerDate;
    /**
     * Set by getDatesArray to the picker index whose date equals the stored one; stays 1 when none
     * does.
     */
    protected Integer selectedDatePosition = 1;
    private RelativeLayout RlViewFilterView;
    /**
     * Snapshot of the stored filter value, taken each time the panel opens.
     */
    private String originalFilterValue;
    private String selectedDateApiFormat;
    private String datesArr[];
    /**
     * Drives the header icon and is flipped in showHideSearchAvailability together with the
     * panel's visibility.
     */
    private boolean mCollapsed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_promotion_home_filter, null);

        RlViewFilterView = v.findViewById(R.id.viewFilterView);
        // Tapping the header opens or closes the filter panel.
        RlViewFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideSearchAvailability();
            }
        });

        initializeViews(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeViews(View v) {

        // This must be read before initDatePicker and initSelection, which compare the picker
        // dates against it.
        selectedDateApiFormat = PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_DATE");

        Button applyBtn = v.findViewById(R.id.applyBtn);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        initDatePicker(v);

        initSelection(v);

        setHeaderText(v);

    }

    private void initDatePicker(View v) {
        mPickerDate = v.findViewById(R.id.number_picker_promotion_date);
        datesArr = getDatesArray();
        // An exception while configuring the picker is caught, so view creation still completes.
        try {
            setPickerData(mPickerDate, datesArr);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initSelection(View v) {

        CheckBox checkBoxAllDays = v.findViewById(R.id.allDaysCheckBox);

        // This runs before the listener below is attached, so setChecked does not fire it. The
        // direct call hides the picker instead.
        if(PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_DATE").equals("ALL DAYS")) {
            checkBoxAllDays.setChecked(true);
            checkBoxAllDaysCheckedChanged(true);
        }

        checkBoxAllDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkBoxAllDaysCheckedChanged(isChecked);
            }
        });

        // indexOfPickerDate returns -1 when nothing matches. With wrapping off, NumberPicker
        // clamps that to 0, which shows today.
        mPickerDate.setValue(indexOfPickerDate(selectedDateApiFormat, datesArr));

    }

    /**
     * Derives an API-format date from the picker position and saves it to the preference at once,
     * without waiting for apply. Positions 0 and 1 hold labels, so their dates are computed from
     * the current day. Any other position converts its shown text back; for example, position 5
     * gives the date five days ahead.
     */
    private void pickerSelectedDateChanged() {

        int id = mPickerDate.getId();

        switch (id) {
            case R.id.number_picker_promotion_date:
                // getDatesArray always yields 90 entries, so this guard passes once the picker has
                // been filled.
                if (datesArr.length > 2) {
                    if (mPickerDate.getValue() == 0) {
                        selectedDateApiFormat = LocalDate.now().toString(DateTimeUtil.dateApiFormat);
                    } else if (mPickerDate.getValue() == 1) {
                        selectedDateApiFormat = LocalDate.now().plusDays(1).toString(DateTimeUtil.dateApiFormat);
                    } else {
                        selectedDateApiFormat = DateTimeUtil.formatDate(datesArr[mPickerDate.getValue()], DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
                    }
                }
                break;
        }

        setUpdateDate(selectedDateApiFormat);
    }

    /**
     * The range 0..length-1 makes each value index exactly one entry of arr. Wrapping is off, so
     * the wheel stops at today and at the last date.
     */
    private void setPickerData(NumberPicker picker, String[] arr) {
        picker.setDisplayedValues(arr);
        picker.setMaxValue(arr.length - 1);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        pickerSelectedDateChanged();
    }

    /**
     * The localized today and tomorrow labels map straight to 0 and 1. Any other value is treated
     * as an API-format date, converted to the shown format and searched for linearly. Positions 0
     * and 1 hold labels, so an API-format date can only match position 2 or later. An empty array
     * gives -1.
     */
    public int indexOfPickerDate(String searchValue, String[] arrayList) {

        boolean isToday = searchValue.equals(getResources().getString(R.string.today));
        boolean isTomorrow = searchValue.equals(getResources().getString(R.string.tomorrow));

        String anotherDate = "";
        if (!isToday && !isTomorrow) {
            anotherDate = DateTimeUtil.formatDate(searchValue, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat);
        }
        int i;
        for (i = 0; i < arrayList.length; i++) {
            if (isToday) {
                return 0;
            } else if (isTomorrow) {
                return 1;
            } else if (anotherDate.equals(arrayList[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the 90 picker labels. As side effects it sets selectedDatePosition to the entry whose
     * API-format date equals the stored value and assigns datesArr.
     */
    private String[] getDatesArray() {
        List<String> datesArray = new ArrayList<>();

        datesArray.add(getResources().getString(R.string.today));
        datesArray.add(getResources().getString(R.string.tomorrow));

        if(LocalDate.now().toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat)) {
            selectedDatePosition = 0;
        }

        if(LocalDate.now().plusDays(1).toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat)) {
            selectedDatePosition = 1;
        }

        // i runs from 2 to 89, so the last entry is 89 days from now.
        for (int i = 2; i < 90; i++) {
            LocalDateTime date = new LocalDateTime().plusDays(i);
            datesArray.add(date.toString(DateTimeUtil.dateViewFormat));

            if(LocalDate.now().plusDays(i).toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat)) {
                selectedDatePosition = i;
            }
        }
        datesArr = new String[datesArray.size()];
        return datesArray.toArray(datesArr);
    }

    /**
     * Does nothing until the picker is bound. Unchecking first saves the picker's current date to
     * the preference through pickerSelectedDateChanged, then shows the picker again.
     */
    public void checkBoxAllDaysCheckedChanged(boolean isChecked) {
        if (mPickerDate != null) {
            if (isChecked) {
                mPickerDate.setVisibility(View.GONE);
            } else {
                pickerSelectedDateChanged();
                mPickerDate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only toggles the panel. The preference keeps whatever the picker last wrote.
     */
    public void cancel() {
        showHideSearchAvailability();
    }

    /**
     * Applies the selected filter: clears the saved date when allDaysCheckBox is checked,
     * otherwise saves the selected date.
     */
    private void apply() {
        CheckBox checkBoxAllDays = getView().findViewById(R.id.allDaysCheckBox);
        if (checkBoxAllDays.isChecked()) {
            // setHeaderText then shows the empty value as all days.
            setUpdateDate("");
            setHeaderText(getView());
        } else {
            checkStringOfDate();
        }

        // Check if MainActivityCommunicator is implemented
        if(getActivity() instanceof MainActivityCommunicator) {
            // Trigger function getFilteredPromotions of activity
            ((MainActivityCommunicator)getActivity()).getFilteredPromotions();
        }

        // showHideSearchAvailability toggles, so here it closes the panel that holds the Apply
        // button.
        showHideSearchAvailability();
    }

    /**
     * Check if selected date is equal to today, if so, then set the string
     * Same goes if selected date is equal to tomorrow
     */
    private void checkStringOfDate() {
        // These checks only match if R.string.api_date_pattern formats dates the same way as
        // DateTimeUtil.dateApiFormat, which pickerSelectedDateChanged stores. Storing the label
        // instead lets indexOfPickerDate map the value back to position 0 or 1.
        boolean isToday = LocalDate.now().toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat);
        boolean isTomorrow = LocalDate.now().plusDays(1).toString(getResources().getString(R.string.api_date_pattern)).equals(selectedDateApiFormat);
        if (isToday) {
            selectedDateApiFormat = getResources().getString(R.string.today);
        }

        if (isTomorrow) {
            selectedDateApiFormat = getResources().getString(R.string.tomorrow);
        }

        setUpdateDate(selectedDateApiFormat);
        setHeaderText(getView());
    }

    /**
     * Set the header text that would appear on the filter.
     */
    private void setHeaderText(View view) {
        TextView headerText = view.findViewById(R.id.headerText);
        String getDate = PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_DATE");

        // Every branch writes the value back unchanged. Empty and "ALL DAYS" both read as all
        // days, the labels are shown as they are, and anything else is taken as an API-format date
        // and converted for display.
        if (getDate.equals("") || getDate.equals("ALL DAYS")) {
            setUpdateDate(getDate);
            headerText.setText("For " + getResources().getString(R.string.all_days));
        } else if (getDate.equals(getResources().getString(R.string.today)) || getDate.equals(getResources().getString(R.string.tomorrow))) {
            headerText.setText("For " + getDate);
            setUpdateDate(getDate);
        } else {
            String convertTypeDate = DateTimeUtil.formatDate(getDate, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat);
            setUpdateDate(getDate);
            headerText.setText("For " + convertTypeDate);
        }
    }

    /**
     * Save the date in string to preference, for later
     */
    private void setUpdateDate(String strDate) {
        // Every write to the shared filter key in this class goes through here.
        PreferenceManager.savePreference(getActivity(), "PREF_PROMOTIONS_FILTER_DATE", strDate);
    }

    protected void showHideSearchAvailability() {

        ImageView openViewImg = getView().findViewById(R.id.openViewImg);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_3);
        Drawable mCollapseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.promotion_home_filter_header_2);
        // The icon is picked from mCollapsed before it is flipped below: header_3 when opening,
        // header_2 when closing.
        openViewImg.setImageDrawable(!mCollapsed ? mCollapseDrawable : drawable);

        final LinearLayout viewFilterPromotion = getView().findViewById(R.id.viewFilterPromotion);

        // Whether the panel is open is decided by its visibility, not by mCollapsed.
        if (viewFilterPromotion.getVisibility() == View.GONE) {

            viewFilterPromotion.setVisibility(View.VISIBLE);
            // Starting from zero alpha makes the newly shown panel fade in.
            viewFilterPromotion.setAlpha(0f);
            mCollapsed = false;

            viewFilterPromotion.animate().alpha(1f);

            originalFilterValue = PreferenceManager.readPreference(getActivity(), "PREF_PROMOTIONS_FILTER_DATE");

            // The check tests for PromotionsFragment but casts to
            // PromotionsAndRestaurantFragmentCommunicator, so PromotionsFragment must implement
            // that interface.
            if (getParentFragment() instanceof PromotionsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).showOverlayView();
            }
        } else {

            mCollapsed = true;

            // The panel is hidden only when the fade-out ends. The listener is cleared there
            // because the view's animator keeps it for later animations, and the next fade-in
            // would otherwise hide the panel again when it finishes.
            viewFilterPromotion.animate()
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            viewFilterPromotion.setVisibility(View.GONE);
                            viewFilterPromotion.animate().setListener(null);
                        }
                    });

            if (getParentFragment() instanceof PromotionsFragment) {
                ((PromotionsAndRestaurantFragmentCommunicator) getParentFragment()).hideOverlayView();
            }

        }

        // The keyboard is hidden only when some view holds focus, because hideSoftInputFromWindow
        // needs that view's window token.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
