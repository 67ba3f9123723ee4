/*
 * A package whose id, description, per-person price and totals are read through
 * MorePaymentComponentInfo, plus a currency getter of its own. The app writes the picked quantity
 * and its total price back through the two setters.
 */
package com.brirorel.android.api.objects;

import com.brirorel.android.interfaces.MorePaymentComponentInfo;

import java.io.Serializable;

/**
 * One package of a paid promotion. totalQuantity and totalPrice are also set by the app from the
 * quantity picked.
 */
public class Package implements Serializable, MorePaymentComponentInfo {

	private static final long serialVersionUID = 1L;

	private String id;
	private String description;
	private String currency;
	/**
	 * Boxed as the interface declares it; null unless filled, and unboxing a null throws.
	 */
	private Double pricePerPerson;
	private int totalQuantity;
	private double totalPrice;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public Double getPricePerPerson() {
		return pricePerPerson;
	}

	@Override
	public int getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(int totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	@Override
	public double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Stored as given. Nothing here derives it from pricePerPerson and totalQuantity, so changing
	 * one setter's value leaves the other unchanged.
	 */
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
