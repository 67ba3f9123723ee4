/*
 * Sends a pre-paid promotion reservation to its next screen. continueToReserve chooses the path: a
 * promotion with several packages opens AddPromotionPackagesActivity so the user can pick, and a
 * single-package promotion gets a default choice built here and goes straight to the confirmation
 * screen through AvailabilityManager. The place, reservation slot, availability result, visit,
 * smoking choice and special requests pass through unchanged on both paths.
 */
package com.brirorel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirorel.android.R;
import com.brirorel.android.activities.AddPromotionPackagesActivity;
import com.brirorel.android.api.objects.GroupItem;
import com.brirorel.android.api.objects.PlaceSummary;
import com.brirorel.android.api.objects.PromotionSummary;
import com.brirorel.android.api.objects.Visit;
import com.brirorel.android.objects.PackageUserSelection;
import com.brirorel.android.objects.UserPackage;
import com.brirorel.android.objects.availability.CapacityReservationQueryResult;
import com.brirorel.android.objects.availability.ReservationResultElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrePaidPromotionManager {


    public static void continueToReserve(PlaceSummary place_, Context context, ReservationResultElement reservationResultElement, CapacityReservationQueryResult capacityReservationQueryResult,
                                         PromotionSummary promotionSummary, Visit visit, String smoking, String specialRequests, Set<GroupItem> selectedGroupItemsBeforeAnyChanges) {


        // The group-item set is only handed on along the multi-package path; the single-package
        // path doesn't use it.
        if (!promotionSummary.isSinglePackage()) {
            AddPromotionPackagesActivity(place_, context, reservationResultElement, capacityReservationQueryResult
                    , promotionSummary, visit, smoking, specialRequests, selectedGroupItemsBeforeAnyChanges);
        } else {
            setSinglePackageSelectedAndContinueToConfirm(place_, context, reservationResultElement, capacityReservationQueryResult, promotionSummary, visit, smoking, specialRequests, selectedGroupItemsBeforeAnyChanges);
        }

    }


    public static void setSinglePackageSelectedAndContinueToConfirm(PlaceSummary place_, Context context, ReservationResultElement reservationResultElement, CapacityReservationQueryResult capacityReservionQueryResult,
                                                                    PromotionSummary promotionSummary, Visit visit, String smoking, String specialRequests, Set<GroupItem> selectedGroupItemsBeforeAnyChanges) {

        // Party size from the availability result becomes the package quantity.
        PackageUserSelection packageUserSelection = getDefaultUserSelectedPackagesForSinglePackage(promotionSummary, capacityReservionQueryResult.getCovers());

        AvailabilityManager.startReservationConfirmationActivityForPrePaidPromotionWithPackages(
                packageUserSelection,
                place_,
                context,
                reservationResultElement,
                capacityReservionQueryResult,
                promotionSummary,
                visit,
                smoking,
                specialRequests);
    }

    /**
     * Picks the first package and sets its quantity to the covers, so 4 covers gives one
     * UserPackage with quantity 4. With null or empty packages the selection is returned with no
     * user packages set.
     */
    private static PackageUserSelection getDefaultUserSelectedPackagesForSinglePackage(PromotionSummary promotionSummary, int covers) {

        PackageUserSelection packageUserSelection = new PackageUserSelection();
        if (promotionSummary.getPackages() != null && promotionSummary.getPackages().size() > 0) {
            com.brirorel.android.api.objects.Package promoPackage = promotionSummary.getPackages().get(0);
            UserPackage userPackage = new UserPackage();
            userPackage.setSelectedQty(covers);
            userPackage.setPromotionPackage(promoPackage);
            List<UserPackage> userPackageList = new ArrayList<>();
            userPackageList.add(userPackage);
            packageUserSelection.setUserPackages(userPackageList);
        }

        return packageUserSelection;
    }


    /**
     * Each argument travels as an intent extra, and the receiving activity must read them back
     * under these same keys.
     */
    public static void AddPromotionPackagesActivity(PlaceSummary place_
            , Context context, ReservationResultElement reservationResultElement, CapacityReservationQueryResult capacityReservionQueryResult,
                                                    PromotionSummary promotionSummary, Visit visit, String smoking, String specialRequests, Set<GroupItem> selectedGroupItemsBeforeAnyChanges) {
        Intent intent = new Intent(context, AddPromotionPackagesActivity.class);
        intent.putExtra("CAPACITY_RESERVATION_QUERY_RESULT", capacityReservionQueryResult);
        intent.putExtra("ReservationResultElement", reservationResultElement);
        intent.putExtra("PLACE_SUMMARY", place_);
        intent.putExtra("VISIT", visit);
        intent.putExtra("PROMOTION_SUMMARY", promotionSummary);
        intent.putExtra("SMOKING", smoking);
        intent.putExtra("SPECIAL_REQUESTS", specialRequests);
        // The cast needs the runtime set to implement Serializable, or it throws
        // ClassCastException.
        intent.putExtra("SELECTED_GROUP_ITEMS", (Serializable) selectedGroupItemsBeforeAnyChanges);
        // The context must be an Activity for the cast below; the transition override comes after
        // startActivity so it applies to this launch.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }


}
