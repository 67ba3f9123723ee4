/*
 * Carries one place's details as a serializable bean: text fields, flags, coordinates, nested
 * objects such as Phone, Address, City and PromotionSummary, and lists of ids, images, areas,
 * menus and per-day slots. Nearly every member is a plain getter or setter that stores or returns
 * the field as given, with no copying or validation, so callers share any list they pass in or
 * read back. The one computed member, isDynamicTimeSlots, converts a view-formatted date through
 * DateTimeUtil and UIUtils and then scans dayTimeslots for a matching day name.
 */
package com.brirorel.android.api.objects;

import com.brirorel.android.Util.DateTimeUtil;
import com.brirorel.android.Util.UIUtils;
import com.brirorel.android.objects.menu.Menu;

import java.io.Serializable;
import java.util.List;

public class PlaceSummary implements Serializable{
	
	/**
	 * Fixed id for Java serialization, which matches data by field name: renaming a field below
	 * leaves it at its default when older serialized data is read, and changing a field's type can
	 * make reading fail, even though this id stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private long placeId;
	private String name;
	private String neighborhood;
	/**
	 * Boxed, so it can be null when no neighborhood id is set, unlike the primitive placeId and
	 * coordinates, which read 0 until set.
	 */
	private Integer neighborhoodId;
	private String mainNeighborhood;
	private String imageUrl;
	private String logoUrl;
	private String about;
	private String headline;
	private String dressCode;
	private String diningStyle;
	private String chef;
	private String priceRange;
	private String cleanUrl;
	private String operatingHours;
	private boolean noneGurenteed;
	private String dicountPercentage;
	private String disclaimer;
	private String shareLink;
	private String refundPolicy;
	private String message;
	private Phone phone;
	private String engineType;
	private Address address;
	/**
	 * The element type is left open, so callers get elements back as Object values and must cast
	 * each one themselves.
	 */
	private List<?> ratings;
	private List<Integer> styles;
	private List<Integer> cuisines;
	private List<Integer> features;	
	private boolean loyaltyRedemptionEnabled;
	private boolean referralEnabled;	
	private boolean acceptOnlinePayment;
	private boolean acceptCoupon;
	private boolean showPhoneNumber;	
	/**
	 * Boxed cover limits. Either may be null, so unboxing one without a null check throws
	 * NullPointerException.
	 */
	private Integer minimumCover; 
	private Integer maximumCover;
	private List<Long> openTime;
	private List<Long> closeTime;
	private List<String> images;
	private List<Area> areas;
	private boolean disclaimerRequired;
	private boolean showAreaSections;
	private GroupsMenu groupOfItems;
	/**
	 * Null until set; getOverallRate hands back the boxed value unchanged.
	 */
	private Double overallRate;
	/**
	 * Three-state flag: it can be true, false or null.
	 */
	private Boolean smoking;
	/**
	 * Exposed as getLongitude/setLongitude, and lat as getLatitude/setLatitude, rather than under
	 * the field names; both read 0.0 until set.
	 */
	private double lng;
	private double lat;
	private City city;
	/**
	 * Starts at 0, so getPromotions returns 0 for an object whose count was never set.
	 */
	private int promotions = 0;
	private List<Menu> menus;
	private boolean useLogoOnly;
	private List<VisitAttribute> visitAttributes;
	private String displayOrder;
	private List<DynamicMessages> dynamicMessages;	
	/**
	 * Per-weekday slot entries. isDynamicTimeSlots only checks whether a day name is present here,
	 * not what slots that entry holds.
	 */
	private List<DaySlots> dayTimeslots;	
	private PromotionSummary exclusiveDiscountPromotion;
	private String dicountPercentageNumber;

