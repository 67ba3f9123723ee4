/*
 * Exercises a place's page through its UI. Each test starts from Home, signed out or signed in,
 * and opens the place either by tapping its row or by an intent that names it. The static helpers
 * are shared with BranchLaunchActivityTest: openFromList finds and taps a row, opened waits until
 * the page has loaded, started takes the next launched intent and checks that it resolves, text
 * and selectTab read and switch views, and availabilityBar searches nested fragment managers for
 * the availability picker. Most tests tap a control, then check the intent it started or start it
 * with AppRunner.start and assert on the new screen. Expected names, numbers and coordinates are
 * those the backend replacement serves.
 */
package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.fragment.SelectAvailabilityFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

/** A place's page, its tabs, photos, map, reviews, menu and offline places. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Every test needs the backend replacement running before Home is launched.
        AppRunner.backend();
    }

    /** Lets the frames the screens still asked for run while the app is up, not in the next test. */
    @After
    public void drawPendingFrames() {
        // idleFor moves the paused main looper's clock forward 100 ms and runs whatever falls due,
        // so callbacks posted late in a test finish before teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the row of the named place in Home's restaurant list, as the list's adapter binds it. */
    static Activity openFromList(Activity main, String name) throws Exception {
        // A null here means Home is not showing its restaurant list; the screen dump shows what it
        // shows instead.
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        assertNotNull(AppRunner.screen(main), list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built from the adapter with no recycled view rather than read from the
            // ListView's children, so places scrolled out of sight are found too.
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.restaurantNameTxt);
            // contentEquals compares against the CharSequence directly, which need not be a
            // String.
            if (title != null && name.contentEquals(title.getText())) {
                // The row is clicked directly, so the place opens only if the adapter gives the
                // row its own click listener; ListView's item-click listener is not reached this
                // way.
                row.performClick();
                // The next activity gets 5 seconds to start, then opened waits for its content.
                return opened(AppRunner.next(main, 5000));
            }
        }
        // No row matched; the screen dump in the message shows which names the list did hold.
        throw new AssertionError(name + " is not in the list:\n" + AppRunner.screen(main));
    }

    /** Waits until the place's page has loaded its details, reviews and promotions. */
    static Activity opened(Activity place) throws Exception {
        // The view pager appears only after the details have loaded, so it marks the page as
        // ready; the wait is up to 15 seconds.
        AppRunner.settle(() -> AppRunner.shown(place, "viewPager"), 15000);
        // A condition that never holds makes settle run the full 300 ms, which lets the reviews
        // and promotions requested after the pager appeared arrive.
        AppRunner.settle(() -> false, 300);
        return place;
    }

    /** The intent the activity started next; it must name a screen the app registers. */
    static Intent started(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it polled, because a captured local
        // variable must be effectively final.
        Intent[] next = new Intent[1];
        // A permission request is the system's dialog, not a screen of the app: passed over.
        AppRunner.settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()), 5000);
        // Still null after the 5-second wait means that no screen of the app was started.
        assertNotNull("nothing started from\n" + AppRunner.screen(from), next[0]);
        // Implicit intents, such as a chooser or ACTION_VIEW, have no component and are returned
        // unchecked; an explicit one must resolve against the manifest.
        if (next[0].getComponent() != null) {
            assertNotNull(next[0].getComponent() + " is not registered",
                    from.getPackageManager().resolveActivity(next[0], 0));
        }
        return next[0];
    }

    static String text(Activity activity, String id) {
        // Fails with a ClassCastException if the id names no TextView, and with a
        // NullPointerException if no such view is on screen.
        return ((TextView) AppRunner.view(activity, id)).getText().toString();
    }

    static void selectTab(Activity place, String title) throws Exception {
        TabLayout tabs = (TabLayout) AppRunner.view(place, "tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // startsWith lets a caller pass "Promotions" for a tab whose title also carries a
            // count, such as "Promotions (1)".
            if (tabs.getTabAt(i).getText().toString().startsWith(title)) {
                tabs.getTabAt(i).select();
                // Gives the newly selected page 300 ms on the looper before the caller reads it.
                AppRunner.settle(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no tab " + title + "\n" + AppRunner.screen(place));
    }

    static SelectAvailabilityFragment availabilityBar(FragmentManager fragments) {
        // Depth-first: each fragment is tested, then its child fragments, so the picker is found
        // however deeply it is nested.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof SelectAvailabilityFragment) {
                return (SelectAvailabilityFragment) fragment;
            }
            SelectAvailabilityFragment inner = availabilityBar(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        // Null when no fragment at any depth is the picker; a caller that uses the result straight
        // away then fails with a NullPointerException.
        return null;
    }

    @Test
    public void aRowOfTheListOpensThePlaceWithItsTabsAndOffer() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        String screen = AppRunner.screen(place);
        assertTrue(screen, place instanceof PlaceActivity_);
        assertEquals(screen, "Trattoria del Porto", text(place, "titleTxt"));
        assertEquals(screen, "Italian", text(place, "cuisineTxt"));
        TabLayout tabs = (TabLayout) AppRunner.view(place, "tabs");
        // The page has four tabs, and the third, index 2, carries the promotion count in its
        // title.
        assertEquals(screen, 4, tabs.getTabCount());
        assertEquals(screen, "Promotions (1)", tabs.getTabAt(2).getText().toString());
        // The exclusive discount's label: the number in bold, then the rest of the offer's words.
        assertEquals(screen, "20% off", text(place, "tv_title_promo_discount"));

        AppRunner.view(place, "btn_get_it_now").performClick();
        // The offer button must start the promotion screen with the offer's id as a string extra.
        Intent offer = started(place);
        assertEquals(PromotionActivity_.class.getName(), offer.getComponent().getClassName());
        assertEquals("501", offer.getStringExtra("PROMOTION_ID"));
    }

    @Test
    public void theOverviewShowsTheDetailsAndSharesThePlaceAndItsLocation() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        String screen = AppRunner.screen(place);
        assertEquals(screen, "Italian, Seafood", text(place, "cuisinesTxt"));
        assertEquals(screen, "Marina Walk, Tower 4", text(place, "tv_street_location_name"));
        assertEquals(screen, "Marco Bellini", text(place, "executiveChefTxt"));

        // Both share buttons open a chooser; the actual send intent is inside it, as EXTRA_INTENT.
        AppRunner.view(place, "btn_share_location").performClick();
        Intent shareLocation = started(place).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shareLocation.getAction());
        // The text begins with the place's name and a directions link built from its latitude and
        // longitude; only the start is compared, so whatever follows may change.
        assertTrue(shareLocation.getStringExtra(Intent.EXTRA_TEXT),
                shareLocation.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                        "Trattoria del Porto Location : http://maps.google.com/maps?daddr=25.0805,55.1403"));

        AppRunner.view(place, "shareImg").performClick();
        Intent share = started(place).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing the place only has to put a link somewhere in the text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    @Test
    public void aFeatureTagOfThePlaceFiltersHomeByIt() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");
        ViewGroup tags = (ViewGroup) AppRunner.view(place, "rLayoutRecommended");
        Button seaView = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each child of the tag layout is an inflated item; findViewById finds the tag button
            // inside it, and children without one are passed over.
            Button tag = ((View) tags.getChildAt(i)).findViewById(R.id.btnCustomRecommended);
            if (tag != null && tag.getText().toString().equals("Sea view")) {
                seaView = tag;
            }
        }
        assertNotNull(AppRunner.screen(place), seaView);

        seaView.performClick();
        // The tag's intent is started explicitly because started only reads it; Home then loads
        // its list filtered by the tag.
        Activity home = AppRunner.start(started(place));
        AppRunner.settle(() -> AppRunner.shown(home, "restaurantsListView"), 10000);

        ListView list = (ListView) AppRunner.view(home, "restaurantsListView");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PlaceSummaryInList) list.getAdapter().getItem(i)).getName());
        }
        // Sorted by natural order, so the check does not depend on the order the backend returns.
        names.sort(null);
        assertEquals(AppRunner.screen(home), Arrays.asList("Skyline Lounge", "Trattoria del Porto"), names);
        // The filter label counts the active filters; one tag gives "Filters (1)".
        assertTrue(AppRunner.screen(home), text(home, "filterTagTxt").startsWith("Filters (1)"));
    }

    @Test
    public void aSlotPickedOnThePlacePageGoesOnToItsAreas() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        // Tomorrow, whatever the hour: today's default time may already have passed.
        AppRunner.view(place, "viewFindTable").performClick();
        // Index 1 of the date picker is the day after index 0; onValueChange is called by hand
        // because NumberPicker.setValue does not notify its listener.
        NumberPicker date = (NumberPicker) AppRunner.view(place, "number_picker_date");
        date.setValue(1);
        availabilityBar(((AppCompatActivity) place).getSupportFragmentManager()).onValueChange(date, 0, 1);
        // The search shows the slot buttons; btnCurrent appearing marks the results as in.
        AppRunner.view(place, "btnFindTable").performClick();
        AppRunner.settle(() -> AppRunner.shown(place, "btnCurrent"), 10000);

        String screen = AppRunner.screen(place);
        assertTrue(screen, text(place, "txtFindTable").contains(place.getString(R.string.tomorrow)));
        // The available-slots label must show alongside the current slot button.
        assertTrue(screen, AppRunner.shown(place, "tv_slot_available_resturanst"));
        // The slot's label is kept so the next screen can be checked for the same time.
        String slot = text(place, "btnCurrent");
        AppRunner.view(place, "btnCurrent").performClick();
        Intent areas = started(place);
        // The place has an indoor room and a terrace: the guest chooses one first.
        assertEquals(AreaSelectionActivity_.class.getName(), areas.getComponent().getClassName());
        // The TIME extra must equal the tapped slot's label, so the areas screen carries on with
        // that slot.
        assertEquals(slot, areas.getStringExtra("TIME"));
    }

    @Test
    public void photosOpenFromTheHeaderAndFromTheStrip() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        // The header image opens the photo grid, which must hold the place's three photos.
        AppRunner.view(place, "restaurantImg").performClick();
        Activity photos = AppRunner.start(started(place));
        assertEquals(3, ((GridView) AppRunner.view(photos, "gridview")).getAdapter().getCount());

        RecyclerView strip = (RecyclerView) AppRunner.view(place, "recycler_view_photo");
        // The second photo of the strip, index 1, must open the pager at that same position.
        strip.getChildAt(1).performClick();
        Intent pager = started(place);
        assertEquals(PlaceImagesPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The default -1 tells a missing extra apart from position 0.
        assertEquals(1, pager.getIntExtra("SELECTED_IMAGE_POSITION", -1));
        Activity pages = AppRunner.start(pager);
        assertTrue(AppRunner.screen(pages), AppRunner.shown(pages, "viewPager"));
    }

    @Test
    public void theMapOfThePlaceGivesDirections() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        AppRunner.view(place, "img_snapshot_map").performClick();
        Activity map = AppRunner.start(started(place));
        // Lets the map screen finish drawing before the text of its map view, which must name the
        // place, is read.
        AppRunner.settle(() -> false, 300);
        assertTrue(AppRunner.screen(map), text(map, "map").contains("Trattoria del Porto"));

        AppRunner.view(map, "getDirectionsBtn").performClick();
        // Directions leave the app as an ACTION_VIEW with the destination's coordinates; the
        // intent is read directly because it names no component of the app.
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().contains("daddr=25.0805,55.1403"));
    }

    @Test
    public void aGuestWhoDinedThereWritesAReview() throws Exception {
        // Signs in a guest with a past booking at this place, then waits for Home's list to load.
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        AppRunner.settle(() -> AppRunner.shown(main, "restaurantsListView"), 15000);
        Activity place = openFromList(main, "Sakura Garden");
        selectTab(place, "Reviews");
        // The review button appears only after the reviews tab has loaded.
        AppRunner.settle(() -> AppRunner.shown(place, "leaveReviewBtn"), 5000);

        // Sara dined there 12 days ago: she may review it (or update her review, if a test wrote one).
        AppRunner.view(place, "leaveReviewBtn").performClick();
        Activity review = AppRunner.start(started(place));
        ((RatingBar) AppRunner.view(review, "foodRatingView")).setRating(4);
        ((RatingBar) AppRunner.view(review, "serviceRatingView")).setRating(5);
        ((RatingBar) AppRunner.view(review, "atmosphereRatingView")).setRating(3);
        // nanoTime makes the comment unique, so finding it later proves this run's review was
        // saved, even when an earlier run left a review.
        String comment = "Omakase worth the wait " + System.nanoTime();
        ((TextView) AppRunner.view(review, "userComment")).setText(comment);
        AppRunner.view(review, "shareExperienceBtn").performClick();

        // After sending, the review screen starts the place page again.
        Intent back = started(review);
        assertEquals(PlaceActivity_.class.getName(), back.getComponent().getClassName());
        // SELECTED_TAB tells the reopened page which tab to show; the default -1 would mean the
        // extra is missing.
        assertEquals(2, back.getIntExtra("SELECTED_TAB", -1));
        Activity again = opened(AppRunner.start(back));
        // The comment shows once the reopened page has fetched its reviews.
        AppRunner.settle(() -> AppRunner.screen(again).contains(comment), 5000);
        assertTrue(AppRunner.screen(again), AppRunner.screen(again).contains(comment));
    }

    @Test
    public void onlyAGuestWhoDinedThereMayReview() throws Exception {
        // Opened from Home while signed out.
        Activity place = openFromList(AppRunner.home(), "Sakura Garden");
        selectTab(place, "Reviews");
        AppRunner.settle(() -> AppRunner.shown(place, "leaveReviewBtn"), 5000);

        // A guest is asked to log in first; Karim has not dined there, so he is told he may not.
        AppRunner.view(place, "leaveReviewBtn").performClick();
        Activity login = AppRunner.start(started(place));
        // The log-in screen is ready once its button shows.
        AppRunner.settle(() -> AppRunner.shown(login, "loginBtn"), 5000);
        ((TextView) AppRunner.view(login, "emailEditText")).setText("karim@example.com");
        ((TextView) AppRunner.view(login, "passwordEditText")).setText("Karim2024");
        AppRunner.view(login, "loginBtn").performClick();
        String refusal = login.getString(R.string.cannot_review_message);
        // The refusal comes as a toast once log-in has completed and the guest's past visits have
        // been checked; the wait is up to 10 seconds.
        AppRunner.settle(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(AppRunner.screen(login), refusal, ShadowToast.getTextOfLatestToast());

        // He is sent back to the place.
        Intent back = started(login);
        assertEquals(PlaceActivity_.class.getName(), back.getComponent().getClassName());
        // It names no place: the page below must take it as a new intent (single-top, CLEAR_TOP).
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The manifest's single-top launch mode together with CLEAR_TOP is what hands the intent
        // to the page already open instead of opening a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                place.getPackageManager().resolveActivity(back, 0).activityInfo.launchMode);
        // Opened again, signed in now, the page offers him no button there.
        Intent again = new Intent(place, PlaceActivity_.class);
        // Names the place alone, as the search does.
        again.putExtra("PLACE_NAME", "Sakura Garden");
        Activity reopened = opened(AppRunner.start(again));
        selectTab(reopened, "Reviews");
        // The button must exist and be GONE; both are waited for, since a missing view and a shown
        // view are different failures.
        AppRunner.settle(() -> AppRunner.view(reopened, "leaveReviewBtn") != null
                && AppRunner.view(reopened, "leaveReviewBtn").getVisibility() == View.GONE, 5000);
        assertNotNull(AppRunner.screen(reopened), AppRunner.view(reopened, "leaveReviewBtn"));
        assertEquals(AppRunner.screen(reopened), View.GONE, AppRunner.view(reopened, "leaveReviewBtn").getVisibility());
    }

    @Test
    public void theMenuAndPromotionsTabsShowThePlacesOwn() throws Exception {
        Activity place = openFromList(AppRunner.home(), "Trattoria del Porto");

        selectTab(place, "Menu");
        assertTrue(AppRunner.screen(place), AppRunner.screen(place).contains("\"Antipasti\""));
        selectTab(place, "Promotions");
        ListView promotions = (ListView) AppRunner.view(place, "lv_place_promotions");
        assertEquals(AppRunner.screen(place), 1, promotions.getCount());
        // The promotion row is built from the adapter and clicked directly, as in openFromList, so
        // the row's own listener must start the promotion screen.
        promotions.getAdapter().getView(0, null, promotions).performClick();
        Intent promotion = started(place);
        assertEquals(PromotionActivity_.class.getName(), promotion.getComponent().getClassName());
    }

    @Test
    public void anOfflinePlaceOffersItsNumberAndSimilarPlaces() throws Exception {
        Activity main = AppRunner.home();
        // As the search opens an offline ("content") place: by name.
        Intent intent = new Intent(main, PlaceActivity_.class);
        intent.putExtra("PLACE_NAME", "Al Fanar Cafe");
        // The offline flag makes the page offer a message and a phone number in place of booking.
        intent.putExtra("IS_OFFLINE_PLACES", true);
        // The place has no reviews yet: its reviews tab must still draw.
        Activity place = opened(AppRunner.start(intent));
        assertEquals("Al Fanar Cafe does not take reservations through the app. Call the cafe to ask for a table.",
                text(place, "tv_attention_mssg"));

        // CALL_PHONE is granted first, so the call button goes straight to ACTION_CALL instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppRunner.view(place, "tv_show_phone_number").performClick();
        // The number is shown in a dialog, which is the latest dialog shown.
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("+97144556677", ((TextView) call.findViewById(R.id.tv_phone_number)).getText().toString());
        call.findViewById(R.id.btn_call_now).performClick();
        Intent dial = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+97144556677", dial.getDataString());

        // Similar places open a restaurant list, which must fill and leave out the offline place
        // itself.
        AppRunner.view(place, "btn_find_similar_restaurants").performClick();
        Activity similar = AppRunner.start(started(place));
        AppRunner.settle(() -> AppRunner.view(similar, "restaurantsListView") != null
                && ((ListView) AppRunner.view(similar, "restaurantsListView")).getCount() > 0, 10000);
        String screen = AppRunner.screen(similar);
        assertTrue(screen, ((ListView) AppRunner.view(similar, "restaurantsListView")).getCount() > 0);
        assertTrue(screen, !screen.contains("Al Fanar Cafe"));
    }
}
