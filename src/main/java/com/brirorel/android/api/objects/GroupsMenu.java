/*
 * Wraps a list of Groups with menu-wide payment settings: a currency string and two int values,
 * paymentPercentage and authPaymentAmount, which default to 0 when never set. Nothing here links
 * the groups to these values or checks them.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class GroupsMenu implements Serializable {
	private static final long serialVersionUID = 1L;
	private String currency;
	private List<Groups> groups;
	private int paymentPercentage;
	private int authPaymentAmount;
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public List<Groups> getGroups() {
		return groups;
	}
	public void setGroups(List<Groups> groups) {
		this.groups = groups;
	}
	public int getPaymentPercentage() {
		return paymentPercentage;
	}
	public void setPaymentPercentage(int paymentPercentage) {
		this.paymentPercentage = paymentPercentage;
	}
	public int getAuthPaymentAmount() {
		return authPaymentAmount;
	}
	public void setAuthPaymentAmount(int authPaymentAmount) {
		this.authPaymentAmount = authPaymentAmount;
	}
	
	
	
}
