/*
 * Checks the loyalty screens for a signed-in user and for a guest. Each test compares what the UI
 * shows with stored preferences or with the backend's own answer. The pop-up test advances the
 * main looper past the sign-in delay and then scans the shown dialogs for the points view. The My
 * rewards test reads the expected number from the backend before opening the screen, so it follows
 * whatever the account holds.
 */
package com.brirorel.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Rewards landing for a guest, My rewards and the points pop-up. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @Test
    public void signingInWithEnoughPointsShowsTheRedeemPopUpOnce() throws Exception {
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        // The pop-up comes a second after the sign-in (a delayed message of the main looper).
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // A one-slot array lets the lambda hand out the view it found, because a lambda cannot
        // assign a local variable.
        TextView[] points = new TextView[1];
        AppRunner.settle(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a dialog that is still showing and holds the points view counts; dialogs
                // that have closed are passed over.
                if (d.isShowing() && d.findViewById(MineSteps.id(main, "tv_current_points")) != null) {
                    points[0] = d.findViewById(MineSteps.id(main, "tv_current_points"));
                }
            }
            return points[0] != null;
        }, 3000);

        assertNotNull(AppRunner.screen(main), points[0]);
        // The shown points must match the value stored at sign-in. The flag must read YES, which
        // is what keeps the pop-up from coming back.
        assertEquals(PreferenceManager.readPreference(main, "USER_AVAILABLE_LOYALTY_POINT"), points[0].getText().toString());
        assertEquals("YES", PreferenceManager.readPreference(main, "DONT_SHOW_USER_AVAILABLE_LOYALTY_POINT_POP_UP"));
    }

    @Test
    public void myRewardsShowsThePointsTheBackendCounts() throws Exception {
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        String info = MineSteps.http(main, "loyalty/user-info?countryId=1&cityId=1");
        // The regex keeps only the digits of availablePoints.value. If the pattern misses,
        // replaceAll returns the whole body, and the assert fails and shows it.
        String available = info.replaceAll(".*\"availablePoints\":\\{\"value\":\"(\\d+)\".*", "$1");

        MineSteps.menu(main, "My rewards");
        AppRunner.settle(() -> AppRunner.shown(main, "tv_earned_points"), 10000);

        assertEquals(AppRunner.screen(main), available,
                ((TextView) AppRunner.view(main, "tv_earned_points")).getText().toString());
    }

    @Test
    public void aGuestSeesTheRewardsLandingAndIsAskedToLogInToClaim() throws Exception {
        Activity main = AppRunner.home();
        MineSteps.menu(main, "Rewards");
        AppRunner.settle(() -> AppRunner.shown(main, "btn_landing_my_loyalty"), 5000);

        String screen = AppRunner.screen(main);
        // The guest landing shows the redeem thresholds as plain texts, 500 points and 25.00, and
        // both are compared exactly.
        assertEquals(screen, "500", ((TextView) AppRunner.view(main, "tv_min_points_to_redeem_two")).getText().toString());
        assertEquals(screen, "25.00", ((TextView) AppRunner.view(main, "tv_min_value_to_redeem_two")).getText().toString());

        // A guest pressing the claim button must be sent to the loyalty login screen.
        AppRunner.view(main, "btn_landing_my_loyalty").performClick();
        Activity login = AppRunner.next(main, 5000);
        assertTrue(String.valueOf(login), login instanceof com.brirorel.android.activities.MyLoyaltyLoginActivity);
    }
}
