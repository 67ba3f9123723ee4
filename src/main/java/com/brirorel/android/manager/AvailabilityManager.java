/*
 * Turns a capacity query result into the reservation flow. It can merge per-area slots into one
 * area, and it colours, labels and tags the previous, current and next time buttons by
 * availability state. It then routes the user through screens in a fixed order: a login and
 * profile check first, then a place fetch over the API when no PlaceSummary was passed, then area
 * selection, area sections, a promotion lookup, prepaid handling, group items or the confirmation
 * screen. State moves forward only through Intent extras under shared string keys, so each
 * receiving activity must read the same keys. Network steps are asynchronous Retrofit calls whose
 * callbacks either continue the chain or show a toast.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.activities.AreaSectionsActivity_;
import com.brirorel.android.activities.AreaSelectionActivity_;
import com.brirorel.android.activities.AvailablePromotionsActivity;
import com.brirorel.android.activities.CompleteDetailsActivity;
import com.brirorel.android.activities.GroupOfItemsActivity;
import com.brirorel.android.activities.LoginAfterTimeSlotActivity;
import com.brirorel.android.activities.ReservationConfirmationActivity;
import com.brirorel.android.api.objects.Area;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.AvailablePromotionsApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds only static methods and no fields. Most screen transitions cast context to Activity for
 * the slide animation, so callers must pass an Activity context.
 */
public class AvailabilityManager {

