/*
 * Builds the app's screens as support-library fragments through static helpers that callers use to
 * place a screen into a container view by its resource id. Each helper creates a new fragment,
 * packs its inputs into a Bundle under fixed string keys, and attaches the Bundle with
 * setArguments before the fragment is committed. The helpers then either replace what the
 * container holds or add on top of it, and commit with commitAllowingStateLoss and without adding
 * to the back stack. Helpers that return the fragment hand back an instance whose transaction may
 * not have run yet, so its view is not ready when the call returns.
 */
package com.brirorel.android.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brirorel.android.AbstactClasses.ReservationEngine;
import com.brirorel.android.api.objects.CCInfo;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.GroupsMenu;
import com.brirorel.android.api.objects.PaymentHistory;
import com.brirorel.android.api.objects.PlaceList;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PlaceSummaryInList;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.SearchTag;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.api.response.CountryCityApiResponse;
import com.brirorel.android.api.response.PlacesInitApiResponse;
import com.brirorel.android.api.response.ReservationsApiResponse;
import com.brirorel.android.api.response.ReviewsApiResponse;
import com.brirorel.android.fragment.AreaAtConfirmationFragment;
import com.brirorel.android.fragment.ConfirmationPromotionDetailsFragment;
import com.brirorel.android.fragment.FragmentSuccessFooter;
import com.brirorel.android.fragment.FragmentSuccessFooter_;
import com.brirorel.android.fragment.FragmentSuccessHeader;
import com.brirorel.android.fragment.FragmentSuccessHeader_;
import com.brirorel.android.fragment.GroupOfItemFragment;
import com.brirorel.android.fragment.GroupOfItemsConfirmationScreenFragment;
import com.brirorel.android.fragment.InfoPrePaidAndGroupsItemFragment;
import com.brirorel.android.fragment.LoadingFragmentNew;
import com.brirorel.android.fragment.LoginFragment;
import com.brirorel.android.fragment.LoginFragment_;
import com.brirorel.android.fragment.LoyaltyLandingFragment;
import com.brirorel.android.fragment.LoyaltyOnboardingFragment;
import com.brirorel.android.fragment.LoyaltyProfileFragment;
import com.brirorel.android.fragment.MoreInfoPaymentComponentFragment;
import com.brirorel.android.fragment.MyReservationFragment;
import com.brirorel.android.fragment.MyReservationFragment_;
import com.brirorel.android.fragment.NoConnectionFragment;
import com.brirorel.android.fragment.PaymentFragment;
import com.brirorel.android.fragment.PromotionPackageFragment;
import com.brirorel.android.fragment.PromotionsFragment_;
import com.brirorel.android.fragment.ReservationHeaderFragment;
import com.brirorel.android.fragment.ReservationHeaderFragment_;
import com.brirorel.android.fragment.ReservationSummaryHeaderFragment;
import com.brirorel.android.fragment.ReservationSummaryHeaderFragment_;
import com.brirorel.android.fragment.RestaurantsFragment;
import com.brirorel.android.fragment.RestaurantsFragment_;
import com.brirorel.android.fragment.ReviewsFragment;
import com.brirorel.android.fragment.ReviewsFragment_;
import com.brirorel.android.fragment.SearchFragment;
import com.brirorel.android.fragment.SearchNoResultFoundFragment;
import com.brirorel.android.fragment.SearchSuggestionsFragment;
import com.brirorel.android.fragment.SelectCityNewFragment;
import com.brirorel.android.fragment.SelectLoungesFragment;
import com.brirorel.android.fragment.SignupFragment;
import com.brirorel.android.fragment.SignupFragment_;
import com.brirorel.android.fragment.SuggestionsRecentlyViewedFragment;
import com.brirorel.android.fragment.SuggestionsTagsFragment;
import com.brirorel.android.fragment.TermsAndConditionsFragment;
import com.brirorel.android.interfaces.MorePaymentComponentInfo;
import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.Section;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultArea;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Holds only static helpers and keeps no state, so calls are independent; the FragmentManager
 * passed in decides which activity or parent fragment receives the screen.
 */
