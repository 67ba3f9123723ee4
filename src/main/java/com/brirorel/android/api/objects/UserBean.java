/*
 * Read-only snapshot of the connected user, with its profile nested in a UserProfileData object.
 * Every field has a getter and none has a setter, so the values stay as they were filled in.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * The connected user returned by log-in, sign-up and re-login: tokens, identity and contact data,
 * and the profile. dob is [year, month, day].
 */
public class UserBean implements Serializable {

	/**
	 * Declared explicitly so serialized instances keep matching this class across builds, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String personId;
	private String token;
	private String durableToken;
	private String userType;
	private String name;
	private String email;
	private String phone;
	private String countryId;
	private String countryCode;
	private String countryIso2;
	private String image;
	private String gender;
	private List<Long> dob;
	/**
	 * getUserProfileData returns this object itself, not a copy, so changes made through it show
	 * in this bean.
	 */
	private UserProfileData userProfileData;

	public String getPersonId() {
		return personId;
	}

	public String getToken() {
		return token;
	}

	public String getDurableToken() {
		return durableToken;
	}

	public String getUserType() {
		return userType;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryIso2() {
		return countryIso2;
	}

	public String getImage() {
		return image;
	}

	public String getGender() {
		return gender;
	}

	public List<Long> getDob() {
		return dob;
	}

	public UserProfileData getUserProfileData() {
		return userProfileData;
	}
}
