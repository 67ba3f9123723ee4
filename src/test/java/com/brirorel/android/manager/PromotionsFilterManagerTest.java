package com.brirorel.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.response.PromotionsApiResponse;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TreeSet;

/**
 * The city's promotions (BrirorelAPIV2.getPromotionsOfSelectedCity) with the filters saved as
 * the promotion filter screen saves them, through the main screen's call.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsFilterManagerTest {
    private Activity main;

    @Before
    public void home() throws Exception {
        AppRunner.backend();
        main = AppRunner.home();
    }

    @After
    public void clearFilters() {
        PromotionsFilterManager.clearAllFilters(main);
    }

    private void save(String date, String cuisines, String neighborhoods, String type, String promotionTypes) {
        PreferenceManager.savePreference(main, "PREF_PROMOTIONS_FILTER_DATE", date);
        PreferenceManager.savePreference(main, "PREF_PROMOTIONS_FILTER_CUISINE", cuisines);
        PreferenceManager.savePreference(main, "PREF_PROMOTIONS_FILTER_NEIBORHOOD", neighborhoods);
        PreferenceManager.savePreference(main, "PREF_PROMOTIONS_FILTER_TYPE", type);
        PreferenceManager.savePreference(main, "PREF_PROMOTIONS_FILTER_PROMOTION_TYPES", promotionTypes);
    }

    /** The ids of the promotions that the main screen's filtered call caches for Home. */
    private TreeSet<Long> filtered() throws Exception {
        CacheManagerUpdated cache = CacheManagerUpdated.getInstance();
        PromotionsApiResponse before = cache.getSelectedPromotionsApiResponse();
        ((MainActivity) main).getFilteredPromotions();
        AppRunner.settle(() -> cache.getSelectedPromotionsApiResponse() != before, 15000);
        assertNotSame("the promotions did not load", before, cache.getSelectedPromotionsApiResponse());
        TreeSet<Long> ids = new TreeSet<>();
        List<PromotionSummary> promotions = cache.getSelectedPromotionsApiResponse().getResult().getPromotions();
        for (PromotionSummary promotion : promotions) {
            ids.add(promotion.getId());
        }
        return ids;
    }

    private static TreeSet<Long> ids(Long... ids) {
        return new TreeSet<>(java.util.Arrays.asList(ids));
    }

    private static String next(int dayOfWeek) {
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek() != dayOfWeek) {
            day = day.plusDays(1);
        }
        return day.toString("yyyy-MM-dd");
    }

    @Test
    public void theSavedFiltersNarrowTheCityPromotions() throws Exception {
        // Dubai: 501 at Trattoria del Porto (Marina, every day), 502 at Sakura Garden (Downtown,
        // Japanese, not on Mondays), 505 at Skyline Lounge (Downtown, brunch on Fridays).
        save("ALL DAYS", "All", "All", "All", "All");
        assertEquals(ids(501L, 502L, 505L), filtered());

        save("ALL DAYS", "Japanese", "All", "All", "All");
        assertEquals(ids(502L), filtered());

        save("ALL DAYS", "All", "Downtown Dubai", "All", "All");
        assertEquals(ids(502L, 505L), filtered());

        save(next(DateTimeConstants.MONDAY), "All", "All", "All", "All");
        assertEquals(ids(501L), filtered());

        save("ALL DAYS", "All", "All", "All", "BRUNCH, DISCOUNT");
        assertEquals(ids(501L, 505L), filtered());

        save("ALL DAYS", "All", "All", "Event", "All");
        assertEquals(ids(), filtered());
    }
}