public class ApplicationFragmentManager {

    /**
     * Chooses the transaction verb in the helpers that take it: REPLACE removes the fragments
     * already in the container before adding the new one, while ADD layers the new fragment over
     * whatever is already there.
     */
    public static enum FragmentAction {
        REPLACE, ADD
    }

    /**
     * Shows the city picker with the country and city data as its argument, and returns the
     * fragment so the caller can keep a handle to it.
     */
    public static Fragment addSelectCityFragment(FragmentManager fragmentManager, int resourceId,
                                                 CountryCityApiResponse mCountryCities, FragmentAction fragmentAction) {
        SelectCityNewFragment selectCityFragment = new SelectCityNewFragment();

        Bundle args = new Bundle();
        // Stores the response object itself as a Serializable; the fragment can only read it back
        // under this exact key.
        args.putSerializable("COUNTRY_CITIES_API_RESPONSE", mCountryCities);
        selectCityFragment.setArguments(args);
        // Switching on a null fragmentAction throws a NullPointerException before any transaction
        // starts, so callers must always pass REPLACE or ADD.
        switch (fragmentAction) {
            case REPLACE:
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state; in that case the change is not in the saved state and can be
                // lost if the activity is recreated.
                fragmentManager.beginTransaction().replace(resourceId, selectCityFragment).commitAllowingStateLoss();
                break;
            case ADD:
                fragmentManager.beginTransaction().add(resourceId, selectCityFragment).commitAllowingStateLoss();
                break;
        }


        // The commit is only scheduled, so the fragment returned here is not attached yet and its
        // view is not built until the main thread runs the pending transaction.
        return selectCityFragment;
    }

    /**
     * This overload always replaces the container's contents and passes only promotion, place,
     * covers and title, with no PackageUserSelection, payment history or capture flag; the
     * overload further down adds those extra values and adds instead of replacing.
     */
    public static Fragment addConfirmationPromotionDetails(FragmentManager fragmentManager, int resourceId,
                                                           String title, PromotionSummary promotionSummary, PlaceSummary placeSummary, int covers) {
        ConfirmationPromotionDetailsFragment confirmationPromotionDetails = new ConfirmationPromotionDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        args.putSerializable("PLACE_SUMMARY", placeSummary);
        // Party size is stored as an int under "COVERS"; other helpers store a String under the
        // same key name for other fragments.
        args.putInt("COVERS", covers);
        args.putString("TITLE", title);
        confirmationPromotionDetails.setArguments(args);

        fragmentManager.beginTransaction().replace(resourceId, confirmationPromotionDetails).commitAllowingStateLoss();
        return confirmationPromotionDetails;
    }

    /**
     * Shows the selected group items on the confirmation screen and replaces whatever the
     * container held.
     */
    public static GroupOfItemsConfirmationScreenFragment addSelectedGroupItemsFragment(FragmentManager fragmentManager, int resourceId, String currency,
                                                                                       Set<GroupItem> selectedGroupItems, PlaceSummary placeSummary, boolean isCapture, PaymentHistory paymentHistory) {
        GroupOfItemsConfirmationScreenFragment groupOfItemsFragment = new GroupOfItemsConfirmationScreenFragment();

        Bundle args = new Bundle();
        // The cast to Serializable compiles for any Set, but it throws ClassCastException at run
        // time if the implementation passed in is not Serializable; HashSet and TreeSet are.
        args.putSerializable("SELECTED_GROUP_ITEMS", (Serializable) selectedGroupItems);
        args.putSerializable("PLACE_SUMMARY", placeSummary);
        args.putString("GROUP_CURRENCY", currency);
        args.putSerializable("PAYMENT_HISTORY", paymentHistory);
        // isCapture and paymentHistory are passed straight through as they are; this helper
        // neither checks nor derives them.
        args.putBoolean("IS_CAPTURE", isCapture);

        groupOfItemsFragment.setArguments(args);

        // Replacing the container's contents means calling this again swaps in a fresh fragment
        // built from the new arguments rather than stacking a second copy.
        fragmentManager.beginTransaction().replace(resourceId, groupOfItemsFragment).commitAllowingStateLoss();
        return groupOfItemsFragment;
    }

