package com.brirorel.android.scratch;

import static com.brirorel.android.scratch.S.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.brirorel.android.AppRunner;
import com.brirorel.android.fragment.*;
import com.brirorel.android.manager.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Scratch2Test {
    @Before public void b() throws Exception { AppRunner.backend(); }

    static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void availability() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(1);
        AppRunner.settle(() -> false, 500);
        View r = page(main, RestaurantsFragment.class).getView();
        in(r, "viewFindTable").performClick();
        AppRunner.settle(() -> false, 500);
        NumberPicker covers = (NumberPicker) in(r, "number_picker_covers");
        NumberPicker date = (NumberPicker) in(r, "number_picker_date");
        NumberPicker time = (NumberPicker) in(r, "number_picker_time");
        out("PICKERS covers=" + java.util.Arrays.toString(covers.getDisplayedValues()) + "\n date=" + date.getDisplayedValues()[0] + "," + date.getDisplayedValues()[1] + "," + date.getDisplayedValues()[2] + "\n time=" + java.util.Arrays.toString(time.getDisplayedValues()));
        covers.setValue(2); shadowOf(covers).getOnValueChangeListener().onValueChange(covers, 0, 2);
        date.setValue(1); shadowOf(date).getOnValueChangeListener().onValueChange(date, 0, 1);
        int ti = java.util.Arrays.asList(time.getDisplayedValues()).indexOf("08:00 PM");
        time.setValue(ti); shadowOf(time).getOnValueChangeListener().onValueChange(time, 0, ti);
        out("TXT " + ((TextView) in(r, "txtFindTable")).getText());
        in(r, "btnFindTable").performClick();
        AppRunner.settle(() -> false, 3000);
        r = page(main, RestaurantsFragment.class).getView();
        out("AFTER FIND toast=" + ShadowToast.getTextOfLatestToast() + "\n" + dump(r));
    }

    @Test
    public void promotionsQuickDateAndDetail() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(2);
        AppRunner.settle(() -> false, 500);
        View p = page(main, PromotionsFragment.class).getView();
        out("PROMOS " + ((ListView) in(p, "promotionsListView")).getAdapter().getCount());
        ((CheckBox) in(p, "allDaysCheckBox")).setChecked(false);
        in(p, "viewFilterView").performClick();
        AppRunner.settle(() -> false, 500);
        out("QUICK\n" + dump(p));
        ((CheckBox) in(p, "allDaysCheckBox")).setChecked(true);
        in(p, "applyBtn").performClick();
        AppRunner.settle(() -> false, 3000);
        p = page(main, PromotionsFragment.class).getView();
        out("AFTER ALLDAYS tab=" + ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() + " pref=" + PreferenceManager.readPreference(main, "PREF_PROMOTIONS_FILTER_DATE") + "\n" + dump(p));
        ListView lv = (ListView) in(p, "promotionsListView");
        out("COUNT AFTER ALLDAYS " + lv.getAdapter().getCount());
        lv.getChildAt(0).performClick();
        in(lv.getChildAt(0), "mainLayout").performClick();
        Activity d = AppRunner.next(main, 3000);
        AppRunner.settle(() -> false, 3000);
        out("PROMO DETAIL " + d + "\n" + (d == null ? "" : AppRunner.screen(d)) + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    public void xpromotionsFilter() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(2);
        AppRunner.settle(() -> false, 500);
        View p = page(main, PromotionsFragment.class).getView();
        in(p, "filterBtn").performClick();
        Activity f = AppRunner.next(main, 3000);
        AppRunner.settle(() -> false, 800);
        out("PFILTER\n" + AppRunner.screen(f));
        AppRunner.view(f, "viewSelectDate").performClick();
        Activity inner = AppRunner.next(f, 3000);
        AppRunner.settle(() -> false, 500);
        out("INNER DATE\n" + AppRunner.screen(inner));
        ListView il = (ListView) AppRunner.view(inner, "innerFilterListView");
        in(il.getChildAt(0), "mainView").performClick();
        AppRunner.settle(() -> false, 300);
        out("inner finishing=" + inner.isFinishing() + " code=" + shadowOf(inner).getResultCode());
        back(inner, f);
        AppRunner.settle(() -> false, 300);
        AppRunner.view(f, "viewSelectNeighborhood").performClick();
        inner = AppRunner.next(f, 3000);
        AppRunner.settle(() -> false, 500);
        il = (ListView) AppRunner.view(inner, "innerFilterListView");
        for (int i = 0; i < il.getChildCount(); i++) out(" row " + i + " " + ((TextView) in(il.getChildAt(i), "txtValue")).getText());
        in(il.getChildAt(1), "mainView").performClick();
        AppRunner.settle(() -> false, 300);
        ((View) ((android.support.v7.app.AppCompatActivity) inner).getSupportActionBar().getCustomView().findViewById(inner.getResources().getIdentifier("applyTxt","id",inner.getPackageName()))).performClick();
        AppRunner.settle(() -> false, 300);
        out("inner2 finishing=" + inner.isFinishing() + " code=" + shadowOf(inner).getResultCode());
        back(inner, f);
        AppRunner.settle(() -> false, 300);
        out("PFILTER2\n" + AppRunner.screen(f));
        AppRunner.view(f, "btnSeeAllPromotions").performClick();
        AppRunner.settle(() -> f.isFinishing(), 5000);
        out("pf finishing=" + f.isFinishing() + " code=" + shadowOf(f).getResultCode());
        back(f, main);
        AppRunner.settle(() -> false, 2500);
        p = page(main, PromotionsFragment.class).getView();
        out("AFTER PFILTER tab=" + ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() + "\n" + dump(p));
    }

    @Test
    public void collections() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(0);
        AppRunner.settle(() -> false, 500);
        RecyclerView rv = (RecyclerView) AppRunner.view(main, "recycler_view_discover");
        rv.getChildAt(1).performClick();
        Activity coll = AppRunner.next(main, 3000);
        AppRunner.settle(() -> false, 3000);
        out("PROMO COLL\n" + AppRunner.screen(coll));
        AutoCompleteTextView t = (AutoCompleteTextView) AppRunner.view(main, "txtAutoCompleteSearch");
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppRunner.settle(() -> false, 800);
        RecyclerView tags = (RecyclerView) AppRunner.view(main, "recycler_view_suggestions_tags");
        tags.getChildAt(1).performClick();
        Activity c2 = AppRunner.next(main, 3000);
        AppRunner.settle(() -> false, 3000);
        out("TAG COLL " + c2 + "\n" + (c2 == null ? "" : AppRunner.screen(c2)));
    }
}
