/*
 * Shows and edits the user's personal profile: name, email, phone with country dial code, gender,
 * date of birth, title, job role, and home and work location. On creation it fills the widgets
 * from stored preferences and from lookup data passed in the fragment arguments, then attaches
 * listeners. Each edit is pushed straight to the fragment registered under the tag "Fr", if that
 * fragment is a UserProfileFragment, through small forwarding methods at the end of the class. Job
 * role and locations are chosen in a separate activity started for result with request code 5, and
 * onActivityResult writes the choices back onto the custom fields and into mProfileLookupData.
 * Callers use the public validation and tooltip methods.
 */
package com.brirorel.android.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.TextChange;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomFieldWithTextView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.ToolTipUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.Util.Validator;
import com.brirorel.android.activities.ChangePasswordActivity_;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.UserProfileAddDetailActivity;
import com.brirorel.android.adapter.UserProfileSpinnerAdapter;
import com.brirorel.android.api.objects.Cities;
import com.brirorel.android.api.objects.GenericObject;
import com.brirorel.android.api.objects.UserProfileData;
import com.brirorel.android.api.objects.UserProfileLookupData;
import com.brirorel.android.api.response.UserProfileResponse;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.PreferenceManager;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

@EFragment
public class ProfilePersonalInfoFragment extends Fragment implements View.OnClickListener,
        CustomFieldWithTextView.CallBackCustomFieldWithTextView, AdapterView.OnItemSelectedListener {

    private ImageView flagImg;
    private TextView changePassText;
    /**
     * A single picker instance is used both to look up countries by ISO or dial code during setup
     * and as the dialog shown when the flag is tapped.
     */
    private CountryPicker picker;
    /**
     * ISO country code for the phone number. It is read from preferences, replaced when the user
     * picks a country, passed to phone validation in isValid, and forwarded to the profile
     * fragment.
     */
    private String strISOCode;
    private EditText phoneEditText;
    private Tracker mTracker;
    private EditText firstNameEditText, lastNameEditText, emailEditText, editTextDate, dialCodeEditText;
    private Spinner genderSpinner;
    private LinearLayout mLayoutFlag;

    /**
     * Lookup lists for titles, job roles and cities. The selection flags on their items are
     * changed in place, and whole lists are replaced after the picker activity returns, so this
     * object holds the current selection state.
     */
    private UserProfileLookupData mProfileLookupData;

    private Spinner mSpinnerTitle;
    private CustomFieldWithTextView mCustomJobRole;
    private CustomFieldWithTextView mCustomHomeLocation;
    private CustomFieldWithTextView mCustomWorkLocation;
    private NestedScrollView mNestedScrollView;
    /**
     * Holds the tooltips shown by addToolTipToFields; each tooltip is dismissed by its anchor
     * view's id.
     */
    private ToolTipsManager mToolTipsManager;

    private RelativeLayout mRootLayout;

    /**
     * These four cached values are filled by the text watchers, including during the initial
     * setText calls, because the watchers are attached before the fields are populated.
     */
    private String phoneNumber;
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * Upper-cased text of the selected gender spinner item, set in onItemSelected and reused when
     * the birth date changes.
     */
    private String selectedGender;

    /**
     * Marker views used only as anchors for the missing-data tooltips.
     */
    private View viewFirstName, viewLastName, viewEmail, viewPhoneNumber, viewGender, viewDob,
            viewTitle, viewJobTitle, viewHomeLocation, viewWorkLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        // The picker must exist before initializeView runs, because initializeCountryCode uses it
        // to resolve the stored country.
        picker = CountryPicker.newInstance("Select Country");
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied to the returned view.
        View view = inflater.inflate(R.layout.fragment_settings, null);
        mToolTipsManager = new ToolTipsManager();
        initializeView(view);
        // Despite its name, this call only attaches a key listener to the root view; it does not
        // override the activity's back handling.
        onBackPressed(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the picker or change-password activity records
        // another screen view.
        GoogleAnalyticsManager.sendScreenView(getActivity(), mTracker, "Settings");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() must be non-null here. If the parcel is missing, mProfileLookupData stays
        // null, and initializeView dereferences it right after.
        UserProfileResponse userProfileLookupDate = getArguments().getParcelable("USER_PROFILE_LOOK_UP_DATA_RESPONSE");
        if (userProfileLookupDate != null) {
            mProfileLookupData = userProfileLookupDate.getResult().getUserProfileLookupData();
        }


    }

    /**
     * Step order matters. Watchers are attached first so the later setText calls cache and forward
     * the initial values. The gender spinner is built before initializeSelection selects a
     * position in it. The date watcher is attached only after the stored date has been written.
     */
    private void initializeView(View view) {
        flagImg = (ImageView) view.findViewById(R.id.flagImg);
        phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
        dialCodeEditText = (EditText) view.findViewById(R.id.dialCodeEditText);
        firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        editTextDate = (EditText) view.findViewById(R.id.EditTextDate);
        changePassText = (TextView) view.findViewById(R.id.changePassText);
        mLayoutFlag = (LinearLayout) view.findViewById(R.id.lLayoutFlag);
        mSpinnerTitle = (Spinner) view.findViewById(R.id.spinner_title);
        mCustomJobRole = (CustomFieldWithTextView) view.findViewById(R.id.custom_job_role);
        mCustomHomeLocation = (CustomFieldWithTextView) view.findViewById(R.id.custom_home_location);
        mCustomWorkLocation = (CustomFieldWithTextView) view.findViewById(R.id.custom_work_location);
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.scroll_view_profile_info);
        mRootLayout = (RelativeLayout) view.findViewById(R.id.rl_content_parent_profile_info);

        viewFirstName = view.findViewById(R.id.view_first_name);
        viewLastName = view.findViewById(R.id.view_last_name);
        viewEmail = view.findViewById(R.id.view_email);
        viewPhoneNumber = view.findViewById(R.id.view_phone_number);
        viewGender = view.findViewById(R.id.view_gender);
        viewDob = view.findViewById(R.id.view_date_of_birth);
        viewTitle = view.findViewById(R.id.view_title);
        viewJobTitle = view.findViewById(R.id.view_job_title);
        viewHomeLocation = view.findViewById(R.id.view_home_location);
        viewWorkLocation = view.findViewById(R.id.view_work_location);

        mLayoutFlag.setOnClickListener(this);
        dialCodeEditText.setOnClickListener(this);
        editTextDate.setOnClickListener(this);
        changePassText.setOnClickListener(this);
        // Clears focus from any field showing a validation error while the form scrolls. The error
        // popup is tied to the focused field, and this keeps it from lingering over moving
        // content.
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (firstNameEditText.getError() != null) {
                    firstNameEditText.clearFocus();
                }

                if (lastNameEditText.getError() != null) {
                    lastNameEditText.clearFocus();
                }

                if (emailEditText.getError() != null) {
                    emailEditText.clearFocus();
                }

                if (phoneEditText.getError() != null) {
                    phoneEditText.clearFocus();
                }
            }
        });

        // Each call adds its own watcher. The type string decides which cached value the watcher
        // updates.
        getDataFromMandatoryElements(firstNameEditText, "FirstName");
        getDataFromMandatoryElements(lastNameEditText, "LastName");
        getDataFromMandatoryElements(emailEditText, "Email");
        getDataFromMandatoryElements(phoneEditText, "PhoneNumber");
        // "PhoneCountry" matches none of the watcher's branches, so typing in the dial code field
        // only re-forwards the four cached values as they stand.
        getDataFromMandatoryElements(dialCodeEditText, "PhoneCountry");

        initializeGenderSpinner(view);
        initializeSelection();
        addDataToMandatoryParameter();
        checkEdTextDateChange();

        // The title spinner gets a hint text along with the lookup titles, and this fragment
        // handles its selections.
        UserProfileSpinnerAdapter spinnerAdapter = new UserProfileSpinnerAdapter(
                getContext(), mProfileLookupData.getTitles(),
                getString(R.string.text_select_your_title));
        mSpinnerTitle.setAdapter(spinnerAdapter);
        mSpinnerTitle.setOnItemSelectedListener(this);

        // Restores the stored title by exact, case-sensitive match; if no title matches, the
        // spinner keeps its default selection.
        addSelectedSpinnerItem(mSpinnerTitle,
                PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_TITLE"),
                mProfileLookupData.getTitles());

        // Stored selections are id strings, compared later with the ids of lookup items by equals.
        String jobRole = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_JOB_ROLE");
        String homeCity = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_HOME_CITY_ID");
        String homeCountry = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_HOME_COUNTRY_ID");
        String homeNeighborhood = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_HOME_NEIGHBORHOOD_ID");
        String workCity = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_WORK_CITY_ID");
        String workCountry = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_WORK_COUNTRY_ID");
        String workNeighborhood = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_WORK_NEIGHBORHOOD_ID");

        // The job role field shows the name of the role whose id equals the stored string exactly,
        // or the placeholder subtitle if none does. The fourth argument becomes the field's tag,
        // and click handling tells the three fields apart by it.
        addFieldToView(mCustomJobRole, R.string.job_role, R.string.select_your_job_role,
                R.string.select_your_job_role,
                getStringSelectedItemFromJobRole(mProfileLookupData.getJobRoles(), jobRole));
        // At this stage the location fields show only the neighborhood name, or the placeholder.
        // The addSelectedItemTypeOfListCities calls below rewrite the text when the stored city
        // matches.
        addFieldToView(mCustomHomeLocation, R.string.text_home_location, R.string.enter_your_location,
                R.string.text_home_location, getSelectedItemToFiledTypeList(mProfileLookupData.getCities(),
                        homeCity, homeNeighborhood));
        addFieldToView(mCustomWorkLocation, R.string.text_work_location, R.string.enter_your_location,
                R.string.text_work_location, getSelectedItemToFiledTypeList(mProfileLookupData.getCitiesOfWorkLocation(),
                        workCity, workNeighborhood));

        // Marks every role whose id appears in the stored id string as selected in the lookup
        // list, then forwards those roles.
        addSelectedItemTypeOfListJobRole(mProfileLookupData.getJobRoles(), jobRole,
                R.string.text_select_job, R.string.text_select_job);

        // Each location call passes that field's own tag. A matching city then rewrites the field
        // text and stores the updated city list back into mProfileLookupData.
        addSelectedItemTypeOfListCities(mProfileLookupData.getCitiesOfWorkLocation(), workCity, workNeighborhood, workCountry,
                R.string.text_work_location, mCustomWorkLocation.getmTag());
        addSelectedItemTypeOfListCities(mProfileLookupData.getCities(), homeCity, homeNeighborhood, homeCountry,
                R.string.text_home_location, mCustomHomeLocation.getmTag());
    }

    /**
     * Called from outside with the loaded profile. Each field's tooltip is dismissed before it is
     * conditionally shown again, so repeated calls do not stack tooltips on the same anchor.
     */
    public void addToolTipToFields(UserProfileData mUserProfileData) {

        mToolTipsManager.dismiss(viewFirstName.getId());
        if (mUserProfileData.getFirstName() == null || TextUtils.isEmpty(mUserProfileData.getFirstName())) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewFirstName, mRootLayout);
        }

        mToolTipsManager.dismiss(viewLastName.getId());
        if (mUserProfileData.getLastName() == null || TextUtils.isEmpty(mUserProfileData.getLastName())) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewLastName, mRootLayout);
        }

        mToolTipsManager.dismiss(viewEmail.getId());
        if (mUserProfileData.getEmailAddress() == null || TextUtils.isEmpty(mUserProfileData.getEmailAddress())) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewEmail, mRootLayout);
        }

        mToolTipsManager.dismiss(viewPhoneNumber.getId());
        if (mUserProfileData.getPhoneNumber() == null || TextUtils.isEmpty(mUserProfileData.getPhoneNumber())) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewPhoneNumber, mRootLayout);
        }

        mToolTipsManager.dismiss(viewGender.getId());
        // selectedGender is upper-cased while the hint string is not, so the comparison ignores
        // case; it must be non-null, which means the spinner has already reported a selection.
        if ((TextUtils.isEmpty(mUserProfileData.getGender()) || !TextUtils.isEmpty(mUserProfileData.getGender())) &&
                selectedGender.equalsIgnoreCase(getString(R.string.text_select_your_gender))) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewGender, mRootLayout);
        }

        mToolTipsManager.dismiss(viewDob.getId());
        // The date of birth is held as a collection, and an empty one counts as missing.
        if (mUserProfileData.getDob().isEmpty() || mUserProfileData.getDob().size() == 0) {
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewDob, mRootLayout);
        }
        mToolTipsManager.dismiss(viewTitle.getId());
        if (TextUtils.isEmpty(mUserProfileData.getTitle())){
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewTitle, mRootLayout);
        }
        mToolTipsManager.dismiss(viewJobTitle.getId());
        if (mUserProfileData.getJobRole() == null || mUserProfileData.getJobRole().toString().isEmpty()){
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewJobTitle, mRootLayout);
        }

        mToolTipsManager.dismiss(viewHomeLocation.getId());
        // The home hint appears only when both the home city id and the neighborhood id are 0.
        if (mUserProfileData.getHomeCityId() == 0 && mUserProfileData.getHomeNeigborhoodId() == 0){
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewHomeLocation, mRootLayout);
        }

        mToolTipsManager.dismiss(viewWorkLocation.getId());
        // The work hint appears when the work city id is 0.
        if (mUserProfileData.getWorkCityId() == 0 && mUserProfileData.getWorkCityId() == 0){
            ToolTipUtil.setCustomToolTip(getContext(), mToolTipsManager, viewWorkLocation, mRootLayout);
        }

    }

    /**
     * Setting the text fires the last-name watcher, so the stored value is also forwarded.
     */
    private void addDataToMandatoryParameter() {
        String lastName = PreferenceManager.readPreference(getContext(), "USER_PROFILE_IN_USER_LAST_NAME");
        lastNameEditText.setText(lastName);
    }

    /**
     * The index in the list is used directly as the spinner position. onItemSelected reads titles
     * back with the same indexing, so the two must stay aligned.
     */
    private void addSelectedSpinnerItem(Spinner spinnerTitle, String text, List<String> list) {
        for (int item = 0; item < list.size(); item++) {
            if (list.get(item).equals(text)) {
                spinnerTitle.setSelection(item);
                return;
            }
        }
    }

    /**
     * Finds the city with the given id and returns the name of its neighborhood with the given id.
     * For cityId "3" and neighborhoodId "12", the result is the name of neighborhood 12 in city 3.
     * If nothing matches, the builder is empty, which addFieldToView treats as "show the
     * placeholder".
     */
    private StringBuilder getSelectedItemToFiledTypeList(List<Cities> listCity, String cityId, String neighborhoodId) {

        StringBuilder builder = new StringBuilder();
        for (Cities cities : listCity) {
            if (cities.getId().equals(cityId)) {
                for (GenericObject object : cities.getNeighborhoods()) {
                    if (object.getId().equals(neighborhoodId)) {
                        builder.append(object.getName());
                        // This break leaves only the neighborhood loop, so the outer loop keeps
                        // scanning the remaining cities.
                        break;
                    }
                }
            }
        }
        return builder;
    }

    /**
     * UIUtils.getIdsFromString splits the stored string into separate ids, and every lookup role
     * matching one of them is flagged and collected. Flags on roles that do not match are left as
     * they are.
     */
    private void addSelectedItemTypeOfListJobRole(List<GenericObject> objectList, String stringIds, int type, int tag) {

        List<GenericObject> finalList = new ArrayList<>();
        for (GenericObject object : objectList) {
            for (String id : UIUtils.getIdsFromString(stringIds)) {
                if (object.getId().equals(id)) {
                    object.setSelected(true);
                    finalList.add(object);
                }
            }
        }
        setDataAfterSelectFromRecycleView(finalList, getString(type), tag, null);
    }

    /**
     * Walks every city. The city matching cityId and its neighborhood matching neighborhoodId are
     * flagged selected, and every other city and that city's other neighborhoods are cleared. The
     * selected city and its selected neighborhood then go to setDataAfterSelectFromRecycleView.
     */
    private void addSelectedItemTypeOfListCities(List<Cities> listCopy, String cityId, String neighborhoodId, String countryId,
            int type, int tag) {

        Cities citiesSelected = new Cities();
        ArrayList<GenericObject> listOfNeighborhood = new ArrayList<>();
        for (Cities cities : listCopy) {

            if (cities.getId().equals(cityId)) {
                cities.setSelected(true);
                citiesSelected = cities;
                for (GenericObject object : cities.getNeighborhoods()) {
                    if (object.getId().equals(neighborhoodId)) {
                        object.setSelected(true);
                        // The collected item is a new GenericObject built from the lookup entry,
                        // not the entry itself.
                        listOfNeighborhood.add(new GenericObject(object));
                    } else {
                        object.setSelected(false);
                    }
                }
            } else {
                cities.setSelected(false);
                for (GenericObject object : cities.getNeighborhoods()) {
                    // In cities that did not match, a neighborhood whose id equals neighborhoodId
                    // keeps its current flag.
                    if (!object.getId().equals(neighborhoodId)) {
                        object.setSelected(false);
                    }
                }
            }
        }

        // Writes the list back into the lookup slot for the field whose tag was passed, so the
        // next picker launch sees these flags.
        if (tag == mCustomWorkLocation.getmTag()) {
            mProfileLookupData.setCitiesOfWorkLocation(listCopy);
        }

        if (tag == mCustomHomeLocation.getmTag()) {
            mProfileLookupData.setCities(listCopy);
        }
        setDataAfterSelectFromRecycleView(listOfNeighborhood, getString(type), tag, citiesSelected);
    }

    /**
     * Returns the name of the first role whose id equals the whole id string, or an empty builder
     * when none matches.
     */
    private StringBuilder getStringSelectedItemFromJobRole(List<GenericObject> list, String id) {

        StringBuilder builder = new StringBuilder();
        for (GenericObject genericObject : list) {
            if (genericObject.getId().equals(id)) {
                builder.append(genericObject.getName());
                break;
            }
        }
        return builder;
    }

    /**
     * Uses onTextChanged, so programmatic setText calls are caught as well as typing. After any
     * change, all four cached values are forwarded together, and any not yet set are passed as
     * null.
     */
    private void getDataFromMandatoryElements(final EditText editText, final String type) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (type.equalsIgnoreCase("FirstName")) {
                    mFirstName = s.toString().trim();
                }

                if (type.equalsIgnoreCase("LastName")) {
                    mLastName = s.toString().trim();
                }

                if (type.equalsIgnoreCase("Email")) {
                    mEmail = s.toString().trim();
                }

                if (type.equalsIgnoreCase("PhoneNumber")) {
                    phoneNumber = s.toString().trim();
                }
                passDataToUserProfileFragment(mFirstName, mLastName, mEmail, phoneNumber);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The tag stored here is what onItemClickCustomFieldWithText and
     * setDataAfterSelectFromRecycleView compare against, so the three fields need distinct tags.
     * An empty selection text falls back to the subtitle resource.
     */
    private void addFieldToView(CustomFieldWithTextView customTextView, int title, int subTitle, Integer tag,
            StringBuilder stringBuilder) {
        customTextView.setTitle(getString(title));
        if (!TextUtils.isEmpty(stringBuilder)) {
            customTextView.setTextOptionItemSelected(stringBuilder.toString(), TextView.BufferType.SPANNABLE);
        } else {
            customTextView.setTextOptionItemSelected(getString(subTitle),
                    TextView.BufferType.SPANNABLE);
        }
        // Registers this fragment as the field's callback, so taps on the field arrive in
        // onItemClickCustomFieldWithText.
        customTextView.setCallBackCustomTextView(this);
        customTextView.setClickListener();
        customTextView.setmTag(tag);
    }

    /**
     * initializeSelection selects positions 0, 1 and 2 for unset, female and male. The gender
     * array and the adapter's positions must keep that layout.
     */
    private void initializeGenderSpinner(View view) {

        genderSpinner = (Spinner) view.findViewById(R.id.genderSpinner);
        String[] stringArray = getResources().getStringArray(R.array.gender);
        List<String> listGender = Arrays.asList(stringArray);

        UserProfileSpinnerAdapter spinnerAdapter = new UserProfileSpinnerAdapter(
                getContext(), listGender, getString(R.string.text_select_your_gender));
        genderSpinner.setAdapter(spinnerAdapter);
        genderSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Opens a date picker that starts on the date already in the field. It rejects years after
     * currentYear with a toast. Otherwise it builds an API-format string and writes it back in
     * view format, which fires the date watcher. Picking year 1990, month index 4 and day 7 gives
     * "1990-05-07" before reformatting.
     */
    private void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        // Moving one day ahead means currentYear is the year of tomorrow: on the last day of a
        // year, the next year is accepted. The dialog's initial day subtracts that day again.
        c.add(Calendar.DAY_OF_YEAR, 1);
        final int currentYear = c.get(Calendar.YEAR);
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        if (year > currentYear) {
                            Toast.makeText(getActivity(),
                                    "Can't select this year " +
                                            String.valueOf(year) + "\nPlease select valid year ",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            String date = year + "-"
                                    + checkDigit(monthOfYear + 1) + "-"
                                    + checkDigit(dayOfMonth);

                            editTextDate.setText(DateTimeUtil.formatDate(date, DateTimeUtil.dateApiFormat,
                                    DateTimeUtil.dateViewFormat));
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1);

        // The dialog's starting date is replaced with the date parsed from the field, using Joda
        // months (1 to 12) minus one to fit the picker's 0-based months.
        LocalDate date = DateTimeUtil.getLocalDateOfFormat(editTextDate.getText().toString(),
                DateTimeUtil.dateViewFormat);

        dateDialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dateDialog.getDatePicker();

        dateDialog.show();
    }

    /**
     * Left-pads with a zero: 5 becomes "05", 10 stays "10". Callers pass months 1 to 12 and days 1
     * to 31.
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    private void initializeSelection() {

        // The stored birth date looks like list text. Brackets are stripped, commas become hyphens
        // and spaces are dropped, so "[1990, 5, 7]" becomes "1990-5-7" before it is parsed in API
        // format.
        String dateOfBirth = PreferenceManager.readPreference(getActivity(),
                "PREF_LOGGED_IN_DOB")
                .replace("[", "")
                .replace("]", "")
                .replace(",", "-")
                .replace(" ", "");

        if (!dateOfBirth.equals("") && !TextUtils.isEmpty(dateOfBirth)) {
            editTextDate.setText(DateTimeUtil.formatDate(dateOfBirth, DateTimeUtil.dateApiFormat,
                    DateTimeUtil.dateViewFormat));
        }

        // These setText calls fire the phone and email watchers, which cache and forward the
        // values.
        phoneEditText
                .setText(PreferenceManager.readPreference(getActivity(),
                        "RO_PREF_LOGGED_IN_PHONE"));
        emailEditText.setText(PreferenceManager.readPreference(getActivity(),
                "RO_PREF_LOGGED_IN_EMAIL"));
        initializeNameFields();

        String gender = PreferenceManager.readPreference(getActivity(),
                "PREF_LOGGED_IN_GENDER");
        // Matches ignore case. Any other stored value, including an empty one, selects position 0.
        if (gender.equalsIgnoreCase("female")) {
            genderSpinner.setSelection(1);
        } else if (gender.equalsIgnoreCase("male")) {
            genderSpinner.setSelection(2);
        } else {
            genderSpinner.setSelection(0);
        }

        // Runs last so the dial code field and flag are set after the other fields.
        initializeCountryCode();
    }

    /**
     * Resolves the phone country. When an ISO code is stored, its dial code and flag are shown. In
     * both branches the final code is forwarded to the profile fragment.
     */
    private void initializeCountryCode() {
        strISOCode = PreferenceManager.readPreference(getActivity(),
                "RO_PREF_LOGGED_IN_ISO_CODE");

        if (strISOCode.isEmpty() && strISOCode.equalsIgnoreCase("")) {
            Country country = picker.getCountryOfDialCode(getActivity(),
                    dialCodeEditText.getText().toString());
            strISOCode = country.getCode();
        } else {
            Country country = picker.getCountryOfISOCode(getActivity(),strISOCode);
            String dialCode = "";
            if (country != null){
                dialCode = country.getDial_code();
            }
            // Falls back to "+962" when the country lookup gave no dial code.
            dialCodeEditText.setText(dialCode == "" ? "+962" : dialCode );
            // Flag drawables are found by name: ISO code "US" resolves to the drawable "flag_us".
            String drawableName = "flag_" + strISOCode.toLowerCase(Locale.ENGLISH);
            flagImg.setImageResource(getResId(drawableName));
        }
        addPhoneCountryToUserProfile(strISOCode);
    }

    private void initializeNameFields() {
        String firstName = PreferenceManager.readPreference(getActivity(),
                "RO_PREF_LOGGED_IN_USERNAME");
        firstNameEditText.setText(firstName);
    }

    /**
     * Clears the error markers on the four mandatory text fields only.
     */
    public void hideValidation() {
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        phoneEditText.setError(null);
    }

    /**
     * Short-circuits in order: empty fields first, then phone, then email. phoneNumber is
     * overwritten with what Validator.isValidPhone returns, and a null result fails the check.
     */
    public boolean isValid() {
        // to check empty fields
        if (!Validator.haveEmptyFields(getActivity(), emailEditText,
                firstNameEditText, lastNameEditText,
                phoneEditText)) {
            // check phone validation
            phoneNumber = Validator.isValidPhone(getActivity(),
                    phoneEditText, strISOCode,
                    dialCodeEditText);
            if (phoneNumber != null) {
                if (Validator.isValidEmail(getActivity(), emailEditText)) {
                    return (true);
                }
            }
        }
        return (false);
    }

    /**
     * Clears the email error as soon as its text changes, through the generated subclass.
     */
    @TextChange(R.id.emailEditText)
    void editTextEmailChange() {
        if (emailEditText != null) {
            emailEditText.setError(null);
        }
    }

    private void checkEdTextDateChange() {

        // On each change the birthday is validated, and the view-format text is converted to API
        // format and forwarded together with the current gender.
        editTextDate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Validator.isValidBirthday(getActivity(), editTextDate);

                // The text must parse in view format, because the parsed date is used without a
                // null check.
                String selectedDateApiFormat = DateTimeUtil
                        .getLocalDateOfFormat(editTextDate.getText().toString(),
                                DateTimeUtil.dateViewFormat).toString(DateTimeUtil.dateApiFormat);

                passDataOfListToUserProfileFragment(selectedGender, selectedDateApiFormat);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // for first name edit text
    @TextChange(R.id.firstNameEditText)
    void editTextFisrtNameChange() {

        if (firstNameEditText != null) {
            firstNameEditText.setError(null);
        }
    }

    // for last name edit text
    @TextChange(R.id.lastNameEditText)
    void editTextLastNameChange() {

        if (lastNameEditText != null) {
            lastNameEditText.setError(null);
        }
    }

    // for phone edit text
    @TextChange(R.id.phoneEditText)
    void editTextPhoneChange() {

        if (phoneEditText != null) {
            phoneEditText.setError(null);
        }
    }

    // show country list dialog
    private void flagClicked() {
        picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code,
                    String dialCode) {

                strISOCode = code;
                String drawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                flagImg.setImageResource(getResId(drawableName));
                dialCodeEditText.setText(dialCode);
                picker.dismiss();
                addPhoneCountryToUserProfile(strISOCode);
            }
        });
    }

    // get resource id for a resource name
    private int getResId(String drawableName) {
        Resources resources = getActivity().getResources();
        return resources.getIdentifier(drawableName, "drawable",
                getActivity().getPackageName());
    }

    @Override
    public void onPause() {
        // The null check covers a pause after the fragment has left its activity. The keyboard is
        // hidden before the superclass pauses.
        if (getActivity() != null) {
            UIUtils.hideVirtualKeyboard(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 matches the one used in goToUserDetailOptionToSelectItem.
        if (requestCode == 5) {
            Bundle extras = data != null ? data.getExtras() : null;
            if (extras != null) {
                List<GenericObject> mListSelectedItem = extras.getParcelableArrayList("selectedItem");
                extras.getString("titleType");
                int tag = extras.getInt("TagOfScreen");
                String type = extras.getString("TypeOfText");
                // The selected city comes back as a parcel. It is null for job role picks, and the
                // branch below uses that to decide whether to replace a city list.
                Cities cityId = extras.getParcelable("USER_PROFILE_ADD_DETAIL_SCREEN_SELECTED_CITY");

                setDataAfterSelectFromRecycleView(mListSelectedItem, type, tag, cityId);
                // For job roles, the whole returned option list, with its selection flags,
                // replaces the lookup job roles. For locations, the returned city list replaces
                // only the list belonging to the field's tag.
                if (tag == mCustomJobRole.getmTag()) {
                    mProfileLookupData.setJobRoles(
                            extras.getParcelableArrayList("USER_PROFILE_ADD_DETAIL_LIST_OPTION"));
                } else if (cityId != null) {
                    if (tag == mCustomHomeLocation.getmTag()) {
                        mProfileLookupData.setCities(
                                extras.getParcelableArrayList("ListOfCity"));
                    } else if (tag == mCustomWorkLocation.getmTag()) {
                        mProfileLookupData.setCitiesOfWorkLocation(
                                extras.getParcelableArrayList("ListOfCity"));
                    }
                }
            }
        }
    }

    /**
     * Builds the field text from the selected names joined with no separator, so "A" and "B" give
     * "AB". With an empty list, the city name is used instead, and nothing happens at all when
     * there is no city or it has no name.
     */
    private void setDataAfterSelectFromRecycleView(List<GenericObject> listSelectedItem,
            String type, int tag, Cities cityId) {

        StringBuilder str = new StringBuilder();
        if (listSelectedItem.size() == 0 || listSelectedItem.isEmpty()) {
            if (cityId == null || cityId.getName() == null) {
                return;
            }
            str.append(cityId.getName());
        }

        for (GenericObject object : listSelectedItem) {
            str.append(object.getName());
        }

        if (tag == mCustomJobRole.getmTag()) {
            mCustomJobRole.setTextOptionItemSelected(str.toString(), TextView.BufferType.SPANNABLE);
        }
        if (tag == mCustomHomeLocation.getmTag()) {
            // A city with id "-1" is shown by name alone; any other city is shown as "City,
            // names", for example "Springfield, Downtown".
            if (cityId != null && cityId.getId().equals("-1")) {
                mCustomHomeLocation.setTextOptionItemSelected(cityId.getName(),
                        TextView.BufferType.SPANNABLE);
            } else {
                mCustomHomeLocation.setTextOptionItemSelected(
                        cityId.getName() + ", " + str.toString(), TextView.BufferType.SPANNABLE);
            }
        }
        if (tag == mCustomWorkLocation.getmTag()) {
            if (cityId != null && cityId.getId().equals("-1")) {
                mCustomWorkLocation.setTextOptionItemSelected(cityId.getName(),
                        TextView.BufferType.SPANNABLE);
            } else {
                mCustomWorkLocation.setTextOptionItemSelected(
                        cityId.getName() + ", " + str.toString(), TextView.BufferType.SPANNABLE);
            }
        }
        // Forwards the selection and the city id, or an empty string when no city was given.
        passDataOfListToUserProfileFragment(type, listSelectedItem,
                (cityId != null) ? cityId.getId() : "");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // Tapping the flag area or the dial code field opens the same country picker.
            case R.id.lLayoutFlag:
                flagClicked();
                break;
            case R.id.dialCodeEditText:
                flagClicked();
                break;
            case R.id.EditTextDate:
                showDatePickerDialog();
                break;
            case R.id.changePassText:
                // Starts the AndroidAnnotations-generated change-password activity.
                Intent intent = new Intent(getActivity(), ChangePasswordActivity_.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    private void onBackPressed(View view) {
        // Key events reach this listener only while the root view holds focus, which is why it is
        // made focusable in touch mode and focused here.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both key down and key up, but navigation runs only on key
                // up, so one press navigates once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onItemClickCustomFieldWithText(int tag) {

        if (tag == mCustomJobRole.getmTag()) {
            goToUserDetailOptionToSelectItem(null,
                    mProfileLookupData.getJobRoles(), R.string.text_select_job, false,
                    false, true, mCustomJobRole.getmTag(), getString(R.string.text_select_job));
        } else if (tag == mCustomHomeLocation.getmTag()) {
            goToUserDetailOptionToSelectItem(mProfileLookupData.getCities(), null,
                    R.string.text_select_city, false, true, false, mCustomHomeLocation.getmTag(),
                    getString(R.string.text_home_location));
        } else if (tag == mCustomWorkLocation.getmTag()) {
            goToUserDetailOptionToSelectItem(mProfileLookupData.getCitiesOfWorkLocation(), null,
                    R.string.text_select_city, false, true, false, mCustomWorkLocation.getmTag(),
                    getString(R.string.text_work_location));
        }
    }

    /**
     * Packs the options and flags into extras and starts the picker for result with code 5. The
     * tag and type extras come back unchanged in the result that onActivityResult reads.
     */
    private void goToUserDetailOptionToSelectItem(List<Cities> citiesList, List<GenericObject> list,
            int titleToolBar, boolean multipleSelect, boolean isToSelectCity,
            boolean showSpecificIconGreenMark, int tag, String type) {

        Intent intent = new Intent(getActivity(), UserProfileAddDetailActivity.class);
        intent.putExtra("USER_PROFILE_ADD_DETAIL_SCREEN_TITLE",
                getActivity().getString(titleToolBar));
        // The same extra key carries the city list when it is non-empty and the generic list
        // otherwise, so a job role launch (null cities) sends the roles.
        intent.putParcelableArrayListExtra("ListOfCityFromLocation",
                (citiesList != null && !citiesList.isEmpty() && citiesList.size() != 0) ? (ArrayList<? extends Parcelable>) citiesList :
                        (ArrayList<? extends Parcelable>) list);
        intent.putExtra("USER_PROFILE_IS_MULTIPLE_SELECTION_FOM_LIST", multipleSelect);
        intent.putExtra("USER_PROFILE_TO_SHOW_SPECIFIC_ICON_ON_RECYCLE_VIEW",
                showSpecificIconGreenMark);
        intent.putExtra("USER_PROFILE_TO_SELECTION_CITY", isToSelectCity);
        intent.putExtra("USER_PROFILE_FLAG_SCREEN", 5);
        intent.putExtra("TagOfScreen", tag);
        intent.putExtra("TypeOfText", type);

        startActivityForResult(intent, 5);
        // The slide transition is applied after the activity starts.
        getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        int parentId = parent.getId();
        switch (parentId) {
            case R.id.genderSpinner:
                // Stored upper-cased. The gender is forwarded with the birth date in API format,
                // or with an empty string when no date has been entered.
                selectedGender = ((String) parent.getItemAtPosition(position)).toUpperCase();

                if (!TextUtils.isEmpty(editTextDate.getText().toString())) {
                    passDataOfListToUserProfileFragment(selectedGender,
                            DateTimeUtil.getLocalDateOfFormat(editTextDate.getText().toString(),
                                    DateTimeUtil.dateViewFormat).toString(DateTimeUtil.dateApiFormat));
                } else {
                    passDataOfListToUserProfileFragment(selectedGender, "");
                }
                break;
            case R.id.spinner_title:
                // The spinner position is used directly as an index into the lookup titles.
                String text = mProfileLookupData.getTitles().get(position);
                passDataOfListToUserProfileFragment(text);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * This and each forwarding method below look up the fragment tagged "Fr" on every call and do
     * nothing if it is absent or of another type.
     */
    private void passDataToUserProfileFragment(String firstName, String lastName, String email,
            String phoneNumber) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).setMandatoryDataToUserProfileObject(firstName,
                    lastName, email, phoneNumber);
        }
    }
    
    private void passDataOfListToUserProfileFragment(String type, List<GenericObject> listSelectedItem,
            String cityId) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).setDataProfileInfoList(type, listSelectedItem, cityId);
        }
    }

    /**
     * This overload forwards gender and birth date through UserProfileFragment.setGender.
     */
    private void passDataOfListToUserProfileFragment(String selectedGender, String date) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).setGender(selectedGender, date);
        }
    }

    /**
     * This overload forwards the selected title through UserProfileFragment.setTitleJob.
     */
    private void passDataOfListToUserProfileFragment(String titleJob) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).setTitleJob(titleJob);
        }
    }

    /**
     * Forwards the ISO code of the phone country.
     */
    private void addPhoneCountryToUserProfile(String phoneCountry) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).setPhoneCountry(phoneCountry);
        }
    }

    /**
     * Passes the flag to UserProfileFragment.checkParameterOfMandatory.
     */
    private void checkMandatoryParameterUserProfile(boolean isCheck) {
        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Fr");
        if (fragment != null && fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).checkParameterOfMandatory(isCheck);
        }
    }
}