    /**
     * Shows the lounge and section picker for a reservation result area and replaces the
     * container's contents.
     */
    public static Fragment addAreasSectionFragment(FragmentManager fragmentManager, int resourceId,
                                                   ReservationResultArea reservationResultArea, MinSpent selectedAreaMinSpend, Section selectedSection) {
        // The static factory builds the fragment and its arguments, so no Bundle is built in this
        // helper.
        SelectLoungesFragment selectAreaSectionFragment = SelectLoungesFragment.newInstance(reservationResultArea, selectedAreaMinSpend, selectedSection);

        fragmentManager.beginTransaction().replace(resourceId, selectAreaSectionFragment).commitAllowingStateLoss();
        return selectAreaSectionFragment;
    }

    /**
     * Shows the groups menu for a visit; the Set passed in is the selection as it was before any
     * changes, stored under "SELECTED_GROUP_ITEMS".
     */
    public static GroupOfItemFragment addGroupOfItemsFragment(FragmentManager fragmentManager, int resourceId,
                                                              GroupsMenu groupOfItems, Visit visit, Set<GroupItem> selectedGroupItemsBeforeAnyChanges, boolean isResetAllGroupItems) {
        GroupOfItemFragment groupOfItemsFragment = new GroupOfItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("GROUPS_MENU", groupOfItems);
        bundle.putSerializable("VISIT", visit);
        // This cast has the same run-time requirement: the Set implementation must be
        // Serializable, or the call throws ClassCastException before anything is committed.
        bundle.putSerializable("SELECTED_GROUP_ITEMS", (Serializable) selectedGroupItemsBeforeAnyChanges);
        // The reset flag is stored under "RESET_ALL_GROUP_ITEM", singular, and the fragment can
        // only find it under that exact key.
        bundle.putBoolean("RESET_ALL_GROUP_ITEM", isResetAllGroupItems);

        groupOfItemsFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(resourceId, groupOfItemsFragment).commitAllowingStateLoss();
        return groupOfItemsFragment;
    }


    /**
     * Extended overload of addConfirmationPromotionDetails that also carries the user's package
     * selection, payment history and capture flag, and uses add rather than replace, so earlier
     * content stays beneath it in the container.
     */
    public static ConfirmationPromotionDetailsFragment addConfirmationPromotionDetails(FragmentManager fragmentManager, int resourceId, String title,
                                                                                       PromotionSummary promotionSummary, PackageUserSelection myPrePaidPromotion, PlaceSummary placeSummary,
                                                                                       int covers, boolean isCapture, PaymentHistory paymentHistory) {
        ConfirmationPromotionDetailsFragment confirmationPromotionDetails = new ConfirmationPromotionDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        // The selection is stored under the mixed-case key "PackageUserSelection", unlike the
        // upper-case keys used for the other values.
        args.putSerializable("PackageUserSelection", myPrePaidPromotion);
        args.putSerializable("PLACE_SUMMARY", placeSummary);
        args.putInt("COVERS", covers);
        args.putString("TITLE", title);
        args.putSerializable("PAYMENT_HISTORY", paymentHistory);
        args.putBoolean("IS_CAPTURE", isCapture);
        confirmationPromotionDetails.setArguments(args);

        // Because this adds rather than replaces, calling it twice for the same container leaves
        // two confirmation fragments stacked there.
        fragmentManager.beginTransaction().add(resourceId, confirmationPromotionDetails).commitAllowingStateLoss();

        return confirmationPromotionDetails;
    }

    /**
     * Shows the package chooser for a promotion, with the party size and the current package
     * selection, and replaces the container's contents.
     */
    public static Fragment addPromotionPackageFragment(FragmentManager fragmentManager, int resourceId,
                                                       PromotionSummary promotionSummary, int covers, PackageUserSelection myPrePaidPromotion) {
        PromotionPackageFragment fragment = new PromotionPackageFragment();
        Bundle args = new Bundle();
        args.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        args.putSerializable("PackageUserSelection", myPrePaidPromotion);
        args.putInt("COVERS", covers);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(resourceId, fragment).commitAllowingStateLoss();

        return fragment;
    }

