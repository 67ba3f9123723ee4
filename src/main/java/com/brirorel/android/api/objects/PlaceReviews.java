/*
 * Groups the reviews shown for one place: the review list, the current user's own review, a flag
 * saying whether that person may review the outlet, and the overall rating and review count.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * Reviews list of a place
 */
public class PlaceReviews implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * List of reviews
	 */
	private List<RestaurantReview> reviews;
	
	/**
	 * Null unless setUserReview is called, since nothing else here fills it.
	 */
	private RestaurantReview userReview;
	private boolean canPersonReviewOutlet;
	private float restaurantOverallRating;
	/**
	 * Set independently of reviews, so it is not the list's size and may differ from it.
	 */
	private int restaurantReviewCount;
	
	public List<RestaurantReview> getReviews() {
		return reviews;
	}
	public void setReviews(List<RestaurantReview> reviews) {
		this.reviews = reviews;
	}
	public RestaurantReview getUserReview() {
		return userReview;
	}
	public void setUserReview(RestaurantReview userReview) {
		this.userReview = userReview;
	}
	public boolean isCanPersonReviewOutlet() {
		return canPersonReviewOutlet;
	}
	public void setCanPersonReviewOutlet(boolean canPersonReviewOutlet) {
		this.canPersonReviewOutlet = canPersonReviewOutlet;
	}
	public float getRestaurantOverallRating() {
		return restaurantOverallRating;
	}
	public void setRestaurantOverallRating(float restaurantOverallRating) {
		this.restaurantOverallRating = restaurantOverallRating;
	}
	public int getRestaurantReviewCount() {
		return restaurantReviewCount;
	}
	public void setRestaurantReviewCount(int restaurantReviewCount) {
		this.restaurantReviewCount = restaurantReviewCount;
	}
	
}
