package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * One comment of a visit, keyed by commentCode.
 */
public class VisitComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentCode;
	private String comment;

	public String getCommentCode() {
		return commentCode;
	}

	public String getComment() {
		return comment;
	}
}
