package com.brirorel.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.brirorel.android.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs K2 (My favorites) and L2 (My rewards) from the side menu, signed in as Sara. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndRewardsTest {
    private Activity main;

    @Before
    public void signIn() throws Exception {
        AppRunner.backend();
        main = AppRunner.signIn("sara@example.com", "Passw0rd!");
    }

    @Test
    public void myFavoritesListsSarasPlaces() throws Exception {
        MineSteps.menu(main, "My favorites");
        AppRunner.settle(() -> AppRunner.shown(main, "favoritesListView"), 10000);

        String screen = AppRunner.screen(main);
        assertNotNull(screen, MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Skyline Lounge"));
        assertNotNull(screen, MineSteps.row(main, "favoritesListView", "restaurantNameTxt", "Trattoria del Porto"));
    }

    @Test
    public void myRewardsShowsThePointsTheBackendCounts() throws Exception {
        String info = MineSteps.http(main, "loyalty/user-info?countryId=1&cityId=1");
        String available = info.replaceAll(".*\"availablePoints\":\\{\"value\":\"(\\d+)\".*", "$1");

        MineSteps.menu(main, "My rewards");
        AppRunner.settle(() -> AppRunner.shown(main, "tv_earned_points"), 10000);

        assertEquals(AppRunner.screen(main), available,
                ((TextView) AppRunner.view(main, "tv_earned_points")).getText().toString());
    }
}
