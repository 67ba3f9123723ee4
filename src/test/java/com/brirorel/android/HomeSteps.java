package com.brirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.brirorel.android.api.objects.PlaceSummaryInList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps on Home and the screens it opens, for the tests of the Home, search, filter, collection
 * and promotion jobs.
 */
public final class HomeSteps {
    private HomeSteps() {
    }

    /** Shows the Home tab at this position (0 Discover, 1 Restaurants, 2 Promotions). */
    public static void tab(Activity main, int position) throws InterruptedException {
        ((ViewPager) AppRunner.view(main, "viewPager")).setCurrentItem(position);
        AppRunner.settle(() -> false, 300);
    }

    /** The view of the Home page (or any fragment of the activity) of this type. */
    public static View page(Activity activity, Class<?> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child.getView();
                }
            }
        }
        return null;
    }

    /** The view with this id name inside root. */
    public static View in(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    /** Hands the result that child finished with back to parent, as the system would. */
    public static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The names of the places that a restaurant list holds, in order. */
    public static List<String> places(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PlaceSummaryInList) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The places a collection's restaurant list holds (its adapter keeps them private). */
    public static List<String> places(RecyclerView list) throws Exception {
        Field field = list.getAdapter().getClass().getDeclaredField("restaurants");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object place : (List<?>) field.get(list.getAdapter())) {
            names.add(((PlaceSummaryInList) place).getName());
        }
        return names;
    }

    /** Types into the search box and opens its suggestions; the suggestion list. */
    public static ListView type(AutoCompleteTextView box, String text) throws Exception {
        box.requestFocus();
        box.setText(text);
        AppRunner.settle(() -> box.getAdapter() != null && box.getAdapter().getCount() > 0, 1500);
        box.showDropDown();
        AppRunner.settle(() -> false, 200);
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        return ((ListPopupWindow) popup.get(box)).getListView();
    }
}
