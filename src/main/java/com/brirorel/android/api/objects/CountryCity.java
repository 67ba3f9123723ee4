package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * An active city with its country, as listed by the city picker.
 */
public class CountryCity extends City implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer countryId;
	private String countryName;
	/**
	 * Suffix of the city image URL.
	 */
	private String imgId;
	private boolean referralEnabled;

	public Integer getCountryId() {
		return countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getImgId() {
		return imgId;
	}

	public boolean isReferralEnabled() {
		return referralEnabled;
	}
}
