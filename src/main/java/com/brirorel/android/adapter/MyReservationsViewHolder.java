/*
 * Binds one reservation (a Visit) into a RecyclerView row and turns taps on the row into
 * navigation, dialogs and network calls. onBindData stores the shared visit list, the history flag
 * and the click listener, then setStatusColor and checkIsHistory set the texts and visibilities,
 * and checkIsHistory runs last. onClick reads getAdapterPosition at tap time to pick the visit,
 * then routes to the edit, cancel, invite, map, review or place screens. When the visit's city
 * differs from the stored selected city, a confirm dialog starts a chain of four Retrofit calls.
 * That chain refreshes the cached city data, saves the new city, and then opens the place or
 * review screen chosen by isReserve.
 */
package com.brirorel.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.Dialog.InviteFriendDialog;
import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.DetailMyReservationActivity;
import com.brirorel.android.activities.EditReservationActivity;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.PlaceActivity_;
import com.brirorel.android.activities.RestaurantMapActivity;
import com.brirorel.android.activities.RestaurantMapActivity_;
import com.brirorel.android.activities.ReviewActivity_;
import com.brirorel.android.api.objects.CountryCity;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.RestaurantReview;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.CollectionsApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.PlacesPageApiResponse;
import com.brirorel.android.api.response.PromotionsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.api.response.VisitApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.interfaces.PaymentComponentsInfo;
import com.brirorel.android.interfaces.RecyclerViewClickListener;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CalenderManager;
import com.brirorel.android.manager.CityManager;
import com.brirorel.android.manager.ImageManager;
import com.brirorel.android.manager.LoadCitySearchDataManager;
import com.brirorel.android.manager.OkHttpManager;
import com.brirorel.android.manager.PlacesFiltersManager;
import com.brirorel.android.manager.PlacesManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.manager.PromotionsFilterManager;
import com.brirorel.android.objects.DeleteItemModel;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds one row's view references plus state shared with its async callbacks. A recycled holder
 * keeps its fields across binds, so every bind must reset the visibilities it later depends on.
 */
