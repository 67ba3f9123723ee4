package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A text of a place looked up by key.
 */
public class DynamicMessages implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String message;

	public String getKey() {
		return key;
	}

	public String getMessage() {
		return message;
	}
}
