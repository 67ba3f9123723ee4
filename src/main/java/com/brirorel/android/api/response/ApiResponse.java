package com.brirorel.android.api.response;

import java.io.Serializable;

/**
 * Base of every backend answer: success flag and error text. success is a Boolean, so it is null
 * when the answer carried no flag.
 */
public class ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean success;
	private String error;

	public Boolean getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}
}
