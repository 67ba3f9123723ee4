/*
 * Exercises Home's tab strip, the Discover grid, the restaurant list and the find-a-table filter
 * through the UI, with the backend started before each test. The tests use helpers imported from
 * HomeSteps to move between pages and reach views inside them. The chosen party size, date and
 * time go through static setters on SelectAvailabilityManager, so the After step sets all three
 * back to null. pick sets a NumberPicker by its shown label and then fires the picker's change
 * listener by hand.
 */
package com.brirorel.android.fragment;

import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.places;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.manager.SelectAvailabilityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Home's tabs, the Discover grid, the restaurant list and "find a table". */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @After
    public void defaultTable() {
        // Runs after every test, including a failed one, so a table chosen in one test does not
        // shape the list another test reads.
        SelectAvailabilityManager.setCovers(null);
        SelectAvailabilityManager.setDate(null);
        SelectAvailabilityManager.setTime(null);
    }

    @Test
    public void tappingATabShowsItsContent() throws Exception {
        Activity main = AppRunner.home();
        // The tab strip wraps its tabs in a single child, so the tabs themselves are the children
        // of child 0.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) AppRunner.view(main, "tabs")).getChildAt(0);

        // Tab 2 holds the promotions list; the pager index must follow the click, and the list
        // must not be empty.
        tabs.getChildAt(2).performClick();
        AppRunner.settle(() -> AppRunner.shown(main, "promotionsListView"), 3000);
        assertEquals(2, ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem());
        assertTrue(AppRunner.screen(main), ((ListView) AppRunner.view(main, "promotionsListView")).getCount() > 0);

        tabs.getChildAt(0).performClick();
        AppRunner.settle(() -> AppRunner.shown(main, "recycler_view_discover"), 3000);
        assertEquals(0, ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem());
        assertTrue(AppRunner.screen(main), AppRunner.shown(main, "recycler_view_discover"));
    }

    @Test
    public void theDiscoverGridShowsTheCityCollectionsAndATileOpensItsList() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 0);
        RecyclerView grid = (RecyclerView) AppRunner.view(main, "recycler_view_discover");
        // The grid must hold exactly four tiles. Tile 1 is the offers tile and carries the
        // promotion tag; tile 0 carries none.
        assertEquals(4, grid.getAdapter().getItemCount());
        View offers = grid.getChildAt(1);
        assertEquals("This week's offers", ((TextView) in(offers, "tv_item_name")).getText().toString());
        assertTrue(in(offers, "tv_promotion_tag").isShown());
        assertTrue(!in(grid.getChildAt(0), "tv_promotion_tag").isShown());

        grid.getChildAt(0).performClick();
        Activity collection = AppRunner.next(main, 3000);

        assertTrue(String.valueOf(collection), collection instanceof CollectionActivityUpdated);
        // The tapped tile's list travels in the intent as a Serializable under PLACE_LIST, and
        // tile 0's title is checked.
        PlaceList list = (PlaceList) collection.getIntent().getSerializableExtra("PLACE_LIST");
        assertEquals("Date night", list.getTitle());
    }

    @Test
    public void theRestaurantListShowsEachBookablePlaceOnceAndARowOpensIt() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 1);
        ListView list = (ListView) in(page(main, RestaurantsFragment.class), "restaurantsListView");
        // Waits until the first row's current-slot button has text, since slots arrive after the
        // rows.
        AppRunner.settle(() -> !((TextView) in(list.getChildAt(0), "btnCurrent")).getText().toString().isEmpty(), 5000);

        List<String> names = places(list);
        // Dubai's five bookable places, each once however often the app was started before in this
        // process; the content-only Al Fanar Cafe is not listed.
        assertEquals(names.toString(), 5, names.size());
        // Compared as sets, so the order is free; the size check above rules out repeats.
        assertEquals(new HashSet<>(Arrays.asList("Trattoria del Porto", "Sakura Garden", "Le Petit Bistro",
                "Skyline Lounge", "Spice Route")), new HashSet<>(names));
        View row = list.getChildAt(0);
        assertTrue(AppRunner.screen(main), ((TextView) in(row, "btnCurrent")).getText().length() > 0);

        // The first row must open that same place, so the place screen's title has to equal
        // names.get(0).
        row.performClick();
        Activity place = AppRunner.next(main, 3000);

        assertTrue(String.valueOf(place), place instanceof PlaceActivity_);
        AppRunner.settle(() -> AppRunner.shown(place, "titleTxt"), 5000);
        assertEquals(names.get(0), ((TextView) AppRunner.view(place, "titleTxt")).getText().toString());
    }

    @Test
    public void findATableReloadsTheSlotsForThePartyDateAndTimeChosen() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 1);
        View restaurants = page(main, RestaurantsFragment.class);
        in(restaurants, "viewFindTable").performClick();
        // Values are picked by label, not by index, so the test holds however the pickers order
        // their options.
        pick((NumberPicker) in(restaurants, "number_picker_covers"), "4 people");
        pick((NumberPicker) in(restaurants, "number_picker_date"), "TOMORROW");
        pick((NumberPicker) in(restaurants, "number_picker_time"), "08:00 PM");

        in(restaurants, "btnFindTable").performClick();
        // Covers read "4" once the search is applied, which marks the point where the list
        // reloads.
        AppRunner.settle(() -> "4".equals(SelectAvailabilityManager.getCovers()), 5000);
        // The page is looked up again rather than reusing restaurants, because the reload may have
        // replaced its views.
        View reloaded = page(main, RestaurantsFragment.class);
        ListView list = (ListView) in(reloaded, "restaurantsListView");
        AppRunner.settle(() -> list.getChildCount() > 0
                && ((TextView) in(list.getChildAt(0), "btnCurrent")).getText().length() > 0, 5000);

        assertEquals("Table for 4 TOMORROW at 08:00 PM", ((TextView) in(reloaded, "txtFindTable")).getText().toString());
        // The shown label 08:00 PM is stored as the 24-hour 20:00.
        assertEquals("20:00", SelectAvailabilityManager.getTime());
        View row = list.getChildAt(0);
        // The matching slot may sit on any of the first row's three buttons, so all three texts
        // are collected.
        List<String> slots = Arrays.asList(((TextView) in(row, "btnPrev")).getText().toString(),
                ((TextView) in(row, "btnCurrent")).getText().toString(), ((TextView) in(row, "btnNext")).getText().toString());
        assertTrue(AppRunner.screen(main), slots.contains("08:00 PM"));
    }

    private static void pick(NumberPicker picker, String shown) {
        // indexOf gives -1 for a label the picker does not offer, and the assertion then reports
        // the full list of labels.
        int value = Arrays.asList(picker.getDisplayedValues()).indexOf(shown);
        assertTrue(shown + " in " + Arrays.toString(picker.getDisplayedValues()), value >= 0);
        int old = picker.getValue();
        picker.setValue(value);
        // setValue alone does not notify the listener, so the shadow returns the registered
        // listener and the test calls it with the old and new index, as a scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }
}
