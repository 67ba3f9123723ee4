/*
 * Holds one serializable set of shared lookup data: a places count, several string-to-string maps,
 * a Loyalty object, an image prefix and a map of PromotionType values keyed by string. Every
 * accessor except getPromotionTypes stores or returns its field directly and can hand back null.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlacesInit implements Serializable{ 
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long placesCount;

	private Map<String, String> cuisines;
	
	private Map<String, String> features;
	
	private Map<String, String> neighborhoods;

	private Map<String, String> restaurants;
	
	private Map<String, String> contentRestaurants;
	
	private Map<String, String> styles;
	
	private Loyalty loyalty;
	
	private String imagePrefix;
	
	private Map<String, String> referral;	
	
	/**
	 * Null until set; getPromotionTypes hides that from callers.
	 */
	private Map<String,PromotionType> promotionTypes;

	
	public Map<String,PromotionType> getPromotionTypes() {
		// When the field is null, this returns a fresh empty HashMap on each call and never stores
		// it, so any entries a caller puts into it are lost. Use setPromotionTypes to attach a map
		// that persists.
		if(promotionTypes == null){
			return new HashMap<String,PromotionType>();
		}
		return promotionTypes;
	}

	public void setPromotionTypes(Map<String,PromotionType> promotionTypes) {
		this.promotionTypes = promotionTypes;
	}

	public Map<String, String> getStyles() {
		return styles;
	}

	public void setStyles(Map<String, String> styles) {
		this.styles = styles;
	}

	public Loyalty getLoyalty() {
		return loyalty;
	}

	public void setLoyalty(Loyalty loyalty) {
		this.loyalty = loyalty;
	}

	public Map<String, String> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(Map<String, String> restaurants) {
		this.restaurants = restaurants;
	}

	public Map<String, String> getNeighborhoods() {
		return neighborhoods;
	}

	public void setNeighborhoods(Map<String, String> neighborhoods) {
		this.neighborhoods = neighborhoods;
	}

	public Map<String, String> getFeatures() {
		return features;
	}

	public void setFeatures(Map<String, String> features) {
		this.features = features;
	}

	/**
	 * Returned exactly as stored; this class does not combine it with any other value.
	 */
	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	public Map<String, String> getCuisines() {
		return cuisines;
	}

	public void setCuisines(Map<String, String> cuisines) {
		this.cuisines = cuisines;
	}
	

	public long getPlacesCount() {
		return placesCount;
	}

	public void setPlacesCount(long placesCount) {
		this.placesCount = placesCount;
	}
	
	public Map<String, String> getReferral() {
		return referral;
	}

	public void setReferral(Map<String, String> referral) {
		this.referral = referral;
	}

	public Map<String, String> getContentRestaurants() {
		return this.contentRestaurants;
	}

	public void setContentRestaurants(Map<String, String> contentRestaurants) {
		this.contentRestaurants = contentRestaurants;
	}
}
