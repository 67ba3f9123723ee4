/*
 * A read-only holder of one value, the street name, exposed through its only getter.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * The address of a place.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String streetName;

	public String getStreetName() {
		return streetName;
	}
}
