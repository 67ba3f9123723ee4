/*
 * Read-only carrier of what a favourites row needs about a place, with its City nested inside.
 * Each field comes out only through a getter that returns the stored value as is, so the lists
 * handed out belong to this object, and any field never filled stays null, or 0 and false for the
 * primitives.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A place in the user's favourites. ratings holds one [name, value] list per rating.
 */
public class FavoritesPlace implements Serializable {

	private static final long serialVersionUID = 1L;

	private long placeId;
	private String name;
	private String neighborhood;
	private String imageUrl;
	private String priceRange;
	private List<Integer> cuisines;
	/**
	 * The inner lists are untyped Objects, so callers cast each name and value themselves.
	 */
	private List<List<Object>> ratings;
	private City city;
	private boolean activePlace;

	public long getPlaceId() {
		return placeId;
	}

	public String getName() {
		return name;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public List<Integer> getCuisines() {
		return cuisines;
	}

	public List<List<Object>> getRatings() {
		return ratings;
	}

	public City getCity() {
		return city;
	}

	public boolean isActivePlace() {
		return activePlace;
	}
}
