/*
 * Drives the collection screen from end to end through AppRunner, against the backend replacement
 * that is started before each test. openTile goes from Home to the Discover tab, taps a grid tile
 * and returns the collection activity it started. holds is the condition that settle polls until
 * the list's adapter reaches a given count. Each test then checks the rows, reads the promotions
 * through a reflected adapter field, or makes a round trip through the filter screen. The names
 * and counts expected are those the backend serves for the first two tiles.
 */
package com.brirorel.android.activities;

import static com.brirorel.android.HomeSteps.back;
import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.places;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.PromotionSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A collection opened from the Discover grid, as a restaurant list or a promotion list. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityUpdatedTest {

    @Before
    public void startBackend() throws Exception {
        // Started before any screen is launched, so the first request from Home gets an answer.
        AppRunner.backend();
    }

    private static Activity openTile(int position) throws Exception {
        Activity main = AppRunner.home();
        // Tab 0 is the Discover page, whose grid holds the collection tiles; a position counts
        // tiles in the grid's order.
        tab(main, 0);
        ((RecyclerView) AppRunner.view(main, "recycler_view_discover")).getChildAt(position).performClick();
        // Waits up to 3 seconds for the activity that the tap started.
        Activity collection = AppRunner.next(main, 3000);
        // The message is the activity's toString, so a failure shows which screen opened instead.
        assertTrue(String.valueOf(collection), collection instanceof CollectionActivityUpdated);
        return collection;
    }

    private static boolean holds(Activity collection, int count) {
        RecyclerView list = (RecyclerView) AppRunner.view(collection, "recycler_view");
        // Each null check keeps the poll from throwing while the screen is still inflating or has
        // no adapter yet, so settle simply tries again.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
    }

    @Test
    public void aRestaurantCollectionListsItsPlacesAndARowOpensThePlace() throws Exception {
        Activity collection = openTile(0);
        // The list is filled from the backend later, after the screen opens; the wait ends once
        // the adapter holds all three places.
        AppRunner.settle(() -> holds(collection, 3), 5000);
        RecyclerView list = (RecyclerView) AppRunner.view(collection, "recycler_view");

        // Compared as sets, so the order of the rows is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Trattoria del Porto", "Le Petit Bistro", "Skyline Lounge")),
                new HashSet<>(places(list)));
        // The count label is plural for three: "3 places".
        assertEquals("3 places", ((TextView) AppRunner.view(collection, "tv_place_count")).getText().toString());

        // The tap goes to the view named parentLayout inside the first row, not to the row view
        // itself.
        in(list.getChildAt(0), "parentLayout").performClick();
        Activity place = AppRunner.next(collection, 3000);

        assertTrue(String.valueOf(place), place instanceof PlaceActivity_);
        // The page receives the tapped row's PlaceSummaryInList as a serializable extra, so its
        // name must match the first row's.
        assertEquals(places(list).get(0),
                ((PlaceSummaryInList) place.getIntent().getSerializableExtra("PLACE_SUMMARY_IN_LIST")).getName());
    }

    @Test
    public void aPromotionCollectionListsItsPromotions() throws Exception {
        Activity collection = openTile(1);
        AppRunner.settle(() -> holds(collection, 3), 5000);
        RecyclerView list = (RecyclerView) AppRunner.view(collection, "recycler_view");
        // The promotions are read from the adapter's private field named promotions by reflection;
        // if that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field field = list.getAdapter().getClass().getDeclaredField("promotions");
        field.setAccessible(true);
        Set<String> names = new HashSet<>();
        for (Object promotion : (List<?>) field.get(list.getAdapter())) {
            names.add(((PromotionSummary) promotion).getName());
        }

        // The screen dump is the failure message, so a mismatch shows what was actually drawn.
        assertEquals(AppRunner.screen(collection),
                new HashSet<>(Arrays.asList("20% off the food bill", "Omakase tasting", "Friday sky brunch")), names);
    }

    @Test
    public void theCollectionFilterNarrowsTheCollection() throws Exception {
        Activity collection = openTile(0);
        AppRunner.settle(() -> holds(collection, 3), 5000);

        AppRunner.view(collection, "filterBtn").performClick();
        Activity filter = AppRunner.next(collection, 3000);
        assertTrue(String.valueOf(filter), filter instanceof PlacesFilterActivity_);
        // The fourth price-range button selects the top level; of the three places, only one is
        // expected to remain.
        AppRunner.view(filter, "btn_price_range_four").performClick();
        AppRunner.view(filter, "btnSeeAllRestaurants").performClick();
        // Waiting on isFinishing shows that the filter closed itself after applying the choice.
        AppRunner.settle(filter::isFinishing, 5000);
        assertTrue(filter.isFinishing());
        // Returns from the finished filter to the collection, which then shows the filtered
        // result.
        back(filter, collection);
        // The adapter count drops from 3 to 1 once the filtered list arrives.
        AppRunner.settle(() -> holds(collection, 1), 5000);

        RecyclerView list = (RecyclerView) AppRunner.view(collection, "recycler_view");
        assertEquals(AppRunner.screen(collection), Arrays.asList("Skyline Lounge"), places(list));
    }
}
