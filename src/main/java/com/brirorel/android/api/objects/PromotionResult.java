/*
 * Read-only holder whose getters return the stored promotion list and count as they are, with no
 * copying or checks.
 */
package com.brirorel.android.api.objects;

import java.io.Serializable;
import java.util.List;

/**
 * One page of promotions, with the total count.
 */
public class PromotionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PromotionSummary> promotions;
	/**
	 * Primitive, so it reads 0 when no count was set.
	 */
	private int totalCount;

	public List<PromotionSummary> getPromotions() {
		return promotions;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
