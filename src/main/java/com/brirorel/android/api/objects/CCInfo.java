package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * The user's stored card, shown by its last four digits.
 */
public class CCInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String last4;

	public String getLast4() {
		return last4;
	}
}
