package com.brirorel.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.brirorel.android.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceScratchTest {
    static Activity place;

    static void step(String name, ThrowingRunnable r) {
        System.out.println("===== " + name);
        try { r.run(); } catch (Throwable t) { System.out.println("FAILED " + name); t.printStackTrace(System.out); }
    }
    interface ThrowingRunnable { void run() throws Exception; }

    static Intent started(Activity a) throws Exception {
        Intent[] i = new Intent[1];
        AppRunner.settle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 3000);
        System.out.println("STARTED " + i[0] + (i[0] == null ? "" : " extras " + i[0].getExtras() + " resolves=" + (a.getPackageManager().resolveActivity(i[0], 0) != null)));
        return i[0];
    }
    static void open(Intent i) throws Exception {
        if (i == null || i.getComponent() == null) return;
        Activity a = AppRunner.start(i);
        AppRunner.settle(() -> false, 2000);
        System.out.println(AppRunner.screen(a));
        Intent more = shadowOf(a).getNextStartedActivity();
        if (more != null) System.out.println("AND STARTED " + more);
    }

    @Test
    public void scratch() throws Exception {
        AppRunner.backend();
        Activity main = AppRunner.home();
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        list.getChildAt(0).performClick();
        place = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(place, "viewPager"), 15000);
        AppRunner.settle(() -> false, 1000);
        step("header image", () -> { AppRunner.view(place, "restaurantImg").performClick(); open(started(place)); });
        step("photo strip", () -> { RecyclerView r = (RecyclerView) AppRunner.view(place, "recycler_view_photo"); r.getChildAt(1).performClick(); open(started(place)); });
        step("map", () -> { AppRunner.view(place, "img_snapshot_map").performClick(); Intent i = started(place); if (i != null) { Activity m = AppRunner.start(i); AppRunner.settle(() -> false, 1000); System.out.println(AppRunner.screen(m)); View b = AppRunner.view(m, "getDirectionsBtn"); if (b != null) { b.performClick(); started(m);} } });
        step("share location", () -> { AppRunner.view(place, "btn_share_location").performClick(); Intent i = started(place); if (i != null) System.out.println("TEXT " + ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)); });
        step("share", () -> { AppRunner.view(place, "shareImg").performClick(); started(place); });
        step("get it now", () -> { AppRunner.view(place, "btn_get_it_now").performClick(); started(place); });
        TabLayout tabs = (TabLayout) AppRunner.view(place, "tabs");
        for (int t = 1; t < tabs.getTabCount(); t++) {
            final int tt = t;
            step("tab " + t, () -> { tabs.getTabAt(tt).select(); AppRunner.settle(() -> false, 1500); System.out.println(AppRunner.screen(place).replaceAll("(?s).*viewPager", "viewPager")); });
        }
    }
}
