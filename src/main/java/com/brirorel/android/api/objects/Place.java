/*
 * Bundles a list of PlaceSummary results with String-to-String maps for neighborhoods, features
 * and cuisines, and an image prefix string. The getters return the stored map and list objects
 * themselves, so a caller's changes to them alter this object.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Place implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String,String> neighborhoods;
	private Map<String,String> features;
	
	private Map<String, String> cuisines;
	/**
	 * Stored and returned as given, and no path is built from it here.
	 */
	private String imagePrefix;
	
	private String s3Prefix;
	
	private List<PlaceSummary> places;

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


	public String getImagePrefix() {
		return imagePrefix;
	}


	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}


	public List<PlaceSummary> getPlaces() {
		return places;
	}


	public void setPlaces(List<PlaceSummary> places) {
		this.places = places;
	}


	public Map<String, String> getCuisines() {
		return cuisines;
	}


	public void setCuisines(Map<String, String> cuisines) {
		this.cuisines = cuisines;
	}
	
	
}
