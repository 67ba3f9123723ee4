package com.brirorel.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.fragment.SelectAvailabilityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceScratch2Test {
    static Intent started(Activity a) throws Exception {
        Intent[] i = new Intent[1];
        AppRunner.settle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 5000);
        System.out.println("STARTED " + i[0] + (i[0] == null ? "" : " extras " + i[0].getExtras() + " resolves=" + (a.getPackageManager().resolveActivity(i[0], 0) != null)));
        return i[0];
    }
    static SelectAvailabilityFragment find(android.support.v4.app.FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SelectAvailabilityFragment) return (SelectAvailabilityFragment) f;
            SelectAvailabilityFragment s = find(f.getChildFragmentManager());
            if (s != null) return s;
        }
        return null;
    }

    static Activity openFirst(Activity main) throws Exception {
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        list.getChildAt(0).performClick();
        Activity place = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(place, "viewPager"), 15000);
        AppRunner.settle(() -> false, 1000);
        return place;
    }

    @Test
    public void e3() throws Exception {
        AppRunner.backend();
        Activity main = AppRunner.home();
        Activity place = openFirst(main);
        AppRunner.view(place, "viewFindTable").performClick();
        NumberPicker date = (NumberPicker) AppRunner.view(place, "number_picker_date");
        date.setValue(1);
        find(((AppCompatActivity) place).getSupportFragmentManager()).onValueChange(date, 0, 1);
        System.out.println("TEXT " + ((TextView) AppRunner.view(place, "txtFindTable")).getText());
        AppRunner.view(place, "btnFindTable").performClick();
        AppRunner.settle(() -> AppRunner.shown(place, "btnCurrent"), 10000);
        System.out.println(AppRunner.screen(place).replaceAll("(?s)Photos.*", ""));
        AppRunner.view(place, "btnCurrent").performClick();
        Intent i = started(place);
        if (i != null) { Activity n = AppRunner.start(i); AppRunner.settle(() -> false, 1500); System.out.println(AppRunner.screen(n)); }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e7offline() throws Exception {
        AppRunner.backend();
        Activity main = AppRunner.home();
        Intent intent = new Intent(main, PlaceActivity_.class);
        intent.putExtra("PLACE_NAME", "Al Fanar Cafe");
        intent.putExtra("IS_OFFLINE_PLACES", true);
        Activity place = AppRunner.start(intent);
        AppRunner.settle(() -> AppRunner.shown(place, "viewPager"), 15000);
        AppRunner.settle(() -> false, 1000);
        System.out.println(AppRunner.screen(place));
        if (AppRunner.view(place, "tv_show_phone_number") != null) {
            AppRunner.view(place, "tv_show_phone_number").performClick();
            AppRunner.settle(() -> false, 1000);
            started(place);
            System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        }
        AppRunner.view(place, "btn_find_similar_restaurants").performClick();
        Intent i = started(place);
        if (i != null) { Activity n = AppRunner.start(i); AppRunner.settle(() -> false, 3000); System.out.println(AppRunner.screen(n)); }
    }

    @Test
    public void e6() throws Exception {
        AppRunner.backend();
        Activity main = AppRunner.signIn("karim@example.com", "Karim2024");
        AppRunner.settle(() -> AppRunner.shown(main, "restaurantsListView"), 10000);
        System.out.println(AppRunner.screen(main).substring(0, 1500));
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView name = list.getChildAt(k).findViewById(main.getResources().getIdentifier("restaurantNameTxt", "id", main.getPackageName()));
            System.out.println("ROW " + k + " " + (name == null ? null : name.getText()));
        }
        list.getChildAt(2).performClick();
        Activity place = AppRunner.next(main, 5000);
        AppRunner.settle(() -> AppRunner.shown(place, "viewPager"), 15000);
        TabLayout tabs = (TabLayout) AppRunner.view(place, "tabs");
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        AppRunner.settle(() -> AppRunner.shown(place, "leaveReviewBtn"), 5000);
        System.out.println("BTN " + ((TextView) AppRunner.view(place, "leaveReviewBtn")).getText());
        AppRunner.view(place, "leaveReviewBtn").performClick();
        Intent i = started(place);
        Activity review = AppRunner.start(i);
        AppRunner.settle(() -> false, 1000);
        System.out.println(AppRunner.screen(review));
        ((RatingBar) AppRunner.view(review, "foodRatingView")).setRating(4);
        ((TextView) AppRunner.view(review, "userComment")).setText("Scratch comment");
        AppRunner.view(review, "shareExperienceBtn").performClick();
        Intent back = started(review);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        if (back != null) { Activity p2 = AppRunner.start(back); AppRunner.settle(() -> false, 4000); System.out.println(AppRunner.screen(p2).replaceAll("(?s)^.*viewPager", "")); }
    }
}
