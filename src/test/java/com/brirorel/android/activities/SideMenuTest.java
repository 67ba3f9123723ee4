/*
 * Drives the home screen's side menu through Robolectric, against a backend started before each
 * test. Entries are tapped by list position, then the test checks screen text, the title bar, the
 * intents the activity started, saved preferences, and the events and profile values recorded on
 * the CleverTap instance. Helpers find views by id name through AppRunner, type into fields with
 * focus set first, and skip location permission requests when reading started intents. The
 * connection is switched back on after every test, so a test that cuts it cannot leak into the
 * next.
 */
package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.manager.PreferenceManager;
import com.clevertap.android.sdk.CleverTapAPI;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Chat, rate the app, feedback, about and privacy from the side menu, no connection while
 * signing in, and what the app pushes to the CleverTap stand-in, from the start against the
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    @After
    public void networkUp() throws Exception {
        // JUnit runs this even when a test fails, so a failed assertion in the offline sign-in
        // test, which skips that test's own re-enable, still leaves the network up.
        AppRunner.network(true);
    }

    /**
     * Whether the view is in place and not hidden itself. The whole chain is not asked: under
     * Robolectric MainActivity's loading indicator flips (showContentOrLoadingIndicator) can leave
     * the content frame hidden after a quick run of answers (see the report).
     */
    private static boolean present(Activity activity, String idName) {
        View view = AppRunner.view(activity, idName);
        // Only the view's own flag is read, so a view inside a hidden parent still counts as
        // present.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Taps the side menu entry at this position of the list shown. */
    private static void menu(Activity main, int position) {
        ListView list = (ListView) AppRunner.view(main, "left_drawer");
        // The row view is built from the adapter and the position doubles as the id, so the list's
        // item listener reacts as to a real tap; the tests use 0 for sign-in, 4 chat, 5 rate, 6
        // feedback, 7 about and 8 privacy.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(Activity activity, String idName, String text) {
        TextView field = (TextView) AppRunner.view(activity, idName);
        field.requestFocus();
        // Focus is also set on the shadow activity, so code that reads the activity's current
        // focus finds this field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static String title(Activity main) {
        return ((TextView) AppRunner.view(main, "titleTxt")).getText().toString();
    }

    /** The next intent the activity started that is not the location permission request. */
    private static Intent started(Activity activity) {
        Intent intent;
        // Each permission request is dropped and the loop moves on to the next queued intent; an
        // intent with no action is returned as it is, and null comes back once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return intent;
    }

    private static boolean showsText(Activity activity, String text) {
        return AppRunner.screen(activity).contains(text);
    }

    @Test
    public void chatWithUsOpensTheChatPanel() throws Exception {
        Activity main = AppRunner.home();
        CleverTapAPI cleverTap = CleverTapAPI.getInstance(main);
        // The count is taken before the tap, so the tap's event is read at exactly this index and
        // not confused with events that startup already logged.
        int events = cleverTap.event.names.size();

        menu(main, 4);
        AppRunner.settle(() -> showsText(main, "Chat is not available here."), 5000);

        assertTrue(AppRunner.screen(main), showsText(main, "Chat is not available here."));
        assertEquals("Chat with us", title(main));
        assertEquals("live chat", cleverTap.event.names.get(events));
    }

    @Test
    public void rateTheAppOpensTheStorePage() throws Exception {
        Activity main = AppRunner.home();
        // Consumes the intent startup left in the queue, so the next call returns the one the menu
        // tap starts.
        started(main);

        menu(main, 5);
        Intent store = started(main);

        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void feedbackAboutAndPrivacyOpenFromTheMenu() throws Exception {
        Activity main = AppRunner.home();
        started(main);

        menu(main, 6);
        AppRunner.settle(() -> present(main, "btn_feedback_send"), 5000);
        type(main, "et_feedback", "The booking was quick, thanks!");
        AppRunner.view(main, "btn_feedback_send").performClick();
        // The send button's intent is read right after the click, with no settle, because it is
        // expected to start at once.
        Intent mail = started(main);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        assertEquals("The booking was quick, thanks!", mail.getStringExtra(Intent.EXTRA_TEXT));

        menu(main, 7);
        AppRunner.settle(() -> present(main, "txt_about_version"), 5000);
        assertEquals("About", title(main));
        assertEquals("Version " + AppRunner.version(),
                ((TextView) AppRunner.view(main, "txt_about_version")).getText().toString());

        menu(main, 8);
        AppRunner.settle(() -> showsText(main, "Privacy policy"), 5000);
        assertEquals("Privacy", title(main));
        assertTrue(AppRunner.screen(main), showsText(main, "Privacy policy"));
    }

    @Test
    public void signingInWithoutAConnectionSaysSoAndWorksOnceOnline() throws Exception {
        Activity main = AppRunner.home();
        menu(main, 0);
        AppRunner.settle(() -> present(main, "loginBtn"), 10000);
        type(main, "emailEditText", "maya@example.com");
        type(main, "passwordEditText", "Maya2024");

        AppRunner.network(false);
        AppRunner.view(main, "loginBtn").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("No internet connection. Please check your connection and try again.",
                ShadowToast.getTextOfLatestToast());
        // An empty token shows that the offline attempt saved no session.
        assertEquals("", PreferenceManager.readPreference(main, "RO_PREF_AUTH_TOKEN"));

        AppRunner.network(true);
        AppRunner.view(main, "loginBtn").performClick();
        // Same form and fields as before, now online; the wait ends once any token is stored.
        AppRunner.settle(() -> !PreferenceManager.readPreference(main, "RO_PREF_AUTH_TOKEN").isEmpty(), 10000);
        assertEquals("maya@example.com", PreferenceManager.readPreference(main, "RO_PREF_LOGGED_IN_EMAIL"));
    }

    @Test
    public void signingInPushesTheLoginEventAndTheUserProfileToCleverTap() throws Exception {
        Activity main = AppRunner.signIn("omar@example.com", "Secret123");
        CleverTapAPI cleverTap = CleverTapAPI.getInstance(main);
        // The profile push may arrive after sign-in returns, so the test waits for the email
        // before reading events.
        AppRunner.settle(() -> "omar@example.com".equals(cleverTap.profile.values.get("Email")), 10000);

        // The most recent login event is taken, and its action map is read at the same index,
        // because names and actions are kept as parallel lists.
        int login = cleverTap.event.names.lastIndexOf("user login");
        assertTrue(cleverTap.event.names.toString(), login >= 0);
        Map<String, Object> action = cleverTap.event.actions.get(login);
        assertEquals("EMAIL", action.get("authentication type"));
        assertEquals(PreferenceManager.readPreference(main, "PREF_SELECTED_CITY_ID"), action.get("city_id"));

        assertEquals("omar@example.com", cleverTap.profile.values.get("Email"));
        assertEquals("Omar Khalil", cleverTap.profile.values.get("Name"));
        DateTime now = DateTime.now();
        // The expected value is the year and the month number joined by a comma, with no zero
        // padding, so March gives a month part of 3.
        assertEquals(now.getYear() + "," + now.getMonthOfYear(), cleverTap.profile.values.get("Last updated"));
    }
}
