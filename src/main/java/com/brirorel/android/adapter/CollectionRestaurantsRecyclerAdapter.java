/*
 * Shows the places of one place list as restaurant cards in a RecyclerView, fetching further pages
 * from the API when the last row is bound and loading time-slot availability in batches of up to
 * twenty place ids. Each bind either turns the last row into a loading row and requests a page, or
 * fills the card and, when ids are queued, starts another availability batch. Page and
 * availability responses update the shared lists and the availability map, then redraw the list,
 * and those redraws drive the next batch. Tapping a slot button re-queries that slot, then loads
 * the place details and passes both to AvailabilityManager.confirm. The context must be an
 * Activity that also implements LoaderListner, because the code casts it to both.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.brirorel.android.R;
import com.brirorel.android.Util.CalculateDistance;
import com.brirorel.android.Util.CustomViews.RatingStarsView;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.api.objects.Badges;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.api.response.BulkAvailabilityApiResponse;
import com.brirorel.android.api.response.CollectionPlacesPageApiResponse;
import com.brirorel.android.api.response.PlaceDetailApiResponse;
import com.brirorel.android.interfaces.LoaderListner;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.FacebookEventManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.OkHttpManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.AvailabilityValues;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Keeps paging state (page number and fetch flags), two id queues for availability, and a map of
 * availability results per place id, all read and written by binds and network callbacks.
 */
