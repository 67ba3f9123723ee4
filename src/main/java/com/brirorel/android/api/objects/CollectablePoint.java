package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A way to earn loyalty points (key, name, image) and the points it gives.
 */
public class CollectablePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String name;
	private String img;
	private LoyaltyPoints value;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public LoyaltyPoints getValue() {
		return value;
	}
}
