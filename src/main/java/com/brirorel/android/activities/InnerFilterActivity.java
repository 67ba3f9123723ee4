/*
 * A filter screen that lists the choices for one filter category, lets the user tick a subset, and
 * hands the picks back to the caller as an activity result. onCreate sorts the supplied values,
 * puts "All" at the front for some categories, and then chooses the rows by title: a fixed price
 * list, a generated list of dates, or the values themselves. The inner adapter fills the shared
 * selectedItems from the initial value and toggles entries on row clicks. The apply action joins
 * selectedItems into one comma-separated result, while for the date category a row click or a date
 * from the picker sets the result and finishes at once. For some categories a search view over the
 * values adds the matching value to selectedItems.
 */
package com.brirorel.android.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AppResourcesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

@EActivity
public class InnerFilterActivity extends AppCompatActivity implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener, AdapterView.OnItemClickListener, View.OnClickListener{

    @ViewById(R.id.toolbar_places)
    Toolbar toolbar;
    @ViewById(R.id.innerFilterListView)
    ListView innerFilterListView;
    /**
     * Compared with string resources throughout to choose the rows, search support and click
     * handling, and sent back unchanged under INNER_FILTER_TITLE.
     */
    @Extra("INNER_FILTER_TITLE")
    String title;
    /**
     * The earlier selection as one string, parsed by the adapter's constructor.
     */
    @Extra("INNER_FILTER_INITIAL_VALUES")
    String initialValueStr;
    /**
     * Sorted in place in onCreate and may gain "All" at index 0; loadData and the search
     * suggestions read it afterwards.
     */
    @Extra("INNER_FILTER_VALUES")
    List<String> values;

    private MaterialSearchView searchView;
    private ImageView mImgSearchView;
    private TextView mTvShowNoResultSearch;
    /**
     * Set only by the date picker, as year-MM-dd with a zero-padded month and day.
     */
    private String selectedDate;
    /**
     * Holds the value returned for each date row, indexed by row position in the click handler;
     * getDateValues appends five entries on every call, so positions 0 to 4 come from its first
     * call.
     */
    private List<String> datesOriginalFormat = new ArrayList<>();
    /**
     * Ticked row labels, shared by the activity and its adapter; the adapter shows an empty list
     * with allSelected set as "All".
     */
    private List<String> selectedItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppResourcesManager reports its resources gone, the app is restarted and the return
        // skips the rest of setup.
        if (AppResourcesManager.isAppResourcesKilled()) {
            AppResourcesManager.restartApp(this);
            return;
        }

        setContentView(R.layout.activity_inner_filter);

        setSupportActionBar(toolbar);
        // The custom action bar view supplies the upImg and applyTxt views that get click
        // listeners below.
        ActionbarManager.cutomizeFilterSearchActionbar(getSupportActionBar(), title, getResources().getString(R.string.apply));

        mImgSearchView = (ImageView) findViewById(R.id.img_search_view_place_filter);
        searchView = (MaterialSearchView) findViewById(R.id.search_view_places);
        mTvShowNoResultSearch = (TextView) findViewById(R.id.tv_show_result);

        // Sorting happens before "All" is inserted so it stays at index 0, the position the
        // adapter treats as the select-all row.
        Collections.sort(values);
        addFirstElement(values);
        ArrayAdapter<String> adapter;
        // Price range ignores values and uses a fixed list, date uses generated day rows, and
        // every other title lists the sorted values.
        if (title.equals(getResources().getString(R.string.price_range))) {
            adapter = new InnerFilterArrayAdapter(InnerFilterActivity.this, getPriceRangeValues(), initialValueStr);
        } else if (title.equals(getResources().getString(R.string.date))) {
            adapter = new InnerFilterArrayAdapter(InnerFilterActivity.this, getDateValues(), initialValueStr);
        } else {
            adapter = new InnerFilterArrayAdapter(InnerFilterActivity.this, values, initialValueStr);
        }

