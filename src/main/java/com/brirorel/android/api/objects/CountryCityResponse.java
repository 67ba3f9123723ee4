package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Extends City and adds the list of country cities and an image prefix.
 */
public class CountryCityResponse extends City implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private List<CountryCity> cities;
	private String imagePrefix;

	/**
	 * @return the cities
	 */
	public List<CountryCity> getCities() {
		return cities;
	}

	/**
	 * @param cities
	 *            the cities to set
	 */
	public void setCities(List<CountryCity> cities) {
		this.cities = cities;
	}

	/**
	 * @return the imagePrefix
	 */
	public String getImagePrefix() {
		return imagePrefix;
	}

	/**
	 * @param imagePrefix
	 *            the imagePrefix to set
	 */
	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
