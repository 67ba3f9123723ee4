/*
 * Holds a serializable credit balance together with the currency unit it is expressed in.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class Balance implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * This is a boxed Integer, so it stays null until set, and unboxing it into an int would throw
	 * NullPointerException.
	 */
	private Integer creditBalance;
	
	private String currencyUnit;

	/**
	 * 
	 * @return
	 * 		The creditBalance
	 */
	public Integer getCreditBalance() {
		return creditBalance;
	}

	/**
	 * 
	 * @param creditBalance
	 * 		The creditBalance
	 */
	public void setCreditBalance(Integer creditBalance) {
		this.creditBalance = creditBalance;
	}

	/**
	 * 
	 * @return
	 * 		The currencyUnit
	 */
	public String getCurrencyUnit() {
		return currencyUnit;
	}

	/**
	 * 
	 * @param currencyUnit
	 * 		The currencyUnit
	 */
	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}


}
