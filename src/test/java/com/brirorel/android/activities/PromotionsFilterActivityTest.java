/*
 * A Robolectric test goes from Home's Promotions tab into the promotion filter, picks a date and a
 * neighbourhood through their value-list screens with choose, applies the filter, and checks that
 * Home then lists only the expected promotions and shows a filter tag. promotions() reads the
 * names afresh on each call, so settle can poll it. The test ends by clearing the filter and
 * moving to Sign in while the reload is pending, then checks that the Sign in button is shown.
 */
package com.brirorel.android.activities;

import static com.brirorel.android.HomeSteps.back;
import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.fragment.PromotionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The promotion filter screen, with a date and a neighbourhood from their lists. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsFilterActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    /**
     * Yields an empty set, rather than failing, while the page, list or adapter is missing, so a
     * poll made too early just keeps waiting.
     */
    private static Set<String> promotions(Activity main) {
        View promotions = page(main, PromotionsFragment.class);
        ListView list = promotions == null ? null : (ListView) in(promotions, "promotionsListView");
        Set<String> names = new HashSet<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((PromotionSummary) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Opens the value list of this row, taps the value at this position and comes back. */
    private static void choose(Activity filter, String row, int position, boolean apply) throws Exception {
        // With apply false, the tap on the row alone has to close the value screen, since the
        // finishing check below applies either way.
        AppRunner.view(filter, row).performClick();
        Activity values = AppRunner.next(filter, 3000);
        ListView list = (ListView) AppRunner.view(values, "innerFilterListView");
        in(list.getChildAt(position), "mainView").performClick();
        if (apply) {
            View applyTxt = ((AppCompatActivity) values).getSupportActionBar().getCustomView()
                    .findViewById(values.getResources().getIdentifier("applyTxt", "id", values.getPackageName()));
            applyTxt.performClick();
        }
        assertTrue(values.isFinishing());
        back(values, filter);
    }

    @Test
    public void aDateAndANeighborhoodNarrowThePromotions() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 2);
        in(page(main, PromotionsFragment.class), "filterBtn").performClick();
        Activity filter = AppRunner.next(main, 3000);
        assertTrue(String.valueOf(filter), filter instanceof PromotionsFilterActivity_);
        // The date row starts at TODAY before anything is picked.
        assertEquals("TODAY", ((TextView) AppRunner.view(filter, "txtDate")).getText().toString());

        // The date is picked at position 0 without apply and the neighbourhood at position 1 with
        // apply; the filter then reads ALL DAYS and Downtown Dubai.
        choose(filter, "viewSelectDate", 0, false);
        choose(filter, "viewSelectNeighborhood", 1, true);
        assertEquals("ALL DAYS", ((TextView) AppRunner.view(filter, "txtDate")).getText().toString());
        assertEquals("Downtown Dubai", ((TextView) AppRunner.view(filter, "txtNeighborhood")).getText().toString());

        AppRunner.view(filter, "btnSeeAllPromotions").performClick();
        AppRunner.settle(filter::isFinishing, 5000);
        back(filter, main);
        Set<String> downtown = new HashSet<>(Arrays.asList("Omakase tasting", "Friday sky brunch"));
        // Waits up to 8000 for Home's names to equal the Downtown pair exactly, then asserts it
        // with a screen dump.
        AppRunner.settle(() -> downtown.equals(promotions(main)), 8000);

        assertEquals(AppRunner.screen(main), downtown, promotions(main));
        // Home must still be on page 2, the Promotions tab, after the filter closes.
        assertEquals(2, ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem());
        assertTrue(AppRunner.screen(main), ((TextView) AppRunner.view(main, "filterTagTxt")).getText().toString().contains("Neighborhood"));

        // Clear all, then leave Home for Sign in before the reload answers: the answer finds the
        // promotions gone and the app goes on.
        AppRunner.view(main, "clearAllImg").performClick();
        ListView menu = (ListView) AppRunner.view(main, "left_drawer");
        // Drawer item 0 is clicked with a row view built by the adapter; this is the item that
        // leads to Sign in.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ((FragmentActivity) main).getSupportFragmentManager().executePendingTransactions();
        assertTrue(AppRunner.screen(main), page(main, PromotionsFragment.class) == null);
        // The pause lets the reload's answer arrive after the promotions page is gone.
        AppRunner.settle(() -> false, 2000);
        assertTrue(AppRunner.screen(main), AppRunner.shown(main, "loginBtn"));
    }
}
