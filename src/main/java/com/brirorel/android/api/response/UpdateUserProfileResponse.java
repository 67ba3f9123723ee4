package com.brirorel.android.api.response;

import java.io.Serializable;

/**
 * Same answer as UpdateUserProfileResult (a UserProfileData result); kept under this name for the
 * calls that use it.
 */
public class UpdateUserProfileResponse extends UpdateUserProfileResult implements Serializable {

	private static final long serialVersionUID = 1L;
}
