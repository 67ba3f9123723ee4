/*
 * A Robolectric test opens the first promotion on Home's Promotions tab (tab 2) and checks that
 * the promotion screen shows that promotion's name and place, plus a time on its current-slot
 * button. The expected values are read from the list's own adapter item.
 */
package com.brirorel.android.activities;

import static com.brirorel.android.HomeSteps.in;
import static com.brirorel.android.HomeSteps.page;
import static com.brirorel.android.HomeSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.fragment.PromotionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A promotion's page, opened from the Promotions tab, with its slots. */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @Test
    public void aPromotionOpensWithItsDetailsAndTimeSlots() throws Exception {
        Activity main = AppRunner.home();
        tab(main, 2);
        ListView list = (ListView) in(page(main, PromotionsFragment.class), "promotionsListView");
        // Item 0 is read before the click, so the expectations come from the same data the row
        // shows.
        PromotionSummary first = (PromotionSummary) list.getAdapter().getItem(0);

        list.getChildAt(0).performClick();
        Activity promotion = AppRunner.next(main, 3000);

        assertTrue(String.valueOf(promotion), promotion instanceof PromotionActivity_);
        // Waits up to 8000 until btnCurrent is shown and holds text, so the checks below do not
        // read an empty button.
        AppRunner.settle(() -> AppRunner.shown(promotion, "btnCurrent")
                && ((TextView) AppRunner.view(promotion, "btnCurrent")).getText().length() > 0, 8000);
        assertEquals(first.getName(), ((TextView) AppRunner.view(promotion, "promotionNameTxt")).getText().toString());
        assertEquals(first.getPlaceName(), ((TextView) AppRunner.view(promotion, "restaurantTxt")).getText().toString());
        // The time must be two digits, a colon, two digits and AM or PM, as in "08:00 PM";
        // failures print the screen.
        assertTrue(AppRunner.screen(promotion), ((TextView) AppRunner.view(promotion, "btnCurrent")).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
    }
}
