package com.brirorel.android.objects;

import com.brirorel.android.interfaces.MorePaymentComponentInfo;

import java.io.Serializable;

/**
 * One minimum-spend option of an area or section: an amount and its currency. As a payment line
 * item it also carries the MorePaymentComponentInfo values.
 */
public class MinSpent implements Serializable, MorePaymentComponentInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so callers comparing two options must use equals.
     */
    private Long value;
    private String currency;
    private String id;
    private String description;
    private Double pricePerPerson;
    private int totalQuantity;
    private double totalPrice;

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Double getPricePerPerson() {
        return pricePerPerson;
    }

    @Override
    public int getTotalQuantity() {
        return totalQuantity;
    }

    @Override
    public double getTotalPrice() {
        return totalPrice;
    }
}
