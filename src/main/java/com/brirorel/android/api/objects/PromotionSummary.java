package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion of a place: what it is, when and for how many covers it holds, and whether it needs a
 * promotion choice or a payment (with its packages). Passed between screens as a Serializable.
 */
public class PromotionSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String type;
	private String typeTitle;
	private String pageTitle;
	private String summary;
	private String description;
	private String temporaRule;
	private String imageUrl;
	private String shareLink;
	private long placeId;
	private String placeName;
	private String placeNeighborhood;
	private String dicountPercentage;
	private boolean exclusive;
	/**
	 * Boxed; null or 0 means the place's own limit applies.
	 */
	private Integer minCover;
	private Integer maxCover;
	/**
	 * Each date the promotion runs on, as [year, month, day]; empty when it runs on any date.
	 */
	private List<List<Long>> dates;
	/**
	 * [hour, minute, ...]; null when the promotion has no time window.
	 */
	private List<Long> startTime;
	private List<Long> endTime;
	private boolean promotionRequired;
	private boolean paymentRequired;
	private boolean singlePackage;
	private List<Package> packages;
	private int authPaymentAmount;
	private String paymentCurrency;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public String getTemporaRule() {
		return temporaRule;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getShareLink() {
		return shareLink;
	}

	public long getPlaceId() {
		return placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getPlaceNeighborhood() {
		return placeNeighborhood;
	}

	public String getDicountPercentage() {
		return dicountPercentage;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public Integer getMinCover() {
		return minCover;
	}

	public Integer getMaxCover() {
		return maxCover;
	}

	public List<List<Long>> getDates() {
		return dates;
	}

	public List<Long> getStartTime() {
		return startTime;
	}

	public List<Long> getEndTime() {
		return endTime;
	}

	public boolean isPromotionRequired() {
		return promotionRequired;
	}

	public boolean isPaymentRequired() {
		return paymentRequired;
	}

	public boolean isSinglePackage() {
		return singlePackage;
	}

	public List<Package> getPackages() {
		return packages;
	}

	public int getAuthPaymentAmount() {
		return authPaymentAmount;
	}

	public String getPaymentCurrency() {
		return paymentCurrency;
	}
}
