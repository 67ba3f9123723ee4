/*
 * Records a payment's state as text: the payment type, the authorized and previous authorized
 * amounts, the captured amount, the refunded amount, a separate refund amount, the invoice total
 * and a percentage. Every value is a String that this class never parses, compares or sums. Any
 * arithmetic, such as captured minus refunded, needs the caller to convert the strings first and
 * to handle null for fields that were never set.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class PaymentHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String paymentType;
	private String authorizedAmount;
	private String oldAuthorizedAmount;
	private String capturedAmount;
	private String refundedAmount;
	private String totalInvoice;
	private String paymentPercentage;
	/**
	 * Separate from refundedAmount, and neither field is filled from the other.
	 */
	private String refundAmount;
	
	
	public String getRefundAmount() {
		return refundAmount;
	}
	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}
	public String getPaymentPercentage() {
		return paymentPercentage;
	}
	public void setPaymentPercentage(String paymentPercentage) {
		this.paymentPercentage = paymentPercentage;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getAuthorizedAmount() {
		return authorizedAmount;
	}
	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}
	public String getCapturedAmount() {
		return capturedAmount;
	}
	public void setCapturedAmount(String capturedAmount) {
		this.capturedAmount = capturedAmount;
	}
	public String getTotalInvoice() {
		return totalInvoice;
	}
	public void setTotalInvoice(String totalInvoice) {
		this.totalInvoice = totalInvoice;
	}
	public String getRefundedAmount() {
		return refundedAmount;
	}
	public void setRefundedAmount(String refundedAmount) {
		this.refundedAmount = refundedAmount;
	}
	public String getOldAuthorizedAmount() {
		return oldAuthorizedAmount;
	}
	public void setOldAuthorizedAmount(String oldAuthorizedAmount) {
		this.oldAuthorizedAmount = oldAuthorizedAmount;
	}
	
	
	
}
