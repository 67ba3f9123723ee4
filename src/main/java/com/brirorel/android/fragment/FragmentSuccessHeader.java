/*
 * Shows the header of the reservation success screen: a waiting or completed banner, an optional
 * discount badge, an earned-points row and, where loyalty redemption applies, the redeemed voucher
 * details. onCreateView must run first. It reads the arguments into the fields: the waiting flag,
 * the visit, the place summary, the edit flag and the voucher flag. It also takes the places-init
 * response from saved state or from the cache. onResume then builds the whole view from those
 * fields each time the fragment resumes. The loyalty link leaves for MainActivity_ and records
 * analytics events, and onSaveInstanceState keeps the places-init response for recreation.
 */
package com.brirorel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.androidannotations.annotations.EFragment;
import com.brirorel.android.R;
import com.brirorel.android.activities.GlobalApplication;
import com.brirorel.android.activities.MainActivity;
import com.brirorel.android.activities.MainActivity_;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.objects.VisitComment;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.manager.AdjustManager;
import com.brirorel.android.manager.CacheManagerUpdated;
import com.brirorel.android.manager.CleverTapManager;
import com.brirorel.android.manager.GoogleAnalyticsManager;
import com.brirorel.android.manager.LoyaltyManager;
import com.brirorel.android.manager.PreferenceManager;

import java.util.HashMap;

@EFragment
public class FragmentSuccessHeader extends Fragment {

