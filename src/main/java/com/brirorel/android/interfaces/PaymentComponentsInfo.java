/*
 * Read-only payment totals: refund, paid and item cost amounts, payment percentage, currency.
 */
package com.brirorel.android.interfaces;

public interface PaymentComponentsInfo {

    double getRefundAmount();

    double getTotalPaid();

    double getTotalCoastItem();

    Integer getPaymentPercentage();

    String getCurrency();
}
