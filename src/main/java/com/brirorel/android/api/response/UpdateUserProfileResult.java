/*
 * Carries one UserProfileData object as an ApiResponse result; the accessors pass the reference
 * through unchanged and it is null until set.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.UserProfileData;

import java.io.Serializable;

public class UpdateUserProfileResult extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserProfileData result;

    public UserProfileData getResult() {
		return result;
	}

	public void setResult(UserProfileData result) {
		this.result = result;
	}
}
