/*
 * Parses visit JSON with Gson and checks the totals that the visit's paid parts compute: a minimum
 * spend per cover or per reservation, group items at quantity times price, and prepaid packages at
 * quantity times price per person. Each test also checks that an empty part totals zero.
 */
package com.brirorel.android.objects;

import static org.junit.Assert.assertEquals;

import com.brirorel.android.api.objects.MinSpendInfo;
import com.brirorel.android.api.objects.SelectedItemsGroup;
import com.brirorel.android.api.objects.Visit;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The totals that the paid parts of a visit compute (the payment info screen shows them and
 * compares them with the amount paid), read from a visit as Retrofit's Gson reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentComponentsTest {

    /**
     * Gson.fromJson on a String reads leniently, so the unquoted names and single-quoted values in
     * these tests parse.
     */
    private static Visit visit(String json) {
        return new Gson().fromJson(json, Visit.class);
    }

    /**
     * Worked numbers: 150 per cover × 4 covers = 600; 150 per reservation stays 150. The refund
     * amount is given as the string '120.5' and reads as 120.5. A minimum spend with no value or
     * type totals 0.
     */
    @Test
    public void aMinimumSpendTotalsPerCoverOrOncePerReservation() {
        MinSpendVisitResponse perCover = visit("{covers: 4, paymentHistory: {refundAmount: '120.5'},"
                + " selectedMinSpend: {minspend: {value: 150}, minSpendPerType: 'PER_COVER',"
                + " minSpendScope: 'ALL', covers: 1}}").getMinSpendVisitResponse();
        // The visit's covers count, not the ones the minimum spend was sent with.
        assertEquals(600.0, perCover.getTotalCoastItem(), 0);
        assertEquals(120.5, perCover.getRefundAmount(), 0);
        // The JSON scope 'ALL' reads as MinSpendScope.AREA.
        assertEquals(MinSpendInfo.MinSpendScope.AREA, perCover.getMinSpendScope());

        MinSpendVisitResponse perReservation = visit("{covers: 4, selectedMinSpend: {minspend: {value: 150},"
                + " minSpendPerType: 'PER_RESERVATION'}}").getMinSpendVisitResponse();
        assertEquals(150.0, perReservation.getTotalCoastItem(), 0);

        assertEquals(0.0, visit("{covers: 4, selectedMinSpend: {}}").getMinSpendVisitResponse().getTotalCoastItem(), 0);
    }

    @Test
    public void aGroupOrderTotalsEachItemsQuantityTimesItsPrice() {
        // The total is 15.5×2 + 4.0×1 + 9.99×0 = 35.0. The item's own totalPrice of 0 is not used.
        // The tolerance of 1e-9 allows for rounding in the double sum.
        SelectedItemsGroup items = visit("{selectedItemsGroup: {"
                + " userItems: [{price: 15.5, selectedQty: 2, totalPrice: 0}, {price: 4.0, selectedQty: 1},"
                + " {price: 9.99, selectedQty: 0}]}}").getSelectedItemsGroup();
        assertEquals(35.0, items.getTotalCoastItem(), 1e-9);

        assertEquals(0.0, visit("{selectedItemsGroup: {}}").getSelectedItemsGroup().getTotalCoastItem(), 0);
    }

    @Test
    public void prepaidPackagesTotalEachQuantityTimesItsPricePerPerson() {
        // The cost is 2×250 + 1×180 = 680, and the quantity is 2 + 1 = 3. The currency is that of
        // the first package (AED), even though the second one is in USD.
        PackageUserSelection packages = visit("{prePaidPromotionDetails: {userPackages: ["
                + "{selectedQty: 2, promotionPackage: {pricePerPerson: 250, currency: 'AED', totalPrice: 0}},"
                + "{selectedQty: 1, promotionPackage: {pricePerPerson: 180, currency: 'USD'}}]}}").getPrePaidPromotionDetails();
        assertEquals(680.0, packages.totalPackageCost(), 0);
        assertEquals(3, packages.getTotalQuanities());
        assertEquals("AED", packages.getCurrency());

        // With no packages at all, both the cost and the quantity are 0.
        PackageUserSelection none = visit("{prePaidPromotionDetails: {}}").getPrePaidPromotionDetails();
        assertEquals(0.0, none.totalPackageCost(), 0);
        assertEquals(0, none.getTotalQuanities());
    }
}