    /**
     * Shows the promotions list for a place list and replaces the container's contents with a
     * fade; unlike most helpers it returns nothing, so the caller has no handle to the new
     * fragment.
     */
    public static void addPromotionsFragment(List<PromotionSummary> promotions,
                                             FragmentManager fragmentManager, int placeContainerID, PlaceList placeList) {

        // The instance is built from PromotionsFragment_ and held through the Fragment type, so
        // only Fragment methods are available on it here.
        Fragment promotionsFragment = new PromotionsFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACE_LIST", placeList);
        // Same Serializable requirement on the List implementation; ArrayList and LinkedList meet
        // it.
        bundle.putSerializable("PROMOTIONS_API_RESPONSE", (Serializable)promotions);
        promotionsFragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // setCustomAnimations only affects operations added to the transaction after it, so it has
        // to come before replace for the fade to apply to this swap.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(placeContainerID, promotionsFragment).commitAllowingStateLoss();

    }

    /**
     * Shows the loyalty onboarding screen with no arguments, using the same fade-in and fade-out
     * replace as the promotions list, and returns the new fragment.
     */
    public static LoyaltyOnboardingFragment addLoyaltyOnboardingFragment(FragmentManager fragmentManager,
                                                                         int placeContainerID) {
        LoyaltyOnboardingFragment loyaltyOnboardingFragment = new LoyaltyOnboardingFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(placeContainerID, loyaltyOnboardingFragment).commitAllowingStateLoss();

        return loyaltyOnboardingFragment;
    }

    /**
     * Shows a loading indicator with a caption and returns it, so the caller can remove it later
     * through the FragmentManager once loading ends.
     */
    public static LoadingFragmentNew addCircularProgressFragment(FragmentManager fragmentManager,
                                                                 int resourceID, FragmentAction fragmentAction, String loadingText) {

        LoadingFragmentNew circularProgressFragment = new LoadingFragmentNew();
        Bundle args = new Bundle();
        // A null loadingText is stored as a null value under "LOADING_TEXT"; the helper does not
        // substitute a default.
        args.putString("LOADING_TEXT", loadingText);
        circularProgressFragment.setArguments(args);


        // As in the city picker, REPLACE clears the container first, whereas ADD lays the
        // indicator over the current content without removing it.
        switch (fragmentAction) {
            case REPLACE:
                fragmentManager.beginTransaction().replace(resourceID, circularProgressFragment).commitAllowingStateLoss();
                break;
            case ADD:
                fragmentManager.beginTransaction().add(resourceID, circularProgressFragment).commitAllowingStateLoss();
                break;
        }

        return circularProgressFragment;
    }

