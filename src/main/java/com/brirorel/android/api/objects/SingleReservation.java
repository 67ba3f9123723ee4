package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * One reservation looked up by id, and whether it belongs to the logged-in user.
 */
public class SingleReservation implements Serializable {

	private static final long serialVersionUID = 1L;

	private Visit visit;
	private boolean sameUser;

	public Visit getVisit() {
		return visit;
	}

	public boolean isSameUser() {
		return sameUser;
	}
}