	// True when the weekday of the given view-formatted date has its own time slots
	public boolean isDynamicTimeSlots(String date){
		// A null list means no day has its own slots, so the method answers false without parsing
		// the date at all.
		if (null == dayTimeslots){
			return false;
		} else{
			// Reformats the date from the view pattern to the API pattern first, because the
			// weekday lookup below is given the API-formatted string.
			String apiDate=DateTimeUtil.formatDate(date, DateTimeUtil.dateViewFormat, DateTimeUtil.dateApiFormat);
			String day=UIUtils.getDayOfTheWeek(apiDate);
			// Linear scan that stops at the first entry whose day name equals the computed day,
			// ignoring case; for example, a computed day of "monday" matches an entry named
			// "Monday". An empty list falls through to false.
			for(DaySlots s:dayTimeslots){
				if(day.equalsIgnoreCase(s.getDayName())){
					return true;
				}
			}
		}
		return false;		
	}	
	
	public String getDicountPercentage() {
		return dicountPercentage;
	}
	public void setDicountPercentage(String dicountPercentage) {
		this.dicountPercentage = dicountPercentage;
	}
	public String getDicountPercentageNumber() {
		return dicountPercentageNumber;
	}

	public void setDicountPercentageNumber(String dicountPercentageNumber) {
		this.dicountPercentageNumber = dicountPercentageNumber;
	}

	public boolean isAcceptCoupon() {
		return acceptCoupon;
	}
	public void setAcceptCoupon(boolean acceptCoupon) {
		this.acceptCoupon = acceptCoupon;
	}
	/**
	 * This class has no setter for this list. The getter returns the stored list itself, or null.
	 */
	public List<DaySlots> getDayTimeslots() {
		return dayTimeslots;
	}

	public GroupsMenu getGroupOfItems() {
		return groupOfItems;
	}

	public void setGroupOfItems(GroupsMenu groupOfItems) {
		this.groupOfItems = groupOfItems;
	}

	/**
	 * Reads showAreaSections. The accessor pair is named isShowSection/setShowSection rather than
	 * after the field.
	 */
	public boolean isShowSection() {
		return showAreaSections;
	}

	public void setShowSection(boolean showSection) {
		this.showAreaSections = showSection;
	}

	public boolean isDisclaimerRequired() {
		return disclaimerRequired;
	}

	public void setDisclaimerRequired(boolean disclaimerRequired) {
		this.disclaimerRequired = disclaimerRequired;
	}

	public boolean isAcceptOnlinePayment() {
		return acceptOnlinePayment;
	}

	public void setAcceptOnlinePayment(boolean acceptOnlinePayment) {
		this.acceptOnlinePayment = acceptOnlinePayment;
	}

	public List<Integer> getStyles() {
		return styles;
	}

	public void setStyles(List<Integer> styles) {
		this.styles = styles;
	}
	
	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
	
	public boolean isNoneGurenteed() {
		return noneGurenteed;
	}

	public void setNoneGurenteed(boolean noneGurenteed) {
		this.noneGurenteed = noneGurenteed;
	}

	public boolean isLoyaltyRedemptionEnabled() {
		return loyaltyRedemptionEnabled;
	}

	public void setLoyaltyRedemptionEnabled(boolean loyaltyRedemptionEnabled) {
		this.loyaltyRedemptionEnabled = loyaltyRedemptionEnabled;
	}

	public boolean isReferralEnabled() {
		return referralEnabled;
	}

	public void setReferralEnabled(boolean referralEnabled) {
		this.referralEnabled = referralEnabled;
	}
	
	public int getPromotions() {
		return promotions;
	}

