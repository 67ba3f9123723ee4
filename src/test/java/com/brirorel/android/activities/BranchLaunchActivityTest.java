package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.brirorel.android.AppRunner;
import com.brirorel.android.manager.BranchManager;
import com.brirorel.android.manager.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.branch.referral.Branch;
import java.time.Duration;
import java.util.Locale;
import org.joda.time.LocalDate;

/**
 * The app opened from a Branch link. Branch's session asks Branch's servers for the
 * link's data, which cannot be had here; the shadow below answers, as those servers would, with
 * the parameters the link carries. Everything after that answer is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BranchLaunchActivityTest.ShadowBranch.class, instrumentedPackages = "io.branch.referral")
public class BranchLaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Branch's session, answered with the link's own query parameters. */
    @Implements(Branch.class)
    public static class ShadowBranch {
        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener callback, Uri data, Activity activity) {
            JSONObject params = new JSONObject();
            try {
                params.put("+clicked_branch_link", true);
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onInitFinished(params, null);
            return true;
        }
    }

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    /** Lets the frames the screens still asked for run while the app is up, not in the next test. */
    @After
    public void drawPendingFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void forgetTheLink() {
        BranchManager.getInstance().setBranchParameters(null);
    }

    /** The link as the phone hands it to the app: the manifest's intent filter picks the screen. */
    private Activity open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(context.getPackageName());
        ResolveInfo target = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(link + " opens no screen of the app", target);
        intent.setClassName(context, target.activityInfo.name);
        return AppRunner.start(intent);
    }

    @Test
    public void aRestaurantLinkOpensThePlaceInTheLinksCity() throws Exception {
        Activity launch = open("brirorel://open?src_restaurant_details=1&place_id=201&city_id=2");
        assertTrue(launch instanceof BranchLaunchActivity_);

        Activity main = AppRunner.reach(launch, MainActivity_.class);
        assertTrue(AppRunner.screen(launch), main instanceof MainActivity_);
        assertEquals("2", PreferenceManager.readPreference(context, "PREF_SELECTED_CITY_ID"));

        Activity place = PlaceActivityTest.opened(AppRunner.next(main, 10000));
        // The link names the place by id only: its details come from the backend.
        assertEquals(AppRunner.screen(place), "Corniche Road West, Marina Mall side",
                PlaceActivityTest.text(place, "tv_street_location_name"));
        assertEquals(AppRunner.screen(place), "Seafood", PlaceActivityTest.text(place, "cuisinesTxt"));
    }

    @Test
    public void aRestaurantLinkWithATabAndATableOpensThatTabWithThatTable() throws Exception {
        LocalDate day = LocalDate.now().plusDays(3);
        Activity launch = open("brirorel://open?src_restaurant_details=1&place_id=201&city_id=2"
                + "&tab=restaurant_reviews&availability_covers=5&availability_date="
                + Uri.encode(day.toString("EEE dd, MM yyyy", Locale.ENGLISH)) + "&availability_time=21:30");
        Activity main = AppRunner.reach(launch, MainActivity_.class);
        Activity place = PlaceActivityTest.opened(AppRunner.next(main, 10000));

        TabLayout tabs = (TabLayout) AppRunner.view(place, "tabs");
        ViewPager pager = (ViewPager) AppRunner.view(place, "viewPager");
        assertEquals(AppRunner.screen(place), "Reviews", tabs.getTabAt(pager.getCurrentItem()).getText().toString());
        // The place page starts on the day's first open slot (the place opens at noon).
        PlaceActivityTest.selectTab(place, "Overview");
        assertEquals(AppRunner.screen(place), "Table for 5 on " + day.toString("MMM dd, yyyy", Locale.ENGLISH) + " at 12:00 PM",
                PlaceActivityTest.text(place, "txtFindTable"));
    }
}
