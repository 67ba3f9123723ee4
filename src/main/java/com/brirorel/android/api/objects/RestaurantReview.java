/*
 * Holds one review as plain data whose getters return the stored values unchanged, the date list
 * included. setReviewId is the only mutator, so the id alone can be reassigned after the object is
 * created.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * One review of a place: who wrote it, when ([year, month, day, hour, minute, ...]), the ratings and
 * the comment.
 */
public class RestaurantReview implements Serializable {

	private static final long serialVersionUID = 1L;

	private long reviewId;
	private String userName;
	private String userImg;
	private String comment;
	private List<Long> reviewDateTime;
	/**
	 * Boxed, so it can be null when no overall rating is present, whereas the three float ratings
	 * below read 0 when unset.
	 */
	private Double overallRating;
	private float foodRating;
	private float serviceRating;
	private float atmosphereRating;

	public long getReviewId() {
		return reviewId;
	}

	public void setReviewId(long reviewId) {
		this.reviewId = reviewId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getComment() {
		return comment;
	}

	public List<Long> getReviewDateTime() {
		return reviewDateTime;
	}

	public Double getOverallRating() {
		return overallRating;
	}

	public float getFoodRating() {
		return foodRating;
	}

	public float getServiceRating() {
		return serviceRating;
	}

	public float getAtmosphereRating() {
		return atmosphereRating;
	}
}
