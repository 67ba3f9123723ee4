/*
 * Holds a user's profile and activity figures, to be passed along as analytics user properties. It
 * is a plain bean and has no constructor, so every reference field stays null and every boolean
 * stays false until its setter is called. Several accessor names differ from their fields: id,
 * lastRestaurantReserved, guest and the m-prefixed fields. Anything that maps by field name
 * therefore sees different keys from code that calls the accessors.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class CleverTapUserModel implements Serializable {

    /**
     * A fixed version id for Java serialization. Changing it would stop earlier serialized
     * instances from loading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This field is read and written only through getUserId and setUserId.
     */
    private String id;
    private String email;
    private String name;
    private String firstName;
    private String phoneNumber;
    private String phoneCallingCode;
    private String rewardPoints;
    /**
     * The date is kept as text, and no format is checked or parsed here.
     */
    private String lastDateOfReservation;
    /**
     * The counts here and in the fields that follow are Strings, so callers must convert them
     * before doing any arithmetic.
     */
    private String numberOfReservations;
    private String reservationsAwayFromBonus;
    /**
     * A nested profile object kept by reference. Its contents are not copied into the flat fields
     * above.
     */
    private UserProfileData userProfileData;

    private String pointsAwayFromClaim;
    private boolean claimedPoints;

    /**
     * Lists are stored and returned by reference, so changes made by the caller or a reader show
     * up in this model.
     */
    private ArrayList<String> bookedCuisines;
    private String numberOfReviews;
    /**
     * This field is exposed as getLastRestReserved and setLastRestReserved, not under its own
     * name.
     */
    private String lastRestaurantReserved;

    private ArrayList<String> bookedRestaurants;

    private String cohortMonth;
    private String cohortWeek;
    private String cohortYear;

    /**
     * The m-prefixed fields are exposed without the prefix, for example getUserType and
     * setUserType.
     */
    private String mUserType;
    private String customerType;
    private boolean mUsedDiscounts;
    private String mNumberOfAppOpens;

    /**
     * This field is exposed as isGuestUser and setGuestUser.
     */
    private boolean guest;
    private String gender;
    private String dateOfBirth;
    /**
     * Defaults to false until setFirstOpen is called.
     */
    private boolean mFirstOpen;
    private String mLastLoggedTime;
    private ArrayList<String> favouriteRestaurants;

    /**
     * Returns the id field, which is the only place the user id is kept.
     */
    public String getUserId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getLastDateOfReservation() {
        return lastDateOfReservation;
    }

    public void setLastDateOfReservation(String lastDateOfReservation) {
        this.lastDateOfReservation = lastDateOfReservation;
    }

    public String getNumberOfReservations() {
        return numberOfReservations;
    }

    public void setNumberOfReservations(String numberOfReservations) {
        this.numberOfReservations = numberOfReservations;
    }

    public String getPointsAwayFromClaim() {
        return pointsAwayFromClaim;
    }

    public void setPointsAwayFromClaim(String pointsAwayFromClaim) {
        this.pointsAwayFromClaim = pointsAwayFromClaim;
    }

    public boolean isClaimedPoints() {
        return claimedPoints;
    }

    public void setClaimedPoints(boolean claimedPoints) {
        this.claimedPoints = claimedPoints;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<String> getBookedCuisines() {
        return bookedCuisines;
    }

    public void setBookedCuisines(ArrayList<String> bookedCuisines) {
        this.bookedCuisines = bookedCuisines;
    }

    public ArrayList<String> getBookedRestaurants() {
        return bookedRestaurants;
    }

    public void setBookedRestaurants(ArrayList<String> bookedRestaurants) {
        this.bookedRestaurants = bookedRestaurants;
    }

    public String getNumberOfReviews() {
        return numberOfReviews;
    }

    public void setNumberOfReviews(String numberOfReviews) {
        this.numberOfReviews = numberOfReviews;
    }

    /**
     * Reads lastRestaurantReserved, so only the accessor uses the shorter name.
     */
    public String getLastRestReserved() {
        return lastRestaurantReserved;
    }

    public void setLastRestReserved(String lastRestReserved) {
        this.lastRestaurantReserved = lastRestReserved;
    }

    public String getCohortMonth() {
        return cohortMonth;
    }

    public void setCohortMonth(String cohortMonth) {
        this.cohortMonth = cohortMonth;
    }

    public String getCohortWeek() {
        return cohortWeek;
    }

    public void setCohortWeek(String cohortWeek) {
        this.cohortWeek = cohortWeek;
    }

    public String getCohortYear() {
        return cohortYear;
    }

    public void setCohortYear(String cohortYear) {
        this.cohortYear = cohortYear;
    }

    /**
     * Reads mUserType, which is a separate field from customerType.
     */
    public String getUserType() {
        return mUserType;
    }
    public void setUserType(String userType) {
        mUserType = userType;
    }
    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public boolean isUsedDiscounts() {
        return mUsedDiscounts;
    }

    public void setUsedDiscounts(boolean usedDiscounts) {
        this.mUsedDiscounts = usedDiscounts;
    }

    public String getNumberOfAppOpens() {
        return mNumberOfAppOpens;
    }

    public void setNumberOfAppOpens(String numberOfAppOpens) {
        this.mNumberOfAppOpens = numberOfAppOpens;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Reads the guest field, and is false unless setGuestUser(true) has been called.
     */
    public boolean isGuestUser() {
        return guest;
    }

    public void setGuestUser(boolean guestUser) {
        this.guest = guestUser;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isFirstOpen() {
        return mFirstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.mFirstOpen = firstOpen;
    }

    public String getLastLoggedTime() {
        return mLastLoggedTime;
    }

    public void setLastLoggedTime(String lastLoggedTime) {
        this.mLastLoggedTime = lastLoggedTime;
    }

    public ArrayList<String> getFavouriteRestaurants() {
        return favouriteRestaurants;
    }

    public void setFavouriteRestaurants(ArrayList<String> favouriteRestaurants) {
        this.favouriteRestaurants = favouriteRestaurants;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneCallingCode() {
        return phoneCallingCode;
    }

    public void setPhoneCallingCode(String phoneCallingCode) {
        this.phoneCallingCode = phoneCallingCode;
    }

    public UserProfileData getUserProfileData() {
        return userProfileData;
    }

    public void setUserProfileData(UserProfileData userProfileData) {
        this.userProfileData = userProfileData;
    }

    public String getReservationsAwayFromBonus() {
        return reservationsAwayFromBonus;
    }

    public void setReservationsAwayFromBonus(String reservationsAwayFromBonus) {
        this.reservationsAwayFromBonus = reservationsAwayFromBonus;
    }
}
