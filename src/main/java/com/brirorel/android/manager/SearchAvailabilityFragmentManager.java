/*
 * Shows and hides the availability-selection fragments and the promotions home filter fragment in
 * a given container. Each fragment is added under the one shared tag "SEARCH_FRAGMENT_TAG", and
 * the toggle and guarded methods decide between showing and hiding by whether findFragmentByTag
 * finds a fragment under it. Every transaction uses no transition and commitAllowingStateLoss, so
 * it commits even after the activity state is saved and may be lost on restore. Most show paths
 * also set the window's soft input mode to always hidden. Summaries are passed to the new
 * fragments as serializable Bundle arguments.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brirorel.android.R;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.fragment.PromotionHomefilterFragment;
import com.brirorel.android.fragment.PromotionSelectAvailabilityFragment;
import com.brirorel.android.fragment.PromotionSelectAvailabilityFragment_;
import com.brirorel.android.fragment.SelectAvailabilityFragment;
import com.brirorel.android.fragment.SelectAvailabilityFragment_;
import com.brirorel.android.objects.AvailabilityValues;

public class SearchAvailabilityFragmentManager {



    /**
     * Returns the fragment already under the tag if there is one. Otherwise it adds a new one
     * carrying the place summary and availability values, but only while the activity is not
     * finishing; a finishing activity with no tagged fragment gets null.
     */
    public static SelectAvailabilityFragment showSelectAvailability(Activity context, FragmentManager fragmentManager, int resourceId, PlaceSummary mPlaceSummary, AvailabilityValues availabilityValues) {

        // Because every fragment here shares the tag, this cast expects that whatever holds the
        // tag is a SelectAvailabilityFragment.
        SelectAvailabilityFragment selectAvailabilityFragment = (SelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");

        if(!context.isFinishing()){
            if (selectAvailabilityFragment == null) {
                selectAvailabilityFragment = showSelectAvailability(context, fragmentManager, selectAvailabilityFragment, resourceId, mPlaceSummary, availabilityValues);
            }
        }

        return selectAvailabilityFragment;
    }

    /**
     * Toggles the view: it adds the promotion availability fragment when none is tagged and
     * removes the tagged one otherwise.
     */
    public static void showHidePromotionSelectAvailability(FragmentManager fragmentManager, int resourceId, PromotionSummary promotionSummary, PlaceSummary placeSummary) {

        PromotionSelectAvailabilityFragment promotionSelectAvailabilityFragment = (PromotionSelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");

        if (promotionSelectAvailabilityFragment == null) {
            // The null reference is passed along; the private method creates its own instance.
            showPromotionSelectAvailability(fragmentManager, promotionSelectAvailabilityFragment, resourceId, promotionSummary, placeSummary);
        } else {
            hidePromotionSelectAvailability(fragmentManager, promotionSelectAvailabilityFragment, resourceId);
        }

    }



    /**
     * Adds the fragment and switches the icon to search_icon_background only if nothing is tagged
     * yet.
     */
    public static void showSelectAvailability(Activity context, FragmentManager fragmentManager, ImageView imgIcon, int resourceId) {

        SelectAvailabilityFragment selectAvailabilityFragment = (SelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");
        if (selectAvailabilityFragment == null) {
            imgIcon.setBackgroundResource(R.drawable.search_icon_background);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            selectAvailabilityFragment = new SelectAvailabilityFragment_();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.add(resourceId, selectAvailabilityFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
        }
        // This runs even when the fragment was already showing.
        context.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Removes the tagged fragment and restores the navigation_list_background icon; it does
     * nothing when none is present.
     */
    public static void hideSelectAvailability(FragmentManager fragmentManager, ImageView imgIcon, int resourceId){

        SelectAvailabilityFragment selectAvailabilityFragment = (SelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");
        if (selectAvailabilityFragment != null) {
            imgIcon.setBackgroundResource(R.drawable.navigation_list_background);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.remove(selectAvailabilityFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Picks show or hide from the tag lookup and then sets the icon to match the new state.
     */
    public static void showHideSelectAvailability(Activity context, FragmentManager fragmentManager, ImageView imgIcon, int resourceId) {

        SelectAvailabilityFragment selectAvailabilityFragment = (SelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");
        if (selectAvailabilityFragment == null) {
            // This overload adds without its own check, so it relies on the null test above.
            showSelectAvailability(context, fragmentManager, selectAvailabilityFragment, resourceId);
            imgIcon.setBackgroundResource(R.drawable.search_icon_background);
        } else {
            hideSelectAvailability(fragmentManager, selectAvailabilityFragment, resourceId);
            imgIcon.setBackgroundResource(R.drawable.navigation_list_background);
        }
    }

    /**
     * Same removal as the icon variant, but it leaves every view untouched.
     */
    public static void hideSelectAvailability(FragmentManager fragmentManager, int resourceId){

        SelectAvailabilityFragment selectAvailabilityFragment = (SelectAvailabilityFragment) fragmentManager.findFragmentByTag("SEARCH_FRAGMENT_TAG");
        if (selectAvailabilityFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.remove(selectAvailabilityFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Reassigning the parameter changes only the local copy; the caller's reference stays null and
     * the method returns nothing.
     */
    private static void showSelectAvailability(Activity context, FragmentManager fragmentManager, SelectAvailabilityFragment selectAvailabilityFragment, int resourceId) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        selectAvailabilityFragment = new SelectAvailabilityFragment_();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(resourceId, selectAvailabilityFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
        context.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Adds a new fragment on every call without looking for an existing tagged one, and returns
     * that new instance.
     */
    public static SelectAvailabilityFragment showSelectAvailability(Activity context, FragmentManager fragmentManager, int resourceId) {

          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
          SelectAvailabilityFragment  selectAvailabilityFragment = new SelectAvailabilityFragment_();
          fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
          fragmentTransaction.add(resourceId, selectAvailabilityFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
        context.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return selectAvailabilityFragment;
    }

    /**
     * Adds a plain PromotionHomefilterFragment under the shared tag, so later lookups of that tag
     * find this fragment.
     */
    public static PromotionHomefilterFragment showPromotionsHomeFilterFragment(Activity context, FragmentManager fragmentManager, int resourceId){

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PromotionHomefilterFragment promotionHomefilterFragment = new PromotionHomefilterFragment();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(resourceId, promotionHomefilterFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
        context.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return promotionHomefilterFragment;
    }



    private static SelectAvailabilityFragment showSelectAvailability(Activity context, FragmentManager fragmentManager, SelectAvailabilityFragment selectAvailabilityFragment, int resourceId,  PlaceSummary mPlaceSummary, AvailabilityValues availabilityValues) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        selectAvailabilityFragment = new SelectAvailabilityFragment_();
        Bundle bundle = new Bundle();
        // The fragment reads these arguments under the keys "PLACE_SUMMARY" and
        // "AVAILABILITY_VALUES".
        bundle.putSerializable("PLACE_SUMMARY", mPlaceSummary);
        bundle.putSerializable("AVAILABILITY_VALUES", availabilityValues);
        selectAvailabilityFragment.setArguments(bundle);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(resourceId, selectAvailabilityFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
        //Hide soft input keyboard
        context.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return selectAvailabilityFragment;
    }

    /**
     * Unlike the other show paths, this one leaves the soft input mode as it is.
     */
    private static void showPromotionSelectAvailability(FragmentManager fragmentManager, PromotionSelectAvailabilityFragment promotionSelectAvailabilityFragment, int resourceId, PromotionSummary promotionSummary, PlaceSummary placeSummary) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        promotionSelectAvailabilityFragment = new PromotionSelectAvailabilityFragment_();

        Bundle bundle = new Bundle();
        // The fragment reads these arguments under the keys "PROMOTION_SUMMARY" and
        // "PLACE_SUMMARY".
        bundle.putSerializable("PROMOTION_SUMMARY", promotionSummary);
        bundle.putSerializable("PLACE_SUMMARY", placeSummary);
        promotionSelectAvailabilityFragment.setArguments(bundle);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.add(resourceId, promotionSelectAvailabilityFragment, "SEARCH_FRAGMENT_TAG").commitAllowingStateLoss();
    }

    /**
     * Removes the given fragment with no null check, so the caller must pass one that is currently
     * added.
     */
    public static void hideSelectAvailability(FragmentManager fragmentManager, SelectAvailabilityFragment selectAvailabilityFragment, int resourceId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.remove(selectAvailabilityFragment).commitAllowingStateLoss();
    }

    /**
     * Same as the method above for the promotion fragment; the caller supplies the fragment, which
     * must not be null.
     */
    public static void hidePromotionSelectAvailability(FragmentManager fragmentManager, PromotionSelectAvailabilityFragment promotionSelectAvailabilityFragment, int resourceId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.remove(promotionSelectAvailabilityFragment).commitAllowingStateLoss();
    }
}