    /**
     * True selects the yellow waiting header in initializeSuccess instead of the confirmed or
     * received one.
     */
    private boolean isWaiting;
    private Visit visit;
    private Tracker mTracker;
    private PlaceSummary placeSummary;
    /**
     * Input for the earned-points text; taken from saved state when present, otherwise from
     * CacheManagerUpdated.
     */
    private PlacesInitApiResponse placesInitApiResponse;
    /**
     * Set when the screen follows an edit; it hides the earned-points row and changes which
     * condition shows the voucher view.
     */
    private boolean isEdit;
    /**
     * Only consulted together with isEdit in onResume, to show the voucher view after an edit.
     */
    private boolean isHaveVoucher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must supply VISIT and PLACE_SUMMARY, because onResume and its helpers
        // dereference both; a missing boolean argument reads as false.
        isWaiting = getArguments().getBoolean("IS_WAITNING");
        visit = (Visit) getArguments().getSerializable("VISIT");
        placeSummary = (PlaceSummary) getArguments().getSerializable("PLACE_SUMMARY");
        isEdit = getArguments().getBoolean("IS_EDIT");
        isHaveVoucher= getArguments().getBoolean("LOYALTY_HAVE_VOUCHER");
        // Saved state wins over the cache, so a recreated fragment keeps the response it used
        // before; a saved null falls through to the cache.
        if (savedInstanceState != null && savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE") != null) {
            placesInitApiResponse = (PlacesInitApiResponse) savedInstanceState.getSerializable("PLACES_INIT_API_RESPONSE");
        } else {
            placesInitApiResponse = CacheManagerUpdated.getInstance().getPlacesInitApiResponse();
        }
        // Inflated with no parent, so nothing is filled in yet; onResume does all the binding.
        View v = inflater.inflate(R.layout.fragment_success_header, null);
        GlobalApplication application = (GlobalApplication) getActivity().getApplication();
        // Kept for the screen event sent from addEvents when the loyalty link is tapped.
        mTracker = application.getTracker(GlobalApplication.TrackerName.APP_TRACKER);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        initializeSuccess(view);
        // Two cases show the voucher view. The first is a new reservation where isNoneGurenteed is
        // false and redemption is enabled. The second is an edit where the caller flagged a
        // voucher and redemption is enabled. They differ on isEdit, so at most one fires per
        // resume.
        if(!placeSummary.isNoneGurenteed() &&
                !isEdit && placeSummary.isLoyaltyRedemptionEnabled()){
            addVoucherRedemptionView();
        }
        if(isHaveVoucher && isEdit && placeSummary.isLoyaltyRedemptionEnabled()){
            addVoucherRedemptionView();
        }

    }

    /**
     * Scans the visit's comments for the amount, voucher id and currency unit codes, matched
     * case-insensitively. It switches to the used-voucher view only when all three are non-empty;
     * otherwise the layout stays as inflated. A repeated code overwrites the earlier value until
     * all three are found.
     */
    private void addVoucherRedemptionView() {

        String amount = "";
        String id = "";
        String currency = "";
        // Collect the voucher details from the visit comments until all three are found
        for (VisitComment comment: visit.getComments()){

            // Checked at the top of each pass, so the loop stops on the comment after the third
            // value was found.
            if(!id.equals("") && !amount.equals("") && !currency.equals("")){
                break;
            }

            if ("LOYALTY_VOUCHER_CONVERTED_AMOUNT".equalsIgnoreCase(comment.getCommentCode())){
                amount = comment.getComment();
            } else if ("LOYALTY_VOUCHER_ID".equalsIgnoreCase(comment.getCommentCode())){
                id = comment.getComment();
            } else if ("LOYALTY_VOUCHER_CURRENCY_UNIT".equalsIgnoreCase(comment.getCommentCode())){
                currency = comment.getComment();
            }
        }

        // If any of the three is missing, nothing changes; for example an id and an amount without
        // a currency show no voucher.
        if(!id.equals("") && !amount.equals("") && !currency.equals("")){
            voucherUsed(amount, id, currency);
        }
    }

    /**
     * Swaps the not-used panel for the used one, with the currency glued to the amount: "$" and
     * "20" display as "$20", with no space.
     */
    private void voucherUsed(String amount, String id, String currency){
        LinearLayout viewVoucherNotUsed = (LinearLayout) getView().findViewById(R.id.viewVoucherNotUsed);
        LinearLayout viewVoucherUsed = (LinearLayout) getView().findViewById(R.id.viewVoucherUsed);
        TextView amountTxt = (TextView) getView().findViewById(R.id.amountTxt);
        TextView idTxt = (TextView) getView().findViewById(R.id.idTxt);

        viewVoucherUsed.setVisibility(View.VISIBLE);
        viewVoucherNotUsed.setVisibility(View.GONE);
        amountTxt.setText(currency+amount);
        idTxt.setText(id);
    }

    /**
     * Shows the not-used voucher panel and makes its invite link restart MainActivity_ on a
     * loyalty landing page.
     */
    private void voucherNotUsed(){

        LinearLayout viewVoucherNotUsed = (LinearLayout) getView().findViewById(R.id.viewVoucherNotUsed);
        LinearLayout viewVoucherUsed = (LinearLayout) getView().findViewById(R.id.viewVoucherUsed);
        TextView goToinvite = (TextView) getView().findViewById(R.id.goToinvite);

        viewVoucherNotUsed.setVisibility(View.VISIBLE);
        viewVoucherUsed.setVisibility(View.GONE);

        goToinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MainActivity_.class);
                // An empty stored auth token selects the guest landing; any other value selects
                // the user landing.
                if(PreferenceManager.readPreference(getActivity(),"RO_PREF_AUTH_TOKEN").equals("")){
                    intent.putExtra("SELECTED_MENU_ITEM", MainActivity.LOYALTY_LANDING_GUEST);
                } else {
                    intent.putExtra("SELECTED_MENU_ITEM", MainActivity.LOYALTY_LANDING_USER);
                }
                // NEW_TASK with CLEAR_TASK drops the existing back stack so MainActivity_ starts
                // alone; finish() then closes the host activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * Shows the badge only when the visit has venue badges with a non-null discount percentage;
     * otherwise the view keeps its layout visibility.
     */
    private void initDiscoutPercentageLayout(View view){

        LinearLayout discountPercentageView = (LinearLayout) view.findViewById(R.id.discountPercentageView);


        if (visit.getVenueBadges() != null && visit.getVenueBadges().getDicountPercentage() != null) {

            discountPercentageView.setVisibility(View.VISIBLE);

            TextView discountPercentageTxt = (TextView) view.findViewById(R.id.discountPercentageTxt);
            discountPercentageTxt.setText(visit.getVenueBadges().getDicountPercentage());

        }

    }

    /**
     * Fills the header in order: discount badge, then waiting or completed banner, then the
     * loyalty link and the earned-points row.
     */
    private void initializeSuccess(View view) {
        RelativeLayout mRelativeLayoutEarnedPoints = (RelativeLayout) view.findViewById(R.id.relative_layout_show_earned_points);
        ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        TextView txtHeaderMessageTitle = (TextView) view.findViewById(R.id.txtHeaderMessageTitle);
        TextView tvSetEarnedPoints = (TextView) view.findViewById(R.id.tv_success_earned_points);
        TextView tvGoToMyLoyalty = (TextView) view.findViewById(R.id.tv_show_my_loyalty);
        TextView txtHeaderMessageBody = (TextView) view.findViewById(R.id.txtHeaderMessageBody);

        initDiscoutPercentageLayout(view);

        if (isWaiting) {
            imgHeader.setImageResource(R.drawable.reservation_success_waiting);
            txtHeaderMessageTitle.setText(getResources().getString(R.string.waiting_successfully_added_title));
            txtHeaderMessageTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_text_color));
        } else {
           addTextCompleteReservation(imgHeader,txtHeaderMessageTitle,txtHeaderMessageBody);
        }
        // Hidden here and shown again below only when the points condition holds, so the row's
        // final state depends on that condition alone.
        mRelativeLayoutEarnedPoints.setVisibility(View.GONE);

        // A tap first opens the loyalty section, then records the tap through addEvents.
        tvGoToMyLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goToMyLoyalty();
                addEvents();
            }
        });

        if (!placeSummary.isNoneGurenteed() && !isEdit) {
            mRelativeLayoutEarnedPoints.setVisibility(View.VISIBLE);
            // The points text comes from LoyaltyManager, fed with the response chosen in
            // onCreateView.
            String setReservationsEarnedPoints = LoyaltyManager.getSingleReservationsPoints(
                    getActivity(), placesInitApiResponse);

            tvSetEarnedPoints.setText(setReservationsEarnedPoints);
        }
    }

    /**
     * A venue with a terminal gets the confirmed title; otherwise it gets the received title and
     * the body message is made visible. Both cases use the confirmed image and the green title
     * colour.
     */
    private void addTextCompleteReservation(ImageView imgHeader, TextView txtHeaderMessageTitle, TextView headerMessageBody) {

        if(visit.isVenueHasTerminal()){
            txtHeaderMessageTitle.setText(getResources().getString(R.string.text_confirmed_all_caps));
        }else{
            txtHeaderMessageTitle.setText(getResources().getString(R.string.text_received_all_caps));
            headerMessageBody.setVisibility(View.VISIBLE);
        }

        imgHeader.setImageResource(R.drawable.reservation_success_confirmed);
        txtHeaderMessageTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.light_green));
    }

    /**
     * With redemption enabled, opens the user loyalty landing in a fresh task. Otherwise it passes
     * menu item 0 with CLEAR_TOP, which clears any activities above an existing MainActivity_ in
     * the task. The host activity is finished either way.
     */
    private void goToMyLoyalty() {
        Intent intent = new Intent(getActivity(), MainActivity_.class);
        if (placeSummary.isLoyaltyRedemptionEnabled()) {
            intent.putExtra("SELECTED_MENU_ITEM", MainActivity.LOYALTY_LANDING_USER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.putExtra("SELECTED_MENU_ITEM", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sends the rewards-touchpoint event through CleverTapManager and AdjustManager, then a Google
     * Analytics tap event using the tracker from onCreateView.
     */
    private void addEvents() {
        addRewardsTouchPointEventToCleverTap();
        GoogleAnalyticsManager.sendScreenEvent(getActivity(), mTracker, "UI Action", "Tap Event", "Success screen - Learn more");

    }

    private void addRewardsTouchPointEventToCleverTap() {
        HashMap<String, Object> prodViewedAction = new HashMap<>();
        // The city id is read from preferences at tap time, so it reflects the city selected then.
        prodViewedAction.put("city_id", PreferenceManager.readPreference(getContext(), "PREF_SELECTED_CITY_ID"));
        prodViewedAction.put("touchpoint", "Reservation success link");
        CleverTapManager.pushEvent(getContext(), prodViewedAction, "rewards touchpoint clicked");

        AdjustManager.addEvent("rewards touchpoint clicked", "ADJUST_EVENT_TOKEN");
    }

    /**
     * Applies the same waiting image, title and yellow colour as the waiting branch of
     * initializeSuccess, reading the colour through Resources.getColor.
     */
    private void initializeWaiting(View view) {
        ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
        TextView txtHeaderMessageTitle = (TextView) view.findViewById(R.id.txtHeaderMessageTitle);
        imgHeader.setImageResource(R.drawable.reservation_success_waiting);
        txtHeaderMessageTitle.setText(getResources().getString(R.string.waiting_successfully_added_title));
        txtHeaderMessageTitle.setTextColor(getResources().getColor(R.color.yellow_text_color));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the response the fragment used. If that is null, restore falls back to the cache
        // again.
        outState.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
    }
}
