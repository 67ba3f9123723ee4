/*
 * Drives the availability area of a place screen, from the first layout to booking a tapped time
 * slot. A fragment gets the shared instance with getInstance, which also stores it as the static
 * receiver of all UI callbacks. It must then call InitializeAvailabilityView, which stores the
 * activity, view, place data and call list that every later method reads. The four-argument
 * getAvailability makes a bulk query for this one place, groups the result and sends it through
 * handleTheResponse. The six-argument getAvailability rechecks one slot before confirming it, and
 * analytics events are pushed along the way.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.BulkAvailabilityApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.interfaces.PlaceOverviewAvailabilityCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.objects.AvailabilityValues;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Class Responsible for Handling the Space Where their Available Hours Are Displayed
 */
public class PlaceAvailabilityManager {
    /**
     * Created eagerly and never replaced, so every fragment that asks for an instance gets this
     * same object and its stored state.
     */
    private  static PlaceAvailabilityManager placeAvailabilityManager = new PlaceAvailabilityManager();
    /**
     * Static and overwritten by every getInstance call, so UI updates go to whichever fragment
     * asked last; the sender must implement the communicator interface or the cast in getInstance
     * throws ClassCastException.
     */
    private static PlaceOverviewAvailabilityCommunicator placeOverviewAvailabilityCommunicator;
    /**
     * An Activity rather than a plain Context, because the callbacks need isFinishing and
     * isDestroyed; it is null until InitializeAvailabilityView has run.
     */
    private Activity mContext;
    private PlaceSummary placeSummary;
    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Owned by the caller; each enqueued request is added to this shared list, so the caller's
     * list holds every call made here.
     */
    private List<Call> apiCalls;
    private View view;
    /**
     * Passed on to the select-availability fragment when the view is initialized.
     */
    private AvailabilityValues availabilityValues;

    /**
     * Private, so instances come only from the static field through getInstance.
     */
    private PlaceAvailabilityManager() {}

    /**
     * returns only one single object of this class: PlaceAvailabilityManager
     */
    public static PlaceAvailabilityManager getInstance(Fragment sender) {
        //this class sends availability to this sender
        placeOverviewAvailabilityCommunicator = (PlaceOverviewAvailabilityCommunicator) sender;

        //sending singleton object
        return placeAvailabilityManager;
    }

    /**
     * Function to initialize the view, adding the select availability fragment
     * and showing the online or offline restaurant view
     */
    public void InitializeAvailabilityView(Activity context, boolean isOfflineRestaurant, FragmentManager SupportFragmentManager, PlaceSummary placeSummary, PlacesInitApiResponse placesInitApiResponse, List<Call> apiCalls, View view, AvailabilityValues availabilityValues) {
        // These assignments must come before any other method is used, since the response handlers
        // and event builders read mContext, view, placeSummary and apiCalls without null checks.
        this.view= view;
        this.mContext = context;
        this.placeSummary = placeSummary;
        this.placesInitApiResponse = placesInitApiResponse;
        this.apiCalls = apiCalls;
        this.availabilityValues = availabilityValues;
        //adding the select availability fragment
        SearchAvailabilityFragmentManager.showSelectAvailability(context, SupportFragmentManager, R.id.selectAvailabilityFragmentContainer, placeSummary, availabilityValues);


        //checking if the place is online or offline
        if (isOfflineRestaurant) {
            //place is offline
            placeOverviewAvailabilityCommunicator.showOfflineRestaurantView(view);
        } else {
            //place is online
            placeOverviewAvailabilityCommunicator.showOnlineRestaurantView(view);
        }

    }

