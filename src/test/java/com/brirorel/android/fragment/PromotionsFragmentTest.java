package com.brirorel.android.fragment;

import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.manager.PreferenceManager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The city's promotions on Home's third tab and its quick date filter. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsFragmentTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    private static List<String> promotions(Activity main) {
        View promotions = page(main, PromotionsFragment.class);
        ListView list = promotions == null ? null : (ListView) in(promotions, "promotionsListView");
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((PromotionSummary) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Opens the quick date panel, sets "all days" or a day, applies it and lets Home reload (it is
     * rebuilt, so the list is read once it holds the daily discount and the Friday brunch shows or
     * not as expected).
     */
    private static void quickDate(Activity main, boolean allDays, int daysAhead, boolean brunch) throws Exception {
        View promotions = page(main, PromotionsFragment.class);
        in(promotions, "viewFilterView").performClick();
        ((CheckBox) in(promotions, "allDaysCheckBox")).setChecked(allDays);
        if (!allDays) {
            NumberPicker days = (NumberPicker) in(promotions, "number_picker_promotion_date");
            days.setValue(daysAhead);
            shadowOf(days).getOnValueChangeListener().onValueChange(days, 0, daysAhead);
        }
        in(promotions, "applyBtn").performClick();
        AppRunner.settle(() -> promotions(main).contains("20% off the food bill")
                && promotions(main).contains("Friday sky brunch") == brunch, 8000);
    }

    @Test
    public void theQuickDateShowsThePromotionsOfThatDay() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 2);
        assertTrue(promotions(main).contains("20% off the food bill"));

        quickDate(main, true, 0, true);
        assertEquals("ALL DAYS", PreferenceManager.readPreference(main, "PREF_PROMOTIONS_FILTER_DATE"));
        assertTrue(promotions(main) + "\n" + AppRunner.screen(main), promotions(main).contains("Friday sky brunch"));
        assertEquals("For all days", ((TextView) in(page(main, PromotionsFragment.class), "headerText")).getText().toString());

        // A Saturday two to eight days ahead: the Friday brunch does not run then, the daily
        // discount does.
        int saturday = (DateTimeConstants.SATURDAY - LocalDate.now().getDayOfWeek() + 7) % 7;
        if (saturday < 2) {
            saturday += 7;
        }
        quickDate(main, false, saturday, false);
        assertEquals(LocalDate.now().plusDays(saturday).toString("yyyy-MM-dd"),
                PreferenceManager.readPreference(main, "PREF_PROMOTIONS_FILTER_DATE"));
        assertFalse(promotions(main).toString(), promotions(main).contains("Friday sky brunch"));
        assertTrue(promotions(main).toString(), promotions(main).contains("20% off the food bill"));
    }

    @Test
    public void theQuickDateOpensOnTheStoredTodayLabel() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 2);
        View promotions = page(main, PromotionsFragment.class);

        in(promotions, "viewFilterView").performClick();

        // The start stores the label TODAY; the panel reads it as today, not as a date to parse.
        assertEquals("For TODAY", ((TextView) in(promotions, "headerText")).getText().toString());
        assertEquals(0, ((NumberPicker) in(promotions, "number_picker_promotion_date")).getValue());
        assertEquals("TODAY", PreferenceManager.readPreference(main, "PREF_PROMOTIONS_FILTER_DATE"));
    }
}
