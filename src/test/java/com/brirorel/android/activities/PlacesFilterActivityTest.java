/*
 * Robolectric tests drive Home's Restaurants tab (tab 1) into the filter screen, its value-list
 * screens and the sort dialog, then compare the restaurants Home lists afterwards with expected
 * names or with an ordering. openFilter and apply bracket the filter tests: the first opens the
 * filter from Home and checks its type, the second taps See all, waits for the filter to finish,
 * goes back to Home and returns Home's restaurant list. Values read through PreferenceManager show
 * what the filter screen stores while it is still open.
 */
package com.brirorel.android.activities;

import static com.brirorel.android.HomeSteps.back;
import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.places;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.fragment.RestaurantsFragment;
import com.brirorel.android.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** The restaurant filter screen, its value lists and the sort dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlacesFilterActivityTest {

    /**
     * Runs before every test, so each test starts against the backend that AppRunner.backend()
     * provides.
     */
    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    /**
     * Callers pass the Home activity and get the filter activity back; the assertion message is
     * the activity's string value, so a wrong screen is named in the failure.
     */
    private static Activity openFilter(Activity main) throws Exception {
        tab(main, 1);
        in(page(main, RestaurantsFragment.class), "filterBtn").performClick();
        Activity filter = AppRunner.next(main, 3000);
        assertTrue(String.valueOf(filter), filter instanceof PlacesFilterActivity_);
        return filter;
    }

    /** Show restaurants, and the list that Home shows then. */
    private static ListView apply(Activity filter, Activity main) throws Exception {
        // Tapping See all should finish the filter; settle polls isFinishing for up to 5000, and
        // the assertion that follows prints the screen if it never finished.
        AppRunner.view(filter, "btnSeeAllRestaurants").performClick();
        AppRunner.settle(filter::isFinishing, 5000);
        assertTrue(AppRunner.screen(filter), filter.isFinishing());
        back(filter, main);
        // The condition never holds, so this call acts as a pause that gives Home's list time to
        // reload before it is read.
        AppRunner.settle(() -> false, 1500);
        return (ListView) in(page(main, RestaurantsFragment.class), "restaurantsListView");
    }

    @Test
    public void priceRangesNarrowTheRestaurantsToThosePrices() throws Exception {
        Activity main = AppRunner.home();
        Activity filter = openFilter(main);
        // Price ranges two and four are picked together, so the expected set holds restaurants of
        // either price.
        AppRunner.view(filter, "btn_price_range_two").performClick();
        AppRunner.view(filter, "btn_price_range_four").performClick();
        // A value list opened and left keeps the prices picked.
        AppRunner.view(filter, "viewSelectCuisine").performClick();
        Activity values = AppRunner.next(filter, 3000);
        values.onBackPressed();
        back(values, filter);

        ListView list = apply(filter, main);

        // Both sides are compared as sets, so the order of the rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Sakura Garden", "Skyline Lounge", "Spice Route")), new HashSet<>(places(list)));
    }

    @Test
    public void aNeighborhoodTickedInItsListNarrowsTheRestaurants() throws Exception {
        Activity main = AppRunner.home();
        Activity filter = openFilter(main);
        AppRunner.view(filter, "viewSelectNeighborhood").performClick();
        Activity values = AppRunner.next(filter, 3000);
        ListView rows = (ListView) AppRunner.view(values, "innerFilterListView");
        // Row 3 is first asserted to read Jumeirah, so a change in the list's order fails here
        // rather than at the final set.
        View jumeirah = rows.getChildAt(3);
        assertEquals("Jumeirah", ((TextView) in(jumeirah, "txtValue")).getText().toString());
        in(jumeirah, "mainView").performClick();
        ((AppCompatActivity) values).getSupportActionBar().getCustomView()
                .findViewById(values.getResources().getIdentifier("applyTxt", "id", values.getPackageName())).performClick();
        assertTrue(values.isFinishing());
        back(values, filter);
        assertEquals("Jumeirah", ((TextView) AppRunner.view(filter, "txtNeighborhood")).getText().toString());

        ListView list = apply(filter, main);

        assertEquals(new HashSet<>(Arrays.asList("Le Petit Bistro", "Spice Route")), new HashSet<>(places(list)));
    }

    @Test
    public void backDiscardsTheChangesMadeOnTheFilterScreen() throws Exception {
        Activity main = AppRunner.home();
        // The sort stored before the filter opens is kept, to compare against after back.
        String sort = PreferenceManager.readPreference(main, "PREF_FILTER_SORT");
        Activity filter = openFilter(main);
        AppRunner.view(filter, "btnRatingSort").performClick();
        AppRunner.view(filter, "switchExclusiveOffers").performClick();

        // Both changes are already in preferences while the filter is open, before anything is
        // applied.
        assertEquals("RATING", PreferenceManager.readPreference(main, "PREF_FILTER_SORT"));
        assertEquals("true", PreferenceManager.readPreference(main, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY"));

        // Back must undo them: the sort returns to its earlier value and the exclusive-offers flag
        // to "false".
        filter.onBackPressed();

        assertTrue(filter.isFinishing());
        assertEquals(sort, PreferenceManager.readPreference(main, "PREF_FILTER_SORT"));
        assertEquals("false", PreferenceManager.readPreference(main, "PREF_FILTER_EXCLUSIVE_PROMOTIONS_ONLY"));
    }

    @Test
    public void sortByRatingOrdersTheRestaurantsByTheirRating() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 1);
        in(page(main, RestaurantsFragment.class), "sortBtn").performClick();
        // The sort dialog is taken from ShadowDialog's latest dialog once one exists, waiting up
        // to 2000.
        AppRunner.settle(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Dialog sort = ShadowDialog.getLatestDialog();
        RecyclerView choices = (RecyclerView) in(sort.getWindow().getDecorView(), "recycler_view_sort_by");
        // Row 1 is checked to read Rating before it is tapped.
        assertEquals("Rating", ((TextView) in(choices.getChildAt(1), "tv_item_sort_by")).getText().toString());

        in(choices.getChildAt(1), "ly_item_sort_by").performClick();
        // Polls byRating until Home's list is in falling-rating order, for up to 8000.
        AppRunner.settle(() -> byRating(main) != null, 8000);

        ListView list = (ListView) in(page(main, RestaurantsFragment.class), "restaurantsListView");
        assertEquals("RATING", PreferenceManager.readPreference(main, "PREF_FILTER_SORT"));
        assertEquals(5, list.getAdapter().getCount());
        // On failure the message lists the places in their shown order.
        assertTrue(places(list).toString(), byRating(main) != null);
    }

    /** The restaurant list Home shows, when it holds places ordered by falling rating. */
    private static ListView byRating(Activity main) {
        // Returns null while the page, the list or its adapter is missing, or while fewer than two
        // places are listed, so settle keeps waiting.
        View restaurants = page(main, RestaurantsFragment.class);
        ListView list = restaurants == null ? null : (ListView) in(restaurants, "restaurantsListView");
        if (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2) {
            return null;
        }
        // Each neighbouring pair is compared; equal ratings pass, so the order only has to be
        // non-increasing. Example: 4.5, 4.5, 3.0 returns the list; 3.0, 4.0 returns null at i = 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            PlaceSummaryInList before = (PlaceSummaryInList) list.getAdapter().getItem(i - 1);
            PlaceSummaryInList place = (PlaceSummaryInList) list.getAdapter().getItem(i);
            if (before.getOverallRate() < place.getOverallRate()) {
                return null;
            }
        }
        return list;
    }
}
