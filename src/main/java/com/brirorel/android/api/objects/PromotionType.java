package com.brirorel.android.api.objects;

import java.io.Serializable;

/**
 * A promotion type for the promotions filter (PlacesInit.promotionTypes). selected is the app's own
 * filter state.
 */
public class PromotionType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String title;
	private int placesCount;
	private boolean selected;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public int getPlacesCount() {
		return placesCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
