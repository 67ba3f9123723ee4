package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A collection card (a list of places or of promotions). Also read from a Branch deep link, where
 * only id is given.
 */
public class PlaceList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Type of a collection of promotions; any other type is a collection of places.
	 */
	public static final String PROMOTION = "PROMOTION";

	private String id;
	private String title;
	private String type;
	private String categoryType;
	private String placesCount;
	private String image;
	private String shareLink;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public String getPlacesCount() {
		return placesCount;
	}

	public String getImage() {
		return image;
	}

	public String getShareLink() {
		return shareLink;
	}

	/**
	 * Strips all whitespace from id, as deep link values may carry spaces.
	 */
	public void removeExtraChar() {
		if (id != null) {
			id = id.replaceAll("\\s+", "");
		}
	}
}
