/*
 * Read-only view of one payment line: description, per-person and total price, quantity, id.
 */
package com.brirorel.android.interfaces;

public interface MorePaymentComponentInfo {

    String getDescription();

    Double getPricePerPerson();

    int getTotalQuantity();

    String getId();

    double getTotalPrice();
}
