/*
 * Carries a list of SearchTag objects as an ApiResponse result; the list reference is stored and
 * returned without copying.
 */
package com.brirorel.android.api.response;

import com.brirorel.android.api.objects.SearchTag;

import java.io.Serializable;
import java.util.List;

public class SearchTagsApiResponse extends ApiResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<SearchTag> result;

	public List<SearchTag> getResult() {
		return result;
	}

	public void setResult(List<SearchTag> result) {
		this.result = result;
	}
}
