package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * Whether a place is among the user's favourites.
 */
public class IsFav implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean favourite;

	public boolean isFavourite() {
		return favourite;
	}
}
