package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * One notification setting of the user profile as a key/value pair.
 */
public class NotificationObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