public class MyReservationsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Assigned only in onBindData. The whole-row click handler set up in the constructor
     * dereferences it without a null check, so a row must be bound before it can be tapped.
     */
    private RecyclerViewClickListener mRecyclerViewClickListener;
    /**
     * Recomputed on every cancel tap from the visit at the current adapter position. It is null
     * when the visit has no payment component.
     */
    private PaymentComponentsInfo mPaymentComponentsInfo;
    private TextView editTxt, cancelTxt, inviteGuest, location, restaurantName;
    private Context mContext;
    private TextView statusColorView;
    private ImageView dotImg;
    private TextView txtPeople, txtDateTime;
    private ImageView imgLogo;
    /**
     * Static, so it holds the dialog most recently created by any holder. showInviteGuest reaches
     * it through this field without needing a holder instance.
     */
    private static InviteFriendDialog mInviteFriendDialog;
    private TextView mTextSuggestPastCancelled;
    private TextView mOtherSuggestAddReserve;
    private TextView mLoyaltyPoints;
    private LinearLayout mLayoutContentUpComing, mLayoutContentPastCancelled, mShowLoyaltyPoints;
    /**
     * isHistory is copied from the adapter on each bind and read by setStatusColor, checkIsHistory
     * and onClick. isReserve is set just before the change-city dialog opens. It picks that
     * dialog's text, and after the async city refresh it decides whether updateCache opens the
     * place screen or the review flow.
     */
    private boolean isReserve = false, isHistory;
    /**
     * The adapter's own list, kept by reference, so positions from getAdapterPosition index it
     * directly and removals made in cancelVisitAt are visible to the adapter.
     */
    private List<Visit> visits;


    /**
     * Looks up every child view once and registers this holder as the click listener for the six
     * actionable texts. The whole row forwards its clicks separately, with the current adapter
     * position, to the listener supplied at bind time.
     */
    public MyReservationsViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        restaurantName = (TextView) itemView.findViewById(R.id.tv_my_reservation_restaurant_name);
        txtPeople = (TextView) itemView.findViewById(R.id.tv_my_reservation_people_count);
        txtDateTime = (TextView) itemView.findViewById(R.id.tv_my_reservation_date_time);
        editTxt = (TextView) itemView.findViewById(R.id.tv_my_reservation_edit);
        cancelTxt = (TextView) itemView.findViewById(R.id.tv_my_reservation_cancel);
        inviteGuest = (TextView) itemView.findViewById(R.id.tv_my_reservation_invite_guest);
        location = (TextView) itemView.findViewById(R.id.tv_my_reservation_location);
        statusColorView = (TextView) itemView.findViewById(R.id.tv_my_reservation_status);
        mTextSuggestPastCancelled = (TextView) itemView.findViewById(R.id.tv_my_reservation_suggest);
        mOtherSuggestAddReserve = (TextView) itemView.findViewById(R.id.tv_my_reservation_add_reserve);
        mLoyaltyPoints = (TextView) itemView.findViewById(R.id.tv_set_loyalty_points);
        dotImg = (ImageView) itemView.findViewById(R.id.img_my_reservation_dots_l);
        imgLogo = (ImageView) itemView.findViewById(R.id.img_my_reservation);
        mLayoutContentUpComing = (LinearLayout) itemView.findViewById(R.id.ly_show_upcoming_suggestions);
        mLayoutContentPastCancelled = (LinearLayout) itemView.findViewById(R.id.ly_content_past_cancelled);
        mShowLoyaltyPoints = (LinearLayout) itemView.findViewById(R.id.ly_show_loyalty_points);
        editTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
        inviteGuest.setOnClickListener(this);
        location.setOnClickListener(this);
        mTextSuggestPastCancelled.setOnClickListener(this);
        mOtherSuggestAddReserve.setOnClickListener(this);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerViewClickListener.onRecycleViewClicked(v, getAdapterPosition());
            }
        });
    }

    /**
     * Fills the row for visits[pos]. isHistory must be assigned before setStatusColor runs,
     * because that method branches on it. The arrival text joins the date and time views with " at
     * ", and the people text is covers + " People", so 4 covers gives "4 People".
     */
    public void onBindData(MyReservationsViewHolder customViewHolder, int pos,final List<Visit> visits, boolean  boolHistory, RecyclerViewClickListener mListener) {
        isHistory = boolHistory;
        this.visits = visits;
        mRecyclerViewClickListener = mListener ;
        final Visit visit = visits.get(pos);
        customViewHolder.restaurantName.setText(visit.getPlaceName());
        DateTime arrival = DateTimeUtil.getDateTime(visit.getArrival());
		String fullDate = arrival.toString(DateTimeUtil.dateViewFormat) + " at " + arrival.toString(DateTimeUtil.timeViewFormat);
        customViewHolder.txtDateTime.setText(fullDate);
        customViewHolder.txtPeople.setText(visit.getCovers() + " People");
        setStatusColor(customViewHolder, visit);
        // The image URL joins the stored PREF_IMAGES_PREFIX, the urlPrefix(100, 100) segment and
        // the visit's image path. The prefix is overwritten when the city-change chain's first
        // call succeeds.
        ImageManager.loadImg(mContext,
                PreferenceManager.readPreference(mContext, "PREF_IMAGES_PREFIX")
                        + ImageManager.urlPrefix(100, 100)
                        + visit.getImageUrl(),
                customViewHolder.imgLogo);
        // This runs after setStatusColor, so its choice for the upcoming and past layouts is the
        // one that finally shows. An inactive place hides the upcoming layout and leaves the past
        // layout invisible but still taking space. A history row shows only the past layout. Any
        // other row shows only the upcoming layout.
        if (!visit.isActivePlace()) {
            checkIsHistory(customViewHolder, visit,View.GONE,View.INVISIBLE,false);
        }else if (isHistory){
            checkIsHistory(customViewHolder, visit,View.GONE,View.VISIBLE,true);
        }else {
            checkIsHistory(customViewHolder, visit,View.VISIBLE,View.GONE,false);
        }
    }
    //  For Past & Cancelled reservations tab will show the Suggest & Add Reserve text and current reservations tab will got rid of them
    private void  checkIsHistory(final MyReservationsViewHolder customViewHolder, final Visit visit,final int viewVisibleOne,
                                 final int viewVisibleTwo, final boolean isHistoryContent) {

                    // viewVisibleOne drives the upcoming-actions layout and viewVisibleTwo drives
                    // the past/cancelled layout. The history call passes GONE and VISIBLE, so
                    // inside the branch below the suggest text is shown and the points block
                    // starts hidden.
                    customViewHolder.mLayoutContentUpComing.setVisibility(viewVisibleOne);
                    customViewHolder.mLayoutContentPastCancelled.setVisibility(viewVisibleTwo);
                    if (isHistoryContent) {
                        customViewHolder.mTextSuggestPastCancelled.setVisibility(viewVisibleTwo);
                        customViewHolder.mShowLoyaltyPoints.setVisibility(viewVisibleOne);
                        // The points block appears only for a positive balance. For example, 15
                        // points sets the text to "+ 15". With zero or negative points the block
                        // stays hidden, and its old text is simply not visible.
                        if (visit.getLoyaltyPoints() > 0) {
                            customViewHolder.mShowLoyaltyPoints.setVisibility(View.VISIBLE);
                            String value = "+ " + visit.getLoyaltyPoints();
                            customViewHolder.mLoyaltyPoints.setText(value);
                        }
                        // A cancelled visit offers "reserve". Any other past visit offers "view
                        // review" if it has already been reviewed and "add review" if not. onClick
                        // applies the same lowercase "cancelled" test to decide what a tap on this
                        // text does.
                        if (visit.getStatus().getKeyString().toLowerCase().equals("cancelled")) {
                            setTextTextSuggestPast(customViewHolder, 0);
                        } else
                            setTextTextSuggestPast(customViewHolder, visit.isReviewed() ? 1 : 2);

                    }


    }

    /**
     * Maps a code to the suggest text: 0 gives reserve, 1 gives view review and 2 gives add
     * review. Any other value leaves the previous text in place.
     */
    private void setTextTextSuggestPast(MyReservationsViewHolder customViewHolder, int value) {
        switch (value) {
            case 0:
                customViewHolder.mTextSuggestPastCancelled.setText(R.string.reserve);
                break;
            case 1:
                customViewHolder.mTextSuggestPastCancelled.setText(R.string.view_review);
                break;
            case 2:
                customViewHolder.mTextSuggestPastCancelled.setText(R.string.add_review);
                break;
        }
    }

    /**
     * Sets the status label and colours for the visit's status. The label is the key string with
     * its first letter upper-cased and the rest lower-cased, so "CONFIRMED" becomes "Confirmed".
     * The key string must be non-empty, or substring throws.
     */
    private void setStatusColor(MyReservationsViewHolder customViewHolder, Visit visit){
        String upperString = visit.getStatus().getKeyString().substring(0, 1).toUpperCase() + visit.getStatus().getKeyString().substring(1).toLowerCase();
        customViewHolder.statusColorView.setText(upperString);
        // These three views are hidden on every bind so a recycled row doesn't keep a previous
        // visit's state. Only the status branches below turn them back on.
        customViewHolder.mOtherSuggestAddReserve.setVisibility(View.GONE);
        customViewHolder.mLayoutContentPastCancelled.setVisibility(View.GONE);
        customViewHolder.dotImg.setVisibility(View.GONE);
            // A status with no case here keeps the label text set above and the reset
            // visibilities. Later, checkIsHistory overrides both layouts for every status.
            switch (visit.getStatus()) {
                case PENDING:
                case WAITING_LIST:
                    customViewHolder.statusColorView.setVisibility(View.VISIBLE);
                    int colorId = ContextCompat.getColor(mContext, visit.getStatus().getKeyColor());
                    customViewHolder.statusColorView.setBackgroundColor(colorId);
                    if (isHistory){
                        customViewHolder.mLayoutContentPastCancelled.setVisibility(View.VISIBLE);
                    }
                    // The capitalised key would read "Waiting_list", so the label is replaced with
                    // the localised waiting-list string.
                    if (visit.getStatus().getKeyString().toLowerCase().equals("waiting_list")) {
                        String textWait = mContext.getResources().getString(R.string.waiting_list);
                        customViewHolder.statusColorView.setText(textWait);
                    }
                    break;

                case CONFIRMED:

                    customViewHolder.statusColorView.setVisibility(View.VISIBLE);
                    int color = ContextCompat.getColor(mContext, visit.getStatus().getKeyColor());
                    customViewHolder.statusColorView.setBackgroundColor(color);
                    break;
                // A no-show hides the points and suggest text and offers only the add-reserve
                // text. In history mode checkIsHistory runs afterwards and turns the suggest text
                // back on, showing the points block if the balance is positive.
                case NO_SHOW:
                    int color3 = ContextCompat.getColor(mContext, visit.getStatus().getKeyColor());
                    customViewHolder.statusColorView.setBackgroundColor(color3);
                    customViewHolder.mShowLoyaltyPoints.setVisibility(View.GONE);
                    customViewHolder.mTextSuggestPastCancelled.setVisibility(View.GONE);
                    customViewHolder.mLayoutContentPastCancelled.setVisibility(View.VISIBLE);
                    customViewHolder.mOtherSuggestAddReserve.setVisibility(View.VISIBLE);
                    String text = mContext.getResources().getString(R.string.no_show);
                    customViewHolder.statusColorView.setText(text);
                    customViewHolder.statusColorView.setVisibility(View.VISIBLE);
                    break;
                // Completed visits show no status label. Only the history tab shows their
                // past-visit actions and the dots image.
                case DEPARTED:
                case HONORED:
                    customViewHolder.statusColorView.setVisibility(View.GONE);
                    if (isHistory) {
                        customViewHolder.mLayoutContentPastCancelled.setVisibility(View.VISIBLE);
                        customViewHolder.mTextSuggestPastCancelled.setVisibility(View.VISIBLE);
                        customViewHolder.mOtherSuggestAddReserve.setVisibility(View.VISIBLE);
                        customViewHolder.dotImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case CANCELLED:

                    // The upcoming layout is hidden here for cancelled visits. checkIsHistory
                    // still sets it again afterwards from its own arguments.
                    customViewHolder.mLayoutContentUpComing.setVisibility(View.GONE);
                    customViewHolder.mLayoutContentPastCancelled.setVisibility(View.VISIBLE);
                    customViewHolder.statusColorView.setVisibility(View.VISIBLE);
                    int color1 = ContextCompat.getColor(mContext, visit.getStatus().getKeyColor());
                    customViewHolder.statusColorView.setBackgroundColor(color1);
                    break;
                // DEFAULT shows no label. In history mode it explicitly hides every past-visit
                // control, the same state the reset above already leaves.
                case DEFAULT:
                    customViewHolder.statusColorView.setVisibility(View.GONE);
                    if (isHistory) {
                        customViewHolder.mLayoutContentPastCancelled.setVisibility(View.GONE);
                        customViewHolder.mTextSuggestPastCancelled.setVisibility(View.GONE);
                        customViewHolder.mOtherSuggestAddReserve.setVisibility(View.GONE);
                        customViewHolder.dotImg.setVisibility(View.GONE);
                    }
                    break;

            }

    }


    /**
     * Each branch reads getAdapterPosition at click time rather than the position passed to
     * onBindData, so a tap acts on the visit currently at that row, even after the list has
     * shifted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_reservation_invite_guest:
                shareRestaurantImage(mContext, this.visits, getAdapterPosition());
                break;
            case R.id.tv_my_reservation_edit:
                editClicked(visits.get(getAdapterPosition()).getPlaceId(), mContext, this.visits, getAdapterPosition());
                break;
            case R.id.tv_my_reservation_cancel:
                mPaymentComponentsInfo = getPaymentComponentsInfo(visits.get(getAdapterPosition()));
                // The payment-aware message is used only when the status key is exactly
                // "confirmed" (a case-sensitive test, unlike the lowercase tests elsewhere) and
                // the visit carries payment info. Every other case uses the generic text followed
                // by the place name and "?".
                if(visits.get(getAdapterPosition()).getStatus().getKeyString().equals("confirmed") && mPaymentComponentsInfo != null) {
                    showConfirmDialog(visits.get(getAdapterPosition()), R.string.yes, R.string.no_thanks,mContext.getString(R.string.text_cancel_with_payment));
                }else
                    showConfirmDialog(visits.get(getAdapterPosition()), R.string.yes, R.string.no_thanks,mContext.getString(R.string.text_cancel_without_payment) +visits.get(getAdapterPosition()).getPlaceName()+"?");
                break;
            case R.id.tv_my_reservation_add_reserve:
                // Add-reserve does nothing outside the history tab.
                if (isHistory) {
                    goToPlaceActivityClicked(getAdapterPosition());
                }
                break;
            case R.id.tv_my_reservation_location:
                goToMap(mContext);
                break;
            case  R.id.tv_my_reservation_suggest:
                // On the history tab a non-cancelled visit opens the review flow. A cancelled
                // visit, or any tap outside the history tab, opens the place screen instead,
                // matching the "reserve" label set for cancelled rows.
                if (isHistory && !visits.get(getAdapterPosition()).getStatus().getKeyString().toLowerCase().equals("cancelled")) {
                    addReview(getAdapterPosition());
                }else
                    goToPlaceActivityClicked(getAdapterPosition());
                break;

        }

    }

    /**
     * A review can only be opened for the currently selected city. For another city, isReserve is
     * cleared first, so the change-city dialog shows the review wording and updateCache continues
     * into getPlaceReviews after the switch.
     */
    private void addReview( int position) {
        Visit visit = this.visits.get(position);
        if (visit.getCityId().equals(PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"))) {
            getPlaceReviews(visit);
        } else {
            isReserve = false;
            showChangeCityDialog(visit, visit.getCityId());
        }
    }

    /**
     * Opens the review screen with only the visit, for a user who has no review of this place yet.
     * The cast requires mContext to be an Activity.
     */
    private void openReviewPage(Visit visit) {
        Intent intent = new Intent(mContext, ReviewActivity_.class);
        intent.putExtra("VISIT", visit);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Opens the review screen with both the user's existing review and the visit, so that screen
     * receives the earlier review along with the reservation.
     */
    private void openReviewPage(RestaurantReview restaurantReview, Visit visit) {
        Intent intent = new Intent(mContext, ReviewActivity_.class);
        intent.putExtra("RESTAURANT_REVIEW", restaurantReview);
        intent.putExtra("VISIT", visit);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Fetches this place's reviews with the stored auth token and, if the user has already
     * reviewed the place, opens the review screen with that review. A null body only hides the
     * progress indicator and opens nothing.
     */
    private void getPlaceReviews(final Visit visit) {
        showProgress();
        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<ReviewsApiResponse> call = service.getReviewsOfRestaurantV2(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), visit.getPlaceId() + "", "0");
        call.enqueue(new Callback<ReviewsApiResponse>() {
            @Override
            public void onResponse(Response<ReviewsApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response.body() != null) {
                    ReviewsApiResponse reviewsApiResponse = response.body();
                    if (reviewsApiResponse.getResult().getUserReview() != null) {
                        openReviewPage(reviewsApiResponse.getResult().getUserReview(), visit);
                    } else {
                        openReviewPage(visit);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure handling, repeated in each callback below. Unknown host, socket timeout,
                // or a SocketException whose message matches the socket_timeout string (ignoring
                // case) shows the no-connectivity toast. A SocketException matching socket_closed
                // shows nothing. Every other failure shows the generic error toast.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
                hideProgress();
            }
        });
    }

    /**
     * Opens the place directly when it belongs to the selected city. Otherwise it sets isReserve
     * so the change-city dialog and the final step of the refresh chain both take the reserve
     * path.
     */
    private void goToPlaceActivityClicked(int position) {
        Visit visit = this.visits.get(position);
        if (visit.getCityId().equals(PreferenceManager.readPreference(mContext, "PREF_SELECTED_CITY_ID"))) {
            goToPlaceActivity(visit.getPlaceId());
        } else {
            isReserve = true;
            showChangeCityDialog(visit, visit.getCityId());
        }
    }

    /**
     * Passes the cached places-init response along with the place id. After a city change,
     * updateCache stores the new city's response in that cache before this runs.
     */
    private void goToPlaceActivity(String placeId) {
        Intent intent = new Intent(mContext, PlaceActivity_.class);
        intent.putExtra("PLACES_INIT_API_RESPONSE", CacheManagerUpdated.getInstance().getPlacesInitApiResponse());
        intent.putExtra("PLACE_ID", placeId);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Asks before switching the app's selected city to the visit's city. Only Proceed starts the
     * refresh; Cancel leaves the city, filters and cache untouched.
     */
    private void showChangeCityDialog(final Visit visit, final String newCityId) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_change_city);
        TextView changeCityTxt = (TextView) dialog.findViewById(R.id.txt);
        Button proceed = (Button) dialog.findViewById(R.id.proceed);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        // The city id must parse as an integer, or parseInt throws before the dialog is shown. The
        // CountryCity is concatenated into the message through its string form.
        CountryCity cityName = CityManager.getCountryCity(Integer.parseInt(newCityId));
        if (isReserve) {
            changeCityTxt.setText(mContext.getResources().getString(R.string.change_city_dialog_1) + " " + cityName + mContext.getResources().getString(R.string.change_city_dialog_2));
        } else {
            changeCityTxt.setText(mContext.getResources().getString(R.string.change_city_to_review_dialog_reservation) + " " + cityName + mContext.getResources().getString(R.string.change_city_dialog_2));
        }
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCity(visit, newCityId);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both filter sets are cleared before the refresh, so the filter values that the later
     * promotion and place requests read come from the cleared state.
     */
    private void changeCity(Visit visit, String newCityId) {
        PlacesFiltersManager.clearAllFilters(mContext);
        PromotionsFilterManager.clearAllFilters(mContext);
        refreshAllPages(visit, newCityId);
    }

    /**
     * Starts the chain getPlacesInit, then promotions, then collections, then the places page,
     * then updateCache. Each step passes its response forward, and a failure at any step stops the
     * chain.
     */
    private void refreshAllPages(Visit visit, String newCityId) {
        getPlacesInit(visit, newCityId);
    }

    /**
     * Acts only when the context implements MainActivityCommunicator, and then casts it to
     * MainActivity. Any other host gets no progress indicator.
     */
    private void showProgress() {
        if (mContext instanceof MainActivityCommunicator) {
            ((MainActivity)mContext).showContentOrLoadingIndicator();
        }
    }

    /**
     * Makes the same showContentOrLoadingIndicator call under the same MainActivityCommunicator
     * guard as showProgress.
     */
    private void hideProgress() {
        if (mContext instanceof MainActivityCommunicator) {
            ((MainActivity)mContext).showContentOrLoadingIndicator();
        }
    }

    /**
     * First step of the city refresh. On success it saves the new city's image prefix right away.
     * That prefix stays saved even if a later step fails, while PREF_SELECTED_CITY_ID is written
     * only in updateCache.
     */
    private void getPlacesInit(final Visit visit, final String newCityId) {
        showProgress();
        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<PlacesInitApiResponse> call = service.selectedCityPlacesInit(newCityId);
        call.enqueue(new Callback<PlacesInitApiResponse>() {
            @Override
            public void onResponse(Response<PlacesInitApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PreferenceManager.savePreference(mContext, "PREF_IMAGES_PREFIX", response.body().getResult().getImagePrefix());
                        getPromotionsOfSelectedCity(visit, newCityId, response.body());
                    } else {
                        hideProgress();
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Second step of the chain, using the date filter that changeCity just cleared. The progress
     * indicator stays up on success, because a later step hides it.
     */
    public void getPromotionsOfSelectedCity(final Visit visit, final String newCityId, final PlacesInitApiResponse placesInitApiResponse) {

        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<PromotionsApiResponse> call = service.getPromotionsOfSelectedCity(newCityId, "0", "20", PromotionsFilterManager.getDateFilter(mContext), null, null, null, null, null, null, null);
        call.enqueue(new Callback<PromotionsApiResponse>() {
            @Override
            public void onResponse(Response<PromotionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        getCollectionsOfSelectedCity(visit, newCityId, response.body(), placesInitApiResponse);
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Third step of the chain, sending the stored user coordinates and auth token. On success it
     * resets the shared page counter so the next request starts from page 0.
     */
    public void getCollectionsOfSelectedCity(final Visit visit, final String newCityId, final PromotionsApiResponse promotionsApiResponse, final PlacesInitApiResponse placesInitApiResponse) {

        String userLat = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LAT");
        String userLng = PreferenceManager.readPreference(mContext, "PREF_USER_LOCATION_LONG");
        String authToken = PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN");

        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<CollectionsApiResponse> call = service.getCollectionsOfSelectedCity(authToken, newCityId, userLng, userLat, "2");
        call.enqueue(new Callback<CollectionsApiResponse>() {
            @Override
            public void onResponse(Response<CollectionsApiResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        PlacesManager.pageNumber = 0;
                        getPageRestaurantsOfSelectedCity(visit, newCityId, response.body(), promotionsApiResponse, placesInitApiResponse);
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
                // Runs after every response that reaches this callback, including a null body or
                // an unsuccessful result. It does not run on a transport failure.
                LoadCitySearchDataManager.loadSearchData(mContext, newCityId);
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fourth step of the chain. The post-increment sends the current counter value and then
     * advances it: after the reset to 0, this request sends "0" and leaves the counter at 1.
     */
    private void getPageRestaurantsOfSelectedCity(final Visit visit, final String newCityId, final CollectionsApiResponse collectionsApiResponse, final PromotionsApiResponse promotionsApiResponse, final PlacesInitApiResponse placesInitApiResponse) {

        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<PlacesPageApiResponse> call = service.getPageRestaurantsOfSelectedCity(newCityId, "" + PlacesManager.pageNumber++, "20", null, null, null, null, null, null, PlacesFiltersManager.hasExclusivePromotions(mContext), PlacesFiltersManager.hasRedeemPoints(mContext), null, null,null);
        call.enqueue(new Callback<PlacesPageApiResponse>() {
            @Override
            public void onResponse(Response<PlacesPageApiResponse> response, Retrofit retrofit) {
                hideProgress();
                if (response.body() != null) {
                    // Replaces, rather than appends to, the cached place list with this page's
                    // places, then commits the rest of the city switch.
                    CacheManagerUpdated.getInstance().clearPlaces();
                    for (PlaceSummaryInList placeSummaryInList : response.body().getResult().getPlaces()) {
                        CacheManagerUpdated.getInstance().getLoadedCityPlaces().add(placeSummaryInList);
                    }
                    updateCache(visit, newCityId, collectionsApiResponse, promotionsApiResponse, placesInitApiResponse);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideProgress();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Commits the switch by saving the new selected city id and caching the three responses.
     * isReserve, set before the dialog opened, then chooses between the place screen and the
     * review fetch, which checks for an existing review.
     */
    private void updateCache(final Visit visit, String newCityId, CollectionsApiResponse collectionsApiResponse, PromotionsApiResponse promotionsApiResponse, PlacesInitApiResponse placesInitApiResponse) {
        PreferenceManager.savePreference(mContext, "PREF_SELECTED_CITY_ID", newCityId);
        CacheManagerUpdated.getInstance().setSelectedPromotionsApiResponse(promotionsApiResponse);
        CacheManagerUpdated.getInstance().setSelectedCollectionsApiResponse(collectionsApiResponse);
        CacheManagerUpdated.getInstance().setPlacesInitApiResponse(placesInitApiResponse);
        if (isReserve) {
            goToPlaceActivity(visit.getPlaceId());
        } else {
            getPlaceReviews(visit);
        }
    }

    /**
     * The parameter shadows the field of the same name. The visit passed on is the one at the
     * row's current adapter position.
     */
    private void goToMap(Context mContext) {
        Intent intent = new Intent(mContext, RestaurantMapActivity_.class);
        intent.putExtra("VISIT", this.visits.get(getAdapterPosition()));
        mContext.startActivity(intent);
    }

    /**
     * Builds a new invite dialog on each tap and keeps it in the static field. Confirming the
     * invite is forwarded to the row's click listener, when one has been set.
     */
    private void shareRestaurantImage(Context mContext, List<Visit> visits, int position) {
        Visit visit = visits.get(position);
        mInviteFriendDialog = new InviteFriendDialog(mContext, visit);
        mInviteFriendDialog.setCallBackClickInvite(new InviteFriendDialog.CallBackClickInvite() {
            @Override
            public void onClickInvite() {
            if (mRecyclerViewClickListener != null)
                mRecyclerViewClickListener.onRecycleViewClickOnInviteGuest();
            }
        });
        mInviteFriendDialog.show();
    }

    /**
     * Acts on the dialog most recently created by shareRestaurantImage in any holder. It must be
     * called after at least one such dialog exists, because the field starts out null.
     */
    static void showInviteGuest(){

        mInviteFriendDialog.showInviteFriend();
    }

    private void editClicked(String placeId, Context mContext, List<Visit> visits, int position) {
        startEditReservation(placeId, mContext, visits, position);
    }

    /**
     * UIUtils.goToReservationConfirmationPage decides first. Only when it returns false does the
     * edit screen open, started for a result with request code 0, so the result returns to the
     * hosting Activity.
     */
    private void startEditReservation(String placeId, Context mContext, List<Visit> visits, int position) {
        if (!UIUtils.goToReservationConfirmationPage(mContext, visits.get(position))) {
            Intent intent = new Intent(mContext, EditReservationActivity.class);
            intent.putExtra("VISIT", visits.get(position));
            intent.putExtra("PLACE_ID", placeId);
            ((Activity) mContext).startActivityForResult(intent, 0);
            ((Activity) mContext).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
        }
    }

    /**
     * Cancels a visit on the server, and removes it from the list once the cancel succeeds.
     */
    private void cancelVisitAt(final int position) {
        ((MainActivity) mContext).showContentOrLoadingIndicator();
        // Removing the visit on success also shortens the list this holder shares with its
        // caller, so later getAdapterPosition lookups index the shortened list.
        final Visit visit = this.visits.get(position);
        // The callback keeps this reference and the captured position. On success it removes that
        // index from the list as it is then, even if the holder was rebound in the meantime.
        final List<Visit> visitList = this.visits;
        // Unlike the other requests here, this one is built with the shared OkHttpManager client.
        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(BrirorelAPIV2.END_POINT).addConverterFactory(GsonConverterFactory.create()).client(OkHttpManager.getOkHttpClient()).build();
        BrirorelAPIV2 service = retrofit1.create(BrirorelAPIV2.class);
        Call<VisitApiResponse> call = service.cancelReservation(PreferenceManager.readPreference(mContext, "RO_PREF_AUTH_TOKEN"), String.valueOf(visit.getVisitId()));
        call.enqueue(new Callback<VisitApiResponse>() {
            @Override
            public void onResponse(Response<VisitApiResponse> response, Retrofit retrofit1) {
                ((MainActivity) mContext).hideProgress();
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Order on success: drop the visit from the shared list, flag the position
                        // in DeleteItemModel, delete the calendar event for the returned visit,
                        // then reopen the details screen for it.
                        visitList.remove(position);
                        DeleteItemModel.getInstance().changeStateToDelete(true,position);
                        CalenderManager.deleteEvent(mContext, response.body().getResult());
                        startDetailsAgain(response.body().getResult());
                    } else {
                        Toast.makeText(mContext, response.body().getError(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ((MainActivity) mContext).showContentOrLoadingIndicator();
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ||
                        (t instanceof SocketException && mContext.getResources().getString(R.string.socket_timeout).equalsIgnoreCase(t.getMessage()))) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connectivity), Toast.LENGTH_LONG).show();
                }else if (!(t instanceof SocketException && mContext.getResources().getString(R.string.socket_closed).equalsIgnoreCase(t.getMessage()))){
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reopens the reservation details for the cancelled visit, with flags asking it to refresh the
     * reservations and to show the cancel-reason screen directly.
     */
    private void startDetailsAgain(Visit visit) {
        Intent intent = new Intent(mContext, DetailMyReservationActivity.class);
        intent.putExtra("VISIT", visit);
        intent.putExtra("REFRESH_RESERVATIONS", true);
        intent.putExtra("SHOW_CANCEL_REASON_ACTIVITY_DIRECT", true);
        mContext.startActivity(intent);
    }

    /**
     * Both buttons share one listener, but only the positive button acts. The position is read
     * again when the user confirms, so the cancel targets the visit at the row's position at that
     * moment.
     */
    private void showConfirmDialog(final Visit visit, int yes, int no_thanks, String mssg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelVisitAt(getAdapterPosition());
                        break;

                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mssg).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no_thanks, dialogClickListener).show();
    }

    /**
     * Returns the first non-null payment component in the order prepaid promotion, selected items
     * group, minimum spend, or null when the visit has none. A null result makes the cancel dialog
     * use the generic message.
     */
    private PaymentComponentsInfo getPaymentComponentsInfo(Visit visit) {
        PaymentComponentsInfo paymentComponentsInfo = null;
        if (visit.getPrePaidPromotionDetails() != null) {
            paymentComponentsInfo = visit.getPrePaidPromotionDetails();
        } else if (visit.getSelectedItemsGroup() != null) {
            paymentComponentsInfo = visit.getSelectedItemsGroup();
        } else if (visit.getMinSpendVisitResponse() != null) {
            paymentComponentsInfo = visit.getMinSpendVisitResponse();
        }
        return paymentComponentsInfo;
    }

}
