package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A city: id, display name and time zone (a joda-time zone id).
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cityId;
	private String displayName;
	private String dateTimeZone;

	public Integer getCityId() {
		return cityId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDateTimeZone() {
		return dateTimeZone;
	}

	/**
	 * The name that the city spinner (an ArrayAdapter) shows.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
