/*
 * Checks Home's search box against the backend that each test starts: typing text gets suggestions
 * for restaurants or cuisines, and picking one opens the place page or the filtered Restaurants
 * tab. Text that matches nothing shows the no-result view. Touching the empty box shows suggestion
 * tags, and a tag opens its collection. Each test opens Home through AppRunner and then reads
 * views by their id names.
 */
package com.brirorel.android.fragment;

import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.places;
import static com.brirorel.android.HomeSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.CollectionActivityUpdated;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/** The search box's suggestions, its no-result view and its suggestion tags. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Runs before every test, so the backend is up before the test body calls AppRunner.home().
     */
    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    /**
     * The search field on Home, found by its resource id name; each test looks it up again from
     * the activity it opened.
     */
    private static AutoCompleteTextView box(Activity main) {
        return (AutoCompleteTextView) AppRunner.view(main, "txtAutoCompleteSearch");
    }

    /**
     * Typing "sak" gets a suggestion list whose first entry is a map with "titleTxt" set to
     * "Sakura Garden". Clicking that entry starts the place's activity, and its title is checked
     * once the title view shows.
     */
    @Test
    public void pickingARestaurantOpensItsPage() throws Exception {
        Activity main = AppRunner.home();
        ListView suggestions = type(box(main), "sak");
        assertEquals("Sakura Garden", ((Map<?, ?>) suggestions.getAdapter().getItem(0)).get("titleTxt"));

        // Clicks the first suggestion row as a user tap would, at position 0 and with id 0.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // Waits up to 3000 for the activity that main started; if none starts, String.valueOf
        // below gives "null" as the failure message.
        Activity place = AppRunner.next(main, 3000);

        assertTrue(String.valueOf(place), place instanceof PlaceActivity_);
        // The title is read only after it shows, so an empty title read too early does not fail
        // the test.
        AppRunner.settle(() -> AppRunner.shown(place, "titleTxt"), 5000);
        assertEquals("Sakura Garden", ((TextView) AppRunner.view(place, "titleTxt")).getText().toString());
    }

    /**
     * A cuisine suggestion carries the key "SEARCH_CUISINE". Picking it switches Home's pager to
     * page 1 (Restaurants), stores "Japanese" as the cuisine filter, shows the filter tag and
     * leaves only Sakura Garden in the list.
     */
    @Test
    public void pickingACuisineShowsOnlyItsRestaurants() throws Exception {
        Activity main = AppRunner.home();
        ListView suggestions = type(box(main), "Japan");
        assertEquals("SEARCH_CUISINE", ((Map<?, ?>) suggestions.getAdapter().getItem(0)).get("key"));

        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // All three must hold at once: the pager is on page 1, the Restaurants fragment's view
        // exists and the filter tag shows. The list is read only after that.
        AppRunner.settle(() -> ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() == 1
                && page(main, RestaurantsFragment.class) != null
                && AppRunner.shown(main, "filterTagView"), 5000);

        assertEquals("Japanese", PreferenceManager.readPreference(main, "PREF_FILTER_CUISINE"));
        ListView list = (ListView) in(page(main, RestaurantsFragment.class), "restaurantsListView");
        assertEquals(Collections.singletonList("Sakura Garden"), places(list));
        // The screen dump is the failure message, so a missing "Cuisine" label shows what was on
        // screen instead.
        assertTrue(AppRunner.screen(main), ((TextView) AppRunner.view(main, "filterTagTxt")).getText().toString().contains("Cuisine"));
    }

    /**
     * "zzq" matches nothing, so the no-result layout shows and the adapter is empty. Changing the
     * text to "Spi" brings suggestions back and hides that layout again.
     */
    @Test
    public void textThatMatchesNothingShowsTheNoResultView() throws Exception {
        Activity main = AppRunner.home();
        AutoCompleteTextView box = box(main);

        box.setText("zzq");
        // The condition is never true, so this only waits out the 300 limit before the no-result
        // view is checked.
        AppRunner.settle(() -> false, 300);
        assertTrue(AppRunner.screen(main), AppRunner.shown(main, "fLayout_search_no_result_found"));
        assertEquals(0, box.getAdapter().getCount());

        box.setText("Spi");
        // Waits for at least one suggestion, up to 1500, before checking that the no-result layout
        // has gone.
        AppRunner.settle(() -> box.getAdapter().getCount() > 0, 1500);
        assertFalse(AppRunner.screen(main), AppRunner.shown(main, "fLayout_search_no_result_found"));
    }

    /**
     * A touch on the empty box shows the suggestion tags. The second tag is "Sea views", and
     * clicking its title opens the collection with id "604", which holds two places.
     */
    @Test
    public void aSuggestionTagOpensItsCollection() throws Exception {
        Activity main = AppRunner.home();
        AutoCompleteTextView box = box(main);
        // A down event and then an up event at (5, 5), with times 0 and meta state 0, make one tap
        // on the box.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AppRunner.settle(() -> AppRunner.shown(main, "recycler_view_suggestions_tags"), 3000);
        RecyclerView tags = (RecyclerView) AppRunner.view(main, "recycler_view_suggestions_tags");
        // Child 1 is the second tag laid out in the recycler view; its "title" text view is both
        // checked and clicked.
        TextView seaViews = (TextView) in(tags.getChildAt(1), "title");
        assertEquals("Sea views", seaViews.getText().toString());

        seaViews.performClick();
        Activity collection = AppRunner.next(main, 3000);

        assertTrue(String.valueOf(collection), collection instanceof CollectionActivityUpdated);
        assertEquals("604", collection.getIntent().getStringExtra("PLACE_LIST_ID"));
        RecyclerView list = (RecyclerView) AppRunner.view(collection, "recycler_view");
        // The list and its adapter may not exist yet, so both are null-checked while waiting for
        // exactly two items.
        AppRunner.settle(() -> list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000);
        // Both sides become sets, so the order of the two places does not matter. The screen dump
        // is the failure message.
        assertEquals(AppRunner.screen(collection), new HashSet<>(Arrays.asList("Trattoria del Porto", "Skyline Lounge")),
                new HashSet<>(places(list)));
    }
}
