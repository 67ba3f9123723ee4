package com.brirorel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirorel.android.AppRunner;
import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Choosing covers, date and time on Home, a time slot, the area, section,
 * promotion, packages and items screens, the confirmation and the success screen, against the
 * replacement. Each test books its own day (61 to 75 days ahead), so no other test's bookings
 * meet its slots.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationFlowTest {
    private static final String SARA = "sara@example.com";
    private static final String SARA_PASSWORD = "Passw0rd!";

    @Before
    public void startBackend() throws Exception {
        AppRunner.backend();
    }

    // ---- helpers: the Home panel, a row's slot, the next screen ----

    /** Picks the shown value on a picker of the Find-a-table panel, as a swipe would. */
    private static void pick(Activity main, String id, String shown) throws Exception {
        NumberPicker picker = (NumberPicker) AppRunner.view(main, id);
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(shown);
        assertTrue(shown + " not in " + Arrays.toString(picker.getDisplayedValues()), index >= 0);
        int old = picker.getValue();
        picker.setValue(index);
        java.lang.reflect.Field listener = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
        listener.setAccessible(true);
        ((NumberPicker.OnValueChangeListener) listener.get(picker)).onValueChange(picker, old, index);
    }

    /** Opens Home's Find-a-table panel, picks covers, the day (days from today) and time, and finds. */
    private static void find(Activity main, int covers, int days, String time) throws Exception {
        assertNotNull(AppRunner.screen(main), AppRunner.view(main, "viewFindTable"));
        AppRunner.view(main, "viewFindTable").performClick();
        AppRunner.settle(() -> AppRunner.shown(main, "btnFindTable"), 2000);
        NumberPicker date = (NumberPicker) AppRunner.view(main, "number_picker_date");
        pick(main, "number_picker_date", date.getDisplayedValues()[days]);
        pick(main, "number_picker_covers", covers + " people");
        pick(main, "number_picker_time", time);
        AppRunner.view(main, "btnFindTable").performClick();
        AppRunner.settle(() -> false, 1500);
        // The location permission request of the start is not a screen of this flow.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** The slot button (btnPrev, btnCurrent, btnNext) of a place's row on Home, once its availability is in. */
    private static Button slot(Activity main, long placeId, String button) throws Exception {
        ListView list = (ListView) AppRunner.view(main, "restaurantsListView");
        AppRunner.settle(() -> PlacesManager.getPlaceAvailability(placeId) != null, 20000);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PlaceSummaryInList && ((PlaceSummaryInList) item).getPlaceId() == placeId) {
                View row = adapter.getView(i, null, list);
                return (Button) row.findViewById(id(main, button));
            }
        }
        throw new AssertionError("No row for place " + placeId + "\n" + AppRunner.screen(main));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The screen this one starts next (AppRunner checks that the manifest names it). */
    private static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        AppRunner.settle(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, 15000);
        assertNotNull("no screen followed " + from.getClass().getSimpleName() + ", toast: "
                + ShadowToast.getTextOfLatestToast() + "\n" + AppRunner.screen(from), started[0]);
        Activity next = AppRunner.next(from, 1000);
        AppRunner.settle(() -> false, 1500);
        return next;
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) AppRunner.view(activity, idName)).getText().toString();
    }

    /** The first view under root whose text is this, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view under root with this id (a screen may hold hidden views of the same id), or null. */
    private static View shownView(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The backend's answer to one of its calls, as text (for checking what a flow stored). */
    private static String backend(String pathAndQuery, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.backend().port()
                + "/mobile/v2/" + pathAndQuery).openConnection();
        if (token != null) {
            c.setRequestProperty("AUTH-TOKEN", token);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static String upcoming(Activity activity) throws Exception {
        return backend("user/upcoming-user-reservations?page=0&pageSize=100",
                PreferenceManager.readPreference(activity, "RO_PREF_AUTH_TOKEN"));
    }

    /** Signs Sara in and finds a table on Home for the covers, day and time. */
    private static Activity saraFinds(int covers, int days, String time) throws Exception {
        Activity main = AppRunner.signIn(SARA, SARA_PASSWORD);
        AppRunner.settle(() -> AppRunner.shown(main, "restaurantsListView"), 20000);
        find(main, covers, days, time);
        return main;
    }


    /** Every shown view under root whose text is this. */
    private static java.util.List<View> allWithText(View root, String text, java.util.List<View> found) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                allWithText(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** Reserves on the confirmation screen and returns the success screen. */
    private static Activity reserve(Activity confirmation) throws Exception {
        AppRunner.settle(() -> AppRunner.view(confirmation, "reserveBtn").hasOnClickListeners(), 10000);
        AppRunner.view(confirmation, "reserveBtn").performClick();
        return next(confirmation);
    }

    /** The phone's calendar: one calendar, and the events written to it. */
    public static class Calendar extends android.content.ContentProvider {
        final java.util.List<android.content.ContentValues> events = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"3", "sara", "Sara", "Sara", 0});
            return cursor;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            events.add(values);
            return android.content.ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }


    /** The first of days, days + 1, ... that is not a Monday (some places close on Mondays). */
    private static int notMonday(int days) {
        while (org.joda.time.LocalDate.now().plusDays(days).getDayOfWeek() == org.joda.time.DateTimeConstants.MONDAY) {
            days++;
        }
        return days;
    }

    /**
     * Pays and reserves a paid booking on the confirmation screen (PayFort's phone-state permission
     * granted): the payment is asked for, PayFort's stand-in refuses it, and nothing is booked.
     */
    private static void payRefused(Activity confirmation) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppRunner.settle(() -> "Pay & reserve".equals(text(confirmation, "reserve_now_txt")), 10000);
        assertEquals(AppRunner.screen(confirmation), "Pay & reserve", text(confirmation, "reserve_now_txt"));
        String before = upcoming(confirmation);
        AppRunner.view(confirmation, "reserveBtn").performClick();
        AppRunner.settle(() -> withText(confirmation, "The payment failed. Please try again.") != null, 10000);
        assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), withText(confirmation, "The payment failed. Please try again."));
        assertNull("a paid booking went through", shadowOf(confirmation).peekNextStartedActivity());
        assertEquals(before, upcoming(confirmation));
    }

    // ---- the jobs ----

    /** A slot of a two-area place rechecks the time and asks for the area. */
    @Test
    public void aSlotOfATwoAreaPlaceAsksForTheArea() throws Exception {
        Activity main = saraFinds(2, 61, "08:00 PM");
        Button current = slot(main, 101, "btnCurrent");
        assertEquals("08:00 PM", current.getText().toString());
        current.performClick();

        Activity areas = next(main);

        assertTrue(AppRunner.screen(areas), areas instanceof AreaSelectionActivity);
        assertNotNull(AppRunner.screen(areas), withText(areas, "Indoor:"));
        assertNotNull(AppRunner.screen(areas), withText(areas, "Terrace:"));
    }

    /** The area chosen is the area booked. */
    @Test
    public void theAreaChosenIsTheAreaBooked() throws Exception {
        Activity main = saraFinds(2, 62, "08:00 PM");
        slot(main, 101, "btnCurrent").performClick();
        Activity areas = next(main);
        // Indoor's times come first, then the Terrace's.
        allWithText(areas.getWindow().getDecorView(), "08:00 PM", new java.util.ArrayList<>()).get(1).performClick();
        Activity promotions = next(areas);
        assertTrue(AppRunner.screen(promotions), promotions instanceof AvailablePromotionsActivity);
        AppRunner.view(promotions, "tv_no_thanks").performClick();
        Activity confirmation = next(promotions);
        assertTrue(AppRunner.screen(confirmation), confirmation instanceof ReservationConfirmationActivity);
        assertEquals("Restaurant Note: \n\nTables are held for 15 minutes after the booking time.", text(confirmation, "paymentMsgTxt"));

        Activity success = reserve(confirmation);

        String code = text(success, "refCodeTxt");
        String upcoming = upcoming(success);
        assertTrue(code + " not in Terrace: " + upcoming, upcoming.contains("\"areaId\":\"1012\",\"code\":\"" + code + "\""));
        // The success screen of this plain booking shows the points it earns.
        assertTrue(AppRunner.screen(success), AppRunner.shown(success, "relative_layout_show_earned_points"));
        assertEquals("100", text(success, "tv_success_earned_points"));
        // Sara reviewed this place after an earlier visit; the new one is not reviewed yet.
        for (com.google.gson.JsonElement visit : new com.google.gson.JsonParser().parse(upcoming).getAsJsonObject().getAsJsonArray("result")) {
            if (code.equals(visit.getAsJsonObject().get("code").getAsString())) {
                assertEquals(visit.toString(), "false", visit.getAsJsonObject().get("reviewed").getAsString());
            }
        }
    }

    /** A promotion taken at booking is on the reservation. */
    @Test
    public void aPromotionTakenAtBookingIsOnTheReservation() throws Exception {
        Activity main = saraFinds(2, 63, "08:00 PM");
        slot(main, 101, "btnCurrent").performClick();
        Activity areas = next(main);
        allWithText(areas.getWindow().getDecorView(), "08:00 PM", new java.util.ArrayList<>()).get(0).performClick();
        Activity promotions = next(areas);
        ListView offers = (ListView) AppRunner.view(promotions, "recycler_view_promotion");
        assertEquals(1, offers.getCount());
        offers.getAdapter().getView(0, null, offers).performClick();
        Activity confirmation = next(promotions);
        assertNotNull(AppRunner.screen(confirmation), withText(confirmation, "20% off the food bill"));

        Activity success = reserve(confirmation);
        assertNotNull(AppRunner.screen(success), withText(success, "20% off the food bill"));
    }

    /**
     * A guaranteed booking with the card on file, with a special request, is
     * confirmed; the success screen adds it to the phone's calendar.
     */
    @Test
    public void aGuaranteedBookingWithTheCardOnFileIsConfirmedAndGoesToTheCalendar() throws Exception {
        Activity main = saraFinds(2, 64, "08:00 PM");
        slot(main, 103, "btnCurrent").performClick();
        Activity confirmation = next(main);
        assertTrue(AppRunner.screen(confirmation), confirmation instanceof ReservationConfirmationActivity);
        AppRunner.settle(() -> withText(confirmation, "Card ending in 4242") != null, 10000);
        assertNotNull(AppRunner.screen(confirmation), withText(confirmation, "Card ending in 4242"));
        assertEquals("Sara Haddad", text(confirmation, "txtUserName"));
        ((TextView) AppRunner.view(confirmation, "specialRequestsEditText")).setText("Window table please");

        Activity success = reserve(confirmation);

        assertTrue(AppRunner.screen(success), success instanceof SuccessActivity);
        assertEquals("CONFIRMED", text(success, "txtHeaderMessageTitle"));
        String upcoming = upcoming(success);
        int at = upcoming.indexOf(text(success, "refCodeTxt"));
        assertTrue(upcoming, at >= 0);
        assertTrue(upcoming, upcoming.indexOf("Window table please", Math.max(0, at - 2000)) >= 0);

        // The phone has a calendar; Add to calendar writes the visit into it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Calendar calendar = org.robolectric.Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY).get();
        AppRunner.view(success, "addToCallView").performClick();
        AppRunner.settle(() -> false, 500);
        assertEquals(1, calendar.events.size());
        android.content.ContentValues event = calendar.events.get(0);
        assertEquals("Reservation at Le Petit Bistro", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("3", event.getAsString(CalendarContract.Events.CALENDAR_ID));
    }

    /** The lounge's sections are offered (one without a minimum spend), and Done asks for a minimum spend. */
    @Test
    public void theSectionsAreOfferedAndAMinimumSpendIsAskedFor() throws Exception {
        Activity main = saraFinds(4, 65, "08:00 PM");
        slot(main, 104, "btnCurrent").performClick();
        Activity areas = next(main);
        allWithText(areas.getWindow().getDecorView(), "08:00 PM", new java.util.ArrayList<>()).get(0).performClick();
        Activity sections = next(areas);
        assertTrue(AppRunner.screen(sections), sections instanceof AreaSectionsActivity);
        assertNotNull(AppRunner.screen(sections), withText(sections, "Bar Counter"));
        AppRunner.view(sections, "applyTxt").performClick();
        AppRunner.settle(() -> false, 500);

        assertEquals("Please select a minimum spend.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sections).peekNextStartedActivity());
    }

    /** Prepaid packages: the quantities go to the confirmation, whose payment is refused. */
    @Test
    public void prepaidPackagesEndInTheRefusedPayment() throws Exception {
        int day = notMonday(66);
        Activity main = saraFinds(2, day, "08:00 PM");
        slot(main, 102, "btnCurrent").performClick();
        Activity promotions = next(main);
        ListView offers = (ListView) AppRunner.view(promotions, "recycler_view_promotion");
        offers.getAdapter().getView(0, null, offers).performClick();
        Activity packages = next(promotions);
        allWithText(packages.getWindow().getDecorView(), "+", new java.util.ArrayList<>()).get(0).performClick();
        allWithText(packages.getWindow().getDecorView(), "+", new java.util.ArrayList<>()).get(1).performClick();
        AppRunner.settle(() -> false, 300);
        assertEquals("AED 900", text(packages, "tv_total_payment"));
        AppRunner.view(packages, "btn_add_reservation").performClick();
        Activity confirmation = next(packages);
        assertEquals("AED 900.0", text(confirmation, "tv_total_price_packages"));

        payRefused(confirmation);
    }

    /** A guest's slot asks for a log in, then goes on to the confirmation. */
    @Test
    public void aGuestLogsInAndGoesOnToTheConfirmation() throws Exception {
        Activity main = AppRunner.home();
        find(main, 2, 68, "08:00 PM");
        slot(main, 103, "btnCurrent").performClick();
        Activity login = next(main);
        ((TextView) AppRunner.view(login, "emailEditText")).setText(SARA);
        ((TextView) AppRunner.view(login, "passwordEditText")).setText(SARA_PASSWORD);
        AppRunner.view(login, "loginBtn").performClick();
        Activity confirmation = next(login);
        assertTrue(AppRunner.screen(confirmation), confirmation instanceof ReservationConfirmationActivity);
        assertEquals("Le Petit Bistro", text(confirmation, "txtRestaurantName"));
        assertEquals("Sara Haddad", text(confirmation, "txtUserName"));
    }

    /** A full slot: the time turns to the waiting list, and the booking is on it. */
    @Test
    public void aFullSlotOffersTheWaitingList() throws Exception {
        Activity main = saraFinds(8, 69, "08:00 PM");
        Button before = slot(main, 103, "btnCurrent");
        assertEquals("PAYMENT_REQUIRED", ((com.brirorel.android.objects.availability.ReservationResultElement) before.getTag()).getAvailable());
        String date = org.joda.time.LocalDate.now().plusDays(69).toString("yyyy-MM-dd");
        String token = PreferenceManager.readPreference(main, "RO_PREF_AUTH_TOKEN");
        for (int i = 0; i < 3; i++) {
            backend("reservation/reserve?placeId=103&date=" + date + "&time=20:00&covers=8", token);
        }
        find(main, 8, 69, "08:00 PM");
        AppRunner.settle(() -> false, 2000);
        Button after = slot(main, 103, "btnCurrent");
        assertEquals("WAITING_LIST", ((com.brirorel.android.objects.availability.ReservationResultElement) after.getTag()).getAvailable());
        after.performClick();
        Activity confirmation = next(main);
        assertEquals("You are on the waiting list", text(confirmation, "txtHeader"));
        Activity success = reserve(confirmation);
        assertEquals(AppRunner.screen(success), "YOU ARE ON THE WAITING LIST", text(success, "txtHeaderMessageTitle"));
    }

    /** The server's refusal of a promo code is shown, and nothing is booked. */
    @Test
    public void aPromoCodeTheServerRefusesIsShown() throws Exception {
        Activity main = saraFinds(2, 70, "08:00 PM");
        slot(main, 103, "btnCurrent").performClick();
        Activity confirmation = next(main);
        ((TextView) AppRunner.view(confirmation, "promoCodeEditText")).setText("NOSUCHCODE");
        AppRunner.settle(() -> AppRunner.view(confirmation, "reserveBtn").hasOnClickListeners(), 10000);
        AppRunner.view(confirmation, "reserveBtn").performClick();
        AppRunner.settle(() -> "This promo code is not valid".equals(ShadowToast.getTextOfLatestToast()), 10000);

        assertEquals("This promo code is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirmation).peekNextStartedActivity());
    }

    /** Items of the set menu go to the confirmation, whose payment is refused. */
    @Test
    public void groupItemsEndInTheRefusedPayment() throws Exception {
        Activity main = saraFinds(2, 67, "07:00 PM");
        slot(main, 105, "btnCurrent").performClick();
        Activity items = next(main);
        allWithText(items.getWindow().getDecorView(), "Add", new java.util.ArrayList<>()).get(0).performClick();
        AppRunner.settle(() -> false, 300);
        allWithText(items.getWindow().getDecorView(), "+", new java.util.ArrayList<>()).get(0).performClick();
        AppRunner.settle(() -> false, 300);
        View total = shownView(items.getWindow().getDecorView(), id(items, "tv_total_price_groups"));
        assertEquals(AppRunner.screen(items), "AED 150.00", ((TextView) total).getText().toString());
        // The items list holds its own hidden Continue: the screen's is the shown one.
        shownView(items.getWindow().getDecorView(), id(items, "btn_add_groups_to_reservation")).performClick();
        Activity confirmation = next(items);
        assertTrue(AppRunner.screen(confirmation), confirmation instanceof ReservationConfirmationActivity);
        assertEquals(AppRunner.screen(confirmation), "AED 150.00", text(confirmation, "tv_total_price_groups"));

        payRefused(confirmation);
    }

    /**
     * A Facebook user without a phone is asked for one before the confirmation; a number not
     * of the country picked is refused, the UAE's goes on, the account keeps it, and the area
     * tapped is the area booked.
     */
    @Test
    public void aFacebookUserWithoutAPhoneGivesOneBeforeTheConfirmation() throws Exception {
        Activity main = AppRunner.home();
        find(main, 2, 71, "08:00 PM");
        slot(main, 101, "btnCurrent").performClick();
        Activity areas = next(main);
        // Indoor's times come first, then the Terrace's.
        allWithText(areas.getWindow().getDecorView(), "08:00 PM", new java.util.ArrayList<>()).get(1).performClick();
        Activity login = next(areas);
        // Facebook's own log-in is outside the app: the app takes over from the token it returns.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.brirorel.android.fragment.LoginFragment) {
                ((com.brirorel.android.fragment.LoginFragment) f).connectToFacebook("fb-token-nadia");
            }
        }
        Activity details = next(login);
        assertTrue(AppRunner.screen(details), details instanceof CompleteDetailsActivity);
        assertEquals("Enter your phone number", text(details, "enterPhoneEmailTxt"));
        TextView phone = (TextView) AppRunner.view(details, "phoneEditText");
        phone.setText("501112233");
        AppRunner.view(details, "nextBtn").performClick();
        AppRunner.settle(() -> false, 300);
        assertEquals("Please enter a valid phone number for this country", String.valueOf(phone.getError()));
        assertNull(shadowOf(details).peekNextStartedActivity());

        AppRunner.view(details, "flagImg").performClick();
        AppRunner.settle(() -> false, 300);
        ListView countries = (ListView) ((android.support.v4.app.FragmentActivity) details).getSupportFragmentManager()
                .findFragmentByTag("COUNTRY_PICKER").getView();
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("United Arab Emirates")) {
                countries.performItemClick(null, i, i);
            }
        }
        AppRunner.view(details, "nextBtn").performClick();
        Activity promotions = next(details);
        AppRunner.view(promotions, "tv_no_thanks").performClick();
        Activity confirmation = next(promotions);

        assertTrue(AppRunner.screen(confirmation), confirmation instanceof ReservationConfirmationActivity);
        assertEquals("Nadia Aziz", text(confirmation, "txtUserName"));
        String token = PreferenceManager.readPreference(confirmation, "RO_PREF_AUTH_TOKEN");
        String[] profile = new String[1];
        AppRunner.settle(() -> {
            try {
                return (profile[0] = backend("user/getUserProfileData", token)).contains("501112233");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        assertTrue(profile[0], profile[0].contains("501112233"));

        Activity success = reserve(confirmation);
        String code = text(success, "refCodeTxt");
        String upcoming = upcoming(success);
        assertTrue(code + " not in Terrace: " + upcoming, upcoming.contains("\"areaId\":\"1012\",\"code\":\"" + code + "\""));
    }

    /**
     * A past time picked on Home's Find a table is refused with a toast, and nothing is searched;
     * signing in, with no time picked, shows no such toast.
     */
    @Test
    public void aPastTimeIsRefusedAndNotSearched() throws Exception {
        Activity main = AppRunner.signIn("sara@example.com", "Passw0rd!");
        // The tests' clock stands at 19:00, so 08:00 AM today has passed.
        AppRunner.settle(() -> PlacesManager.getPlaceAvailability(101L) != null, 20000);
        assertNull(ShadowToast.getTextOfLatestToast());
        Object availability = PlacesManager.getPlaceAvailability(101L);
        String asked = com.brirorel.android.manager.SelectAvailabilityManager.getDate() + " " + com.brirorel.android.manager.SelectAvailabilityManager.getTime();
        AppRunner.view(main, "viewFindTable").performClick();
        AppRunner.settle(() -> AppRunner.shown(main, "btnFindTable"), 2000);
        pick(main, "number_picker_date", main.getString(R.string.today));
        pick(main, "number_picker_time", "08:00 AM");
        AppRunner.view(main, "btnFindTable").performClick();
        AppRunner.settle(() -> ShadowToast.getTextOfLatestToast() != null, 2000);

        assertEquals("This time has already passed. Please choose a later time.", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, com.brirorel.android.manager.SelectAvailabilityManager.getDate() + " " + com.brirorel.android.manager.SelectAvailabilityManager.getTime());
        assertTrue("the availability was searched again", availability == PlacesManager.getPlaceAvailability(101L));
    }
}
