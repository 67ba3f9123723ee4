/*
 * Walks My reservations as the signed-in test user: Upcoming and Past, points on past rows, the
 * details screen, cancelling with a reason, a refused cancel, editing to a new time, and reviews.
 * Tests that change a reservation first book their own through the backend with book, each on a
 * different day ahead, so rows are found by their date text and no two tests touch the same visit.
 * lastBooked holds the visit id of the latest booking for later backend checks. The Before step
 * starts the backend, grants permissions and signs in, so main is the signed-in home screen in
 * every test.
 */
package com.brirorel.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.CancelReasonActivity;
import com.brirorel.android.activities.DetailMyReservationActivity;
import com.brirorel.android.activities.EditReservationActivity;
import com.brirorel.android.activities.ReviewActivity;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** My reservations from the side menu, signed in as Sara. */
@RunWith(RobolectricTestRunner.class)
public class MyReservationsTest {
    /**
     * Resource id names of the two lists, and of the name and date texts inside a row.
     */
    private static final String UPCOMING = "recycler_view_my_reservation";
    private static final String PAST = "recycler_view_past_reservation";
    private static final String NAME = "tv_my_reservation_restaurant_name";
    private static final String WHEN = "tv_my_reservation_date_time";

    private Activity main;
    /**
     * Set by every call of book; a test that books twice copies it before the second call.
     */
    private String lastBooked;

    @Before
    public void signIn() throws Exception {
        AppRunner.backend();
        // Granted before sign-in, so the app finds calendar and location permissions already held.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        main = AppRunner.signIn("sara@example.com", "Passw0rd!");
    }

    private void openMyReservations() throws Exception {
        MineSteps.menu(main, "My reservations");
        // Both lists must be shown before any row lookup, since row returns null for rows that are
        // not there yet.
        AppRunner.settle(() -> AppRunner.shown(main, UPCOMING) && AppRunner.shown(main, PAST), 10000);
    }

    /** Books a table of this test's own through the backend; the row's date text. */
    private String book(int days) throws Exception {
        // Example: book(24) reserves at place 101 for 2 covers at 19:00, 24 days from today.
        return book(days, 101);
    }

    /** As book(days), at this place. */
    private String book(int days, long placeId) throws Exception {
        // Counting days from today keeps each booking in the future, which puts it in Upcoming;
        // LocalDate's toString gives yyyy-MM-dd for the date parameter.
        LocalDate day = LocalDate.now().plusDays(days);
        String answer = MineSteps.http(main, "reservation/reserve?placeId=" + placeId + "&covers=2&time=19:00&date=" + day);
        assertTrue(answer, answer.contains("\"success\":true"));
        // (?s) lets the lazy .*? cross line breaks, so the first visitId in the answer is taken.
        lastBooked = answer.replaceAll("(?s).*?\"visitId\":\"(\\d+)\".*", "$1");
        // Matches the row's date text: the month abbreviated in US English, a two-digit day, and
        // the booked 19:00 written as 07:00 PM.
        return day.toString("MMM dd, yyyy", Locale.US) + " at 07:00 PM";
    }

    @Test
    public void upcomingAndPastReservationsAreListed() throws Exception {
        openMyReservations();

        String screen = AppRunner.screen(main);
        // The tab headers carry counts in brackets; only their opening text is matched, so any
        // count passes.
        assertTrue(screen, screen.contains("\"Upcoming (") && screen.contains("\"Past ("));
        View upcoming = MineSteps.row(main, UPCOMING, NAME, "Trattoria del Porto");
        assertNotNull(screen, upcoming);
        // text returns null for a hidden status, so this also checks that the status is shown.
        assertEquals("Confirmed", MineSteps.text(upcoming, main, "tv_my_reservation_status"));
        assertNotNull(screen, MineSteps.row(main, PAST, NAME, "Le Petit Bistro"));
    }

    @Test
    public void pointsOnPastRowsFollowTheVisit() throws Exception {
        openMyReservations();

        View honoured = MineSteps.row(main, PAST, NAME, "Trattoria del Porto");
        View cancelled = MineSteps.row(main, PAST, NAME, "Le Petit Bistro");
        String screen = AppRunner.screen(main);
        assertEquals(screen, "+ 100", MineSteps.text(honoured, main, "tv_set_loyalty_points"));
        assertEquals(screen, "Cancelled", MineSteps.text(cancelled, main, "tv_my_reservation_status"));
        // A cancelled visit earns no points, so its points text must be hidden, while its suggest
        // button offers to reserve again.
        assertNull(screen, MineSteps.text(cancelled, main, "tv_set_loyalty_points"));
        assertEquals(screen, "Reserve", MineSteps.text(cancelled, main, "tv_my_reservation_suggest"));
    }