public class CollectionRestaurantsRecyclerAdapter extends
    RecyclerView.Adapter<CollectionRestaurantsRecyclerAdapter.MyViewHolder> {

  /**
   * This is the same list object the constructor received, so each page appended by loadMore also
   * grows the caller's list.
   */
  private List<PlaceSummaryInList> restaurants;
  private Context mContext;
  /**
   * Stored as strings from preferences and parsed on each bind; both become null when neither
   * preference holds a value or when a bind finds one of them empty.
   */
  private String mUserLocationLat;
  private String mUserLocationLong;
  private Map<String, String> cuisines;
  private final String placeListId;
  /**
   * Expected total number of places; once restaurants reaches this size, binding the last row no
   * longer starts a page request.
   */
  private final int placeListCount;
  /**
   * Position of the row that was last turned into a loading row.
   */
  private int loaderPosition;
  private AvailabilityValues availabilityValues;
  private Tracker mTracker;
  /**
   * Sent with each page request and raised only when a response has a body, so a failed request
   * asks for the same page again next time.
   */
  private int pageNumber = 1; //page index
  private boolean noMorePlaces; // Flag used to check if no other list available to be fetched.
  private boolean isFetchingData; //Flag set while a page of places is being fetched.

  /**
   * Ids already sent in a batch, answered or not; a failed batch moves its ids back to the waiting
   * list.
   */
  private List<Long> placesWithAvailability = new ArrayList<>();
  /**
   * Ids still waiting for a bulk availability request. Every bind with a non-empty queue starts
   * another batch, unless the last batch failed and no new page has arrived since.
   */
  private List<Long> placesWithoutAvailability = new ArrayList<>();
  private boolean availabilityRetryPaused; // Set when a batch fails, cleared when a page arrives.
  private boolean isFilterByCollectionList;
  private PlaceList placeList;

  /**
   * Holds the grouped result from AvailabilityManager for each place; a row with no entry shows
   * disabled, blank slot buttons.
   */
  private Map<Long, CapacityReservationQueryResult>
      placesAvailability =
      new HashMap<>();//place id and its availability

  /**
   * placeListCount arrives as a string and is parsed here, so a non-numeric value throws
   * NumberFormatException before the adapter exists.
   */
  public CollectionRestaurantsRecyclerAdapter(List<PlaceSummaryInList> restaurants, Context context,
      Map<String, String> cuisines, String placeListCount, String placeListId,
      AvailabilityValues availabilityValues, boolean isFilterByCollectionList,
      PlaceList placeList) {
    this.restaurants = restaurants;
    this.mContext = context;
    mUserLocationLat = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LAT");
    mUserLocationLong = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LONG");
    // Location is dropped only when both values are empty; if only one is set, both are kept until
    // a bind reaches the else branch of the distance check.
    if (TextUtils.isEmpty(mUserLocationLat) && TextUtils.isEmpty(mUserLocationLong)) {
      mUserLocationLat = null;
      mUserLocationLong = null;
    }
    this.placeListCount = Integer.valueOf(placeListCount);
    this.cuisines = cuisines;
    this.placeListId = placeListId;
    this.availabilityValues = availabilityValues;
    this.isFilterByCollectionList = isFilterByCollectionList;
    this.placeList = placeList;
    // Throws ClassCastException if the context is not an Activity or its application is not a
    // GlobalApplication.
    GlobalApplication application = (GlobalApplication) ((Activity) mContext).getApplication();
    mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
    // Every initial place is queued, so the first ordinary bind sends the first batch of up to
    // twenty ids.
    for (PlaceSummaryInList rest : restaurants) {
      placesWithoutAvailability.add(rest.getPlaceId());
    }
  }

  @Override
  public int getItemCount() {
    return restaurants.size();
  }

  @Override
  public CollectionRestaurantsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.restaurant_list_item, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final CollectionRestaurantsRecyclerAdapter.MyViewHolder holder,
      int position) {
    PlaceSummaryInList restaurant = restaurants.get(position);
    bindData(holder, restaurant);
  }

  private void bindData(final CollectionRestaurantsRecyclerAdapter.MyViewHolder holder,
      final PlaceSummaryInList restaurant) {
    // A loading row is shown only when paging is not finished, no page is in flight, the list is
    // below its expected total, and this holder sits at the last position. Example: total 45, 20
    // places loaded, binding position 19 starts a request; binding position 18 does not.
    if (!noMorePlaces && !isFetchingData
        && (restaurants.size() != placeListCount && (restaurants.size() - 1)
        == holder.getAdapterPosition())) {
      // The place at the last position is hidden behind the spinner until a later redraw rebinds
      // that row, which is no longer last once the page has been appended.
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.mainLayout.setVisibility(View.GONE);
      loaderPosition = holder.getAdapterPosition();
      // loadMore sets isFetchingData at once, so binds that follow do not start a second page
      // request.
      loadMore();
    } else {
      // Each bound row pulls its own batch while ids wait. Example: with 45 ids waiting, three
      // rows bound in one pass send batches of 20, 20 and 5. The pause flag stops binds from
      // resending ids right after a failed batch.
      if (placesWithoutAvailability.size() > 0 && !availabilityRetryPaused) {
        getListAvailability();
      }
      if (restaurant != null) {
        holder.progressBar.setVisibility(View.GONE);
        holder.mainLayout.setVisibility(View.VISIBLE);
        holder.promotionBadge.setVisibility(View.GONE);

        // Holders are recycled, so the star view is rebuilt on each bind after the previous one
        // and its children are cleared.
        RatingStarsView starsRatingView = new RatingStarsView(mContext, restaurant.getOverallRate());
        if (holder.ratingView.getChildAt(0) != null) {
          ((LinearLayout) holder.ratingView.getChildAt(0)).removeAllViews();
        }
        holder.ratingView.removeAllViews();
        holder.ratingView.addView(starsRatingView.getView());

        CapacityReservationQueryResult capacityReservationQueryResult =
            placesAvailability.get(restaurant.getPlaceId());
        // Clears the slot buttons left over from a recycled holder while this place has no
        // availability yet.
        if (capacityReservationQueryResult == null) {
          resetButtons(holder);
        }

        if (restaurant.getPromotions() != 0) { //has promotions
          holder.promotionBadge.setVisibility(View.VISIBLE);
        }
        holder.txtPriceRange.setText(UIUtils.getPriceRanges(restaurant.getPriceRange()));
        holder.restaurantCuisineTxt.setText(getCuisine(restaurant));
        holder.restaurantCuisineTxt.setVisibility(View.VISIBLE);
        // The distance text is cached on the place object, so it is computed on the first bind
        // only and reused on later binds.
        if (!TextUtils.isEmpty(restaurant.getLocationDistanceUser())) {
          holder.restaurantLocationTxt.setText(
              restaurant.getNeighborhood() + restaurant.getLocationDistanceUser());
        } else if (!TextUtils.isEmpty(mUserLocationLat) && !TextUtils.isEmpty(mUserLocationLong)) {
          // parseDouble throws NumberFormatException if a stored coordinate is not a number.
          double d1 = Double.parseDouble(mUserLocationLat);
          double d2 = Double.parseDouble(mUserLocationLong);

          double d =
              CalculateDistance.calDistance(d1, d2, restaurant.getLat(), restaurant.getLng());
          // Rounds to one decimal place. For example, 2.3456 km becomes "2.3" and shows as "
          // (~2.3 KM)", and 12.78 becomes "12.8".
          String getApproximateValue = String.format(Locale.US, "%.1f", d);
          String strSetDistance = " (~" + getApproximateValue + " KM)";
          restaurant.setLocationDistanceUser(strSetDistance);
          holder.restaurantLocationTxt.setText(
              restaurant.getNeighborhood() + restaurant.getLocationDistanceUser());
        } else {
          // Reached when one coordinate is empty; clearing both sends later binds straight here
          // and makes getLatitude and getLongitude return null.
          holder.restaurantLocationTxt.setText(restaurant.getNeighborhood());
          mUserLocationLat = null;
          mUserLocationLong = null;
        }

        // Both flags are hidden first so recycled rows do not keep them; when a place is both
        // newly opened and newly added, the newly added text wins because it is set last.
        Badges placeSummaryBadges = restaurant.getBadges();
        if(placeSummaryBadges != null) {
          final int bookedCount = placeSummaryBadges.getBookedCount();
          holder.txtNewlyFlag.setVisibility(View.GONE);
          holder.mlyContentFlagDiscount.setVisibility(View.GONE);

          if(!TextUtils.isEmpty(placeSummaryBadges.getDicountPercentage())){
            holder.mlyContentFlagDiscount.setVisibility(View.VISIBLE);
            holder.mTvFlagDiscount.setText(placeSummaryBadges.getDicountPercentage());
          }
          if (placeSummaryBadges.isNewlyOpned()) {
            holder.txtNewlyFlag.setVisibility(View.VISIBLE);
            holder.txtNewlyFlag.setText(mContext.getString(R.string.text_newly_opened));
          }
          if (placeSummaryBadges.isNewlyAdded()) {
            holder.txtNewlyFlag.setVisibility(View.VISIBLE);
            holder.txtNewlyFlag.setText(mContext.getString(R.string.text_newly_added));
          }

          holder.txtBookedCount.setVisibility(View.GONE);
          // Shown only above three. Example: a count of 3 stays hidden, and 4 shows the booked
          // text, then 4, then the times-today text, separated by spaces.
          if (bookedCount != 0) {
            if (bookedCount > 3) {
              holder.txtBookedCount.setVisibility(View.VISIBLE);
              String text = mContext.getString(R.string.text_booked) + " " + bookedCount + " "
                  + mContext.getString(R.string.text_times_today);
              holder.txtBookedCount.setText(text);
            }
          }
        }

        holder.restaurantNameTxt.setText(restaurant.getName());
        // The image is loaded in a pre-draw listener so the view's measured width and height are
        // known; that size goes into the URL segment and into the load call.
        ViewTreeObserver vto = holder.restaurantImg.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            // Removing the listener first makes it run once per bind, not before every frame.
            holder.restaurantImg.getViewTreeObserver().removeOnPreDrawListener(this);
            int finalWidth = holder.restaurantImg.getMeasuredWidth();
            int finalHeight = holder.restaurantImg.getMeasuredHeight();
            if (mContext != null) {
              ImageManager.loadImg(mContext,
                  PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX")
                      + ImageManager.urlPrefix(finalWidth, finalHeight) + restaurant.getImageUrl(),
                  holder.restaurantImg, finalWidth, finalHeight);
            }
            // Returning true lets the pending draw go ahead.
            return true;
          }
        });
        // Opens the place screen, passing the place, the search values, the cached init response
        // and the collection-filter flag as extras.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(mContext, PlaceActivity_.class);
            intent.putExtra("SOURCE_SCREEN", "COLLECTION_SCREEN");
            intent.putExtra("AVAILABILITY_VALUES", availabilityValues);
            intent.putExtra("PLACES_INIT_API_RESPONSE",
                CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
            intent.putExtra("PLACE_SUMMARY_IN_LIST", restaurant);
            intent.putExtra("FILTER_BY_COLLECTION_ACTIVITY", isFilterByCollectionList);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.animator.push_left_in,
                R.animator.push_left_out);
          }
        });
        // Runs even when availability is still missing, so the buttons get listeners that do
        // nothing until a result is stored.
        fillAvailability(holder, restaurant);
      }
    }
  }

  /**
   * Reports an insertion at the position equal to the current count and redraws the row that held
   * the spinner.
   */
  private void notifyItemsAdded() {
    notifyItemInserted(getItemCount());
    notifyItemChanged(loaderPosition);
  }

  /**
   * Disables the three slot buttons, greys them and clears their text.
   */
  private void resetButtons(CollectionRestaurantsRecyclerAdapter.MyViewHolder viewHolder) {
    viewHolder.btnPrev.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
    viewHolder.btnCurrent.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
    viewHolder.btnNext.setBackgroundResource(R.drawable.rounded_button_gray_disabled);
    viewHolder.btnPrev.setEnabled(false);
    viewHolder.btnCurrent.setEnabled(false);
    viewHolder.btnNext.setEnabled(false);
    viewHolder.btnPrev.setText("");
    viewHolder.btnCurrent.setText("");
    viewHolder.btnNext.setText("");
  }

  /**
   * Moves the first twenty waiting ids, or all of them if fewer, into the sent list. Example: 45
   * waiting gives a batch of 20 and leaves 25; 7 waiting gives 7 and leaves none. removeAll drops
   * every copy of a moved id.
   */
  private List<Long> getPartOfWithoutAvailList() {

    int length = 20; // first fetch 20 items
    List<Long> places = new ArrayList<>();
    if (placesWithoutAvailability.size() < 20) {
      length = placesWithoutAvailability.size();
    }
    for (int i = 0; i < length; i++) {
      places.add(placesWithoutAvailability.get(i));
    }
    placesWithAvailability.addAll(places);
    placesWithoutAvailability.removeAll(places);
    return places;
  }

  /**
   * Turns numeric ids into strings for the request.
   */
  private static List<String> getListIds(List<Long> places) {
    List<String> placeIds = new ArrayList<>();
    for (Long place : places) {
      placeIds.add("" + place);
    }
    return placeIds;
  }

  /**
   * With nothing queued there is no request, but the list is still redrawn, which clears a loading
   * row after a page that adds no ids.
   */
  private void getListAvailability() {
    List<Long> places = getPartOfWithoutAvailList();
    if (places.size() != 0) {
      getRestaurantsPageBulkAvailability(places);
    } else {
      refreshList();
    }
  }

  /**
   * Use method to get the availability of the fetched places.
   *
   * @param places List of the place ids fetched.
   */
  private void getRestaurantsPageBulkAvailability(List<Long> places) {
    // Unlike the other requests in this adapter, this one goes through the client from
    // OkHttpManager.
    Retrofit retrofit = new Retrofit.Builder()
        .client(OkHttpManager.getOkHttpClient())
        .baseUrl(BrirorelAPIV2.END_POINT)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    List<String> placeIds = getListIds(places);
    BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
    // Covers, date and time come from the search values the adapter was created with, so every
    // batch asks about the same slot.
    Call<BulkAvailabilityApiResponse> call = service
        .getBulkAvailability(availabilityValues.getCovers(), availabilityValues.getDate(),
            availabilityValues.getTime(), placeIds,
            true, true);
    call.enqueue(new Callback<BulkAvailabilityApiResponse>() {
      @Override
      public void onResponse(Response<BulkAvailabilityApiResponse> response, Retrofit retrofit) {
        // Results are ignored once the activity is finishing.
        if (!((Activity) mContext).isFinishing()) {
          if (response.body() != null && response.body().getResult() != null) {
            for (CapacityReservationQueryResult capacityReservationQueryResult : response.body()
                .getResult()) {
              CapacityReservationQueryResult newCapacityReservationQueryResult =
                  AvailabilityManager
                      .groupAvailability(mContext, capacityReservationQueryResult);
              // Stored under the id carried by the result, so an id that was sent but not returned
              // gets no entry and stays in the sent list, never asked again.
              placesAvailability
                  .put(newCapacityReservationQueryResult.getPlaceId(),
                      newCapacityReservationQueryResult);
            }
            System.out.println("avail ");
            // The redraw rebinds visible rows, and any bind that finds ids still waiting starts
            // the next batch.
            refreshList();
          } else {
            refreshList();
            // Requeued at the end of the waiting list so a later request asks for them again.
            availabilityRetryPaused = true;
            placesWithoutAvailability.addAll(places);
            placesWithAvailability.removeAll(places);
          }
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // Redraws even when the activity is finishing; the requeue and toast happen only while it
        // is not.
        refreshList();
        if (!((Activity) mContext).isFinishing()) {
          availabilityRetryPaused = true;
          placesWithoutAvailability.addAll(places);
          placesWithAvailability.removeAll(places);
          //check throwable here
          if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t
              instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout)
              .equalsIgnoreCase(t.getMessage()))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity),
                Toast.LENGTH_LONG).show();
          } else if (t instanceof SocketException && 
              mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
            //do nothing in case request is canceled
          }
        }
      }
    });
  }

  /**
   * Rebinds every visible row, which both shows new availability and lets binds start further
   * batches.
   */
  private void refreshList() {
    notifyDataSetChanged();
  }

  /**
   * AvailabilityManager fills the three buttons from the stored result; the listeners capture the
   * result found at bind time, so a result stored later is used only after the row is bound again.
   */
  private void fillAvailability(final CollectionRestaurantsRecyclerAdapter.MyViewHolder viewHolder,
      final PlaceSummaryInList placeSummary) {
    CapacityReservationQueryResult
        capacityReservationQueryResult =
        placesAvailability.get(placeSummary.getPlaceId());
    AvailabilityManager
        .fillAvailability(mContext, capacityReservationQueryResult,
            viewHolder.btnPrev,
            viewHolder.btnCurrent,
            viewHolder.btnNext);
    viewHolder.btnPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps on disabled buttons or rows without a result do nothing; otherwise the progress
        // indicator is shown before the slot is re-queried.
        if (mContext != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {
          ((LoaderListner) mContext).showProgress();
          // Uses the previous slot of the first result element, and the other two buttons use its
          // current and next slots.
          reCheckAvailability(mContext, (Button) v, capacityReservationQueryResult,
              capacityReservationQueryResult.getResults().get(0).getPrevious());
          checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getPrevious());
          GoogleAnalyticsManager
              .sendScreenEvent(mContext, mTracker, "UI Action", "Tap Event",
                  "Home - Time Slot Tap");

          // The same tap is reported to three analytics services.
          AdjustManager.addEvent("Home - Time Slot Tap");
          FacebookEventManager.logEvent(mContext, "tap time slot home");
        }
      }
    });

    viewHolder.btnCurrent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mContext != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {
          ((LoaderListner) mContext).showProgress();
          reCheckAvailability(mContext, (Button) v, capacityReservationQueryResult,
              capacityReservationQueryResult.getResults().get(0).getCurrent());
          checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getCurrent());
          GoogleAnalyticsManager
              .sendScreenEvent(mContext, mTracker, "UI Action", "Tap Event",
                  "Home - Time Slot Tap");

          AdjustManager.addEvent("Home - Time Slot Tap");
          FacebookEventManager.logEvent(mContext, "tap time slot home");
        }
      }
    });

    viewHolder.btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mContext != null && ((Button) v).isEnabled() && capacityReservationQueryResult != null) {
          ((LoaderListner) mContext).showProgress();
          reCheckAvailability(mContext, (Button) v, capacityReservationQueryResult,
              capacityReservationQueryResult.getResults().get(0).getNext());
          checkSlotAvailable(capacityReservationQueryResult.getResults().get(0).getNext());
          GoogleAnalyticsManager
              .sendScreenEvent(mContext, mTracker, "UI Action", "Tap Event",
                  "Home - Time Slot Tap");

          AdjustManager.addEvent("Home - Time Slot Tap");
          FacebookEventManager.logEvent(mContext, "tap time slot home");
        }
      }
    });
  }

  /**
   * Records the slot time with a trailing space when the slot is available, and the text Waiting
   * list for anything else, including a null slot.
   */
  private void checkSlotAvailable(ReservationResultElement reservationResultElement){
    if (IsSlotAvailableOnly(reservationResultElement)){
      String slotValue = reservationResultElement.getTime() +" ";
      addTimeSlotClickedEventToCleverTap("restaurants screen", slotValue);
    }else {
      addTimeSlotClickedEventToCleverTap("restaurants screen", "Waiting list");
    }
  }

  /**
   * A slot counts as available only when its state equals the available_state string, ignoring
   * case; a null slot is not available.
   */
  private boolean IsSlotAvailableOnly(ReservationResultElement reservationResultElement){
    if (reservationResultElement != null && reservationResultElement.getAvailable().equalsIgnoreCase(mContext.getResources().getString(R.string.available_state))){
      return true;
    }
    return false;
  }

  /**
   * Sends a time slot clicked event to CleverTap with the slot location, slot value and the
   * selected city id.
   */
  private void addTimeSlotClickedEventToCleverTap(String slotLocation, String slotValue){
    HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();

    prodViewedAction.put("slot location", slotLocation);
    prodViewedAction.put("slot value", slotValue);
    prodViewedAction.put("city_id",PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"));

    CleverTapManager.pushEvent(mContext, prodViewedAction,"time slot clicked");

  }

  /**
   * Rebuilds the request values from the tapped slot: its date in the API pattern, its time via
   * DateTimeUtil, and covers and place id from the stored result.
   */
  private void reCheckAvailability(Context context, Button btn,
      CapacityReservationQueryResult capacityReservationQueryResult,
      ReservationResultElement reservationResultElement) {
    String
        date =
        DateTimeUtil.getLocalDate(reservationResultElement.getDate())
            .toString(context.getResources().getString(R.string.api_date_pattern));
    String time = DateTimeUtil.getTime(reservationResultElement.getTime());
    String covers = capacityReservationQueryResult.getCovers() + "";

    getAvailability(context, btn, date, time, covers, capacityReservationQueryResult.getPlaceId()+"");
  }

  private void getAvailability(Context context, final Button btn, String date, String time,
      String covers, final String suplementaryId) {
    // An empty stored token is sent as null.
    String
        authToken =
        PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN").equals("") ?
            null :
            PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN");
    String visitId = null;
    String placeId = suplementaryId;
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(BrirorelAPIV2.END_POINT)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    BrirorelAPIV2 service =
        retrofit.create(com.brirorel.android.interfaces.BrirorelAPIV2.class);
    // No visit id is sent.
    Call<AvailabilityApiResponse> call = service
        .getAvailability(authToken, placeId, covers, date, time, visitId, true, true,
            3);
    call.enqueue(new Callback<AvailabilityApiResponse>() {
      @Override
      public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
        //Hide progress indicator here
        ((LoaderListner) mContext).hideProgress();
        // A successful answer leads on to the place details request with the fresh result; an
        // unsuccessful one shows the server's error text; a missing body does nothing more.
        if (response.body() != null) {
          if (response.body().getSuccess()) {
            CapacityReservationQueryResult result = response.body().getResult();
            getPlaceDetails(suplementaryId, result, btn);
          } else {
            //show error message here
            Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
          }
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // The progress indicator is hidden even when the activity is finishing, while toasts are
        // shown only when it is not.
        if (!((Activity) mContext).isFinishing()) {
          //check throwable here
          if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t
              instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout)
              .equalsIgnoreCase(t.getMessage()))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity),
                Toast.LENGTH_LONG).show();
          } else if (t instanceof SocketException && 
              mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
            //do nothing in case request is canceled
          } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured),
                Toast.LENGTH_LONG).show();
          }
        }
        ((LoaderListner) mContext).hideProgress();
      }
    });
  }

  /**
   * Joins the cuisine names by looking up each id, as a string, in the cuisines map.
   */
  private String getCuisine(PlaceSummaryInList restaurant) {
    String cuisine = "";
    for (int cuisineId : restaurant.getCuisines()) {
      cuisine = cuisine + cuisines.get(cuisineId + "") + ", ";
    }
    if (!cuisine.isEmpty()) {
      // trim removes the final space and substring then cuts the comma, since its end index still
      // uses the untrimmed length. Example: "A, B, " has length 6, trims to "A, B," and
      // substring(0, 4) gives "A, B". A place with no cuisines returns "".
      cuisine = cuisine.trim().substring(0, cuisine.length() - 2);
    }
    return cuisine;

  }

  /**
   * On a body, confirms the reservation using the slot stored in the button's tag, the fresh
   * availability result and the loaded place details; the progress indicator is hidden here only
   * on a missing body or on failure.
   */
  private void getPlaceDetails(String placeId,
      CapacityReservationQueryResult capacityReservationQueryResult, Button btn) {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(BrirorelAPIV2.END_POINT)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
    Call<PlaceDetailApiResponse> call = service.getPlaceDetails(placeId);
    call.enqueue(new Callback<PlaceDetailApiResponse>() {
      @Override
      public void onResponse(Response<PlaceDetailApiResponse> response, Retrofit retrofit) {

        if (response.body() != null) {
          PlaceSummary placeSummary = response.body().getResult();
          AvailabilityManager
              .confirm(mContext,
                  (ReservationResultElement) btn.getTag(), capacityReservationQueryResult,
                  placeSummary);


        } else {
          ((LoaderListner) mContext).hideProgress();
        }
      }

      // Uses the same failure cases as the other requests, but without checking whether the
      // activity is finishing.
      @Override
      public void onFailure(Throwable t) {
        //check throwable here
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t
            instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout)
            .equalsIgnoreCase(t.getMessage()))) {
          Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity),
              Toast.LENGTH_LONG).show();
        } else if (t instanceof SocketException && 
            mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage())) {
          //do nothing in case request is canceled
        } else {
          //show error
          Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured),
              Toast.LENGTH_LONG).show();
        }
        ((LoaderListner) mContext).hideProgress();
      }
    });
  }

  /**
   * Location is sent only when the list's category type matches the filter string or the stored
   * sort type matches the distance string; otherwise the request goes without coordinates.
   */
  private String getLatitude() {
    if(!TextUtils.isEmpty(placeList.getCategoryType()) && placeList.getCategoryType().equalsIgnoreCase(mContext.getString(R.string.filter))
        || (PlacesFiltersManager.getSortType(mContext) != null)
        && PlacesFiltersManager.getSortType(mContext).equalsIgnoreCase(mContext.getString(R.string.distance))) {
      return mUserLocationLat;
    }
    return null;
  }

  private String getLongitude() {
    if(!TextUtils.isEmpty(placeList.getCategoryType()) && placeList.getCategoryType().equalsIgnoreCase(mContext.getString(R.string.filter))
        || (PlacesFiltersManager.getSortType(mContext) != null)
        && PlacesFiltersManager.getSortType(mContext).equalsIgnoreCase(mContext.getString(R.string.distance))) {
      return mUserLocationLong;
    }
    return null;
  }

  /**
   * Requests the next page of twenty places for this list, with the city, the current filters and
   * sort type, and the user's location when getLatitude and getLongitude allow it.
   */
  private void loadMore() {
    isFetchingData = true;
    String authToken = PreferenceManager
        .readPreference(mContext, "RO_PREF_AUTH_TOKEN");
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(BrirorelAPIV2.END_POINT)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
    BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
    Call<CollectionPlacesPageApiResponse> call = service
        .getCollectionsRestaurants(authToken, placeListId + "",
            pageNumber + "", "20", PreferenceManager.readPreference(mContext,
                "PREF_SELECTED_CITY_ID"),
            PlacesFiltersManager.getSortType(this.mContext),
            PlacesFiltersManager.getCuisineFilter(this.mContext),
            PlacesFiltersManager.getNeighborhoodFilter(this.mContext),
            PlacesFiltersManager.getFeaturesFilter(this.mContext),
            PlacesFiltersManager.getStylesFilter(this.mContext),
            PlacesFiltersManager.getPriceRangeFilter(this.mContext),
            PlacesFiltersManager.hasExclusivePromotions(this.mContext),
            PlacesFiltersManager.hasRedeemPoints(this.mContext),
            getLatitude(),
            getLongitude(),
            getLongitude(),
            getLatitude(),
            isFilterByCollectionList);
    call.enqueue(new Callback<CollectionPlacesPageApiResponse>() {
      @Override
      public void onResponse(Response<CollectionPlacesPageApiResponse> response,
          Retrofit retrofit) {
        // Only a response with a body advances the page; an empty page sets noMorePlaces, so binds
        // never start another page request.
        if (response.body() != null) {
          pageNumber++; //increase page number on success call only
          if (response.body().getResult().getPlaces().size() == 0) {
            noMorePlaces = true;
          }
          List<PlaceSummaryInList> allPlaces = new ArrayList<>();
          for (PlaceSummaryInList placeSummary : response.body().getResult().getPlaces()) {
            allPlaces.add(placeSummary);
            // New ids join the availability queue, and clearing the pause lets the batch started
            // just below, or a later bind, send them.
            placesWithoutAvailability.add(placeSummary.getPlaceId());
          }
          restaurants.addAll(allPlaces);
          availabilityRetryPaused = false;
          getListAvailability();

        }
        // Cleared whether or not a body arrived, so the next bind of the last row can ask again.
        isFetchingData = false;
      }

      @Override
      public void onFailure(Throwable t) {
        // The page number is unchanged, so a retry asks for the same page.
        isFetchingData = false;
        if (!((Activity) mContext).isFinishing()) {
          //check throwable here
          if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || (t
              instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout)
              .equalsIgnoreCase(t.getMessage()))) {
            // A lost connection gets the no-connectivity message, a socket_closed cancellation is
            // silent, and every other failure shows the generic error.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity),
                Toast.LENGTH_LONG).show();
          } else if (!(t instanceof SocketException && 
              mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured),
                Toast.LENGTH_LONG).show();
          }
        }
      }
    });
  }

  
  /**
   * Looks up each view of an inflated row once, so binds only set values.
   */
  public class MyViewHolder extends RecyclerView.ViewHolder {

    TextView restaurantCuisineTxt;
    TextView restaurantLocationTxt;
    TextView restaurantNameTxt;
    TextView txtNewlyFlag;
    TextView txtBookedCount;
    TextView txtPriceRange;
    ImageView restaurantImg;
    ImageView promotionBadge;
    RelativeLayout ratingView;
    Button btnPrev;
    Button btnCurrent;
    Button btnNext;
    ProgressBar progressBar;
    LinearLayout mainLayout;
    RelativeLayout parentLayout;
    TextView mTvFlagDiscount;
    LinearLayout mlyContentFlagDiscount;

    /**
     * Assumes restaurant_list_item contains every one of these ids with the matching view type; a
     * different type throws ClassCastException.
     */
    public MyViewHolder(View view) {
      super(view);
      restaurantCuisineTxt = (TextView) view.findViewById(R.id.restaurantCuisineTxt);
      restaurantLocationTxt = (TextView) view.findViewById(R.id.restaurantLocationTxt);
      restaurantNameTxt = (TextView) view.findViewById(R.id.restaurantNameTxt);
      txtNewlyFlag = (TextView) view.findViewById(R.id.tv_newly_flag);
      txtBookedCount = (TextView) view.findViewById(R.id.tv_booked_count);
      txtPriceRange = (TextView) view.findViewById(R.id.txtPriceRange);
      restaurantImg = (ImageView) view.findViewById(R.id.restaurantImg);
      promotionBadge = (ImageView) view.findViewById(R.id.promotionBadge);
      ratingView = (RelativeLayout) view.findViewById(R.id.starsRatingView);
      btnPrev = (Button) view.findViewById(R.id.btnPrev);
      btnCurrent = (Button) view.findViewById(R.id.btnCurrent);
      btnNext = (Button) view.findViewById(R.id.btnNext);
      progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
      mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
      parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
      mTvFlagDiscount = (TextView) view.findViewById(R.id.tv_flag_discount_percentage);
      mlyContentFlagDiscount = (LinearLayout) view.findViewById(R.id.ly_content_flag_discount_percentage);
    }
  }
}