	public void setPromotions(int promotions) {
		this.promotions = promotions;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public long getPlaceId() {
		return placeId;
	}

	public void setPlaceId(long placeId) {
		this.placeId = placeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}
	
	public Integer getNeighborhoodId() {
		return neighborhoodId;
	}

	public void setNeighborhoodId(Integer neighborhoodId) {
		this.neighborhoodId = neighborhoodId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public List<Integer> getFeatures() {
		return features;
	}

	public void setFeatures(List<Integer> features) {
		this.features = features;
	}

	public List<Integer> getCuisines() {
		return cuisines;
	}

	public void setCuisines(List<Integer> cuisines) {
		this.cuisines = cuisines;
	}

	public String getDressCode() {
		return dressCode;
	}

	public void setDressCode(String dressCode) {
		this.dressCode = dressCode;
	}

	/**
	 * The accessors are spelled getDinningStyle/setDinningStyle while the field is diningStyle, so
	 * a search for one name will not find the other.
	 */
	public String getDinningStyle() {
		return diningStyle;
	}

	public void setDinningStyle(String dinningStyle) {
		this.diningStyle = dinningStyle;
	}

	/**
	 * getExecutiveChef and setExecutiveChef read and write the chef field.
	 */
	public String getExecutiveChef() {
		return chef;
	}

	public void setExecutiveChef(String executiveChef) {
		this.chef = executiveChef;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public void setPriceRange(String priceRange) {
		this.priceRange = priceRange;
	}
	
	
	public Double getOverallRate() {
		return overallRate;
	}

	public void setOverallRate(Double overallRate) {
		this.overallRate = overallRate;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public String getCleanUrl() {
		return cleanUrl;
	}

	public void setCleanUrl(String cleanUrl) {
		this.cleanUrl = cleanUrl;
	}

	public String getOperatingHours() {
		return operatingHours;
	}

	public void setOperatingHours(String operatingHours) {
		this.operatingHours = operatingHours;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public List<?> getRatings() {
		return ratings;
	}

	public void setRatings(List<?> ratings) {
		this.ratings = ratings;
	}

	public Boolean getSmoking() {
		return smoking;
	}

	public void setSmoking(Boolean smoking) {
		this.smoking = smoking;
	}

	public String getEngineType() {
		return engineType;
	}

	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}

	public Integer getMinimumCover() {
		return minimumCover;
	}

	public void setMinimumCover(Integer minimumCover) {
		this.minimumCover = minimumCover;
	}

	public Integer getMaximumCover() {
		return maximumCover;
	}

	public void setMaximumCover(Integer maximumCover) {
		this.maximumCover = maximumCover;
	}

	/**
	 * openTime and closeTime are set through separate setters, and nothing here keeps their
	 * lengths or order aligned.
	 */
	public List<Long> getOpenTime() {
		return openTime;
	}

	public void setOpenTime(List<Long> openTime) {
		this.openTime = openTime;
	}

	public List<Long> getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(List<Long> closeTime) {
		this.closeTime = closeTime;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public double getLongitude() {
		return lng;
	}

	public void setLongitude(double longitude) {
		this.lng = longitude;
	}

	public double getLatitude() {
		return lat;
	}

	public void setLatitude(double latitude) {
		this.lat = latitude;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}
	
	public boolean isUseLogoOnly() {
		return useLogoOnly;
	}

	public void setUseLogoOnly(boolean useLogoOnly) {
		this.useLogoOnly = useLogoOnly;
	}

	public List<VisitAttribute> getVisitAttributes() {
		return visitAttributes;
	}

	public void setVisitAttributes(List<VisitAttribute> visitAttributes) {
		this.visitAttributes = visitAttributes;
	}

	public Phone getPhone() {
		return phone;
	}

	public void setPhone(Phone phone) {
		this.phone = phone;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isShowPhoneNumber() {
		return showPhoneNumber;
	}
	public void setShowPhoneNumber(boolean showPhoneNumber) {
		this.showPhoneNumber = showPhoneNumber;
	}
	public String getMainNeighborhood() {
		return mainNeighborhood;
	}
	public void setMainNeighborhood(String mainNeighborhood) {
		this.mainNeighborhood = mainNeighborhood;
	}

	public String getRefundPolicy() {
		return refundPolicy;
	}

	public void setRefundPolicy(String refundPolicy) {
		this.refundPolicy = refundPolicy;
	}

	public List<DynamicMessages> getDynamicMessages() {
		return dynamicMessages;
	}

	public void setDynamicMessages(List<DynamicMessages> dynamicMessages) {
		this.dynamicMessages = dynamicMessages;
	}

	/**
	 * Null until set; it is stored and returned without checks.
	 */
	public PromotionSummary getExclusiveDiscountPromotion() {
		return exclusiveDiscountPromotion;
	}

	public void setExclusiveDiscountPromotion(
			PromotionSummary exclusiveDiscountPromotion) {
		this.exclusiveDiscountPromotion = exclusiveDiscountPromotion;
	}	
}
