/*
 * Serializable bean for one user's profile: identity and contact fields, home and work location
 * ids, interest lists, and notification and location flags. Every method is a plain getter or
 * setter with no validation, and the list getters return the stored lists themselves, so a
 * caller's changes to a returned list affect this profile. Several accessors are named differently
 * from the fields they touch, so a search by field name will not find them.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

public class UserProfileData implements Serializable {

	/**
	 * Fixed serialization id. Renaming or retyping a field below changes how older serialized data
	 * is read, even though this id stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int that reads 0 until set; this class applies no range to it.
	 */
	private int progressPercent;

	private String personId;

	private String title;

	private String firstName;

	private String lastName;

	private String email;

	private String gender;

	/**
	 * Kept as a list of Long values exactly as set; this class neither interprets nor validates
	 * them.
	 */
	private List<Long> dob;

	private String profileImage;

	/**
	 * Independent of userAlreadyCompletedProfile; neither flag's setter updates the other.
	 */
	private boolean profileCompleted;

	private String city;

	//////////////// Location and social info//////////////


	private int homeCityId;
	/**
	 * The home and work location ids are primitives, so an unset id reads 0 rather than null.
	 */
	private int homeNeigborhoodId;
	private int homeCountryId;

	private int workCityId;
	private int workNeigborhoodId;
	private int workCountryId;

	/**
	 * Backs getPhoneCountry and setPhoneCountry. It is a String, unlike the int country ids above.
	 */
	private String countryId;
	/**
	 * Read and written through getPhoneNumber/setPhoneNumber.
	 */
	private String phone;

	//////////////////////////////////Interests///////////////

	private Long jobRole;

	/**
	 * May be null until set, so callers iterating these lists must check for null first.
	 */
	private List<Long> preferedCuisines;

	private List<Long> preferedFeatures;

	private List<Long> allergies;

	/**
	 * Three-state: true, false or null. isSmoker and isAlcohol return the boxed value, so unboxing
	 * it in a condition throws NullPointerException when it is null.
	 */
	private Boolean smoker;

	private Boolean alcohol;

	/////////////////////////////////////////Notifications//////////////////////

	private boolean locationBasedNotification;

	private boolean promotionsOffersNotifications;

	private boolean newlyAddedRestaurants;

	/**
	 * Stored separately from the other notification flags; setting it does not clear them.
	 */
	private boolean dontRecieveNotification;

	private boolean backgroundLocation;

	private boolean userAlreadyCompletedProfile;

	/**
	 * List of NotificationObject entries, null until set and separate from the boolean
	 * notification flags above.
	 */
	private List<NotificationObject> notification;

	public int getHomeCityId() {
		return homeCityId;
	}

	public void setHomeCityId(int homeCityId) {
		this.homeCityId = homeCityId;
	}

	public int getHomeNeigborhoodId() {
		return homeNeigborhoodId;
	}

	public void setHomeNeigborhoodId(int homeNeigborhoodId) {
		this.homeNeigborhoodId = homeNeigborhoodId;
	}

	public int getHomeCountryId() {
		return homeCountryId;
	}

	public void setHomeCountryId(int homeCountryId) {
		this.homeCountryId = homeCountryId;
	}

	public int getWorkCityId() {
		return workCityId;
	}

	public void setWorkCityId(int workCityId) {
		this.workCityId = workCityId;
	}

	public int getWorkNeigborhoodId() {
		return workNeigborhoodId;
	}

	public void setWorkNeigborhoodId(int workNeigborhoodId) {
		this.workNeigborhoodId = workNeigborhoodId;
	}

	public int getWorkCountryId() {
		return workCountryId;
	}

	public void setWorkCountryId(int workCountryId) {
		this.workCountryId = workCountryId;
	}

	/**
	 * Maps to the countryId field; no field named phoneCountry exists.
	 */
	public String getPhoneCountry() {
		return countryId;
	}

	public void setPhoneCountry(String phoneCountry) {
		this.countryId = phoneCountry;
	}

	public String getPhoneNumber() {
		return phone;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phone = phoneNumber;
	}

	public Long getJobRole() {
		return jobRole;
	}

	public void setJobRole(Long jobRole) {
		this.jobRole = jobRole;
	}

	public List<Long> getPreferedCuisines() {
		return preferedCuisines;
	}

	public void setPreferedCuisines(List<Long> preferedCuisines) {
		this.preferedCuisines = preferedCuisines;
	}

	public List<Long> getPreferedFeatures() {
		return preferedFeatures;
	}

	public void setPreferedFeatures(List<Long> preferedFeatures) {
		this.preferedFeatures = preferedFeatures;
	}

	public List<Long> getAllergies() {
		return allergies;
	}

	public void setAllergies(List<Long> allergies) {
		this.allergies = allergies;
	}

	public Boolean isSmoker() {
		return smoker;
	}

	public void setSmoker(Boolean smoker) {
		this.smoker = smoker;
	}

	public Boolean isAlcohol() {
		return alcohol;
	}

	public void setAlcohol(Boolean alcohol) {
		this.alcohol = alcohol;
	}

	public boolean isLocationBasedNotification() {
		return locationBasedNotification;
	}

	public void setLocationBasedNotification(boolean locationBasedNotification) {
		this.locationBasedNotification = locationBasedNotification;
	}

	public boolean isPromotionsOffersNotifications() {
		return promotionsOffersNotifications;
	}

	public void setPromotionsOffersNotifications(
			boolean promotionsOffersNotifications) {
		this.promotionsOffersNotifications = promotionsOffersNotifications;
	}

	public boolean isNewlyAddedRestaurants() {
		return newlyAddedRestaurants;
	}

	public void setNewlyAddedRestaurants(boolean newlyAddedRestaurants) {
		this.newlyAddedRestaurants = newlyAddedRestaurants;
	}

	public boolean isDontRecieveNotification() {
		return dontRecieveNotification;
	}

	public void setDontRecieveNotification(boolean dontRecieveNotification) {
		this.dontRecieveNotification = dontRecieveNotification;
	}

	public boolean isBackgroundLocation() {
		return backgroundLocation;
	}

	public void setBackgroundLocation(boolean backgroundLocation) {
		this.backgroundLocation = backgroundLocation;
	}

	public boolean isUserAlreadyCompletedProfile() {
		return userAlreadyCompletedProfile;
	}

	public void setUserAlreadyCompletedProfile(
			boolean userAlreadyCompletedProfile) {
		this.userAlreadyCompletedProfile = userAlreadyCompletedProfile;
	}

	public List<NotificationObject> getNotification() {
		return notification;
	}

	public void setNotification(List<NotificationObject> notification) {
		this.notification = notification;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * getEmailAddress and setEmailAddress read and write the email field.
	 */
	public String getEmailAddress() {
		return email;
	}

	public void setEmailAddress(String emailAddress) {
		this.email = emailAddress;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public List<Long> getDob() {
		return dob;
	}

	public void setDob(List<Long> dob) {
		this.dob = dob;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public boolean isProfileCompleted() {
		return profileCompleted;
	}

	public void setProfileCompleted(boolean profileCompleted) {
		this.profileCompleted = profileCompleted;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

}