    /**
     * Collapses a result with several areas into one synthetic area, so the three buttons show one
     * best slot. Covers, arrival, departure and place id are copied over. Previous becomes the
     * latest earlier slot across areas and next the earliest later one. If the merged area has no
     * bookable slot, the original multi-area result is returned instead. With one or zero areas
     * the input object itself is returned.
     */
    public static CapacityReservationQueryResult groupAvailability(Context context, CapacityReservationQueryResult result) {
        CapacityReservationQueryResult temp = new CapacityReservationQueryResult();
        if (result.getResults().size() > 1) {

            // Seeds current with the first area's slot. The loop below replaces it while it is
            // null or not in the available state.
            ReservationResultElement current = result.getResults().get(0).getCurrent();
            temp.setCovers(result.getCovers());
            temp.setArrival(result.getArrival());
            temp.setDeparture(result.getDeparture());
            temp.setPlaceId(result.getPlaceId());
            ReservationResultElement previous = null, next = null;


            // Takes the first non-null previous slot as the starting point, so previous is already
            // non-null whenever the loop below meets an area with a previous slot.
            for (ReservationResultArea allArea : result.getResults()) {
                if (allArea.getPrevious() != null) {
                    previous = allArea.getPrevious();
                    break;
                }
            }
            // Same seeding for next, so the comparison in the loop never reads a null next.
            for (ReservationResultArea allArea : result.getResults()) {
                if (allArea.getNext() != null) {
                    next = allArea.getNext();
                    break;
                }
            }
            // Starts at index 0, so the seed area is compared with itself; that changes nothing,
            // since neither isBefore nor isAfter holds for equal times.
            for (int i = 0; i < result.getResults().size(); i++) {
                ReservationResultArea r = result.getResults().get(i);

                if (r.getPrevious() != null) {
                    // Keeps the later of the two times. With previous slots 19:00 and 19:30 in two
                    // areas, previous ends at 19:30, the one closest to the requested time.
                    if (DateTimeUtil.getLocalTime(previous.getTime()).isBefore(DateTimeUtil.getLocalTime(r.getPrevious().getTime()))) {
                        previous = r.getPrevious();
                    }
                }

                if (r.getNext() != null) {
                    // Keeps the earlier of the two times. With next slots 20:30 and 20:00, next
                    // ends at 20:00.
                    if (DateTimeUtil.getLocalTime(next.getTime()).isAfter(DateTimeUtil.getLocalTime(r.getNext().getTime()))) {
                        next = r.getNext();
                    }
                }

                // Until an available slot is held, each later bookable slot replaces current. If
                // area 0 is payment required and area 1 is waiting list, current becomes area 1's
                // slot. If area 1 is instead available, current becomes that slot and no later
                // area changes it. Slots in any other state never replace current.
                if (r.getCurrent() != null && (current == null || !current.getAvailable().equals(context.getResources().getString(R.string.available_state)))) {
                    if (r.getCurrent().getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.available_state))) {
                        current = r.getCurrent();
                    } else if (r.getCurrent().getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.payment_required_state))) {
                        current = r.getCurrent();
                    } else if (r.getCurrent().getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.waiting_list_state))) {
                        current = r.getCurrent();
                    }
                }
            }

            // The merged area carries no area id of its own. Previous and next are set only when
            // some area had them.
            ReservationResultArea area = new ReservationResultArea();
            area.setCurrent(current);
            if (previous != null) {
                area.setPrevious(previous);
            }
            if (next != null) {
                area.setNext(next);
            }

            List<ReservationResultArea> list = new ArrayList<>();
            list.add(area);

            temp.setResults(list);

            // When none of next, current or previous in the merged area is bookable, the merged
            // copy is discarded and the untouched input is returned.
            if (!hasAvailability(context, temp)) {
                return result;
            }

        } else {
            // No merging is needed here; the caller gets back the same object, not a copy.
            temp = result;
        }

        return temp;
    }

    /**
     * Reads only the first area, which is the single merged area built by groupAvailability.
     * Returns true when any of its three slots is bookable.
     */
    private static boolean hasAvailability(Context context, CapacityReservationQueryResult temp) {
        return slotHasAvailability(context, temp.getResults().get(0).getNext())
                || slotHasAvailability(context, temp.getResults().get(0).getCurrent())
                || slotHasAvailability(context, temp.getResults().get(0).getPrevious());
    }

    /**
     * A null slot counts as not bookable. Bookable means waiting list, available or payment
     * required, matched ignoring case against string resources, so server state values must equal
     * those resource texts.
     */
    private static boolean slotHasAvailability(Context context, ReservationResultElement reservationResultElement) {
        return reservationResultElement != null && (reservationResultElement.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.waiting_list_state))
                || reservationResultElement.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.available_state))
                || reservationResultElement.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.payment_required_state)));
    }

    /**
     * Fills the three buttons from the first area only. A present slot enables its button, shows
     * its time, stores the slot object as the button tag, and lets setBtnColor colour it by state.
     * A missing previous or next slot shows a grey, disabled button labelled thirty minutes before
     * or after the arrival time.
     */
    public static void fillAvailability(Context context, CapacityReservationQueryResult result, Button btnPrev, Button btnCurrent, Button btnNext) {


        // A null result, a null list or an empty list greys and disables only the previous button;
        // the current and next buttons keep whatever state they had.
        if (result != null && result.getResults() != null && !result.getResults().isEmpty()) {


            if (result.getResults().get(0).getPrevious() != null) {
                btnPrev.setEnabled(true);
                btnPrev.setText(DateTimeUtil.formatTime12(DateTimeUtil.getTime(result.getResults().get(0).getPrevious().getTime())));
                btnPrev.setTag(result.getResults().get(0).getPrevious());
                // setBtnColor may disable the button enabled just above again, when the state is
                // null or not bookable.
                setBtnColor(context, btnPrev, result.getResults().get(0).getPrevious().getAvailable());

            } else if (result.getArrival() != null) {
                DateTime dt = DateTimeUtil.getDateTime(result.getArrival());
                // An arrival of 20:00 gives a label built from 19:30 and passed through
                // formatTime12. No tag is set in this branch.
                btnPrev.setText(DateTimeUtil.formatTime12(dt.toLocalTime().minusMinutes(30).toString("HH:mm")));
                btnPrev.setTextColor(Color.GRAY);
                btnPrev.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
                btnPrev.setEnabled(false);
            }

            // A missing current slot leaves the current button untouched; it gets no grey fallback
            // like the other two.
            if (result.getResults().get(0).getCurrent() != null) {
                btnCurrent.setEnabled(true);

                btnCurrent.setText(DateTimeUtil.formatTime12(DateTimeUtil.getTime(result.getResults().get(0).getCurrent().getTime())));
                btnCurrent.setTag(result.getResults().get(0).getCurrent());
                setBtnColor(context, btnCurrent, result.getResults().get(0).getCurrent().getAvailable());
            }
            if (result.getResults().get(0).getNext() != null) {
                btnNext.setEnabled(true);
                btnNext.setText(DateTimeUtil.formatTime12(DateTimeUtil.getTime(result.getResults().get(0).getNext().getTime())));
                btnNext.setTag(result.getResults().get(0).getNext());

                setBtnColor(context, btnNext, result.getResults().get(0).getNext().getAvailable());


            } else if (result.getArrival() != null) {
                DateTime dt = DateTimeUtil.getDateTime(result.getArrival());
                // Mirrors the previous button: an arrival of 20:00 gives a label built from 20:30.
                btnNext.setText(DateTimeUtil.formatTime12(dt.toLocalTime().plusMinutes(30).toString("HH:mm")));
                btnNext.setTextColor(Color.GRAY);
                btnNext.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
                btnNext.setEnabled(false);
            }

        } else {
            btnPrev.setTextColor(Color.GRAY);
            btnPrev.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
            btnPrev.setEnabled(false);
        }
    }

    /**
     * Enables and colours one reserve button from the first area's current slot and tags it with
     * that slot. It reads index 0, so results must hold at least one area. A null current slot
     * leaves the button as it was.
     */
    public static void fillReserveButtonAvailability(Context context, CapacityReservationQueryResult result, Button btn) {
        if (result != null && result.getResults() != null) {
            if (result.getResults().get(0).getCurrent() != null) {
                btn.setEnabled(true);
                btn.setTag(result.getResults().get(0).getCurrent());
                setBtnColor(context, btn, result.getResults().get(0).getCurrent().getAvailable());
            }
        }

    }

    /**
     * Maps a state string to the button's look. Available or payment required gives red with white
     * text. Waiting list gives yellow with white text. Null or any other value gives grey with
     * grey text and disables the button. Matching ignores case.
     */
    public static void setBtnColor(Context context, Button btn, String status) {
        if (status == null) {

            btn.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
            btn.setEnabled(false);
            btn.setTextColor(Color.GRAY);

        } else if ((status.equalsIgnoreCase(context.getResources().getString(R.string.AVAIL_STATUS_AVAILABLE))) || (status.equalsIgnoreCase(context.getResources().getString(R.string.payment_required_state)))) {

            btn.setBackgroundResource(R.drawable.rounded_button_red_enabled);
            btn.setTextColor(Color.WHITE);
            btn.setEnabled(true);

        } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.AVAIL_STATUS_WAITING_LIST))) {

            btn.setBackgroundResource(R.drawable.rounded_button_yellow);
            btn.setTextColor(Color.WHITE);
            btn.setEnabled(true);

        } else {
            btn.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
            btn.setEnabled(false);
            btn.setTextColor(Color.GRAY);
        }
    }

    /**
     * With several areas the user picks an area first. With one area the tapped slot goes straight
     * to goToConfirm, with no promotion, visit, group items, section or min spend.
     */
    public static void confirm(Context context, ReservationResultElement element, CapacityReservationQueryResult result, PlaceSummary place) {

        if (result.getResults().size() > 1) {
            goToAreaSelection(context, element, result, null, place);
        } else {
            goToConfirm(context, element, result, null, null, place, null, null, null);
        }
    }

    /**
     * Same routing as the overload without a promotion, but the chosen promotion is carried into
     * either path.
     */
    public static void confirm(Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, PlaceSummary place) {

        if (result.getResults().size() > 1) {
            goToAreaSelection(context, element, result, promotion, place);
        } else {
            goToConfirm(context, element, result, promotion, null, place, null, null, null);
        }
    }

    /**
     * A null place means fetching its details by the result's place id before opening the screen;
     * otherwise the screen opens at once.
     */
    public static void goToAreaSelection(Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, PlaceSummary place) {
        if (place== null) {
            getPlaceAndStartAreaSelection(result.getPlaceId(), context, element, result, promotion);
        } else {
            startAreaSelectionActivity(place, context, element, result, promotion);
        }



    }

    /**
     * Builds date and time labels from the tapped slot and passes them, the result, the place and
     * the promotion to the area selection screen. The Joda pattern MMMM, dd yyyy gives the full
     * month name, a two-digit day and the year.
     */
    private static void startAreaSelectionActivity(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion) {
        String date = DateTimeUtil.getLocalDate(element.getDate()).toString("MMMM, dd yyyy");
        String time = DateTimeUtil.formatTime12(DateTimeUtil.getTime(element.getTime()));
        Intent in = new Intent(context, AreaSelectionActivity_.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("DATE", date);
        in.putExtra("TIME", time);
        // The following cast throws ClassCastException if context is not an Activity, and by then
        // the new screen has already been started.
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Editing variant of area selection. The labels arrive already formatted. The previous visit,
     * smoking choice, special requests, earlier group items, section, min spend and the
     * lost-promotion flag are all carried forward.
     */
    public static void startAreaSelectionActivity(PlaceSummary placeSummary, Context context, String date, String time, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpend, boolean lostPromotion) {

        Intent in = new Intent(context, AreaSelectionActivity_.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("VISIT", visit);
        in.putExtra("DATE", date);
        in.putExtra("TIME", time);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        // The cast needs the Set's runtime class to be Serializable, or it throws
        // ClassCastException. It also makes putExtra choose its Serializable overload.
        in.putExtra("SELECTED_GROUP_ITEMS", (Serializable) oldSelectedGroupItems);
        in.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        in.putExtra("SELECTED_SECTION_MIN_SPEND", selectedMinSpend);
        in.putExtra("LOST_PROMOTION_WITH_MIN_SPEND", lostPromotion);
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Fetches place details, then opens area selection. A new Retrofit instance with a Gson
     * converter is built on every call. The callback runs after this method has returned, so the
     * captured context must still be usable at that point.
     */
    private static void getPlaceAndStartAreaSelection(Long placeId, final Context context, final ReservationResultElement element, final CapacityReservationQueryResult result, final PromotionSummary promotion) {

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = adapter.create(BrirorelAPIV2.class);
        // The place id is sent as text built by concatenation, so a null id becomes the string
        // null.
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails("" + placeId);
        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                // A null body, which Retrofit gives for an unsuccessful HTTP status, is ignored
                // here without any message.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        startAreaSelectionActivity(response.body().getResult(), context, element, result, promotion);
                    } else {
                        // When the server reports failure, its error text is shown as a long
                        // toast.
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // An unknown host, a timeout, or a SocketException whose message equals the
                // socket_timeout resource text is reported as no connectivity.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // A closed socket shows no error.
                } else {
                    // Everything else, including other SocketException messages, shows the generic
                    // error toast.
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    /**
     * Gate in front of confirmation. An empty auth token sends the user to login with the place,
     * promotion, result and slot. A token with both email and phone stored continues, fetching the
     * place first when it is null. A token missing the email or the phone opens the
     * details-completion screen. This overload sends null smoking choice and special requests
     * onward.
     */
    public static void goToConfirm(Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, PlaceSummary placeSummary, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {

        if (PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals("")) {
            Intent in = new Intent(context, LoginAfterTimeSlotActivity.class);
            in.putExtra("PLACE_SUMMARY", placeSummary);
            in.putExtra("PROMOTION_SUMMARY", promotion);
            in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
            in.putExtra("ReservationResultElement", element);
            context.startActivity(in);

        } else if (!PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL").equals("") && !PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_PHONE").equals("")) {

            if (placeSummary == null) {
                getPlaceAndStartConfirmActivity(result.getPlaceId(), context, element, result, promotion, visit,  oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);

            } else {
                // getAreaSections looks up the place's Area for the slot; that Area decides
                // whether sections are shown.
                proceedToConfirm(placeSummary, context, element, result, getAreaSections(element, placeSummary), promotion, visit, null, null, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
            }
        } else {
            Intent in = new Intent(context, CompleteDetailsActivity.class);
            in.putExtra("PLACE_SUMMARY", placeSummary);
            in.putExtra("PROMOTION_SUMMARY", promotion);
            in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
            in.putExtra("ReservationResultElement", element);
            context.startActivity(in);
        }
    }

    /**
     * Returns the first of the place's areas whose id equals the slot's area id, or null when none
     * matches. proceedToConfirm treats null as having no sections.
     */
    private static Area getAreaSections(ReservationResultElement element, PlaceSummary placeSummary) {
        Area a = null;
        for (Area area : placeSummary.getAreas()) {
            if (element.getAreaId() == area.getId()) {
                a = area;
                break;
            }
        }
        return a;
    }

    /**
     * Same gate as the other goToConfirm, but it forwards the smoking choice and special requests.
     * The login and details screens still receive only the place, promotion, result and slot.
     */
    public static void goToConfirm(Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, PlaceSummary placeSummary, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {

        if (PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN").equals("")) {
            Intent in = new Intent(context, LoginAfterTimeSlotActivity.class);
            in.putExtra("PLACE_SUMMARY", placeSummary);
            in.putExtra("PROMOTION_SUMMARY", promotion);
            in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
            in.putExtra("ReservationResultElement", element);
            context.startActivity(in);

        } else if (!PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_EMAIL").equals("") && !PreferenceManager.readPreference(context, "RO_PREF_LOGGED_IN_PHONE").equals("")) {

            if (placeSummary == null) {
                getPlaceAndStartConfirmActivity(result.getPlaceId(), context, element, result, promotion, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);

            } else {
                proceedToConfirm(placeSummary, context, element, result, getAreaSections(element, placeSummary), promotion, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
            }
        } else {
            Intent in = new Intent(context, CompleteDetailsActivity.class);
            in.putExtra("PLACE_SUMMARY", placeSummary);
            in.putExtra("PROMOTION_SUMMARY", promotion);
            in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
            in.putExtra("ReservationResultElement", element);
            context.startActivity(in);
        }
    }

    /**
     * A promotion needing payment goes to the prepaid path and never shows sections. Otherwise
     * sections are shown when the place enables them and the area has at least one. A null area
     * counts as having no sections. Without
     * sections, a chosen promotion goes on to confirmation, and no promotion means fetching the
     * available promotions.
     */
    private static void proceedToConfirm(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Area area, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {
        if ( promotion != null) {
            if (promotion.isPaymentRequired()) {
                promotionPageCheckAvailability(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, oldSelectedGroupItems);
            } else if (placeSummary.isShowSection() && area != null && area.getAreaSections() != null && area.getAreaSections().size() > 0) {
                // Switches from the place's Area to the matching ReservationResultArea in the
                // result. That is null if the result holds no area with this id.
                goToAreasSections(placeSummary, context, element, result, visit, smoking, specialRequests, getArea(area.getId(), result), promotion, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
            } else {
                // promotionPageCheckAvailability tests payment again. In this branch payment is
                // not required, so it always reaches continueToConfirmActivity.
                promotionPageCheckAvailability(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, oldSelectedGroupItems);
            }
        } else {
            if (placeSummary.isShowSection() && area != null && area.getAreaSections() != null && area.getAreaSections().size() > 0) {
                goToAreasSections(placeSummary, context, element, result, visit, smoking, specialRequests, getArea(area.getId(), result), null, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
            } else {
                // With no sections to show and no promotion chosen, the server is asked which
                // promotions apply before going further.
                getAvailablePromotions(placeSummary, context, element, result, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
            }
        }
    }


    /**
     * Searches the result's areas in order by area id and returns the first match, or null.
     */
    private static ReservationResultArea getArea(long id, CapacityReservationQueryResult result) {
        ReservationResultArea a = null;
        for (ReservationResultArea area : result.getResults()) {
            if (area.getAreaId() == id) {
                a = area;
                break;
            }
        }
        return a;
    }

    /**
     * Opens the area sections screen with the full booking state, including the current area's
     * slots and any earlier section and min-spend choice.
     */
    private static void goToAreasSections(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Visit visit, String smoking, String specialRequests, ReservationResultArea currentArea, PromotionSummary promotion, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {
        Intent in = new Intent(context, AreaSectionsActivity_.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("ReservationResultElement", element);
        in.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        in.putExtra("SELECTED_SECTION_MIN_SPEND", selectedMinSpent);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("VISIT", visit);
        in.putExtra("AREA", currentArea);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("SELECTED_GROUP_ITEMS", (Serializable) oldSelectedGroupItems);

        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }


    /**
     * Asks for the promotions valid for the slot once a section is chosen. It sends the auth
     * token, the date and time in API formats, covers, area id, place id and visit id. It passes
     * the section id where getAvailablePromotions passes null, and false where that method passes
     * true as the last flag. selectedAreaSection must not be null, because its id is read before
     * the call is made.
     */
    public static void getAvailablePromotionsForAreaSections(final PlaceSummary placeSummary, final Context context, final ReservationResultElement element, final CapacityReservationQueryResult result, Visit visit, final String smoking, final String specialRequests, final Section selectedAreaSection, final MinSpent selectedMinSpent, final Set<GroupItem> oldSelectedGroupItems) {

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = adapter.create(BrirorelAPIV2.class);
        Call<AvailablePromotionsApiResponse> call = service.getAvailablePromotions(
                PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN"),
                DateTimeUtil.getLocalDate(element.getDate()).toString(DateTimeUtil.dateApiFormat),
                DateTimeUtil.getLocalTime(element.getTime()).toString(DateTimeUtil.timeApiFormat),
                "" + result.getCovers(),
                "" + element.getAreaId(),
                "" + result.getPlaceId(),
                visit == null ? null : visit.getVisitId(),
                true, selectedAreaSection.getId(), false);
        call.enqueue(new Callback<AvailablePromotionsApiResponse>() {

            @Override
            public void onResponse(Response<AvailablePromotionsApiResponse> response, Retrofit retrofit) {

                // A null body shows a generic message here, while the place-details callbacks
                // ignore it silently.
                if (response.body() != null) {

                    if (response.body().getSuccess()) {
                        handleAreaSectionsAvailablePromotions(response.body(), placeSummary, context, element, result, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);

                    } else {

                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(context, context.getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Any SocketException that does not match the timeout text shows nothing. This is
                // wider than the socket_closed check in the place-details callbacks.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }

        });
    }


    /**
     * Only the first promotion in the list is inspected. An empty list continues with no
     * promotion. A first promotion marked required and needing no payment is applied directly. A
     * first promotion that is not required opens the promotion list screen with every promotion
     * returned.
     */
    private static void handleAreaSectionsAvailablePromotions(AvailablePromotionsApiResponse body, PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Visit visit, String smoking, String specialRequests, Section selectedAreaSection, MinSpent selectedMinSpent, Set<GroupItem> oldSelectedGroupItems) {
        if (body.getResult().size() > 0) {
            if (body.getResult().get(0).isPromotionRequired()) {
                if (!body.getResult().get(0).isPaymentRequired()) {
                    continueToConfirmActivity(placeSummary, context, element, result, body.getResult().get(0), visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);
                }
            } else {

                startAvailablePromotionsActivity(body.getResult(), placeSummary, context, element, result, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);

            }

        } else {
            continueToConfirmActivity(placeSummary, context, element, result, null, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);
        }
    }

    /**
     * Same request as getAvailablePromotionsForAreaSections, but made before any section is
     * picked: the section id is null and the last flag is true. Success goes through
     * handleGetAvailablePromotionResponse.
     */
    private static void getAvailablePromotions(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Visit visit, String smoking, String specialRequests, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = adapter.create(BrirorelAPIV2.class);
        Call<AvailablePromotionsApiResponse> call = service.getAvailablePromotions(
                PreferenceManager.readPreference(context, "RO_PREF_AUTH_TOKEN"),
                DateTimeUtil.getLocalDate(element.getDate()).toString(DateTimeUtil.dateApiFormat),
                DateTimeUtil.getLocalTime(element.getTime()).toString(DateTimeUtil.timeApiFormat),
                "" + result.getCovers(),
                "" + element.getAreaId(),
                "" + result.getPlaceId(),
                visit == null ? null : visit.getVisitId(),
                true, null, true);
        call.enqueue(new Callback<AvailablePromotionsApiResponse>() {

            @Override
            public void onResponse(Response<AvailablePromotionsApiResponse> response, Retrofit retrofit) {

                if (response.body() != null) {

                    if (response.body().getSuccess()) {

                        handleGetAvailablePromotionResponse(response.body(), placeSummary, context, element, result, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);

                    } else {
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null body shows the generic something-went-wrong message.
                    Toast.makeText(context, context.getResources().getString(R.string.somthing_went_wrong), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Same failure mapping as the area-section request: no connectivity for
                // network-level failures, silence for other SocketExceptions, and a generic error
                // otherwise.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (!(t instanceof SocketException)) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * The prepaid path receives no section or min spend. The free path continues with both set to
     * null, so any earlier section choice is dropped here.
     */
    private static void promotionPageCheckAvailability(PlaceSummary placeSummary, final Context context, final ReservationResultElement element, final CapacityReservationQueryResult result, final PromotionSummary promotion, final Visit visit, final String smoking, final String specialRequests, Set<GroupItem> oldSelectedGroupItems) {
        if (promotion.isPaymentRequired()) {
            PrePaidPromotionManager.continueToReserve(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, oldSelectedGroupItems);
        } else {
            continueToConfirmActivity(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, null, null, oldSelectedGroupItems);
        }
    }

    /**
     * Like handleAreaSectionsAvailablePromotions, this looks only at the first promotion. A
     * required promotion that needs payment goes to PrePaidPromotionManager.continueToReserve,
     * which receives no section or min spend.
     */
    private static void handleGetAvailablePromotionResponse(AvailablePromotionsApiResponse body, PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Visit visit, String smoking, String specialRequests, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent) {
        if (body.getResult().size() > 0) {
            if (body.getResult().get(0).isPromotionRequired()) {
                if (body.getResult().get(0).isPaymentRequired()) {
                    PrePaidPromotionManager.continueToReserve(placeSummary, context, element, result, body.getResult().get(0), visit, smoking, specialRequests, oldSelectedGroupItems);
                } else {
                    continueToConfirmActivity(placeSummary, context, element, result, body.getResult().get(0), visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);
                }
            } else {
                startAvailablePromotionsActivity(body.getResult(), placeSummary, context, element, result, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);
            }

        } else {
            continueToConfirmActivity(placeSummary, context, element, result, null, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems);
        }
    }

    /**
     * Sends the whole promotion list. The cast needs the list's runtime class to be Serializable,
     * or it throws ClassCastException.
     */
    private static void startAvailablePromotionsActivity(List<PromotionSummary> body, PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, Visit visit, String smoking, String specialRequests, Section selectedAreaSection, MinSpent selectedMinSpent, Set<GroupItem> oldSelectedGroupItems) {
        Intent in = new Intent(context, AvailablePromotionsActivity.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("ReservationResultElement", element);
        in.putExtra("PROMOTIONS_LIST", (Serializable) body);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("VISIT", visit);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        in.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        in.putExtra("SELECTED_SECTION_MIN_SPEND", selectedMinSpent);
        in.putExtra("SELECTED_GROUP_ITEMS", (Serializable) oldSelectedGroupItems);
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Confirmation entry for prepaid promotions that have a package selection. IS_EDIT is true
     * exactly when a visit is given. The slot travels under the AVAILABILITY key, not the
     * ReservationResultElement key used by the login, details, section and promotion screens.
     */
    public static void startReservationConfirmationActivityForPrePaidPromotionWithPackages(PackageUserSelection packageUserSelection, PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests) {
        boolean isEdit;
        isEdit = visit != null;
        Intent in = new Intent(context, ReservationConfirmationActivity.class);
        in.putExtra("PackageUserSelection", packageUserSelection);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("AVAILABILITY", element);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("VISIT", visit);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("IS_EDIT", isEdit);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        // IS_WAITNING is added only for waiting-list slots, so for other slots the receiver finds
        // the extra absent.
        if (element.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.AVAIL_STATUS_WAITING_LIST))) {
            in.putExtra("IS_WAITNING", true);
        }
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * A place with a non-null group of items passes through the group items screen first, with
     * reset set to false. Otherwise confirmation opens directly with no area min spend, group
     * items or currency, so oldSelectedGroupItems is not forwarded on that path.
     */
    public static void continueToConfirmActivity(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, Section selectedAreaSection, MinSpent selectedMinSpent, Set<GroupItem> oldSelectedGroupItems) {

        if (placeSummary.getGroupOfItems() != null) {
            startGroupsItemsActivity(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, oldSelectedGroupItems, false);
        } else {
            startConfirmationActivity(placeSummary, context, element, result, promotion, visit, smoking, specialRequests, selectedAreaSection, selectedMinSpent, null, null, null);
        }

    }

    /**
     * resetAllSelectedGroupItems is passed on as RESET_ALL_GROUP_ITEM; continueToConfirmActivity
     * always sends false. IS_EDIT is true exactly when a visit is given.
     */
    public static void startGroupsItemsActivity(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, Section selectedAreaSection, MinSpent selectedMinSpent, Set<GroupItem> oldSelectedGroupItems, boolean resetAllSelectedGroupItems) {
        boolean isEdit;
        isEdit = visit != null;
        Intent in = new Intent(context, GroupOfItemsActivity.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("AVAILABILITY", element);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("VISIT", visit);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("IS_EDIT", isEdit);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        in.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        in.putExtra("SELECTED_SECTION_MIN_SPEND", selectedMinSpent);
        in.putExtra("SELECTED_GROUP_ITEMS", (Serializable) oldSelectedGroupItems);
        in.putExtra("RESET_ALL_GROUP_ITEM", resetAllSelectedGroupItems);

        if (element.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.AVAIL_STATUS_WAITING_LIST))) {
            in.putExtra("IS_WAITNING", true);
        }
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Final confirmation screen. The section min spend and the area min spend travel under
     * separate keys, together with the chosen group items and their currency. IS_EDIT follows
     * whether a visit is given.
     */
    public static void startConfirmationActivity(PlaceSummary placeSummary, Context context, ReservationResultElement element, CapacityReservationQueryResult result, PromotionSummary promotion, Visit visit, String smoking, String specialRequests, Section selectedAreaSection, MinSpent selectedSectionMinSpent, MinSpent selectedAreaMinSpent, Set<GroupItem> newGroupItems, String groupsCurrency) {
        boolean isEdit;
        isEdit = visit != null;
        Intent in = new Intent(context, ReservationConfirmationActivity.class);
        in.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", result);
        in.putExtra("AVAILABILITY", element);
        in.putExtra("PLACE_SUMMARY", placeSummary);
        in.putExtra("VISIT", visit);
        in.putExtra("PROMOTION_SUMMARY", promotion);
        in.putExtra("IS_EDIT", isEdit);
        in.putExtra("SMOKING", smoking);
        in.putExtra("SPECIAL_REQUESTS", specialRequests);
        in.putExtra("SELECTED_AREA_SECTION", selectedAreaSection);
        in.putExtra("SELECTED_SECTION_MIN_SPEND", selectedSectionMinSpent);
        in.putExtra("SELECTED_AREA_MIN_SPEND", selectedAreaMinSpent);
        in.putExtra("SELECTED_GROUP_ITEMS", (Serializable) newGroupItems);
        in.putExtra("GROUP_CURRENCY", groupsCurrency);
        if (element.getAvailable().equalsIgnoreCase(context.getResources().getString(R.string.AVAIL_STATUS_WAITING_LIST))) {
            in.putExtra("IS_WAITNING", true);
        }
        context.startActivity(in);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Fetches place details, then resumes proceedToConfirm with the fetched place and its matching
     * Area. This overload sends a null smoking choice and null special requests, matching the
     * goToConfirm overload without them.
     */
    private static void getPlaceAndStartConfirmActivity(Long placeId, final Context context, final ReservationResultElement element, final CapacityReservationQueryResult result, final PromotionSummary promotion, final Visit visit, final Set<GroupItem> oldSelectedGroupItems, final Section selectedAreaSection, final MinSpent selectedMinSpent) {
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = adapter.create(BrirorelAPIV2.class);
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails("" + placeId);
        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                // A null body is ignored without a message, as in the area-selection place fetch.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        proceedToConfirm(response.body().getResult(), context, element, result, getAreaSections(element, response.body().getResult()), promotion, visit, null, null, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
                    } else {
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // A closed socket shows no error.
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Same as the other getPlaceAndStartConfirmActivity, but it keeps the smoking choice and
     * special requests captured for the callback.
     */
    private static void getPlaceAndStartConfirmActivity(Long placeId, final Context context, final ReservationResultElement element, final CapacityReservationQueryResult result, final PromotionSummary promotion, final Visit visit, final String smoking, final String specialRequests, final Set<GroupItem> oldSelectedGroupItems, final Section selectedAreaSection, final MinSpent selectedMinSpent) {
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = adapter.create(BrirorelAPIV2.class);
        Call<PlaceDetailApiResponse> call = service.getPlaceDetails("" + placeId);
        call.enqueue(new Callback<PlaceDetailApiResponse>() {
            @Override
            public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {
                // A null body is ignored silently; a failure reported by the server shows its
                // error text.
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        proceedToConfirm(response.body().getResult(), context, element, result, getAreaSections(element, response.body().getResult()), promotion, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
                    } else {
                        Toast.makeText(context, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && context.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketException && context.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
                    // A closed socket shows no error.
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Re-checks availability for an edited reservation. With several areas it reopens area
     * selection with all the edit state. With one area it goes to goToConfirm using that area's
     * current slot and keeps the smoking choice, requests, group items, section and min spend.
     */
    public static void editReservationCheckAvailability(Context context, CapacityReservationQueryResult result, PlaceSummary placeSummary, PromotionSummary promotion, String date, String time, Visit visit, String smoking, String specialRequests, Set<GroupItem> oldSelectedGroupItems, Section selectedAreaSection, MinSpent selectedMinSpent, boolean lostPromotionWithMinSpend) {

        if (result.getResults().size() > 1) {

            startAreaSelectionActivity(placeSummary, context, date, time, result, promotion, visit, smoking, specialRequests, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent, lostPromotionWithMinSpend);
        } else {
            goToConfirm(context, result.getResults().get(0).getCurrent(), result, promotion, visit, smoking, specialRequests, placeSummary, oldSelectedGroupItems, selectedAreaSection, selectedMinSpent);
        }
    }


}
