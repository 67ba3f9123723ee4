/*
 * Serializable group of chosen GroupItem entries that reports its payment figures through the
 * PaymentComponentsInfo methods. The item cost is computed from the list on each request rather
 * than stored.
 */
package com.brirorel.android.api.objects;

import com.brirorel.android.interfaces.PaymentComponentsInfo;

import java.io.Serializable;
import java.util.List;

public class SelectedItemsGroup implements PaymentComponentsInfo, Serializable{
	private static final long serialVersionUID = 1L;
	private List<GroupItem> userItems;
	private double totalPaid;
	/**
	 * Boxed, so getPaymentPercentage may return null.
	 */
	private Integer paymentPercentage;
	private double refundAmount;
	private String currency;
	
	/**
	 * Sums selected quantity times price over every item; for example, 2 × 10.5 plus 1 × 4.0 gives
	 * 25.0. A null or empty list yields 0.0.
	 */
	public double totalItemCost(){
		double total = 0.0;
		if(userItems != null){
		for(GroupItem userPkg : userItems){
				total+= userPkg.getSelectedQty() * userPkg.getPrice();
			}
		}
		return total;
	}
	@Override
	public double getRefundAmount() {
		return refundAmount;
	}

	@Override
	public Integer getPaymentPercentage() {
		return paymentPercentage;
	}

	public void setRefundAmount(double refundAmount) {
		this.refundAmount = refundAmount;
	}

	@Override
	public double getTotalPaid() {
		return totalPaid;
	}

	/**
	 * Recomputes through totalItemCost on every call, so the result follows later changes to
	 * userItems.
	 */
	@Override
	public double getTotalCoastItem() {
		return totalItemCost();
	}

	public void setTotalPaid(double totalPaid) {
		this.totalPaid = totalPaid;
	}



	public void setPaymentPercentage(Integer paymentPercentage) {
		this.paymentPercentage = paymentPercentage;
	}
	@Override
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public List<GroupItem> getUserItems() {
		return userItems;
	}

	public void setUserItems(List<GroupItem> userItems) {
		this.userItems = userItems;
	}
}