    /**
     * Treats a slot as bookable when its state matches, ignoring case, the available, waiting-list
     * or payment-required string resource; a null element counts as not bookable, so a missing
     * previous or next neighbour never saves a slot.
     */
    public boolean IsSlotAvailable(ReservationResultElement reservationResultElement) {

        if (reservationResultElement == null) {
            return false;
        } else if (reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.available_state)) ||
                reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.waiting_list_state)) ||
                reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.payment_required_state))) {

            return true;

        } else {

            return false;
        }


    }

    /**
     * If the current Slot is on the waiting list or not.
     */
    private boolean currentWaiting(CapacityReservationQueryResult capacityReservationQueryResult) {
        // Reads only the first result area's current slot, so the result must hold at least one
        // area.
        return capacityReservationQueryResult.getResults().get(0).getCurrent().getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.waiting_list_state));
    }

    /**
     * Records which kind of slot was tapped: a slot in the strict available state logs its time
     * plus a trailing space, and anything else, including a null element, is logged as "Waiting
     * list".
     */
    public void checkSlotAvailable(ReservationResultElement reservationResultElement)
    {
        if(IsSlotAvailableOnly(reservationResultElement))
        {
            // With a time of "19:30" the value sent is "19:30 ".
            String slotValue= reservationResultElement.getTime() +" ";
            addTimeSlotClickedEventToCleverTap("restaurants screen", slotValue);
        }
        else
        {
            addTimeSlotClickedEventToCleverTap("restaurants screen", "Waiting list");
        }
    }
    /**
     * Narrower than IsSlotAvailable: only the available state counts, so waiting-list and
     * payment-required slots return false.
     */
    private boolean IsSlotAvailableOnly(ReservationResultElement reservationResultElement) {
        if (reservationResultElement != null && reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.available_state)))
            return true;
        else
            return false;
    }
    /**
     * Method to handle The API Response showing the Availability Quick Reserve Buttons or Showing an Error Dialog
     */
    private void handleTheResponse(CapacityReservationQueryResult capacityReservationQueryResult)
    {
        // Any earlier error panel is hidden first, so a new result never shows on top of a stale
        // error.
        placeOverviewAvailabilityCommunicator.hideErrorView(view);
        // Lookups use the time-slot rules, which also look at the neighbouring slots.
        handleErrorMessage_timeSlots(capacityReservationQueryResult);

    }

    /**
     * Method to handle The API Response when the user tries to tap on a quick reserve button
     */
    private void handleErrorMessage_reserveBtn(CapacityReservationQueryResult capacityReservationQueryResult) {

        // Same decision as the time-slot handler, except that it ignores the previous and next
        // slots: an unavailable current slot goes straight to the error view.
        if (currentWaiting(capacityReservationQueryResult)) {

            if(capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage()!=null) {
                Toast.makeText(mContext,capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage(), Toast.LENGTH_LONG).show();
            }
            fillAvailability(capacityReservationQueryResult);
        } else if (!IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent())) {

            // The error view also pushes the no-availability analytics event.
            showErrorView(capacityReservationQueryResult);

        } else {
            fillAvailability(capacityReservationQueryResult);
        }


    }
    /**
     * Method to show Error View if there is no available Slot
     */
    private void showErrorView(CapacityReservationQueryResult capacityReservationQueryResult) {
        // The message is worked out once and used for both the UI and the analytics event, so the
        // two always match.
        String message= getErrorMessage(capacityReservationQueryResult);
        placeOverviewAvailabilityCommunicator.showErrorView(view, capacityReservationQueryResult, message);
        addTrackNoAvailabilityEventToCleverTap(message, capacityReservationQueryResult);
    }


    /**
     * Picks the outcome from the first area's current slot and its neighbours: waiting list shows
     * its message and fills the slots; available just fills; unavailable fills only if the
     * previous or next slot is bookable, otherwise it shows the error view.
     */
    private void handleErrorMessage_timeSlots(CapacityReservationQueryResult capacityReservationQueryResult) {

        // The waiting-list check comes first, because IsSlotAvailable would also treat a
        // waiting-list slot as available.
        if (currentWaiting(capacityReservationQueryResult)) {
            if(capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage()!=null) {
                Toast.makeText(mContext,capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage(), Toast.LENGTH_LONG).show();
            }
            fillAvailability(capacityReservationQueryResult);

        } else if (!IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent())) {
            // Both neighbours must fail; for example, current full, previous null and next
            // available leads to the slots being filled, not to the error view.
            if (!IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext())&&!IsSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious())) {
                showErrorView(capacityReservationQueryResult);
            } else {

                // When a nearby slot saves the result, the server message is shown as a toast and
                // still logged as a no-availability event, but only if a message exists.
                if(capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage()!=null) {
                    Toast.makeText(mContext,capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage(), Toast.LENGTH_LONG).show();
                    addTrackNoAvailabilityEventToCleverTap(capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage(), capacityReservationQueryResult);

                }
               fillAvailability(capacityReservationQueryResult);

            }
        } else {

            fillAvailability(capacityReservationQueryResult);
        }


    }
    /**
     * Method To Get Available Slots Error Message in The case of No Availability from The API Response
     */
    private String getErrorMessage(CapacityReservationQueryResult capacityReservationQueryResult) {
        // Returns the shared message only when every area's current slot carries the same
        // non-empty message, and the default resource string otherwise.
        String errorMessage = "";
        if (capacityReservationQueryResult.getResults().get(0).getCurrent() != null) {

            // A null message becomes "", so the comparison below can call equals without a null
            // check.
            String compareString=(capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage() == null) ? "" : capacityReservationQueryResult.getResults().get(0).getCurrent().getMessage();
            errorMessage = compareString;
            // The loop includes area 0 itself, so a single area with a non-empty message returns
            // that message; areas saying "Full" and "Full" give "Full", while "Full" and "Closed"
            // give the default.
            for (ReservationResultArea reservationResultArea : capacityReservationQueryResult.getResults()) {
               String  compMsg=(reservationResultArea.getCurrent().getMessage() == null) ? "" : reservationResultArea.getCurrent().getMessage();
                // An empty first message fails on the very first pass, so it can never be returned
                // as the error text.
                if(compMsg .equals(compareString) && !compMsg.equals("")){
                    compareString=compMsg ;
                } else {
                    errorMessage =  mContext.getResources().getString(R.string.reservation_default_message);
                    break;
                }
            }
        } else {
            // Without a current slot in the first area there is nothing to compare, so the default
            // text is used.
            errorMessage =  mContext.getResources().getString(R.string.reservation_default_message);
        }
        return errorMessage;
    }


    /**
     * Method To Recheck Availability on Clicking on The Quick Reserve Button
     */
    public void reCheckAvailability(final Context context, final Button btn, CapacityReservationQueryResult capacityReservationQueryResult, ReservationResultElement reservationResultElement) {
        // Converts the slot's date into the API date pattern from resources, and its time through
        // DateTimeUtil, so the recheck asks about exactly the tapped slot.
        String date = DateTimeUtil.getLocalDate(reservationResultElement.getDate()).toString(context.getResources().getString(R.string.api_date_pattern));
        String time =  DateTimeUtil.getTime(reservationResultElement.getTime());
        // Covers and place id come from the query result, not from placeSummary, so the recheck
        // uses the same party size as the original lookup.
        String covers =""+ capacityReservationQueryResult.getCovers();
        String placeId = ""+capacityReservationQueryResult.getPlaceId();
        getAvailability(context,btn,date,time,covers,placeId);
    }
    /**
     * Queries bulk availability for the single stored place; the response reaches the UI through
     * handleTheResponse, and the neighborhood parameter is not read.
     */
    public void getAvailability(String date, String time, String covers, String neighborhood){
        List<String> placesIds = new ArrayList<>();
        // The API takes a list of ids, so the one place id is wrapped in a list.
        placesIds.add(String.valueOf(placeSummary.getPlaceId()));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // Both trailing flags are passed as true.
        Call<BulkAvailabilityApiResponse>call = service.getBulkAvailability(covers, date, time, placesIds,true,true);
        // Recorded before enqueue, so the call is in the caller's list for its whole lifetime.
        apiCalls.add(call);
        call.enqueue(new Callback<BulkAvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<BulkAvailabilityApiResponse> response, Retrofit retrofit) {
                // Callbacks arrive after the request finishes, so nothing is touched once the
                // activity is finishing.
                if (!mContext.isFinishing())
                {
                    placeOverviewAvailabilityCommunicator.showSlots(view);
                   if (response.body() != null) {
                       if (response.body().getSuccess()) {
                           if(response.body().getResult().size() > 0) {
                               // Only the first entry of the bulk result is used, which matches
                               // the single place id sent.
                               CapacityReservationQueryResult capacityReservationQueryResult = AvailabilityManager.groupAvailability(mContext, response.body().getResult().get(0));
                               //record restaurant availability requested event
                               String available = capacityReservationQueryResult.getResults().get(0).getCurrent().getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.available_state)) ? "yes" : "no";
                               // The date string is parsed back with the API format only to get
                               // its weekday name for the event.
                               LocalDate localDate = DateTimeUtil.getLocalDateOfFormat(date, DateTimeUtil.dateApiFormat);
                               addRestaurantAvailabilityEventToCleverTap(covers, time, date, placeSummary, DateTimeUtil.getDayOfWeek(localDate.getDayOfWeek()), available);
                               handleTheResponse(capacityReservationQueryResult);
                           }

                        } else {
                            // A non-success body shows the server's error text; a null body leaves
                            // only the slots shown above.
                            placeOverviewAvailabilityCommunicator.showErrorView(view, response.body().getError());

                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!mContext.isFinishing()) {
                    // Unknown host, timeouts and socket errors whose message matches the timeout
                    // resource all count as no connectivity; a socket error that matches the
                    // closed resource is silent, and everything else shows the generic error.
                    if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();

                    } else if(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())){
                        // closed socket: no message shown
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();


                    }
                    // Slots are shown again whatever the failure type, so the loading state does
                    // not stay on screen.
                    placeOverviewAvailabilityCommunicator.showSlots(view);
                }
            }
        });

    }

    /**
     * get Place Cuisine from PlaceSummary
     */
    private String getCuisine() {
        // Maps the first cuisine id to its name through the init response's cuisine map, keyed by
        // the id as a string; a null or empty list gives "".
        String cuisine = "";
        if (placeSummary.getCuisines() != null && placeSummary.getCuisines().size() > 0)
            cuisine = placesInitApiResponse.getResult().getCuisines().get("" + placeSummary.getCuisines().get(0));
        return cuisine;
    }

    /**
     * Method To add No Availability Clevertap Event
     */

    private void addTrackNoAvailabilityEventToCleverTap(String message, CapacityReservationQueryResult capacityReservationQueryResult) {
        // Date and time come from the first area's current slot, that is the slot the user asked
        // for.
        String date = String.valueOf(DateTimeUtil.getLocalDate(capacityReservationQueryResult.getResults().get(0).getCurrent().getDate()));
        LocalDate localDate = DateTimeUtil.getLocalDateOfFormat(date, DateTimeUtil.dateApiFormat);
        String time = String.valueOf(DateTimeUtil.getLocalTime(capacityReservationQueryResult.getResults().get(0).getCurrent().getTime()));
        // The time is changed from the long format to the view format before it is logged.
        String timeFormat = DateTimeUtil.formatTime(time, DateTimeUtil.timeLongFormat, DateTimeUtil.timeViewFormat);

        // Builds the no-availability event payload; the city id is read from stored preferences.
        HashMap<String,Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("city_id", PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));
        prodViewedAction.put("Restaurant ID", String.valueOf(placeSummary.getPlaceId()));
        prodViewedAction.put("Requested time", timeFormat);
        prodViewedAction.put("covers", capacityReservationQueryResult.getCovers());
        prodViewedAction.put("day", DateTimeUtil.getDayOfWeek(localDate.getDayOfWeek()));
        // The promotions value is logged in its String.valueOf form.
        prodViewedAction.put("promotion ID",  String.valueOf(placeSummary.getPromotions()));
        prodViewedAction.put("message", message);
        // After the main analytics event, a second tracker gets a "no availability" event as well.
        CleverTapManager.pushEvent(mContext, prodViewedAction, "no availability");
        //track Adjust event
        AdjustManager.addEvent("no availability", "ADJUST_EVENT_TOKEN");
    }

    /**
     * show the Available Slots in the Dynamic Button View
     */
    private void fillAvailability(CapacityReservationQueryResult capacityReservationQueryResult) {
        // Hands the whole grouped result to the fragment, which draws the slot buttons.
        placeOverviewAvailabilityCommunicator.showRegularTimeSlots(view, capacityReservationQueryResult);
    }

    /**
     * Method To add Clevertap Event "restaurant availability requested" to Track when the User Checked Restaurants Availability
     */
    private void addRestaurantAvailabilityEventToCleverTap(String covers, String time, String date, PlaceSummary placeSummary, String day, String available) {
        // Payload for the availability-requested event; covers, time and date are the same strings
        // sent to the API.
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("covers", covers);
        prodViewedAction.put("time", time);
        prodViewedAction.put("date", date);
        prodViewedAction.put("page name", "restaurant page");
        prodViewedAction.put("day", day);
        prodViewedAction.put("restaurant name", placeSummary.getName());
        // The place id goes in as its own value here, while the no-availability event logs it as a
        // String.
        prodViewedAction.put("restaurant id", placeSummary.getPlaceId());
        prodViewedAction.put("restaurant dplnk", placeSummary.getShareLink());
        prodViewedAction.put("restaurant url", placeSummary.getCleanUrl());
        prodViewedAction.put("available", available);
        prodViewedAction.put("city_id", PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(mContext, prodViewedAction, "restaurant availability requested");
     }

    /**
     * Method To add Clevertap Event "time slot clicked" Upon Tapping on One of Reserve Buttons
     */
    private void addTimeSlotClickedEventToCleverTap(String slotLocation, String slotValue) {
        // Tap event payload; slotLocation is always "restaurants screen" from checkSlotAvailable.
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("slot location", slotLocation);
        prodViewedAction.put("slot value", slotValue);
        prodViewedAction.put("city_id", PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(mContext, prodViewedAction, "time slot clicked");
    }

    /**
     * create String containing the Cuisine names of the Place
     */
    private String getCuisinesString() {
        // Joins every cuisine name with ", " and then cuts the text at the last comma; ids 3 and 7
        // named A and B give "A, B, " and then "A, B".
        String cuisinesString = "";
        for (Integer featureId : placeSummary.getCuisines()) {
            // Names come from the cache manager's stored init response, not from the
            // placesInitApiResponse field.
            cuisinesString += CacheManagerUpdated.getInstance().getPlacesInitApiResponse().getResult().getCuisines().get("" + featureId) + ", ";
        }
        // With no cuisines the string stays "", and the substring step is skipped because there is
        // no comma to cut at.
        cuisinesString = (cuisinesString.equals("")) ? "" : cuisinesString.substring(0, cuisinesString.lastIndexOf(","));
        return cuisinesString;
    }

    /**
     * Main Callback Function performing the Place Reservation on Tapping its Button
     */

    public void getAvailability(final Context context, final Button btn, String date, String time, String covers, String placeId) {
        // Rechecks one slot before confirming it; visitId is always sent as null.
        String rsvtToken = null, visitId = null;
        // An empty stored auth token is sent as null rather than as an empty string.
        if (PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN").equals(""))
            rsvtToken = null;
        else
            rsvtToken = PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        // The last argument is fixed at 3, and both flags are true.
        Call<AvailabilityApiResponse> call = service.getAvailability(rsvtToken,placeId, covers, date, time, visitId, true, true, 3);
        // Tracked in the caller's list like the bulk query.
        apiCalls.add(call);
        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                placeOverviewAvailabilityCommunicator.showSlots(view);
                // Activity.isDestroyed exists only from API 17, so older devices skip that guard
                // and handle the response directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!mContext.isDestroyed()) {
                        showContentOrLoadingIndicator();
                        if (response.body() != null) {
                            if (response.body().getSuccess()) {

                                // The button's tag must hold the ReservationResultElement for its
                                // slot, since confirm gets it by casting the tag.
                                AvailabilityManager.confirm(context, (ReservationResultElement) btn.getTag(), response.body().getResult(), placeSummary);
                            } else {

                                // Shows the server's error text as a toast instead of confirming.
                                Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                            }                        }
                    }

                } else {
                    // Same handling as above, but without the destroyed-activity check.
                    showContentOrLoadingIndicator();
                    if (response.body() != null) {
                        if (response.body().getSuccess()) {

                            AvailabilityManager.confirm(context, (ReservationResultElement) btn.getTag(), response.body().getResult(), placeSummary);
                        } else {

                            Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Same failure rules as the bulk query, but without the finishing check before the
                // toasts.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                } else if(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())){
                    // closed socket: no message shown
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                // Clears the loading state and shows the slots again after any failure.
                showContentOrLoadingIndicator();
                placeOverviewAvailabilityCommunicator.showSlots(view);

            }

        });
    }

    /**
     * Public so callers can reset the loading indicator; it only forwards to the current
     * communicator.
     */
    public void showContentOrLoadingIndicator() {
        placeOverviewAvailabilityCommunicator.showContentOrLoadingIndicator();
    }
}
