/*
 * Drives the favourite heart on a place screen and the My favorites list through the app's UI,
 * with the backend started before each test, and checks the results by asking the backend
 * directly. openPlace finds a Home row by its item's name, clicks it, and returns the next
 * activity once the heart shows. favourite reads the server's state for one place id for the
 * signed-in user. The toggle test reads that state before and after the clicks, so it passes
 * whichever state the account starts in.
 */
package com.brirorel.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.api.objects.PlaceSummaryInList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The heart on a place and My favorites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so each test talks to a running backend; the returned handle is
        // not used here.
        AppRunner.backend();
    }

    /** Opens a place from Home's restaurant list, as a tap on its row does. */
    private static Activity openPlace(Activity main, String name) throws Exception {
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        // Walks the adapter rather than the visible children, so a matching item is found even
        // when its row is off screen; adapter items of other types are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PlaceSummaryInList && name.equals(((PlaceSummaryInList) item).getName())) {
                // Builds a row view for that position from the adapter and clicks it, because the
                // row may not be attached to the list.
                list.getAdapter().getView(i, null, list).performClick();
                Activity place = AppRunner.next(main, 5000);
                AppRunner.settle(() -> AppRunner.shown(place, "favImg"), 10000);
                return place;
            }
        }
        // Reached only when no item matched; the screen dump goes into the failure message.
        throw new AssertionError("no " + name + " on Home\n" + AppRunner.screen(main));
    }

    private static boolean favourite(Activity a, long placeId) throws Exception {
        // Matches the exact text "favourite":true in the response; any other body counts as not
        // favourite.
        return MineSteps.http(a, "user/is_favourite?placeId=" + placeId).contains("\"favourite\":true");
    }

    @Test
    public void theHeartFavoritesAPlaceAndTakesItBack() throws Exception {
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        Activity place = openPlace(main, "Sakura Garden");
        boolean before = favourite(main, 102);

        AppRunner.view(place, "favImg").performClick();
        // Waits until the heart is enabled again before asking the backend, so the read comes
        // after the click's effect.
        AppRunner.settle(() -> AppRunner.view(place, "favImg").isEnabled(), 5000);
        boolean after = favourite(main, 102);
        AppRunner.view(place, "favImg").performClick();
        AppRunner.settle(() -> AppRunner.view(place, "favImg").isEnabled(), 5000);

        // Example: if the place starts as a favourite, before is true and after must be false. The
        // second click must then bring it back to true, which leaves the account as it was found.
        assertEquals(!before, after);
        assertEquals(before, favourite(main, 102));
    }

    @Test
    public void aGuestIsAskedToLogInForTheHeart() throws Exception {
        Activity main = AppRunner.home();
        Activity place = openPlace(main, "Sakura Garden");

        AppRunner.view(place, "favImg").performClick();

        // A guest has no session, so the click must only raise this toast, and its text is
        // compared exactly.
        assertEquals("Login to add a restaurant to your favorite list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myFavoritesListsSarasPlaces() throws Exception {
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        MineSteps.menu(main, "My favorites");
        // Waits for one known row, since the list fills only after the backend answers.
        AppRunner.settle(() -> MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Trattoria del Porto") != null, 10000);

        String screen = AppRunner.screen(main);
        // The screen dump is the failure message, so a missing row shows what was on screen.
        assertNotNull(screen, MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Skyline Lounge"));
        assertNotNull(screen, MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Trattoria del Porto"));

        ListView list = (ListView) AppRunner.view(main, "favoritesListView");
        View row = MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Trattoria del Porto");
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item-click listener with the row's own position and id;
        // this differs from calling performClick on the row.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity place = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(place, "favImg"), 10000);
        assertTrue(String.valueOf(place), place instanceof PlaceActivity_);
        // Looks for the name wrapped in quotes in the screen dump, so it must be shown as a whole
        // text.
        assertTrue(AppRunner.screen(place), AppRunner.screen(place).contains("\"Trattoria del Porto\""));
    }
}