    /**
     * Shows the no-connection screen with a message under "MESSAGE"; the overload below takes no
     * message.
     */
    public static void addNoConnectionFragment(FragmentManager fragmentManager,
                                               int placeContainerID, FragmentAction fragmentAction, String message) {
        NoConnectionFragment noConnectionFragment = new NoConnectionFragment();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        noConnectionFragment.setArguments(args);
        switch (fragmentAction) {
            case REPLACE:
                fragmentManager.beginTransaction().replace(placeContainerID, noConnectionFragment).commitAllowingStateLoss();
                break;
            case ADD:
                fragmentManager.beginTransaction().add(placeContainerID, noConnectionFragment).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Overload without a message: the fragment gets no Bundle at all from here, so it receives no
     * "MESSAGE" value.
     */
    public static void addNoConnectionFragment(FragmentManager fragmentManager,
                                               int placeContainerID, FragmentAction fragmentAction) {
        NoConnectionFragment noConnectionFragment = new NoConnectionFragment();
        switch (fragmentAction) {
            case REPLACE:
                fragmentManager.beginTransaction().replace(placeContainerID, noConnectionFragment).commitAllowingStateLoss();
                break;
            case ADD:
                fragmentManager.beginTransaction().add(placeContainerID, noConnectionFragment).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Shows reviews for a place with an already-fetched reviews response, adding it over the
     * container's current content.
     */
    public static void addReviewsFragment(FragmentManager fragmentManager,
                                          int placeContainerID, PlaceSummary place, ReviewsApiResponse reviewsApiResponse) {
        // Builds ReviewsFragment_ but holds it through the ReviewsFragment type.
        ReviewsFragment reviewsFragment = new ReviewsFragment_();
        Bundle args = new Bundle();
        args.putSerializable("PLACE_SUMMARY", place);
        args.putSerializable("REVIEWS_API_RESPONSE", reviewsApiResponse);
        reviewsFragment.setArguments(args);
        fragmentManager.beginTransaction().add(placeContainerID, reviewsFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the terms and conditions over the current content of the container.
     */
    public static void addTermsAndConditions(FragmentManager fragmentManager,
                                             int placeContainerID) {
        TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();
        Bundle args = new Bundle();
        // Setting an empty Bundle means the fragment's getArguments returns that empty Bundle
        // rather than nothing.
        termsAndConditionsFragment.setArguments(args);
        fragmentManager.beginTransaction().add(placeContainerID, termsAndConditionsFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the reservation header for a place; the local variable name does not match the header
     * fragment it holds.
     */
    public static void addReservationHeaderFragment(FragmentManager fragmentManager,
                                                    int placeContainerID, PlaceSummary place) {
        ReservationHeaderFragment reviewsFragment = new ReservationHeaderFragment_();
        Bundle args = new Bundle();
        args.putSerializable("PLACE_SUMMARY", place);
        reviewsFragment.setArguments(args);
        fragmentManager.beginTransaction().add(placeContainerID, reviewsFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the reservation summary header with time, date and covers, all passed as preformatted
     * Strings, plus the visit and the waiting flag.
     */
    public static void addReservationSummaryHeaderFragment(FragmentManager fragmentManager,
                                                           int placeContainerID, String time, String date, String covers, Visit visit, boolean isWaiting) {
        ReservationSummaryHeaderFragment reviewsFragment = new ReservationSummaryHeaderFragment_();
        Bundle args = new Bundle();
        args.putString("TIME", time);
        args.putString("DATE", date);
        // Covers is a String here, whereas the promotion helpers store an int under the same
        // "COVERS" key name.
        args.putString("COVERS", covers);
        // The flag is stored under the key "IS_WAITNING" as spelled, which the success header
        // helper also uses.
        args.putBoolean("IS_WAITNING", isWaiting);
        args.putSerializable("VISIT", visit);
        reviewsFragment.setArguments(args);
        fragmentManager.beginTransaction().add(placeContainerID, reviewsFragment).commitAllowingStateLoss();
    }

    /**
     * Replaces the container's contents with the login screen; no arguments are attached to the
     * fragment here.
     */
    public static void addLoginFragment(FragmentManager fragmentManager, int placeContainerID) {

        LoginFragment myReservationFragment = new LoginFragment_();
        Bundle bundle = new Bundle();
        fragmentManager.beginTransaction().replace(placeContainerID, myReservationFragment).commitAllowingStateLoss();
    }

    /**
     * Replaces the container's contents with the sign-up screen in the same way as login, again
     * without attaching arguments.
     */
    public static void addSignUpFragment(FragmentManager fragmentManager, int placeContainerID) {

        SignupFragment myReservationFragment = new SignupFragment_();
        Bundle bundle = new Bundle();
        fragmentManager.beginTransaction().replace(placeContainerID, myReservationFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the user's reservations list, built from an already-fetched response, with a flag for
     * the history view.
     */
    public static void addMyReservationFragment(FragmentManager fragmentManager,
                                                int placeContainerID, ReservationsApiResponse reservationsApiResponse, boolean history) {

        MyReservationFragment myReservationsFragment = new MyReservationFragment_();
        Bundle args = new Bundle();
        args.putSerializable("RESERVATIONS_API_RESPONSE", reservationsApiResponse);
        // The boolean is autoboxed to Boolean and stored through putSerializable rather than
        // putBoolean.
        args.putSerializable("HISTORY", history);
        myReservationsFragment.setArguments(args);
        fragmentManager.beginTransaction().add(placeContainerID, myReservationsFragment).commitAllowingStateLoss();
    }

    /**
     * Adds one payment component row; i is the selected quantity and is stored under
     * "PAYMENT_INFO_SELECTED_QUANTITY".
     */
    public static void addCustomComponentPaymentItem(FragmentManager fragmentManager,
                                                     int placeContainerID, MorePaymentComponentInfo componentsInfo, int i, String subTitleItem, String currency) {
        MoreInfoPaymentComponentFragment paymentComponentFragment = new MoreInfoPaymentComponentFragment();

        Bundle args = new Bundle();
        // MorePaymentComponentInfo is cast to Serializable, so the object passed in must implement
        // Serializable or the cast throws ClassCastException.
        args.putSerializable("PAYMENT_COMPONENT_INFO", (Serializable) componentsInfo);
        args.putInt("PAYMENT_INFO_SELECTED_QUANTITY", i);
        // The title and currency Strings go in through putSerializable; a String is Serializable,
        // so they are stored as they are.
        args.putSerializable("PAYMENT_INFO_TITLE_ITEM", subTitleItem);
        args.putSerializable("PAYMENT_INFO_CURRENCY", currency);
        paymentComponentFragment.setArguments(args);

        fragmentManager.beginTransaction().add(placeContainerID, paymentComponentFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the footer of the success screen with the place, visit, edit flag, promotion, payment
     * messages and the guaranteed-payment flag.
     */
    public static void addSuccessFooterFragment(FragmentManager fragmentManager,
                                                int placeContainerID, PlaceSummary place, Visit visit, boolean isEdit, PromotionSummary promotionSummary, List<String> mPaymentMassage, boolean isGuaranteedPaymentRequired) {
        FragmentSuccessFooter fragmentSuccessFooter = new FragmentSuccessFooter_();

        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACE_SUMMARY", place);
        bundle.putSerializable("IS_EDIT", isEdit);
        bundle.putSerializable("VISIT", visit);
        bundle.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        // The message List must be a Serializable implementation for this cast to pass; the key is
        // spelled "PAYMENT_MASSAGE".
        bundle.putSerializable("PAYMENT_MASSAGE", (Serializable) mPaymentMassage);
        bundle.putSerializable("IS_GUARANTEED_PAYMENT_REQUIRED", isGuaranteedPaymentRequired);
        fragmentSuccessFooter.setArguments(bundle);

        fragmentManager.beginTransaction().add(placeContainerID, fragmentSuccessFooter).commitAllowingStateLoss();
    }

    /**
     * Adds the prepaid and group-items info for a visit, with a flag telling it whether to show
     * refund details.
     */
    public static void addInfoPrePaidAndGroupsItemFragment(FragmentManager fragmentManager,
                                                           int placeContainerID, Visit visit, boolean showRefund) {
        InfoPrePaidAndGroupsItemFragment infoPrePaidAndGroupsItemFragment = new InfoPrePaidAndGroupsItemFragment();

        Bundle args = new Bundle();
        args.putSerializable("VISIT", visit);
        args.putSerializable("SHOW_REFUND", showRefund);
        infoPrePaidAndGroupsItemFragment.setArguments(args);

        fragmentManager.beginTransaction().add(placeContainerID, infoPrePaidAndGroupsItemFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the chosen area and its minimum spend on the confirmation screen, with the capacity
     * query result, and returns the fragment.
     */
    public static Fragment addAreaAtConfirmationFragment(FragmentManager fragmentManager,
                                                         int placeContainerID, Visit visit, PlaceSummary place, ReservationResultElement reservationResultElement, int covers,
                                                         CapacityReservationQueryResult mCapacityReservationQueryResult, MinSpent selectedAreaMinSpend) {
        AreaAtConfirmationFragment areaAtConfirmationFragment = new AreaAtConfirmationFragment();

        Bundle args = new Bundle();
        args.putSerializable("VISIT", visit);
        args.putInt("COVERS", covers);
        // The result element is stored under the mixed-case key "ReservationResultElement", which
        // the payment helper also uses.
        args.putSerializable("ReservationResultElement", reservationResultElement);
        args.putSerializable("PLACE_SUMMARY", place);
        args.putSerializable("SELECTED_AREA_MIN_SPEND", selectedAreaMinSpend);
        args.putSerializable("CAPACITY_RESERVATION_QUERY_RESULT", mCapacityReservationQueryResult);
        areaAtConfirmationFragment.setArguments(args);

        fragmentManager.beginTransaction().add(placeContainerID, areaAtConfirmationFragment).commitAllowingStateLoss();

        return areaAtConfirmationFragment;
    }

    /**
     * Adds the header of the success screen; it carries the waiting, edit and voucher flags, each
     * autoboxed through putSerializable, along with the place and the places init response.
     */
    public static void addSuccessHeaderFragment(FragmentManager fragmentManager,
                                                int placeContainerID, boolean isWaiting, Visit visit, boolean isEdit, boolean isHaveVoucher, PlaceSummary place, PlacesInitApiResponse placesResponse) {
        FragmentSuccessHeader fragmentSuccessHeader = new FragmentSuccessHeader_();

        Bundle bundle = new Bundle();
        bundle.putSerializable("IS_WAITNING", isWaiting);
        bundle.putSerializable("VISIT", visit);
        bundle.putSerializable("IS_EDIT", isEdit);
        bundle.putSerializable("LOYALTY_HAVE_VOUCHER", isHaveVoucher);
        bundle.putSerializable("PLACES_INIT_API_RESPONSE", placesResponse);
        bundle.putSerializable("PLACE_SUMMARY", place);
        fragmentSuccessHeader.setArguments(bundle);

        fragmentManager.beginTransaction().add(placeContainerID, fragmentSuccessHeader).commitAllowingStateLoss();
    }


    /**
     * Adds the restaurants list for a place list over the current content; the Context argument is
     * not read in this helper.
     */
    public static void addRestaurantFragment(Context context, FragmentManager fragmentManager,
                                             int placeContainerID, PlaceList placeList) {

        RestaurantsFragment fragment = new RestaurantsFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACE_LIST", placeList);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(placeContainerID, fragment).commitAllowingStateLoss();
    }

    /**
     * Reuses the restaurants fragment type for offline similar places and passes a raw list rather
     * than a PlaceList.
     */
    public static void addOfflineSimilarRestaurantFragment(Context context, FragmentManager fragmentManager,
                                                           int placeContainerID, List<PlaceSummaryInList> places) {

        RestaurantsFragment fragment = new RestaurantsFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACES", (Serializable) places);
        // "OFFLINE_SIMILAR" is always true from this helper, and the list is stored under "PLACES"
        // rather than "PLACE_LIST", so the two restaurant helpers hand the fragment different
        // keys.
        bundle.putBoolean("OFFLINE_SIMILAR", true);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(placeContainerID, fragment).commitAllowingStateLoss();
    }

    /**
     * Adds the loyalty profile screen with the places init response as its only argument.
     */
    public static void addLoyaltyProfileFragment(FragmentManager fragmentManager, int placeContainerID, PlacesInitApiResponse placesResponse) {

        Fragment myReservationFragment = new LoyaltyProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACES_INIT_API_RESPONSE", placesResponse);
        myReservationFragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(placeContainerID, myReservationFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the loyalty landing screen with the same single argument as the profile screen.
     */
    public static void addLoyaltyLandingFragment(FragmentManager fragmentManager, int placeContainerID, PlacesInitApiResponse placesResponse) {

        Fragment myReservationFragment = new LoyaltyLandingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACES_INIT_API_RESPONSE", placesResponse);
        myReservationFragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(placeContainerID, myReservationFragment).commitAllowingStateLoss();
    }

    /**
     * Adds the search screen and returns it as a SearchFragment.
     */
    public static SearchFragment addSearchFragment(FragmentManager fragmentManager, int placeContainerID, PlacesInitApiResponse placesInitApiResponse,
                                                   boolean isCollectionScreen) {

        Fragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("PLACES_INIT_API_RESPONSE", placesInitApiResponse);
        bundle.putBoolean("IS_COLLECTION_SCREEN", isCollectionScreen);
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(placeContainerID, fragment).commitAllowingStateLoss();
        // The downcast cannot fail, because the object was created as a SearchFragment a few lines
        // above.
        return (SearchFragment) fragment;
    }

    /**
     * Adds the suggestions container with no arguments and returns it to the caller.
     */
    public static SearchSuggestionsFragment addSearchSuggestionsFragment(FragmentManager fragmentManager, int placeContainerID) {
        SearchSuggestionsFragment fragment = new SearchSuggestionsFragment();
        fragmentManager.beginTransaction().add(placeContainerID, fragment).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Replaces the container's contents with the tags list; the factory packs searchTags into the
     * fragment.
     */
    public static SuggestionsTagsFragment addSearchSuggestionsTagsFragment(FragmentManager fragmentManager, int placeContainerID, List<SearchTag> searchTags) {
        SuggestionsTagsFragment fragment = SuggestionsTagsFragment.newInstance(searchTags);
        // The "TAGS" tag lets the fragment be looked up with findFragmentByTag; the no-results
        // helper below uses the same tag.
        fragmentManager.beginTransaction().replace(placeContainerID, fragment, "TAGS").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Replaces the container's contents with the no-results view.
     */
    public static SearchNoResultFoundFragment addSearchNoResultFoundFragment(FragmentManager fragmentManager, int placeContainerID) {
        SearchNoResultFoundFragment fragment = new SearchNoResultFoundFragment();
        // Because it shares the "TAGS" tag, when it uses the same container as the tags list a
        // lookup by "TAGS" finds whichever of the two last replaced the container.
        fragmentManager.beginTransaction().replace(placeContainerID, fragment, "TAGS").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Replaces the container's contents with the recently viewed places, built by the fragment's
     * own factory.
     */
    public static SuggestionsRecentlyViewedFragment addSearchSuggestionsRecentlyViewedFragment(FragmentManager fragmentManager
            , int placeContainerID, List<PlaceSummaryInList> places) {
        SuggestionsRecentlyViewedFragment fragment = SuggestionsRecentlyViewedFragment.newInstance(places);
        // Tagged "RECENTLY_VIEWED", so it can be found apart from the fragments tagged "TAGS".
        fragmentManager.beginTransaction().replace(placeContainerID, fragment, "RECENTLY_VIEWED").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Adds the payment step of a reservation with the stored card, place, visit, promotion and
     * reservation engine, and returns the fragment to the caller.
     */
    public static PaymentFragment addReservationPaymentFragment(FragmentManager fragmentManager, int placeContainerID,
                                                                ReservationResultElement reservationResultElement, CCInfo storedPaymentMethod, PlaceSummary place, Visit selectedVisit,
                                                                PromotionSummary promotionSummary, ReservationEngine reservationEngine) {
        PaymentFragment reservationPaymentFragment = new PaymentFragment();

        Bundle args = new Bundle();
        args.putSerializable("ReservationResultElement", reservationResultElement);
        args.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        // The engine's declared type is ReservationEngine, so the cast throws ClassCastException
        // unless the actual instance also implements Serializable.
        args.putSerializable("RESERVATION_ENGINE", (Serializable) reservationEngine);
        args.putSerializable("PLACE_SUMMARY", place);
        args.putSerializable("CC_INFO", storedPaymentMethod);
        args.putSerializable("VISIT", selectedVisit);
        reservationPaymentFragment.setArguments(args);

        // Adding rather than replacing leaves the earlier reservation screen beneath the payment
        // step in the same container.
        fragmentManager.beginTransaction().add(placeContainerID, reservationPaymentFragment).commitAllowingStateLoss();

        return reservationPaymentFragment;
    }
}
