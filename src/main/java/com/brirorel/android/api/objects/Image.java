/*
 * Read-only carrier of one URL, exposed through its only getter, getImage.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * An uploaded image: its URL.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;

	public String getImage() {
		return image;
	}
}
