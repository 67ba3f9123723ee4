package com.brirorel.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.api.objects.PlaceSummaryInList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The city page of places (BrirorelAPIV2.getPageRestaurantsOfSelectedCity) paged to its end with
 * the filters saved as the filter screen saves them; the filters themselves are driven through
 * the filter screen (PlacesFilterActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesFiltersManagerTest {
    private Activity main;

    @Before
    public void home() throws Exception {
        AppRunner.backend();
        main = AppRunner.home();
    }

    @After
    public void clearFilters() {
        PlacesFiltersManager.clearAllFilters(main);
    }

    private static List<String> names(List<? extends PlaceSummaryInList> places) {
        List<String> names = new ArrayList<>();
        for (PlaceSummaryInList place : places) {
            names.add(place.getName());
        }
        return names;
    }

    private void save(String cuisines, String neighborhoods, String prices) {
        PreferenceManager.savePreference(main, "PREF_FILTER_CUISINE", cuisines);
        PreferenceManager.savePreference(main, "PREF_FILTER_NEIBORHOOD", neighborhoods);
        PreferenceManager.savePreference(main, "PREF_FILTER_PRICE_RANGE", prices);
    }

    private static TreeSet<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void theRestaurantsListPagesTheFilteredPlacesToTheirEnd() throws Exception {
        save("All", "Downtown Dubai", "All");
        // As a neighbourhood picked in the search box: the filtered first page, then Home.
        ((MainActivity) main).applySearchFilter();
        AppRunner.settle(() -> AppRunner.shown(main, "filterTagTxt") && list().getCount() == 2, 15000);
        assertEquals(AppRunner.screen(main), 2, list().getCount());
        assertEquals(1, PlacesManager.pageNumber);

        // Reaching the last row asks for the next page with the same filters; an empty one ends
        // the list, and the last row shows its place instead of the loading footer.
        list().setSelection(1);
        AppRunner.settle(() -> PlacesManager.pageNumber == 2 && lastRowShown(), 15000);

        assertEquals(2, PlacesManager.pageNumber);
        assertTrue(AppRunner.screen(main), lastRowShown());
        assertEquals(2, list().getCount());
        List<String> loaded = names(CacheManagerUpdated.getInstance().getLoadedCityPlaces());
        assertEquals(set("Sakura Garden", "Skyline Lounge"), new TreeSet<>(loaded));
        assertEquals(2, loaded.size());
    }

    private ListView list() {
        return (ListView) AppRunner.view(main, "restaurantsListView");
    }

    private boolean lastRowShown() {
        ListView list = list();
        if (list.getLastVisiblePosition() != list.getCount() - 1 || list.getChildCount() == 0) {
            return false;
        }
        View row = list.getChildAt(list.getChildCount() - 1);
        return row.findViewById(row.getResources().getIdentifier("mainLayout", "id", main.getPackageName())).getVisibility() == View.VISIBLE;
    }
}
