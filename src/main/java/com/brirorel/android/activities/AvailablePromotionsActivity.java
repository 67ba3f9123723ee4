/*
 * Shows the promotions a place offers for a chosen reservation slot, and lets the user pick one or
 * go on without one. initExtras reads the serialized intent extras, then init fills the list and a
 * text naming the slot's date and time; onNewIntent repeats both steps so a reused instance shows
 * the new data. continueToConfirmActivity handles a picked promotion: one needing payment goes to
 * the prepaid flow, and any other triggers a fresh availability request that leads, on success, to
 * the confirmation flow with the returned result. Pending requests are kept in apiCalls and
 * cancelled when the activity stops or is destroyed.
 */
package com.brirorel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirorel.android.R;
import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.adapter.PromotionListAdapter;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.AvailabilityApiResponse;
import com.brirorel.android.interfaces.AvailablePromotionAndAdapterCommunicator;
import com.brirorel.android.interfaces.BrirorelAPIV2;
import com.brirorel.android.manager.ActionbarManager;
import com.brirorel.android.manager.AvailabilityManager;
import com.brirorel.android.manager.PrePaidPromotionManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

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

public class AvailablePromotionsActivity extends AppCompatActivity implements View.OnClickListener, AvailablePromotionAndAdapterCommunicator {

