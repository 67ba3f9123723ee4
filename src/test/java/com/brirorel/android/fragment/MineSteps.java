/*
 * Holds the UI and backend steps shared by the favourites, loyalty and reservations tests. Views
 * are found by their resource id name through id, and list rows by the text of a view inside them.
 * The backend is asked over HTTP with the auth token the app stored at sign-in, so its answers
 * concern the same user the UI shows.
 */
package com.brirorel.android.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.manager.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Steps the tests of My reservations, Favorites and Loyalty share (side menu, rows, the backend). */
final class MineSteps {
    private MineSteps() {
    }

    static int id(Activity a, String name) {
        // getIdentifier returns 0 when no id has this name.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Taps the side-menu row with this text, as a user does. */
    static void menu(Activity main, String text) {
        ListView list = (ListView) AppRunner.view(main, "left_drawer");
        // Searches only rows that are already laid out as children; a drawer row off screen is not
        // found and ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id(main, "txt"));
            if (t != null && t.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no side-menu row " + text + "\n" + AppRunner.screen(main));
    }

    /** The row of a list whose view with this id shows this text, or null. */
    static View row(Activity a, String listId, String viewId, String text) {
        android.view.ViewGroup list = (android.view.ViewGroup) AppRunner.view(a, listId);
        // A RecyclerView keeps views only for rows near the viewport, so each position is scrolled
        // to and laid out before its children are searched.
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            for (int p = 0; rv.getAdapter() != null && p < rv.getAdapter().getItemCount(); p++) {
                rv.scrollToPosition(p);
                // Measuring and laying out at the current size makes the scroll take effect now
                // rather than on a later frame.
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
                rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
                View found = shownRow(a, rv, viewId, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        // Other lists are searched as they stand, visible children only.
        return shownRow(a, list, viewId, text);
    }

    private static View shownRow(Activity a, android.view.ViewGroup list, String viewId, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id(a, viewId));
            // isShown also requires every parent to be visible, so a matching row inside a hidden
            // list is skipped.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, Activity a, String viewId) {
        View v = row.findViewById(id(a, viewId));
        // Returns null when the view is missing or hidden, which lets tests assert that a value is
        // not shown; a shown view that is not a TextView throws ClassCastException.
        return v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** Asks the backend as the signed-in user (to set up data a test changes, or to check it). */
    static String http(Activity a, String path) throws Exception {
        // Builds the URL from the same backend() handle the tests start, under /mobile/v2/.
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.backend().url() + "/mobile/v2/" + path).openConnection();
        c.setRequestProperty("AUTH-TOKEN", PreferenceManager.readPreference(a, "RO_PREF_AUTH_TOKEN"));
        // getInputStream throws IOException for an error status, so a failing request fails the
        // test. The \A delimiter makes the whole body one token, and an empty body makes next
        // throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