        // Assign adapter to ListView
        innerFilterListView.setAdapter(adapter);

        ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg)).setOnClickListener(this);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.applyTxt)).setOnClickListener(this);
        // Hidden here; showSearchView in onResume reveals it only for the searchable categories.
        mImgSearchView.setVisibility(View.GONE);
        mImgSearchView.setOnClickListener(this);
        mTvShowNoResultSearch.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showSearchView();
    }

    /**
     * Shows the search icon and sets a matching hint only for the features, styles, neighborhood
     * and cuisine titles; any other title leaves the icon hidden.
     */
    private void showSearchView() {

        if (title.equals(getResources().getString(R.string.features)) || title.equals(getResources().getString(R.string.styles))
                || title.equals(getResources().getString(R.string.neighborhood)) || title.equals(getResources().getString(R.string.cuisine))) {
            mImgSearchView.setVisibility(View.VISIBLE);
        }
        if (title.equals(getResources().getString(R.string.features))) {
            searchView.setHint("Search for features");
        }
        if (title.equals(getResources().getString(R.string.styles))) {
            searchView.setHint("Search for styles");
        }
        if (title.equals(getResources().getString(R.string.neighborhood))) {
            searchView.setHint("Search for neighborhoods");
        }
        if (title.equals(getResources().getString(R.string.cuisine))) {
            searchView.setHint("Search for cuisines");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("TextSubmit ", query);
        // The first character is upper-cased because loadData needs an exact match, so typing
        // "italian" can match a value "Italian".
        String strTextCap = query.substring(0, 1).toUpperCase() + query.substring(1);
        loadData(strTextCap);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("TextChange", newText);

        // Empty input clears the status text; any other input shows a no-results message built
        // from the typed text, while matches appear in the suggestion list.
        mTvShowNoResultSearch.setText("");
        if (!TextUtils.isEmpty(newText)) {
            String strResult = "No results found for '" + newText + "'";
            mTvShowNoResultSearch.setText(strResult);
        }
        return false;
    }

    @Override
    public void onSearchViewShown() {
        Log.d("Search.. ", "onSearchViewShown");
        mTvShowNoResultSearch.setText("");
        // While searching, the list is hidden and the status text shown; onSearchViewClosed brings
        // the list back.
        innerFilterListView.setVisibility(View.GONE);
        mTvShowNoResultSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchViewClosed() {
        Log.d("Search.. ", "onSearchViewClosed");
        innerFilterListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped suggestion is selected through loadData, and the search view is then closed.
        String query = (String) parent.getItemAtPosition(position);
        loadData(query);
        searchView.closeSearch();
    }

    /**
     * Supplies the search suggestions without the entry at index 0, the "All" row added by
     * addFirstElement, e.g. ["All","A","B"] gives ["A","B"]; values itself is not changed.
     */
    private void removeFirstElement(List<String> values) {
        String[] array = values.toArray(new String[values.size()]);
        String[] SuggestionsArray = Arrays.copyOfRange(array, 1, array.length);

        searchView.setSuggestions(SuggestionsArray);

    }

    /**
     * Adds query to selectedItems only when it exactly equals one of the values; an already
     * selected value just shows a toast and a value not in the list does nothing. Rows pick up the
     * change the next time the adapter binds them.
     */
    public void loadData(String query) {
        for (String value : values) {
            if (value.equals(query)) {
                if (!selectedItems.contains(value)) {
                    selectedItems.add(query);
                } else {
                    Toast.makeText(this, query + " is selected", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Matches the initial date value against the date row labels: a match is added and ends the
     * loop, while reaching the last row, "Another Date", without a match adds that label instead,
     * so a value outside the fixed rows marks the picker row.
     */
    public void checkSelectedDate(String query) {
        for (String value : getDateValues()) {
            if (value.equals(query)) {
                if (!selectedItems.contains(value)) {
                    selectedItems.add(query);
                    break;
                }
            } else if (value.equals("Another Date")) {
                selectedItems.add("Another Date");
            }
        }


    }

    /**
     * Inserts "All" at index 0 only for the cuisine, neighborhood, features, styles and type
     * titles, so values must be a list that accepts insertion.
     */
    private void addFirstElement(List<String> values) {

        if (title.equals(getResources().getString(R.string.cuisine))) {
            values.add(0, "All");
        } else if (title.equals(getResources().getString(R.string.neighborhood))) {
            values.add(0, "All");
        } else if (title.equals(getResources().getString(R.string.features))) {
            values.add(0, "All");
        } else if (title.equals(getResources().getString(R.string.styles))) {
            values.add(0, "All");
        } else if (title.equals(getResources().getString(R.string.type))) {
            values.add(0, "All");
        }
    }

    /**
     * The calendar is moved forward one day and the dialog then opens on its day of month minus
     * one, so within a month it opens on today, e.g. the 14th becomes the 15th and is passed as
     * 14.
     */
    private void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();

        c.add(Calendar.DAY_OF_YEAR, 1);

        DatePickerDialog dateDialog = new DatePickerDialog(InnerFilterActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, so monthOfYear 2 with day 5 gives year-03-05.
                selectedDate = year + "-" + checkDigit(monthOfYear + 1) + "-" + checkDigit(dayOfMonth);

                Intent intent = new Intent();
                intent.putExtra("INNER_FILTER_SELECTED_VALUE", selectedDate);
                intent.putExtra("INNER_FILTER_TITLE", title);
                // Result code 1 is used for every result this screen sets; the caller reads the
                // selected value and the title from the extras.
                setResult(1, intent);
                InnerFilterActivity.this.finish();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1);
        // A minimum of one second before now still allows today to be picked but blocks earlier
        // days.
        dateDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dateDialog.show();

    }

    /**
     * Pads numbers up to 9 with a leading zero: 3 gives "03" and 12 gives "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    private List<String> getPriceRangeValues() {
        List<String> lst = new ArrayList<>();
        lst.add("All");
        lst.add("$");
        lst.add("$$");
        lst.add("$$$");
        lst.add("$$$$");
        return lst;
    }

    /**
     * Builds six rows: ALL DAYS, today, tomorrow, the days two and three days ahead, and "Another
     * Date" at position 5, the position the click handler checks to open the picker. The matching
     * returned values go into datesOriginalFormat; today and tomorrow return their labels, while
     * the later days use the api_date_pattern format.
     */
    private List<String> getDateValues() {
        List<String> datesArray = new ArrayList<String>();
        datesArray.add("ALL DAYS");

        datesOriginalFormat.add("ALL DAYS");
        datesOriginalFormat.add(getResources().getString(R.string.today));
        datesOriginalFormat.add(getResources().getString(R.string.tomorrow));

        datesArray.add(getResources().getString(R.string.today));
        datesArray.add(getResources().getString(R.string.tomorrow));

        for (int i = 2; i < 4; i++) {
            LocalDateTime date = new LocalDateTime().plusDays(i);
            datesOriginalFormat.add(new LocalDateTime().plusDays(i)
                    .toString(getResources().getString(R.string.api_date_pattern)));
            // Shows a short weekday, then ", " with the short month and day number, then the day
            // suffix from DateTimeUtil.
            datesArray.add(DateTimeFormat.forPattern("E").print(date) + DateTimeFormat.forPattern(", MMM d").print(date) + DateTimeUtil.getDayOfMonthSuffix(date
                    .getDayOfMonth()));
        }

        datesArray.add("Another Date");

        return datesArray;
    }

    /**
     * For dates this only exits, since date rows set their result when clicked. Otherwise the
     * labels are joined and the trailing ", " is cut: ["A","B"] gives "A, B, " and then "A, B",
     * and an empty selection gives "All". The result is set here, but finishing is left to the
     * caller.
     */
    private void storeSelection() {
        if (title.equals(getResources().getString(R.string.date))) {
            exitFromActivity();
        } else {
            String t = "";
            for (String value : selectedItems) {
                t += value + ", ";
            }
            if (selectedItems.size() > 0) {
                t = t.substring(0, (t.length() - 2));
            }
            Intent intent = new Intent();
            if (t == "")
                t = "All";
            intent.putExtra("INNER_FILTER_SELECTED_VALUE", t);
            intent.putExtra("INNER_FILTER_TITLE", title);
            setResult(1, intent);
        }
    }

    @Override
    public void onClick(View v) {

        // The up arrow leaves, apply stores the selection and then leaves, and the search icon
        // opens the search.
        final int id = v.getId();
        switch (id) {
            case R.id.upImg:
                exitFromActivity();
                break;

            case R.id.applyTxt:
                storeSelection();
                exitFromActivity();
                break;

            case R.id.img_search_view_place_filter:
                // Suggestions are set before the search opens, and the listeners are attached on
                // each tap of the icon.
                removeFirstElement(values);
                searchView.showSearch();
                searchView.setSuggestionIcon(getResources().getDrawable(R.color.white));
                searchView.setOnQueryTextListener(this);
                searchView.setOnSearchViewListener(this);
                searchView.setOnItemClickListener(this);
                break;

            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; otherwise the slide-out transition is applied before
        // the default back handling.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            exitFromActivity();
            super.onBackPressed();
        }
    }

    /**
     * The transition is set right after finish so that it applies to this screen's exit.
     */
    private void exitFromActivity() {
        finish();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    /**
     * Row adapter declared as an inner class so it can read and change the activity's title and
     * selectedItems; allSelected alone decides the check mark on row 0.
     */
    public class InnerFilterArrayAdapter extends ArrayAdapter<String> {

        private List<String> objects;
        boolean allSelected = false;

        public InnerFilterArrayAdapter(Context context, List<String> objects, String initialValueStr) {
            super(context, R.layout.inner_filter_list_item, objects);
            // The adapter resets the activity's shared selectedItems. A null, empty, "All" or
            // "ALL DAYS" initial value means everything is selected.
            selectedItems.clear();

            if (initialValueStr == null || initialValueStr.isEmpty() || initialValueStr.equals("All") || initialValueStr.equals("ALL DAYS")) {
                selectedItems.clear();
                allSelected = true;
            } else {
                // For non-date titles the value is split on commas and trimmed, the reverse of
                // storeSelection's join: "A, B" gives ["A","B"].
                if (!title.equals(getResources().getString(R.string.date))) {
                    String[] arr = initialValueStr.split(",");
                    for (int i = 0; i < arr.length; i++) {
                        selectedItems.add(arr[i].trim());
                    }
                } else {
                    checkSelectedDate(initialValueStr);
                }
            }
            this.objects = objects;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            // A fresh row is inflated on every call and the recycled view v is not used, so no
            // check state carries over between rows.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.inner_filter_list_item, null, true);

            RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.mainView);
            TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
            final ImageView imgCheckMark = (ImageView) view.findViewById(R.id.imgCheckmark);

            if (title.equals(getResources().getString(R.string.date)) && selectedItems.size() > 1) {
                selectedItems.remove(position);
            }
            // Clears allSelected once some, but not all, of the rows other than row 0 are
            // selected; with five rows and two selected it is cleared, but with four selected it
            // keeps its value.
            if (selectedItems.size() != 0 && selectedItems.size() != (objects.size() - 1)) {
                allSelected = false;
            }
            if (selectedItems.contains(objects.get(position))) {
                imgCheckMark.setVisibility(View.VISIBLE);
            } else {
                imgCheckMark.setVisibility(View.INVISIBLE);
            }
            // Row 0's check mark ignores selectedItems and follows allSelected only.
            if (position == 0) {
                if (allSelected) {
                    imgCheckMark.setVisibility(View.VISIBLE);
                } else {
                    imgCheckMark.setVisibility(View.INVISIBLE);
                }
            }
            txtValue.setText(objects.get(position));
            // The tag carries the row label so that the click listener can read it back from the
            // clicked view.
            mainView.setTag(objects.get(position));
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For dates, position 5 opens the picker, and any other row returns the
                    // datesOriginalFormat entry at that position and finishes.
                    if (title.equals(getResources().getString(R.string.date))) {
                        if (position == 5) {
                            showDatePickerDialog();
                            return;
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("INNER_FILTER_SELECTED_VALUE", datesOriginalFormat.get(position));
                            intent.putExtra("INNER_FILTER_TITLE", title);
                            setResult(1, intent);
                            InnerFilterActivity.this.finish();
                        }
                    }
                    // Row 0 clears the selection and marks all; other rows toggle according to
                    // their current check mark. Visibility is set directly for immediate feedback,
                    // and notifyDataSetChanged rebinds every row from selectedItems and
                    // allSelected.
                    if (position == 0) {
                        selectedItems.clear();
                        allSelected = true;
                        notifyDataSetChanged();
                    } else if (imgCheckMark.getVisibility() == View.INVISIBLE) {
                        imgCheckMark.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        if (!selectedItems.contains(((String) v.getTag()))) {
                            selectedItems.add(((String) v.getTag()));
                        }
                    } else if (imgCheckMark.getVisibility() == View.VISIBLE) {
                        allSelected = false;
                        imgCheckMark.setVisibility(View.INVISIBLE);
                        notifyDataSetChanged();
                        if (selectedItems.contains(((String) v.getTag()))) {
                            selectedItems.remove(((String) v.getTag()));
                        }
                    }
                    notifyDataSetChanged();
                    // Unticking the last selected row falls back to the "All" state.
                    if (selectedItems.isEmpty()) {
                        allSelected = true;
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }
    }
}