    @Test
    public void aRowOpensTheReservationDetails() throws Exception {
        // 24 days ahead is a day no other test books, so the date text picks out this booking's
        // row alone.
        String when = book(24);
        openMyReservations();

        // Clicking the whole row, rather than one of its buttons, opens the details.
        MineSteps.row(main, UPCOMING, WHEN, when).performClick();
        Activity details = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(details, "tv_view_cancel_reservation"), 5000);

        assertTrue(details instanceof DetailMyReservationActivity);
        String screen = AppRunner.screen(details);
        assertEquals(screen, "Trattoria del Porto", ((TextView) AppRunner.view(details, "tv_view_restaurant_name")).getText().toString());
        assertEquals(screen, "07:00 PM", ((TextView) AppRunner.view(details, "tv_view_time")).getText().toString());
        // An upcoming visit must offer the edit link on its details screen.
        assertTrue(screen, AppRunner.shown(details, "tv_view_edit_my_reservation"));
    }

    @Test
    public void cancellingAsksWhyAndTheReservationLeavesUpcoming() throws Exception {
        String when = book(25);
        openMyReservations();

        // The row's own cancel link opens a confirm dialog, and its positive button is pressed.
        MineSteps.row(main, UPCOMING, WHEN, when).findViewById(MineSteps.id(main, "tv_my_reservation_cancel")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm opens the details screen, which in turn opens the reason screen; the details
        // status already reads Cancelled.
        Activity details = AppRunner.next(main, 5000);
        Activity why = AppRunner.next(details, 5000);
        AppRunner.settle(() -> AppRunner.shown(why, "btn_submit_reason"), 5000);
        assertTrue(AppRunner.screen(details), why instanceof CancelReasonActivity);
        assertEquals("Cancelled", ((TextView) AppRunner.view(details, "tv_view_restaurant_status")).getText().toString());

        // Submitting with no reason chosen must raise the select-item toast instead of finishing.
        AppRunner.view(why, "btn_submit_reason").performClick();
        assertEquals(why.getString(why.getResources().getIdentifier("text_select_item", "string", why.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        android.view.ViewGroup reasons = (android.view.ViewGroup) AppRunner.view(why, "recycler_view_radio_button_reason");
        // After the first reason is chosen, a second submit finishes the screen, and the backend
        // must then mark the reason submitted for lastBooked.
        reasons.getChildAt(0).findViewById(MineSteps.id(why, "radio_item")).performClick();
        AppRunner.view(why, "btn_submit_reason").performClick();
        AppRunner.settle(why::isFinishing, 5000);
        assertTrue(AppRunner.screen(why), why.isFinishing());
        String visit = MineSteps.http(main, "reservation/single_reservation?personId=7001&visitId=" + lastBooked);
        assertTrue(visit, visit.contains("\"cancelReasonSubmited\":true"));

        openMyReservations();
        // Reopening the menu entry reloads the lists, and the cancelled booking's date text must
        // be gone from Upcoming.
        assertNull(AppRunner.screen(main), MineSteps.row(main, UPCOMING, WHEN, when));
    }

    /** A cancel the server refuses keeps the row in Upcoming, and the next row's cancel cancels that row's visit. */
    @Test
    public void aRefusedCancelKeepsTheRowAndTheNextRowCancelsItsOwnVisit() throws Exception {
        // At Skyline Lounge, as no other test looks for its rows in Past, where both end up.
        String refused = book(27, 104);
        // Copied now, because the second book call overwrites lastBooked.
        String refusedId = lastBooked;
        String next = book(28, 104);
        openMyReservations();
        // Cancels the first visit directly on the backend after the list has loaded, so its row is
        // still shown when its cancel is pressed and the server refuses it.
        MineSteps.http(main, "reservation/cancel?visitId=" + refusedId);

        MineSteps.row(main, UPCOMING, WHEN, refused).findViewById(MineSteps.id(main, "tv_my_reservation_cancel")).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the refusal toast; the row must then still be in Upcoming.
        AppRunner.settle(() -> "This reservation can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("This reservation can no longer be cancelled", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppRunner.screen(main), MineSteps.row(main, UPCOMING, WHEN, refused));

        // The second row's cancel must act on its own visit: lastBooked still holds the second
        // booking's id, and that visit must read cancelled.
        MineSteps.row(main, UPCOMING, WHEN, next).findViewById(MineSteps.id(main, "tv_my_reservation_cancel")).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted cancel opens another screen, and the test only waits for it before asking
        // the backend.
        AppRunner.next(main, 5000);
        String visit = MineSteps.http(main, "reservation/single_reservation?personId=7001&visitId=" + lastBooked);
        assertTrue(visit, visit.contains("\"status\":\"cancelled\""));
    }

    @Test
    public void anEditedReservationMovesToTheNewTime() throws Exception {
        String when = book(26);
        String visitId = lastBooked;
        openMyReservations();

        // The row's edit link opens the edit screen, which is prefilled with the booked 07:00 PM.
        MineSteps.row(main, UPCOMING, WHEN, when).findViewById(MineSteps.id(main, "tv_my_reservation_edit")).performClick();
        Activity edit = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(edit, "findATableBtn"), 5000);
        assertEquals("07:00 PM", ((TextView) AppRunner.view(edit, "timeEditText")).getText().toString());
        AppRunner.view(edit, "findATableBtn").performClick();
        // From here the flow runs like a new booking: pick a slot, skip promotions with no thanks,
        // then confirm and reach the success screen.
        Activity areas = AppRunner.next(edit, 8000);
        AppRunner.settle(() -> button(areas, "07:30 PM") != null, 5000);
        button(areas, "07:30 PM").performClick();
        Activity promotions = AppRunner.next(areas, 8000);
        AppRunner.settle(() -> AppRunner.shown(promotions, "tv_no_thanks"), 5000);
        AppRunner.view(promotions, "tv_no_thanks").performClick();
        Activity confirmation = AppRunner.next(promotions, 8000);
        AppRunner.settle(() -> AppRunner.shown(confirmation, "reserveBtn"), 5000);
        AppRunner.view(confirmation, "reserveBtn").performClick();
        Activity success = AppRunner.next(confirmation, 8000);

        assertTrue(AppRunner.screen(confirmation), success instanceof com.brirorel.android.activities.SuccessActivity_);
        String visit = MineSteps.http(main, "reservation/single_reservation?personId=7001&visitId=" + visitId);
        // The time is matched as the tail ,19,30,0,0] of a number array in the answer, where 19
        // and 30 match the 07:30 PM slot chosen.
        assertTrue(visit, visit.contains(",19,30,0,0]") && visit.contains("\"status\":\"confirmed\""));
    }

    /** The first button with this text on the screen, or null. */
    private static View button(Activity a, String text) {
        // A breadth-first walk over the window's whole view tree, so a button is found wherever
        // the layout puts it; the first match in that order wins.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(a.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            // Only shown Buttons with exactly this text count, and since Button extends TextView
            // the cast holds.
            if (v instanceof android.widget.Button && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
                return v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(k));
                }
            }
        }
        return null;
    }

    private Activity review(String place) throws Exception {
        openMyReservations();
        // The suggest link on a Past row opens the review screen for that visit.
        MineSteps.row(main, PAST, NAME, place).findViewById(MineSteps.id(main, "tv_my_reservation_suggest")).performClick();
        Activity review = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(review, "shareExperienceBtn"), 5000);
        assertTrue(String.valueOf(review), review instanceof ReviewActivity);
        return review;
    }

    @Test
    public void aReviewedVisitsReviewIsSentAgainFromPast() throws Exception {
        Activity review = review("Trattoria del Porto");
        // A visit that was already reviewed opens with its earlier food rating filled in, so food
        // must be above zero.
        float food = ((android.widget.RatingBar) AppRunner.view(review, "foodRatingView")).getRating();
        assertTrue(AppRunner.screen(review), food > 0);

        AppRunner.view(review, "shareExperienceBtn").performClick();
        Activity back = AppRunner.next(review, 5000);

        assertTrue(AppRunner.screen(review), back instanceof com.brirorel.android.activities.MainActivity_);
        // Sending the review returns to the main screen with UPDATE set to true.
        assertTrue(back.getIntent().getBooleanExtra("UPDATE", false));
    }

    /** Add review on a Past row below the first opens the review, and the review is stored. */
    @Test
    public void aReviewAddedFromALaterPastRowIsStored() throws Exception {
        Activity review = review("Sakura Garden");
        ((android.widget.RatingBar) AppRunner.view(review, "serviceRatingView")).setRating(3);
        ((TextView) AppRunner.view(review, "userComment")).setText("Quiet room, fine fish");

        AppRunner.view(review, "shareExperienceBtn").performClick();
        Activity back = AppRunner.next(review, 5000);

        assertTrue(AppRunner.screen(review), back instanceof com.brirorel.android.activities.MainActivity_);
        // The new comment must appear on page 0 of the reviews for place 102.
        String reviews = MineSteps.http(main, "place/102/reviews-v2?page=0");
        assertTrue(reviews, reviews.contains("Quiet room, fine fish"));
    }
}