    /**
     * Promotions to show; its size picks the singular or plural body text and is also passed to
     * the adapter.
     */
    private List<PromotionSummary> promotions;
    private PlaceSummary placeSummary;
    /**
     * Slot the user chose; its date and time fill the body text, and it is handed on unchanged to
     * every next screen.
     */
    private ReservationResultElement reservationResultElement;
    /**
     * Availability result from the extras, used as is when the user declines a promotion; its
     * arrival and covers seed the re-check for a free promotion.
     */
    private CapacityReservationQueryResult capacityReservationQueryResult;
    private ListView mListView;
    private TextView mTvExit;
    /**
     * Every availability request started here, so cancelActiveApiCalls can cancel them all; the
     * list is only emptied there.
     */
    private List<Call> apiCalls = new ArrayList<>();
    private MinSpent selectedMinSpent;
    private String smoking, specialRequests;
    private Visit visit;
    private Section selectedAreaSection;
    /**
     * Group selections as they stood when this screen opened, passed unchanged to both the
     * confirmation and the prepaid flows.
     */
    private Set<GroupItem> selectedGroupItemsBeforeAnyChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_promotions);

        // Extras must be read before init, which uses promotions and reservationResultElement
        // straight away.
        initExtras(getIntent());

        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance receives new extras here; without re-running init, the list and text
        // would still show the old slot.
        initExtras(intent);
        init();
    }

    private void initExtras(Intent intent) {
        // Each value is read from the intent's Bundle by key, and the casts assume the sender
        // stored these exact types.
        promotions = (ArrayList<PromotionSummary>) intent.getExtras().getSerializable("PROMOTIONS_LIST");
        placeSummary = (PlaceSummary) intent.getExtras().getSerializable("PLACE_SUMMARY");
        reservationResultElement = (ReservationResultElement) intent.getExtras().getSerializable("ReservationResultElement");
        capacityReservationQueryResult = (CapacityReservationQueryResult) intent.getExtras().getSerializable("CAPACITY_RESERVATION_QUERY_RESULT");
        selectedAreaSection = (Section) intent.getExtras().getSerializable("SELECTED_AREA_SECTION");
        selectedMinSpent = (MinSpent) intent.getExtras().getSerializable("SELECTED_SECTION_MIN_SPEND");
        visit = (Visit) intent.getExtras().getSerializable("VISIT");
        smoking = intent.getExtras().getString("SMOKING");
        specialRequests = intent.getExtras().getString("SPECIAL_REQUESTS");
        selectedGroupItemsBeforeAnyChanges = (Set<GroupItem>) intent.getExtras().getSerializable("SELECTED_GROUP_ITEMS");
    }

    private void init(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionbarManager.cutomizeActionbarWithTitle(getSupportActionBar(), getResources().getString(R.string.available_promotions));
        // The back arrow is looked up in the action bar's custom view rather than in the activity
        // layout.
        ImageView imgNavigationBack =  (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.upImg);
        mListView = (ListView) findViewById(R.id.recycler_view_promotion);
        PromotionListAdapter promotionListAdapter = new PromotionListAdapter(AvailablePromotionsActivity.this, promotions, true,
                placeSummary,null, promotions.size(), true);

        mListView.setAdapter(promotionListAdapter);

        TextView mTvBody = (TextView) findViewById(R.id.tv_promotion_body);

        //Date
        String date = String.valueOf(DateTimeUtil.getLocalDate(reservationResultElement.getDate()));
        String dateFormat = DateTimeUtil.formatDate(date, DateTimeUtil.dateApiFormat, DateTimeUtil.dateViewFormat);

        //Time
        String time = String.valueOf(DateTimeUtil.getLocalTime(reservationResultElement.getTime()));
        String timeFormat = DateTimeUtil.formatTime(time, DateTimeUtil.timeLongFormat, DateTimeUtil.timeViewFormat);

        Spanned body;
        // Exactly one promotion uses the singular strings, while zero or several use the plural
        // ones; both build prefix, line break, bold date "at" bold time, line break, suffix.
        if (promotions.size() == 1) {
            body = Html.fromHtml(
                    getString(R.string.text_available_title_pro_1)+"<br/>"+"<b>"+dateFormat+"</b>"
                            +" at "+"<b>"+timeFormat+"</b>"+"<br/>"+getString(R.string.text_available_title_pro_cont_1)
            );
        } else {
            body = Html.fromHtml(
                    getString(R.string.text_available_title_pro_2)+"<br/>"+"<b>"+dateFormat+"</b>"
                    +" at "+"<b>"+timeFormat+"</b>"+"<br/>"+getString(R.string.text_available_title_pro_cont_2)
            );
        }

        mTvBody.setText(body);
        mTvExit = (TextView) findViewById(R.id.tv_no_thanks);
        mTvExit.setOnClickListener(this);
        imgNavigationBack.setOnClickListener(this);
    }

    private void startConfirmationWithNoPromotion() {
        // Going on without a promotion reuses the availability result from the extras and passes
        // null as the promotion.
        AvailabilityManager.continueToConfirmActivity(placeSummary, AvailablePromotionsActivity.this, reservationResultElement,
                capacityReservationQueryResult, null, visit, smoking, specialRequests, selectedAreaSection,
                selectedMinSpent,selectedGroupItemsBeforeAnyChanges);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_thanks:
                startConfirmationWithNoPromotion();
                break;
            case R.id.upImg:
                finish();
                break;
        }
    }

    @Override
    public void continueToConfirmActivity(PromotionSummary promotionSummary) {
        // Paid promotions go straight to the prepaid flow with no new availability check.
        if (promotionSummary.isPaymentRequired()) {
            AddPromotionPackagesActivity(placeSummary, AvailablePromotionsActivity.this, reservationResultElement,
                    capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests);
        } else {



            //check availability again with the selected promotion
            DateTime dateTime = DateTimeUtil.getDateTime(capacityReservationQueryResult.getArrival());
            getAvailability(promotionSummary, dateTime.toString(DateTimeUtil.dateApiFormat), dateTime.toString(DateTimeUtil
                    .timeApiFormat), ""+capacityReservationQueryResult.getCovers(), ""+promotionSummary.getId());
        }
    }


    private void getAvailability(final PromotionSummary promotionSummary, String date, String time, String party,
                                 String promotionId
    ) {

        // An empty stored token is sent as null rather than as an empty string.
        String authToken = PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN").equals("") ? null : PreferenceManager.readPreference(this, "RO_PREF_AUTH_TOKEN");
        // A missing visit gives a null visit id.
        String visitId = visit == null ? null : visit.getVisitId();
        // The main content stays hidden until a callback hides the spinner again.
        showProgressBar();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BrirorelAPIV2.END_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        BrirorelAPIV2 service = retrofit.create(BrirorelAPIV2.class);
        Call<AvailabilityApiResponse> call = service.getAvailability(authToken,
                String.valueOf(placeSummary.getPlaceId()),
                party, date, time, promotionId, visitId,
                true, true, 3);

        // Tracking the call before enqueueing lets onStop or onDestroy cancel it while it is still
        // pending.
        apiCalls.add(call);
        call.enqueue(new Callback<AvailabilityApiResponse>() {
            @Override
            public void onResponse(Response<AvailabilityApiResponse> response, Retrofit retrofit) {
                System.out.println("request  " + response.raw().request().urlString());
                hideProgressBar();
                // Only a present body whose success flag is true moves on, using the fresh result
                // rather than the one from the extras; any other response just restores the
                // content, with no message.
                if (response.body() != null && response.body().getSuccess()) { // parsing response
                    CapacityReservationQueryResult capacityReservationQueryResult = response.body().getResult();
                    AvailabilityManager.continueToConfirmActivity(placeSummary, AvailablePromotionsActivity.this, reservationResultElement,
                            capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests, selectedAreaSection,
                            selectedMinSpent, selectedGroupItemsBeforeAnyChanges);
                }
            }
            @Override
            public void onFailure(Throwable t) {
                // Unknown host, timeout, or a SocketException whose message matches the
                // socket_timeout string (case ignored) all count as no connectivity.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException
                        || (t instanceof SocketException && getResources().getString(R.string
                        .socket_timeout).equalsIgnoreCase(t.getMessage()))) //no connectivity
                {
                    Toast.makeText(AvailablePromotionsActivity.this, getResources().getString(R.string.no_connectivity), Toast
                            .LENGTH_LONG).show();
                } else if (t instanceof SocketException && getResources().getString(R.string
                        .socket_closed).equalsIgnoreCase(t.getMessage())) {
                    //socket closed: no message shown
                } else {
                    Toast.makeText(AvailablePromotionsActivity.this, getResources().getString(R.string.error_occured), Toast
                            .LENGTH_LONG).show();
                }

                // The spinner is hidden after the toast in every branch, so the list reappears for
                // another try.
                hideProgressBar();
            }
        });
    }




    private void AddPromotionPackagesActivity(PlaceSummary placeSummary,  Context context, ReservationResultElement
            reservationResultElement, CapacityReservationQueryResult capacityReservationQueryResult,
                                       PromotionSummary promotionSummary, Visit visit, String smoking, String specialRequests) {

        // Group items come from the field rather than a parameter; the selected area section and
        // minimum spend are not passed to this flow.
        PrePaidPromotionManager.continueToReserve(placeSummary, context, reservationResultElement,
                capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests,
                selectedGroupItemsBeforeAnyChanges);
    }







    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels pending requests so a late callback does not open a confirmation screen
        // after the user has left; onDestroy repeats this on whatever the list still holds.
        cancelActiveApiCalls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelActiveApiCalls();
    }

    private void cancelActiveApiCalls() {
        for (Call call:apiCalls) {
            call.cancel();
        }
        apiCalls.clear();
    }

    /**
     * While a request runs, the spinner shows and the main layout is removed from the layout, not
     * just hidden.
     */
    private void showProgressBar() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_content);
        ProgressBar mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }


    private void hideProgressBar() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_content);
        ProgressBar mLoadingView = (ProgressBar) findViewById(R.id.mLoadingView);
        mLoadingView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }


}
