package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * Serializable badge flags for a listing.
 */
public class Badges implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field names are spelled as they are. Renaming one changes the serialized form.
	 */
	private boolean newlyOpned;
	private boolean newlyAdded;
	private int bookedCount;
	/**
	 * The discount is held as a String, not a number.
	 */
	private String dicountPercentage;

	/**
	 * @return the newlyOpned
	 */
	public boolean isNewlyOpned() {
		return newlyOpned;
	}

	/**
	 * @param newlyOpned
	 *            the newlyOpned to set
	 */
	public void setNewlyOpned(boolean newlyOpned) {
		this.newlyOpned = newlyOpned;
	}

	/**
	 * @return the newlyAdded
	 */
	public boolean isNewlyAdded() {
		return newlyAdded;
	}

	/**
	 * @param newlyAdded
	 *            the newlyAdded to set
	 */
	public void setNewlyAdded(boolean newlyAdded) {
		this.newlyAdded = newlyAdded;
	}

	/**
	 * @return the bookedCount
	 */
	public int getBookedCount() {
		return bookedCount;
	}

	/**
	 * @param bookedCount
	 *            the bookedCount to set
	 */
	public void setBookedCount(int bookedCount) {
		this.bookedCount = bookedCount;
	}

	/**
	 * @return the dicountPercentage
	 */
	public String getDicountPercentage() {
		return dicountPercentage;
	}

	/**
	 * @param dicountPercentage
	 *            the dicountPercentage to set
	 */
	public void setDicountPercentage(String dicountPercentage) {
		this.dicountPercentage = dicountPercentage;
	}

}
