/*
 * Checks UIUtils helpers one rule per test, each test a run of input and expected pairs. The
 * Robolectric runner is needed because the connectivity and date tests build a real Activity,
 * which supplies a ConnectivityManager and the app's string resources. Each test builds what it
 * needs and nothing is kept between them, so they run in any order.
 */
package com.brirorel.android.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirorel.android.R;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules of UIUtils that the jobs rest on: the price signs of the lists and the place page, the
 * stored ids of the profile preferences, the start's "try again", the edit screen's date, the
 * weekday that picks a place's own time slots, and the rounding of a group order's total.
 */
@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    @Test
    public void aPriceLevelIsShownAsDollarSigns() {
        // A digit level n becomes n dollar signs, and the spaces around " 3 " are trimmed before
        // the level is read, so it still gives three signs.
        assertEquals("$", UIUtils.getPriceRanges("1"));
        assertEquals("$$$", UIUtils.getPriceRanges(" 3 "));
        // A value that is already signs passes through unchanged, so either stored form reads the
        // same.
        assertEquals("$$", UIUtils.getPriceRanges("$$"));
        // Null and empty both give an empty label rather than an exception.
        assertEquals("", UIUtils.getPriceRanges(null));
        assertEquals("", UIUtils.getPriceRanges(""));
    }

    @Test
    public void storedIdsAreSplitInEitherForm() {
        // The bracketed form has the shape Java's List.toString writes; the brackets and the space
        // after each comma must both go for the ids to equal the plain comma form on the next
        // line.
        assertEquals(Arrays.asList("1", "2", "3"), UIUtils.getIdsFromString("[1, 2, 3]"));
        assertEquals(Arrays.asList("1", "2", "3"), UIUtils.getIdsFromString("1,2,3"));
        assertEquals(Collections.singletonList("7"), UIUtils.getIdsFromString("[7]"));
        // An empty bracket pair must give an empty list, not a list holding one empty string.
        assertEquals(Collections.emptyList(), UIUtils.getIdsFromString("[]"));
        assertEquals(Collections.emptyList(), UIUtils.getIdsFromString(""));
        assertEquals(Collections.emptyList(), UIUtils.getIdsFromString(null));
    }

    @Test
    public void onlineOnlyWithAConnectedNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's default active network is connected, so this first check passes with no
        // setup.
        assertTrue(UIUtils.isOnlineConnectivity(activity));

        // A network that exists but is still CONNECTING counts as offline: having a network is not
        // enough, its state must be connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(UIUtils.isOnlineConnectivity(activity));

        // No active network at all must also give false rather than failing on the null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(UIUtils.isOnlineConnectivity(activity));
    }

    @Test
    public void theEditScreensDateLabelsBecomeApiDates() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();

        // The labels for today and tomorrow come from the app's resources, so the mapping follows
        // the localized strings; each becomes a yyyy-MM-dd date counted from the current day.
        assertEquals(LocalDate.now().toString("yyyy-MM-dd"), UIUtils.getSelectedDate(context.getString(R.string.today), context));
        assertEquals(LocalDate.now().plusDays(1).toString("yyyy-MM-dd"), UIUtils.getSelectedDate(context.getString(R.string.tomorrow), context));
        // A date in the view format is reformatted: "May 06, 2024" becomes "2024-05-06".
        assertEquals("2024-05-06", UIUtils.getSelectedDate("May 06, 2024", context));
    }

    @Test
    public void anApiDateGivesItsWeekday() {
        // 2024-05-06 is a Monday and 2024-05-12 the Sunday six days later; the expected name is
        // the upper-case English weekday.
        assertEquals("MONDAY", UIUtils.getDayOfTheWeek("2024-05-06"));
        assertEquals("SUNDAY", UIUtils.getDayOfTheWeek("2024-05-12"));
        // Only the yyyy-MM-dd form is read: the view format, empty and null all give an empty
        // string instead of an exception.
        assertEquals("", UIUtils.getDayOfTheWeek("May 06, 2024"));
        assertEquals("", UIUtils.getDayOfTheWeek(""));
        assertEquals("", UIUtils.getDayOfTheWeek(null));
    }

    @Test
    public void roundsHalfUpToCents() {
        // 12.345 and 2.675 lie just below the half in binary; the written value decides.
        assertEquals(12.35, UIUtils.roundTwoDecimals(12.345), 0);
        // The expected 2.68 fixes half-up rounding on the decimal the double was written as;
        // rounding the exact binary value, which lies below 2.675, would give 2.67.
        assertEquals(2.68, UIUtils.roundTwoDecimals(2.675), 0);
        // 10.5 and 4.25 are exact in binary, so their sum 14.75 already has two decimals and must
        // come back unchanged.
        assertEquals(14.75, UIUtils.roundTwoDecimals(10.5 + 4.25), 0);
        // 0.1 + 0.2 is 0.30000000000000004 as a double; the zero delta requires the result to be
        // exactly the double 0.3.
        assertEquals(0.3, UIUtils.roundTwoDecimals(0.1 + 0.2), 0);
        // 1.994 lies below the half cent, so it rounds down to 1.99, which shows the rounding is
        // not a ceiling.
        assertEquals(1.99, UIUtils.roundTwoDecimals(1.994), 0);
    }
}
