/*
 * Holds one phone entry: ids, the number, a country id and code, an extension, a default-number
 * value and a confirmed flag, all as plain fields with accessors.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

public class Phone implements Serializable{

	private static final long serialVersionUID = 1L;
	private long phoneId;
	/**
	 * A long cannot keep leading zeros, so a number entered as 0123 is stored and returned as 123.
	 */
	private long number;
	/**
	 * Integer, so it may be null, unlike phoneId and number, which default to 0.
	 */
	private Integer countryId;
	private String extension;
	private String defaultNumber;
	private boolean confirmed;
	private String countryCode;

	
	public long getPhoneId() {
		return phoneId;
	}
	public void setPhoneId(long phoneId) {
		this.phoneId = phoneId;
	}
	public long getNumber() {
		return number;
	}
	public void setNumber(long number) {
		this.number = number;
	}
	public Integer getCountryId() {
		return countryId;
	}
	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public String getDefaultNumber() {
		return defaultNumber;
	}
	public void setDefaultNumber(String defaultNumber) {
		this.defaultNumber = defaultNumber;
	}
	public boolean isConfirmed() {
		return confirmed;
	}
	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	
	
}
