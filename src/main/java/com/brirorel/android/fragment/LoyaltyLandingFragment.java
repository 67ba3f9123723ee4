/*
 * Builds the loyalty rewards landing screen from a PlacesInitApiResponse, taken from saved state
 * when there is one and otherwise from the CacheManagerUpdated singleton, and kept in a field that
 * the section initializers read. onCreateView resolves that response first and then calls
 * initializeView, which wires the my-points button, three collapsible question rows, two
 * horizontal tutorial lists, the minimum-redeem figures, the points description block and the
 * terms link. The answer texts, list items and point figures all read loyalty data from that
 * field, so it must be set before initializeView runs. Taps on the question rows come back through
 * this fragment's onClick, which toggles the matching answer. When the host activity implements
 * MainActivityCommunicator, the root view also takes over the back key and sends the user to the
 * home screen.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.Util.CustomViews.CustomScrollView;
import com.brirorel.android.Util.CustomViews.PaymentCustomViews;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.LoyaltyProfileActivity;
import com.brirorel.android.activities.MyLoyaltyLoginActivity;
import com.brirorel.android.activities.TermsAndConditionsActivity;
import com.brirorel.android.adapter.LoyaltyLandingTutorialAdapter;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.interfaces.MainActivityCommunicator;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.LoyaltyManager;
import com.brirorel.android.manager.PreferenceManager;
import com.brirorel.android.objects.loyalty.LoyaltyHorizontalListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@EFragment
public class LoyaltyLandingFragment extends Fragment implements View.OnClickListener {

    /**
     * Supplies every loyalty figure on this screen; assigned in onCreateView before any view setup
     * and written to the bundle in onSaveInstanceState under the key that onCreateView reads.
     */
    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Fetched from the application in onCreateView and passed to each GoogleAnalyticsManager tap
     * event.
     */
    private Tracker mTracker;

    private CustomScrollView mScrollView;
    private ImageView mSurpriseImage;
    /**
     * Kept as fields so onClick can reach the answer views after initializeAskQuestions has looked
     * them up.
     */
    private TextView tvAnswerOne, tvAnswerTwo, tvAnswerThree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_landing, null);


        // The cast needs the host's application object to be a GlobalApplication, or it throws
        // ClassCastException before any view is set up.
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);

        // Saved state wins so a recreated fragment shows the response it saved; the cache is read
        // on first creation or when the bundle has no entry under the key.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        } else {
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
        }

        // Has to follow the response lookup, because the initializers it calls dereference
        // placesInitApiResponse.
        initializeView(view);

        // Only hosts that implement MainActivityCommunicator get the back-key override; with any
        // other host no key listener is set on the root view.
        if (getActivity() instanceof MainActivityCommunicator) {
            onBackPressed(view);
        }

        return view;

    }

    /**
     * Looks up the three question rows and their answers, hides every answer, and routes row taps
     * to this fragment's onClick. Answers one and two get text of the form part1 + space + welcome
     * points + space + part2; with a welcome-points value of 100 the first reads
     * "<faq_answer_one_part1> 100 <faq_answer_one_part2>".
     */
    private void initializeAskQuestions(View view) {
        LinearLayout lyQuestionOne = (LinearLayout) view.findViewById(R.id.tv_landing_q_one);
        LinearLayout lyQuestionTwo = (LinearLayout) view.findViewById(R.id.tv_landing_q_two);
        LinearLayout lyQuestionThree = (LinearLayout) view.findViewById(R.id.tv_landing_q_three);

        tvAnswerOne = (TextView) view.findViewById(R.id.tv_landing_answer_one);
        tvAnswerTwo = (TextView) view.findViewById(R.id.tv_landing_answer_two);
        tvAnswerThree = (TextView) view.findViewById(R.id.tv_landing_answer_three);

        // GONE, not INVISIBLE, so collapsed answers take no layout space; TvShowReadAnswer toggles
        // from this hidden state.
        tvAnswerOne.setVisibility(View.GONE);
        tvAnswerTwo.setVisibility(View.GONE);
        tvAnswerThree.setVisibility(View.GONE);

        // Passing this sends row taps to onClick, which switches on the row's id to pick the
        // answer to toggle.
        lyQuestionOne.setOnClickListener(this);
        lyQuestionTwo.setOnClickListener(this);
        lyQuestionThree.setOnClickListener(this);

        final TextView tv_landing_answer_one = (TextView) view.findViewById(R.id.tv_landing_answer_one);
        final TextView tv_landing_answer_two = (TextView) view.findViewById(R.id.tv_landing_answer_two);


        // getWelcomePoints is called again for the second answer rather than reused, so both texts
        // reflect the same response but are computed separately.
        tv_landing_answer_one.setText(getResources().getString(R.string.faq_answer_one_part1) + " "
                + LoyaltyManager.getWelcomePoints(getActivity(), placesInitApiResponse) + " "
                + getResources().getString(R.string.faq_answer_one_part2));

        tv_landing_answer_two.setText(getResources().getString(R.string.faq_answer_two_part1) + " "
                + LoyaltyManager.getWelcomePoints(getActivity(), placesInitApiResponse) + " "
                + getResources().getString(R.string.faq_answer_two_part2));


    }

    /**
     * Wires the my-points button, then runs each section initializer against the same inflated
     * view before adding the description block and the terms link.
     */
    private void initializeView(View view) {
        Button btn_landing_my_loyalty = (Button) view.findViewById(R.id.btn_landing_my_loyalty);
        btn_landing_my_loyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //init our loyalty profile
                if(!PreferenceManager.readPreference(getActivity(),"RO_PREF_AUTH_TOKEN").equals("")) {
                    Intent i = new Intent(getActivity(), LoyaltyProfileActivity.class);
                    startActivity(i);
                    // Called right after startActivity so the push-left animation applies to this
                    // transition instead of the default one.
                    getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                }else {
                    Intent i = new Intent(getActivity(), MyLoyaltyLoginActivity.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);

                    // Only the login branch sends this analytics event; the profile branch sends
                    // none.
                    GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Rewards page - my points");


                }
                // Runs after either branch, so a CleverTap event is pushed on every tap of the
                // button.
                addRewardsClaimStartEventToCleverTap();
            }
        });

        initializeAskQuestions(view);
        initializeRecyclerViewCollect(view);
        initializeRecyclerViewTradePoints(view);
        initializePointsViews(view);
        initializeSurprisePhoto(view);

        // PaymentCustomViews fills this holder from the response's collectable point list, with
        // white passed as the color resource.
        LinearLayout loyaltyPointsDescriptionViewHolder = (LinearLayout)view.findViewById(R.id.loyaltyPointsDescriptionViewHolder);
        PaymentCustomViews.addLoyaltyPointsDescriptionView(getActivity(),
                loyaltyPointsDescriptionViewHolder,
                placesInitApiResponse.getResult().getLoyalty().getCollectablePointList(),
                com.brirorel.android.R.color.white
        );

        initializeTermsOfUseView(view);
    }

    /**
     * Pushes a "rewards claim start" event whose only property is the selected city id read from
     * preferences.
     */
    private void addRewardsClaimStartEventToCleverTap() {
        HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
        prodViewedAction.put("city_id", PreferenceManager.readPreference(getContext(), "PREF_SELECTED_CITY_ID"));
        CleverTapManager.pushEvent(getContext(),prodViewedAction,"rewards claim start");
    }

    private void initializeTermsOfUseView(View view) {
        // Opens TermsAndConditionsActivity with no extras, starting it from the host activity.
        TextView tv_landing_terms_of_use = (TextView)view.findViewById(R.id.tv_landing_terms_of_use);
        tv_landing_terms_of_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);

                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Only stores view references for the scroll view and gift image.
     */
    public void initializeSurprisePhoto(View view) {
        mScrollView = (CustomScrollView) view.findViewById(R.id.scroll_view_landing);
        mSurpriseImage = (ImageView) view.findViewById(R.id.img_loyalty_gift);
    }

    /**
     * Fills two identical rows with the minimum-redeem value, converted value and currency, then
     * wires the reserve-now button.
     */
    private void initializePointsViews(View view) {
        final TextView tv_min_points_to_redeem = (TextView) view.findViewById(R.id.tv_earned_points);
        final TextView tv_min_value_to_redeem = (TextView) view.findViewById(R.id.tv_pending_points);
        final TextView tv_min_value_to_redeem_currency = (TextView) view.findViewById(R.id.tv_min_value_to_redeem_currency);
        final TextView tv_min_points_to_redeem_two = (TextView) view.findViewById(R.id.tv_min_points_to_redeem_two);
        final TextView tv_min_value_to_redeem_two = (TextView) view.findViewById(R.id.tv_min_value_to_redeem_two);
        final TextView tv_min_value_to_redeem_currency_two = (TextView) view.findViewById(R.id.tv_min_value_to_redeem_currency_two);
        final Button btn_landing_reserve_now = (Button) view.findViewById(R.id.btn_landing_reserve_now);


        tv_min_points_to_redeem.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getValue());
        tv_min_value_to_redeem.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getConvertedValue());
        tv_min_value_to_redeem_currency.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getCurrency());

        // The second row repeats the same three fields as the first, so both always show the same
        // figures.
        tv_min_points_to_redeem_two.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getValue());
        tv_min_value_to_redeem_two.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getConvertedValue());
        tv_min_value_to_redeem_currency_two.setText(placesInitApiResponse.getResult()
                .getLoyalty()
                .getMinPointsToRedeem()
                .getCurrency());


        // Sends the analytics tap first, then hands navigation to UIUtils to show the restaurant
        // screen.
        btn_landing_reserve_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //initialize our restaurant fragment
                GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Rewards landing page- Reserve now");
                UIUtils.goToRestaurantFragment(getActivity());
            }
        });
    }


    /**
     * Sets up a horizontal, non-reversed list of redemption steps; setHasFixedSize tells the
     * RecyclerView that content changes do not change its own size.
     */
    private void initializeRecyclerViewTradePoints(View view) {
        RecyclerView mRvTradeLoyaltyPoints = (RecyclerView) view.findViewById(R.id.recycler_trade_loyalty_points);
        mRvTradeLoyaltyPoints.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRvTradeLoyaltyPoints.setLayoutManager(layoutManager);

        initializeAdapterLoyaltyPoint();
        List<LoyaltyHorizontalListItem> mListPoints = initializeAdapterLoyaltyPoint();

        LoyaltyLandingTutorialAdapter mPointsAdapter = new LoyaltyLandingTutorialAdapter(mListPoints, getActivity());
        mRvTradeLoyaltyPoints.setAdapter(mPointsAdapter);
    }

    /**
     * Builds six items: the first and last use the logo icon with empty text, framing the four
     * real steps. The second reads value + " " + points label + " = " + converted value +
     * currency, with no space before the currency; a value of 500, converted value 5 and currency
     * USD gives "500 <points_caps> = 5USD".
     */
    private List<LoyaltyHorizontalListItem> initializeAdapterLoyaltyPoint() {
        List<LoyaltyHorizontalListItem> mListPoints = new ArrayList<>();
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_logo, ""));
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_logo,
                (placesInitApiResponse.getResult().getLoyalty().getMinPointsToRedeem().getValue()) + " " + getResources().getString(R.string.points_caps) + " = " +
                        (placesInitApiResponse.getResult().getLoyalty().getMinPointsToRedeem().getConvertedValue()) + placesInitApiResponse.getResult().getLoyalty().getMinPointsToRedeem().getCurrency()));
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_fav, getResources().getString(R.string.redeem_2)));
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_gift_redeem, getResources().getString(R.string.redeem_3)));
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_gift_more, getResources().getString(R.string.redeem_4)));
        mListPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_loyalty_point_logo, ""));
        return mListPoints;
    }

    /**
     * Same horizontal layout as the trade-points list, fed by getCollectPointList.
     */
    private void initializeRecyclerViewCollect(View view) {
        RecyclerView mRvCollectPoint = (RecyclerView) view.findViewById(R.id.recycler_view_collect_points);
        mRvCollectPoint.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mRvCollectPoint.setLayoutManager(layoutManager);

        LoyaltyLandingTutorialAdapter mAdapter = new LoyaltyLandingTutorialAdapter(getCollectPointList(), getActivity());

        mRvCollectPoint.setAdapter(mAdapter);
    }

    /**
     * Builds six items, again with empty-text entries first and last using the search icon; the
     * fifth item embeds the single-reservation points from LoyaltyManager between its two string
     * parts, each joined by one space.
     */
    private List<LoyaltyHorizontalListItem> getCollectPointList() {
        List<LoyaltyHorizontalListItem> mLoyaltyCollectPoints = new ArrayList<>();
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_search, ""));
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_search, getResources().getString(R.string.collect_1)));
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_click, getResources().getString(R.string.collect_2)));
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_food, getResources().getString(R.string.collect_3)));
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_gift, getResources().getString(R.string.collect_4_part1) + " " +
                LoyaltyManager.getSingleReservationsPoints(getActivity(), placesInitApiResponse)
                + " " + getResources().getString(R.string.collect_4_part2)));
        mLoyaltyCollectPoints.add(new LoyaltyHorizontalListItem(R.drawable.icon_collect_point_search, ""));
        return mLoyaltyCollectPoints;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field under the same key that onCreateView reads. If the field holds null at
        // save time, restoring falls back to the cache again.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }

    /**
     * Handles the three question rows registered in initializeAskQuestions; each row id maps to
     * its own answer, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_landing_q_one:
                TvShowReadAnswer(tvAnswerOne);
                break;
            case R.id.tv_landing_q_three:
                TvShowReadAnswer(tvAnswerThree);
                break;
            case R.id.tv_landing_q_two:
                TvShowReadAnswer(tvAnswerTwo);
                break;
            default:
                break;
        }
    }

    public void TvShowReadAnswer(TextView mTvBody) {
        // toggles the given answer between shown and hidden
        if (mTvBody.getVisibility() != View.VISIBLE) {
            mTvBody.setVisibility(View.VISIBLE);
        } else {
            mTvBody.setVisibility(View.GONE);
        }
    }

    /**
     * handles back button pressed while fragment is in view and takes back to home page every time
     */
    private void onBackPressed(View view) {
        // Key events go to the focused view, so the root must be focusable in touch mode and hold
        // focus for this listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Returning true for both DOWN and UP consumes the back key, so the activity's
                // default back handling never runs; navigation fires only on UP, so one press
                // triggers one navigation.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //go to home fragment, we want our user on main screen
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UIUtils.goToHomeFragment(getActivity());
                    }
                    return true;
                }
                // Any other key is left unhandled and passes on to the normal dispatch.
                return false;
            }
        });
    }

}
