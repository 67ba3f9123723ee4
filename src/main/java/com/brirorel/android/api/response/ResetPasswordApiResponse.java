package com.brirorel.android.api.response;

import java.io.Serializable;

/**
 * Answer of the reset-password call; only the success flag and error text are read.
 */
public class ResetPasswordApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;
}
