/*
 * Describes a minimum-spend rule: a message, whether it applies per cover or per reservation, its
 * scope, and payment settings (a required flag, a currency, an amount kept as text and a nullable
 * percentage). Only getMinSpendScope has logic.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class MinSpendInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public enum MinSpendPerType { 
		PER_COVER, PER_RESERVATION
	}
	
	public enum MinSpendScope{
		AREA, ALL, SECTION
	}
	
	private String message;
	private MinSpendPerType minSpendPerType;
	private MinSpendScope minSpendScope;
	private boolean paymentRequired;
	private String paymentCurrency;
	private String authPaymentAmount;
	private Integer paymentPercentage;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public MinSpendPerType getMinSpendPerType() {
		return minSpendPerType;
	}
	public void setMinSpendPerType(MinSpendPerType minSpendPerType) {
		this.minSpendPerType = minSpendPerType;
	}
	public MinSpendScope getMinSpendScope() {
		// Reading the scope rewrites ALL to AREA in the field itself, so ALL is never returned.
		// After setMinSpendScope(ALL), the first get returns AREA and the field stays AREA,
		// including when the object is serialized later. Null and the other values pass through
		// unchanged.
		if( minSpendScope != null && minSpendScope.equals(MinSpendScope.ALL) ){
			minSpendScope = MinSpendScope.AREA;
		}
		return minSpendScope;
	}
	public void setMinSpendScope(MinSpendScope minSpendScope) {
		this.minSpendScope = minSpendScope;
	}
	public boolean isPaymentRequired() {
		return paymentRequired;
	}
	public void setPaymentRequired(boolean paymentRequired) {
		this.paymentRequired = paymentRequired;
	}
	public String getPaymentCurrency() {
		return paymentCurrency;
	}
	public void setPaymentCurrency(String currency) {
		this.paymentCurrency = currency;
	}
	public String getAuthPaymentAmount() {
		return authPaymentAmount;
	}
	public void setAuthPaymentAmount(String authPaymentAmount) {
		this.authPaymentAmount = authPaymentAmount;
	}
	public Integer getPaymentPercentage() {
		return paymentPercentage;
	}
	public void setPaymentPercentage(Integer paymentPercentage) {
		this.paymentPercentage = paymentPercentage;
	}

}
