package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * An amount of loyalty points and what it is worth: value is the points, convertedValue the money
 * value in currency. Both are numbers sent as text.
 */
public class LoyaltyPoints implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String convertedValue;
	private String currency;

	public String getValue() {
		return value;
	}

	public String getConvertedValue() {
		return convertedValue;
	}

	public String getCurrency() {
		return currency;
	}
}
