package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A token for the payment SDK.
 */
public class FortSdkToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sdkToken;

	public String getSdkToken() {
		return sdkToken;
	}
}
