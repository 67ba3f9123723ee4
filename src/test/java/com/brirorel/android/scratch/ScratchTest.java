package com.brirorel.android.scratch;

import static com.brirorel.android.scratch.S.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Before public void b() throws Exception { AppRunner.backend(); }

    static String names(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) { Object o = lv.getAdapter().getItem(i); sb.append(o == null ? "null" : (o instanceof com.brirorel.android.api.objects.PlaceSummaryInList ? ((com.brirorel.android.api.objects.PlaceSummaryInList) o).getName() : o.toString())).append(" | "); }
        return sb.toString();
    }

    static ListView popup(AutoCompleteTextView t) throws Exception {
        java.lang.reflect.Field f = AutoCompleteTextView.class.getDeclaredField("mPopup");
        f.setAccessible(true);
        return ((ListPopupWindow) f.get(t)).getListView();
    }

    @Test
    public void search() throws Exception {
        Activity main = AppRunner.home();
        AutoCompleteTextView t = (AutoCompleteTextView) AppRunner.view(main, "txtAutoCompleteSearch");
        t.requestFocus();
        t.setText("zzz");
        AppRunner.settle(() -> false, 500);
        out("NORESULT shown=" + AppRunner.shown(main, "fLayout_search_no_result_found") + "\n" + AppRunner.screen(main).split("content_frame")[0]);
        t.setText("");
        t.setText("sak");
        AppRunner.settle(() -> false, 800);
        t.showDropDown();
        AppRunner.settle(() -> false, 300);
        out("SAK popup=" + t.isPopupShowing() + " count=" + (t.getAdapter()==null?-1:t.getAdapter().getCount()) + " noresult=" + AppRunner.shown(main, "fLayout_search_no_result_found"));
        ListView pl = popup(t);
        out("POPLIST " + pl + " " + (pl==null?"":pl.getCount()+" "+pl.getAdapter().getItem(0)));
        if (pl != null && pl.getCount() > 0) {
            pl.performItemClick(pl.getChildAt(0), 0, 0);
            Activity p = AppRunner.next(main, 3000);
            AppRunner.settle(() -> false, 1500);
            out("PLACE " + p + "\n" + (p == null ? "" : AppRunner.screen(p)));
        }
        t.setText("Japan");
        AppRunner.settle(() -> false, 800);
        t.showDropDown();
        AppRunner.settle(() -> false, 300);
        pl = popup(t);
        out("JAPAN popup " + (pl==null?"":pl.getCount()+" "+pl.getAdapter().getItem(0)));
        if (pl != null && pl.getCount() > 0) {
            pl.performItemClick(pl.getChildAt(0), 0, 0);
            AppRunner.settle(() -> false, 2500);
            ListView lv = (ListView) AppRunner.view(main, "restaurantsListView");
            out("AFTER CUISINE tab=" + ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() + " pref=" + PreferenceManager.readPreference(main, "PREF_FILTER_CUISINE") + " list=" + (lv==null?"null":names(lv)) + "\n" + AppRunner.screen(main));
        }
    }

    @Test
    public void filterPrice() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(1);
        AppRunner.settle(() -> false, 500);
        View r = page(main, RestaurantsFragment.class).getView();
        in(r, "filterBtn").performClick();
        Activity f = AppRunner.next(main, 3000);
        AppRunner.view(f, "btn_price_range_two").performClick();
        AppRunner.view(f, "btn_price_range_four").performClick();
        AppRunner.view(f, "btnSeeAllRestaurants").performClick();
        AppRunner.settle(() -> f.isFinishing(), 5000);
        out("FILTER finishing=" + f.isFinishing() + " code=" + shadowOf(f).getResultCode() + " price=" + PreferenceManager.readPreference(main, "PREF_FILTER_PRICE_RANGE"));
        shadowOf(main).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        AppRunner.settle(() -> false, 2500);
        r = page(main, RestaurantsFragment.class).getView();
        out("AFTER FILTER tab=" + ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() + " " + names((ListView) in(r, "restaurantsListView")) + "\n" + dump(r));
    }

    @Test
    public void suggestions() throws Exception {
        Activity main = AppRunner.home();
        AutoCompleteTextView t = (AutoCompleteTextView) AppRunner.view(main, "txtAutoCompleteSearch");
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        t.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppRunner.settle(() -> false, 800);
        out("SUGG\n" + AppRunner.screen(main).split("content_frame")[0]);
    }

    @Test
    public void sortAndList() throws Exception {
        Activity main = AppRunner.home();
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(1);
        AppRunner.settle(() -> false, 500);
        View r = page(main, RestaurantsFragment.class).getView();
        out("LIST " + names((ListView) in(r, "restaurantsListView")));
        in(r, "sortBtn").performClick();
        AppRunner.settle(() -> false, 500);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) in(d.getWindow().getDecorView(), "recycler_view_sort_by");
        in(rv.getChildAt(1), "ly_item_sort_by").performClick();
        AppRunner.settle(() -> false, 2500);
        r = page(main, RestaurantsFragment.class).getView();
        out("SORTED pref=" + PreferenceManager.readPreference(main, "PREF_FILTER_SORT") + " tab=" + ((ViewPager) AppRunner.view(main, "viewPager")).getCurrentItem() + " " + names((ListView) in(r, "restaurantsListView")));
        out(dump(r));
    }
}
